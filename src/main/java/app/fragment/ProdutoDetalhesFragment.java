/*
 * Fills a fixed set of labels with the details of one product. The product code comes from the
 * Produto itself. The other values come from the details map that ProdutoRep builds, looked up by
 * field name. setTextValue shows "-" for missing or empty values. The link row goes through
 * setLinkValue, which turns it into a clickable anchor.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.ViewUtil;

import java.util.HashMap;

public class ProdutoDetalhesFragment extends Fragment {
    /**
     * The key "codigo_produto" holds the whole Produto, and onViewCreated reads the same key back.
     */
    public static ProdutoDetalhesFragment newInstance(Produto produto) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("codigo_produto", produto);
        ProdutoDetalhesFragment f = new ProdutoDetalhesFragment();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here; the labels are filled in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.prod_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Produto produto = getArguments().getParcelable("codigo_produto");
        // Any key missing from this map returns null, and the setters below show "-" for it.
        HashMap<String, String> detalhes = ProdutoRep.getInstance(getContext()).getDetalhes(produto);

        // The code comes straight from the Produto; every other value is looked up in the details
        // map by name.
        setTextValue(view.findViewById(R.id.codigo_produto), produto.getCodigo());
        setTextValue(view.findViewById(R.id.descricao_produto), detalhes.get("descricao"));
        setTextValue(view.findViewById(R.id.marca_produto), detalhes.get("codigoMarca"));
        setTextValue(view.findViewById(R.id.referencia_produto), detalhes.get("referencia"));
        setTextValue(view.findViewById(R.id.ncm_produto), detalhes.get("ncm"));
        setTextValue(view.findViewById(R.id.ean13_produto), detalhes.get("ean13"));
        setTextValue(view.findViewById(R.id.dun14_produto), detalhes.get("dun14"));
        setTextValue(view.findViewById(R.id.grupo_produto), detalhes.get("grupo"));
        setTextValue(view.findViewById(R.id.sub_group_produto), detalhes.get("subgrupo"));
        setTextValue(view.findViewById(R.id.segmento_produto), detalhes.get("segmento"));
        setTextValue(view.findViewById(R.id.linha_produto), detalhes.get("linha"));
        setTextValue(view.findViewById(R.id.ipi_produto), detalhes.get("ipi"));
        setTextValue(view.findViewById(R.id.peso_bruto_produto), detalhes.get("pesoBruto"));
        setTextValue(view.findViewById(R.id.volume_produto), detalhes.get("volume"));
        setTextValue(view.findViewById(R.id.tempo_validade_produto), detalhes.get("tempoValidade"));
        setTextValue(view.findViewById(R.id.cla_produto), detalhes.get("cla"));
        setTextValue(view.findViewById(R.id.detalhe_text), detalhes.get("fichaDados"));
        setTextValue(view.findViewById(R.id.produto_codigo_cest), detalhes.get("codigoCest"));
        setTextValue(view.findViewById(R.id.cor_produto), detalhes.get("cor"));
        setTextValue(view.findViewById(R.id.tamanho_produto), detalhes.get("tamanho"));
        setTextValue(view.findViewById(R.id.qtde_embalagem_produto), detalhes.get("qtdeEmbalagem"));
        setTextValue(view.findViewById(R.id.cla_embalagem_produto), detalhes.get("claEmb"));
        setTextValue(view.findViewById(R.id.custo_informativo_produto), detalhes.get("custoInformativo"));
        // The only field rendered as a link instead of plain text.
        setLinkValue(view.findViewById(R.id.link_produto), detalhes.get("link"));
    }

    private void setLinkValue(TextView view, Object object) {

        if(object == null) object = "";

        if(object.toString().isEmpty()) {
            ViewUtil.setValue("-", view);
            return;
        }

        if (!object.equals("-")) {
            view.setText(Html.fromHtml("<a href=" + object + ">" + object + "</a> "));
            // Without LinkMovementMethod the anchor would render as text but taps would not open
            // it.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            ViewUtil.setValue(object, view);
        }
    }

    /**
     * Null and the empty string both show as "-", while any other value is passed on unchanged, so
     * "" gives "-" and "12.5" stays "12.5". ViewUtil.setValue does the actual display.
     */
    private void setTextValue(View view, Object object) {
        if(object == null) object = "-";
        Object value = object.toString().isEmpty()? "-" : object;
        ViewUtil.setValue(value, view);
    }
}
