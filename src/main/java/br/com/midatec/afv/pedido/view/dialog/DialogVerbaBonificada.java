/*
 * Shows the seller's bonus-budget figures for the injected order: the total balance, the order's
 * positive and negative budget amounts, and the resulting final balance. onCreate injects the
 * order, and onCreateView inflates the layout. init then reads the balance and the stored copy of
 * the order from their repositories and fills four text views with currency text. On tablets the
 * width is changed when the dialog resumes, and showDialog uses the class name as the fragment
 * tag.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import javax.inject.Inject;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

public class DialogVerbaBonificada extends BaseDialog {

    private static final String TAG = DialogVerbaBonificada.class.getName();

    @Inject
    Pedido pedido;

    public static DialogVerbaBonificada newInstance() {
        return new DialogVerbaBonificada();
    }

    @Override
    protected void init(View view) {
        double saldoTotal = 0;
        double saldoFinal = 0;

        double verbaBonificada = 0;
        double verbaNegativa = 0;

        // The balance is looked up by the current seller code. When there is none, every figure
        // stays zero and all four views show zero.
        SaldoVerbaBonificacao saldoVerbaBonificacao = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());

        // This is the saved version of the same order, matched by ERP number, order type and
        // company. When the order has not been stored yet it is null, and the balance is used as
        // read.
        Pedido pedidoVerba = PedidoRep.getInstance().getPedido(pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());

        if (saldoVerbaBonificacao != null) {

            if (pedidoVerba != null) {
                // retira do saldo o efeito da verba já gravada para este pedido
                saldoVerbaBonificacao.atualizaSaldo(-pedidoVerba.getVerbaBonificada());
            }

            saldoTotal =  saldoVerbaBonificacao.getSaldo();

            // For quotes (orcamento) both budget amounts and the final balance stay zero, so only
            // the total balance shows a value.
            if (!pedido.isOrcamento()) {

                if (pedido.getVerbaBonificada() > 0) {
                    verbaBonificada = pedido.getVerbaBonificada();
                }

                if (pedido.getVerbaBonificada() < 0) {
                    verbaNegativa = pedido.getVerbaBonificada();
                }

                // A positive order budget raises the balance and a negative one lowers it. For
                // example, a balance of 100 with a budget of -30 gives 70, and with a budget of 20
                // gives 120. Only one of the two terms can be non-zero.
                saldoFinal = saldoTotal - Math.abs(verbaNegativa) + verbaBonificada;
            }
        }

        AppCompatTextView textView_saldo_total = view.findViewById(R.id.textView_saldo_total);
        AppCompatTextView textView_saldo_final = view.findViewById(R.id.textView_saldo_final);
        AppCompatTextView textView_verba_bonificada = view.findViewById(R.id.textView_verba_bonificada);
        AppCompatTextView textView_verba_negativa = view.findViewById(R.id.textView_verba_negativa);

        textView_saldo_total.setText(FormatUtil.toDecimalCifrao(saldoTotal));
        textView_saldo_final.setText(FormatUtil.toDecimalCifrao(saldoFinal));
        textView_verba_bonificada.setText(FormatUtil.toDecimalCifrao(verbaBonificada));
        textView_verba_negativa.setText(FormatUtil.toDecimalCifrao(verbaNegativa));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run in onCreate so that the pedido field is set before init reads it.
        GuaApp.getInstance().getPedidoComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verba_bonificada, container, false);
    }

    @Override
    public void onResume() {
        // Phones skip the width change entirely.
        if (Utils.isTablet(getContext())) {
            changeWidth(50);
        }
        super.onResume();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

}
