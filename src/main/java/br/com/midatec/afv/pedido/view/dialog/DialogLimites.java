/*
 * Dialog that shows one product's limit prices and percentages for the promotional price, the
 * discount, the additional discount and the markup. init looks up a Limite for the client, company
 * and product. When none exists, calculaLimites derives the values from the PrecoProduto in the
 * arguments; otherwise listaLimites applies the Limite to the product price. Both methods write
 * into the same text views, and every price is formatted with the company's decimal count. When
 * Param.getParam().isMargemAlegrete() holds, an extra row also shows the ideal value and the
 * percent passed to newInstance.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;

public class DialogLimites extends BaseDialog {

    private static final String TAG = DialogLimites.class.getCanonicalName();
    private static final String KEY_CODIGO_CLIENTE = "extra_codigo_cliente";
    private static final String KEY_CODIGO_EMPRESA = "extra_codigo_empresa";
    private static final String KEY_CODIGO_PRODUTO = "extra_codigo_produto";
    private static final String KEY_PRECO_PRODUTO = "extra_preco_produto";
    private static final String KEY_VALOR_IDEAL = "extra_valor_ideal";
    private static final String KEY_PERCENTUAL = "extra_percentual";
    private static final String KEY_QUANTIDADE = "extra_quantidade";

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment. All data
     * arrives through the arguments set in newInstance.
     */
    public DialogLimites() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guandroid_list_limites, container, false);
    }

    @Override
    public void onResume() {

        // On tablets the width is set to 50 before super.onResume runs.
        if (Utils.isTablet(getContext())) {
            this.changeWidth(50);
        }

        super.onResume();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, TAG);
    }

    public static DialogLimites newInstance(String codigoCliente,
                                            String codigoEmpresa,
                                            String codigoProduto,
                                            PrecoProduto precoProduto,
                                            Double valorIdeal,
                                            Double percentual,
                                            double quantidade) {
        DialogLimites limites = new DialogLimites();
        Bundle bundle = new Bundle();

        bundle.putString(KEY_CODIGO_CLIENTE, codigoCliente);
        bundle.putString(KEY_CODIGO_EMPRESA, codigoEmpresa);
        bundle.putString(KEY_CODIGO_PRODUTO, codigoProduto);
        bundle.putParcelable(KEY_PRECO_PRODUTO, precoProduto);
        // putDouble unboxes valorIdeal and percentual, so both must be non-null or this line
        // throws NullPointerException.
        bundle.putDouble(KEY_VALOR_IDEAL, valorIdeal);
        bundle.putDouble(KEY_PERCENTUAL, percentual);
        bundle.putDouble(KEY_QUANTIDADE, quantidade);

        limites.setArguments(bundle);
        return limites;
    }

    @Override
    protected void init(View view) {
        Limite limite = LimiteRep.getInstance(getContext()).getLimite(
                getArguments().getString(KEY_CODIGO_CLIENTE),
                getArguments().getString(KEY_CODIGO_EMPRESA),
                getArguments().getString(KEY_CODIGO_PRODUTO)
        );

        // The company supplies the decimal places for every formatted price below.
        Empresa empresa = EmpresaRep.getInstance(getContext()).getById(getArguments().getString(KEY_CODIGO_EMPRESA));

        // A stored Limite takes priority; the PrecoProduto fields are used only when no Limite
        // exists for this client, company and product.
        if (limite == null) {
            calculaLimites(view, (PrecoProduto) getArguments().getParcelable(KEY_PRECO_PRODUTO), empresa);
        } else {
            listaLimites(view, limite, empresa);
        }

        // The ideal row stays hidden unless this parameter is on. The percent is printed raw with
        // String.valueOf, not through formatPercent.
        if (Param.getParam().isMargemAlegrete()) {
            view.findViewById(R.id.linear_guandroid_valor_ideal).setVisibility(View.VISIBLE);

            ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_valor_ideal)).setText(
                    FormatUtil.toDecimalCifrao(getArguments().getDouble(KEY_VALOR_IDEAL), empresa.getEmpresaDecimais()));

            ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_perc_ideal)).setText(
                    String.valueOf(getArguments().getDouble(KEY_PERCENTUAL)));
        }
    }

    private void calculaLimites(View view, PrecoProduto precoProduto, Empresa empresa) {

        // Quantity defaults to 0 when missing. It picks the promotional discount through
        // getDescontoPromocao(quantidade).
        double quantidade = getArguments() != null ? getArguments().getDouble(KEY_QUANTIDADE, 0) : 0;
        double preco = precoProduto.getPreco();
        // Combined factor for the flex and promotional discounts. Every price below is derived
        // from it or from the base price.
        double desconto = MathUtil.percentualToFator(precoProduto.getDescontoFlex() + precoProduto.getDescontoPromocao(quantidade));
        double descontoPromocao = MathUtil.toPercentual(precoProduto.getDescontoPromocao(quantidade));
        // Used below only as a sign check. It equals desconto unless desconto is exactly 1, in
        // which case it is 0.
        double descontoAdicional = desconto != 1 ? desconto : 0;
        double descontoNormal = MathUtil.toPercentual(precoProduto.getDescontoNormal());
        double acrescimo = MathUtil.toPercentual(precoProduto.getAcrescimoMax());
        // Example: with preco 50, if toPercentual returns 0.1 the result is 50 - 0.1 * 50 = 45.
        double precoPromocional = preco - descontoPromocao * preco;
        double precoAdicional = preco - descontoNormal * preco;
        // A factor of exactly 1 leaves the price unchanged; any other factor multiplies it, so
        // factor 0.9 on 50 gives 45.
        double precoDesconto = desconto == 1 ? preco : desconto * preco;
        double precoAcrescimo = preco + acrescimo * preco;

        // padrao replaces a value whose source is negative. The discount percent shows (1 -
        // desconto) * 100, so factor 0.9 prints as 10.00 %.
        final String padrao = getString(R.string.limite_padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_promocional)).setText(
                precoProduto.getDescontoPromocao(quantidade) >= 0 ? FormatUtil.toDecimalCifrao(precoPromocional, empresa.getEmpresaDecimais()) : padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_desconto)).setText(
                descontoAdicional >= 0 ? FormatUtil.toDecimalCifrao(precoDesconto, empresa.getEmpresaDecimais()) : padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_adicional)).setText(
                precoProduto.getDescontoNormal() >= 0 ? FormatUtil.toDecimalCifrao(precoAdicional, empresa.getEmpresaDecimais()) : padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_acrescimo)).setText(
                precoProduto.getAcrescimoMax() >= 0 ? FormatUtil.toDecimalCifrao(precoAcrescimo, empresa.getEmpresaDecimais()) : padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_promocional)).setText(
                precoProduto.getDescontoPromocao(quantidade) >= 0 ? formatPercent(precoProduto.getDescontoPromocao(quantidade)) : padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_desconto)).setText(
                descontoAdicional >= 0 ? formatPercent((1 - desconto) * 100) : padrao);

        // The additional-discount and markup percent rows are hidden, not filled with padrao, when
        // their value is negative.
        if (precoProduto.getDescontoNormal() >= 0) {
            ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_adicional)).setText(
                    formatPercent(precoProduto.getDescontoNormal()));
        } else {
            view.findViewById(R.id.text_view_guandroid_percentual_adicional).setVisibility(View.GONE);
        }

        if (precoProduto.getAcrescimoMax() >= 0) {
            ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_acrescimo)).setText(
                    formatPercent(precoProduto.getAcrescimoMax()));
        } else {
            view.findViewById(R.id.text_view_guandroid_percentual_acrescimo).setVisibility(View.GONE);
        }
    }

    private String formatPercent(Double percent) {
        // String.format uses the default locale, so the decimal separator follows the device. With
        // a dot separator, 12.5 prints as 12.50 %.
        return String.format("%.2f %%", percent);
    }

    private void listaLimites(View view, Limite limite, Empresa empresa) {

        // A missing PrecoProduto gives price 0, which makes every derived price 0.
        PrecoProduto precoProduto = getArguments().getParcelable(KEY_PRECO_PRODUTO);
        double preco = precoProduto != null ? precoProduto.getPreco() : 0;
        double descontoPromocional = 0;
        double descontoAdicional = 0;
        double descontoNormal = 0;
        double acrescimo = 0;
        double precoPromocional = 0;
        double precoAdicional = 0;
        double precoDesconto = 0;
        double precoAcrescimo = 0;

        // Limite percentages are on a 0-100 scale. descontoPromocional 5 on preco 10 gives (1 -
        // 0.05) * 10 = 9.50, and acrescimo 20 gives 1.2 * 10 = 12.
        if (limite != null) {
            descontoPromocional = limite.getDescontoPromocional();
            descontoAdicional = limite.getDescontoAdicional();
            descontoNormal = limite.getDescontoMaximo();
            acrescimo = limite.getAcrescimoMaximo();
            precoPromocional = (1 - (descontoPromocional / 100)) * preco;
            precoAdicional = (1 - (descontoNormal / 100)) * preco;
            precoDesconto = (1 - (descontoAdicional / 100)) * preco;
            precoAcrescimo = ((acrescimo / 100) + 1) * preco;

            // Value-type limits replace the additional price with the stored minimum and work its
            // percent back out: valorMinimo 8 on preco 10 gives (1 - 0.8) * 100 = 20.
            if (limite.isTipoValor()) {
                precoAdicional = limite.getValorMinimo();
                descontoNormal = (1 - (precoAdicional / preco)) * 100;
            }
        }

        // On this path every price is always printed. Only the promotional and discount percents
        // fall back to padrao when negative.
        final String padrao = getString(R.string.limite_padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_promocional)).setText(
                FormatUtil.toDecimalCifrao(precoPromocional, empresa.getEmpresaDecimais()));

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_promocional))
                .setText(descontoPromocional >= 0 ? formatPercent(descontoPromocional) : padrao);


        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_adicional)).setText(
                FormatUtil.toDecimalCifrao(precoAdicional, empresa.getEmpresaDecimais()));

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_adicional)).setText(
                formatPercent(descontoNormal));

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_desconto)).setText(
                FormatUtil.toDecimalCifrao(precoDesconto, empresa.getEmpresaDecimais()));

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_desconto)).setText(
                descontoAdicional >= 0 ? formatPercent(descontoAdicional) : padrao);

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_preco_acrescimo)).setText(
                FormatUtil.toDecimalCifrao(precoAcrescimo, empresa.getEmpresaDecimais()));

        ((AppCompatTextView) view.findViewById(R.id.text_view_guandroid_percentual_acrescimo)).setText(
                formatPercent(acrescimo));
    }
}
