/*
 * Shows a product's stock entries in a list dialog and passes the user's choice back to a
 * listener. newInstance packs the entry list and an optional preselected entry into the fragment
 * arguments. init reads them back to build the adapter, sums the stock quantities into a total
 * label and fills the product header from the first entry. The adapter calls back through
 * onAddEntradaClick or onRemoveEntradaClick, which forward to OnEntradasProdutosListener and
 * dismiss the dialog. The listener comes from setOnEntradasProdutosListener or, when the
 * future-entry parameter is on, from the host context in onAttach.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogEntradasProdutos extends BaseDialog implements EntradasProdutosAdapter.OnEntradaListener {

    private static final String TAG = DialogEntradasProdutos.class.getName();

    private static final String KEY_ENTRADA_PRODUTO_LIST = "extra_entrada_produto_list";
    private static final String KEY_ENTRADA_PRODUTO_SELECIONADO = "extra_entrada_produto_selecionado";

    private FragmentManager mManager;

    private OnEntradasProdutosListener mOnEntradasProdutosListener;

    /**
     * Off by default. When no listener is set, a click on an entry shows the error toast only if
     * this was turned on through setShowMsgErrorClickEntrada; otherwise the click is ignored.
     */
    private boolean showMsgErrorClickEntrada;

    /**
     * Builds the dialog with no preselected entry, so getEntradaSelecionada later returns null.
     */
    public static DialogEntradasProdutos newInstance(List<EntradaProduto> entradasProdutos) {
        return newInstance(entradasProdutos, null);
    }

    public static DialogEntradasProdutos newInstance(List<EntradaProduto> entradasProdutos, EntradaProduto
            entradaSelecionada) {
        DialogEntradasProdutos fragment = new DialogEntradasProdutos();
        Bundle args = new Bundle();

        // The list is cast to ArrayList, so callers must pass an ArrayList of Parcelable entries
        // or this cast throws ClassCastException.
        args.putParcelableArrayList(KEY_ENTRADA_PRODUTO_LIST,
                (ArrayList<? extends Parcelable>) entradasProdutos);
        // The selected key is written only when there is a selection, and its absence is what
        // getEntradaSelecionada reads as null.
        if (entradaSelecionada != null) {
            args.putParcelable(KEY_ENTRADA_PRODUTO_SELECIONADO, entradaSelecionada);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void showMsgErroAoAlterar() {
        Toast.makeText(getContext(), R.string.msg_erro_pedido_ao_excluir_entrada, Toast
                .LENGTH_LONG).show();
    }

    /**
     * Sums qtdEstoque, which is held as text, by parsing each non-empty value. Null or empty
     * quantities add nothing, and a non-numeric one makes Double.valueOf throw
     * NumberFormatException. Example: "10", "" and "2.5" give 12.5.
     */
    private double totalEstoque(List<EntradaProduto> entradasProdutos) {
        double total = 0;
        for (EntradaProduto produto : entradasProdutos) {
            if (!StringUtils.isNullOrEmpty(produto.getQtdEstoque())) {
                total += Double.valueOf(produto.getQtdEstoque());
            }
        }
        return total;
    }

    public EntradaProduto getEntradaSelecionada() {
        if (getArguments() != null) {
            return getArguments().getParcelable(KEY_ENTRADA_PRODUTO_SELECIONADO);
        }
        return null;
    }

    /**
     * Falls back to an empty list when there are no arguments, so init can call isEmpty on the
     * result in that case.
     */
    public List<EntradaProduto> getEntradasProdutos() {
        if (getArguments() != null) {
            return getArguments().getParcelableArrayList(KEY_ENTRADA_PRODUTO_LIST);
        }
        return new ArrayList<>();
    }

    public void setOnEntradasProdutosListener(OnEntradasProdutosListener listener) {
        this.mOnEntradasProdutosListener = listener;
    }

    @Override
    protected void init(View view) {
        TextView titulo = (TextView) view.findViewById(R.id.txt_title_entradas_de_produtos);
        // The title wording depends on the same global parameter that decides in onAttach whether
        // the host becomes the listener.
        titulo.setText(Param.getParam().isPermiteSelecaoEntradaFutura() ?
                R.string.title_entradas_produtos_permite_entrada_futura :
                R.string.title_entradas_produtos);

        List<EntradaProduto> entradasProdutos = getEntradasProdutos();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_entradas);
        EntradasProdutosAdapter adapter = new EntradasProdutosAdapter(getContext(),
                entradasProdutos, this);
        // Passes the preselected entry, possibly null, so the adapter can mark it.
        adapter.setEntradaSelecionada(getEntradaSelecionada());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        AppCompatTextView textViewtotalEstoque = (AppCompatTextView) view.findViewById(R.id.txt_entradaprodutos_totalestoque);
        String qtdEstoque = FormatUtil.toDecimalCifrao(totalEstoque(entradasProdutos));
        if (qtdEstoque != null) {
            // drop a zero decimal part (",00") from the formatted total
            qtdEstoque = qtdEstoque.endsWith(",00") ? qtdEstoque.substring(0, qtdEstoque.length() - 3) : qtdEstoque;
        } else {
            qtdEstoque = "0";
        }
        textViewtotalEstoque.setText(getString(R.string.entradasprodutos_totalestoque, qtdEstoque));

        // The header reads code, brand and description from the first entry alone. With an empty
        // list or a null first entry, the header views are left unset.
        if (!entradasProdutos.isEmpty() && entradasProdutos.get(0) != null) {
            String marca = entradasProdutos.get(0).getMarca();
            // A brand is appended after a dash only when present. Code "123" with brand "X" shows
            // "123 - X"; with no brand it shows just "123".
            marca = marca != null && !marca.isEmpty() ? " - " + marca : "";
            String codigoMarca = entradasProdutos.get(0).getCodigoProduto() + marca;
            TextView textViewProduto = (TextView) view.findViewById(R.id.txt_entradasprodutos_descricaoproduto);
            textViewProduto.setText(entradasProdutos.get(0).getDescricaoProduto());
            TextView textViewMarca = (TextView) view.findViewById(R.id.txt_entradasprodutos_codigomarca);
            textViewMarca.setText(codigoMarca);
        }
    }

    @Override
    public void onAddEntradaClick(EntradaProduto entradaProduto) {
        if (mOnEntradasProdutosListener != null) {
            mOnEntradasProdutosListener.onEntradaSelecionada(entradaProduto);
            dismiss();
        }
        else if (this.showMsgErrorClickEntrada) showMsgErroAoAlterar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs on attach, so when the flag is on and the host implements the interface, it
        // replaces any listener set earlier through the setter.
        if (Param.getParam().isPermiteSelecaoEntradaFutura() && context instanceof OnEntradasProdutosListener) {
            mOnEntradasProdutosListener = (OnEntradasProdutosListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_lista_entradas_produtos, container, false);
    }

    @Override
    public void onRemoveEntradaClick(EntradaProduto entradaProduto) {
        if (mOnEntradasProdutosListener != null) {
            mOnEntradasProdutosListener.onClearEntrada(entradaProduto);
            dismiss();
        }
        else if (this.showMsgErrorClickEntrada) showMsgErroAoAlterar();
    }

    @Override
    public void onResume() {
        // Tablets get changeWidth(50) before the superclass resume; other devices keep the default
        // width.
        if (Utils.isTablet(getContext())) {
            changeWidth(50);
        }
        super.onResume();
    }

    public void setShowMsgErrorClickEntrada(boolean showMsgErrorClickEntrada) {
        this.showMsgErrorClickEntrada = showMsgErrorClickEntrada;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        mManager = fragmentManager;
        show(mManager, TAG);
    }

    public interface OnEntradasProdutosListener {
        void onClearEntrada(EntradaProduto entradaProduto);

        void onEntradaSelecionada(EntradaProduto entradaProduto);
    }
}
