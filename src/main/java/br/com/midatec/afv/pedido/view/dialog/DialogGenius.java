/*
 * Shows sales statistics for one product and customer, loaded from GeniusRep, with gondola prices
 * compared against the current price. newInstance stores company, customer, product and current
 * price as Parcelable arguments, which the private getters read back by cast. init and the radio
 * group each load a Genius record for a period code and hand it to setValues. setValues fills the
 * text views and colours the customer's gondola price against the max/min range. mView is set in
 * init, and every setValue call depends on it.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Genius;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.GeniusRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

public class DialogGenius extends BaseDialog implements RadioGroup.OnCheckedChangeListener, CustomerXTrackable {

    private static final String TAG = DialogGenius.class.getName();

    private static final String KEY_EMPRESA = "extra_empresa";
    private static final String KEY_CLIENTE = "extra_cliente";
    private static final String KEY_PRODUTO = "extra_produto";
    private static final String KEY_PRECO_ATUAL = "extra_preco_atual";

    /**
     * Root view saved in init; both setValue helpers look up their target views under it.
     */
    private View mView;
    /**
     * Kept from onCreateView so setValues can recolour it without another lookup.
     */
    private TextView textViewGeniusPrecoGondolaCliente;

    public DialogGenius() {
    }

    /**
     * Each getter needs the arguments set by newInstance and casts the stored value to the
     * expected type.
     */
    private Cliente getCliente() {
        return (Cliente) getArguments().get(KEY_CLIENTE);
    }

    private Empresa getEmpresa() {
        return (Empresa) getArguments().get(KEY_EMPRESA);
    }

    private PrecoProduto getPrecoAtual() {
        return (PrecoProduto) getArguments().get(KEY_PRECO_ATUAL);
    }

    private Produto getProduto() {
        return (Produto) getArguments().get(KEY_PRODUTO);
    }

    public static DialogGenius newInstance(Empresa empresa, Cliente cliente, Produto produto, PrecoProduto
            precoAtual) {
        DialogGenius fragment = new DialogGenius();

        Bundle args = new Bundle();
        args.putParcelable(KEY_EMPRESA, empresa);
        args.putParcelable(KEY_CLIENTE, cliente);
        args.putParcelable(KEY_PRODUTO, produto);
        args.putParcelable(KEY_PRECO_ATUAL, precoAtual);
        fragment.setArguments(args);

        return fragment;
    }

    private void setValue(Object value, int idView) {
        ViewUtil.setValue(value, mView.findViewById(idView));
    }

    /**
     * Returns the percent by which geniusPreco exceeds precoAtual, or 0 when geniusPreco is zero.
     * Example: geniusPreco 12 and precoAtual 10 give (12 - 10) / 10 * 100 = 20; geniusPreco 8
     * gives -20.
     */
    public static double calculaMarkup(double geniusPreco, double precoAtual) {
        if (geniusPreco == 0) {
            return 0;
        }

        return ((geniusPreco - precoAtual) / precoAtual) * 100;
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.GENIUS;
    }

    @Override
    protected void init(View view) {
        mView = view;

        RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.RdoGrp_Genius_PeriodoBusca);
        radioGroup.setOnCheckedChangeListener(this);

        // Period code 0 is the same code the 90-day button loads, so the first display matches
        // that option.
        Genius genius = GeniusRep.getInstance(getContext()).getGenius(getEmpresa(), getCliente(), getProduto(), 0);

        setValues(genius);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        Genius genius = null;

        // Radio buttons map to period codes in reverse order: 30 days uses 2, 60 days uses 1 and
        // 90 days uses 0.
        switch (id) {
            case R.id.RdoBtn_Genius_Buscar30Dias:
                genius = GeniusRep.getInstance(getContext()).getGenius(getEmpresa(), getCliente(), getProduto(), 2);
                break;
            case R.id.RdoBtn_Genius_Buscar60Dias:
                genius = GeniusRep.getInstance(getContext()).getGenius(getEmpresa(), getCliente(), getProduto(), 1);
                break;
            case R.id.RdoBtn_Genius_Buscar90Dias:
                genius = GeniusRep.getInstance(getContext()).getGenius(getEmpresa(), getCliente(), getProduto(), 0);
                break;
        }

        setValues(genius);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_genius, container, false);

        textViewGeniusPrecoGondolaCliente = (TextView) view.findViewById(R.id.txt_genius_preco_gondola_cliente);

        return view;
    }

    @Override
    public void onResume() {
        if (Utils.isTablet(getContext())) {
            changeWidth(60);
        }
        super.onResume();
    }

    private void setValue(String value, int nroDecimais, int idView) {
        // The placeholder "-" is shown as is; any other value is formatted to nroDecimais decimal
        // places.
        ViewUtil.setValue((!value.equals("-") ? String.valueOf(FormatUtil.toDecimal(value, nroDecimais)) :
                value), mView.findViewById(idView));
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    private void setValues(Genius genius) {
        // Decimal places come from the company, so every price below uses the same precision.
        final int nroDecimais = getEmpresa().getEmpresaDecimais();

        setValue(genius.getQuantidaClientes(), R.id.txt_genius_qtde_clientes);
        setValue(genius.getQuantidadeMediaCliente(), R.id.txt_genius_media_clientes);

        // The colour shows where the customer's gondola price sits: above max, below min, or
        // within the range including both ends. Example: price 5.0 with max 4.5 takes colorAcima.
        if (genius.getPrecoGondolaCliente() > genius.getPrecoGondolaMax()) {
            textViewGeniusPrecoGondolaCliente.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAcima));
        } else if (genius.getPrecoGondolaCliente() < genius.getPrecoGondolaMin()) {
            textViewGeniusPrecoGondolaCliente.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAbaixo));
        } else {
            textViewGeniusPrecoGondolaCliente.setTextColor(ContextCompat.getColor(getContext(), R.color.colorIgual));
        }

        setValue(genius.getPrecoMedio1(), nroDecimais, R.id.txt_genius_preco_medio_1);
        setValue(genius.getPrecoMedio2(), nroDecimais, R.id.txt_genius_preco_medio_2);

        setValue(FormatUtil.toDecimal(genius.getPrecoGondolaCliente(), nroDecimais), R.id.txt_genius_preco_gondola_cliente);
        setValue(FormatUtil.toDecimalCifrao(genius.getPrecoGondolaMax(), nroDecimais), R.id.txt_genius_qtde_max_gondola);
        setValue(FormatUtil.toDecimalCifrao(genius.getPrecoGondolaMed(), nroDecimais), R.id.txt_genius_qtde_med_gondola);
        setValue(FormatUtil.toDecimalCifrao(genius.getPrecoGondolaMin(), nroDecimais), R.id.txt_genius_qtde_min_gondola);

        // Each markup compares a gondola price with the current price passed to newInstance, then
        // formats the result as a percent.
        setValue(FormatUtil.toPercent(calculaMarkup(genius.getPrecoGondolaMax(), getPrecoAtual().getPreco())), R.id.txt_genius_preco_max_markup_percent);
        setValue(FormatUtil.toPercent(calculaMarkup(genius.getPrecoGondolaMed(), getPrecoAtual().getPreco())), R.id.txt_genius_preco_med_markup_percent);
        setValue(FormatUtil.toPercent(calculaMarkup(genius.getPrecoGondolaMin(), getPrecoAtual().getPreco())), R.id.txt_genius_preco_min_markup_percent);
    }
}
