/*
 * Shows the salesperson's funding balance for the current order as six currency figures. The order
 * is injected in onCreate through the application's order component, and init uses it together
 * with the stored copy of the same order. The stored order's used amount is credited back before
 * the in-memory order's figures are applied. When no balance record exists, all figures stay zero.
 * For a budget order (isOrcamento), only the base balance is filled.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import javax.inject.Inject;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

public class DialogVerba extends BaseDialog {

    private static final String TAG = DialogVerba.class.getCanonicalName();
    private static final String ARG_ORCAMENTO = "arg_orcamento";
    private static final String ARG_SALDO = "arg_saldo";


    /**
     * Set by the inject call in onCreate; init reads it as the in-memory order.
     */
    @Inject
    Pedido pedido;

    public static DialogVerba newInstance() {
        return new DialogVerba() ;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuaApp.getInstance().getPedidoComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verba, container, false);
    }

    @Override
    protected void init(View view) {
        // The balance record is keyed by the seller code from Param.
        SaldoVerba saldoVerba = SaldoRep.getInstance(this.getContext()).getById(Param.getParam().getCodigoVendedor());
        // Reloads the persisted order by ERP number, order type and company; it is null when the
        // order has not been stored.
        final Pedido pedido = PedidoRep.getInstance().getPedido(this.pedido.getNumeroPedidoERP(),this.pedido.getTipoPedido().getCodigo(), this.pedido.getEmpresa().getCodigo());
        double saldo = 0.0d;
        double saldoVer = 0.0d;
        double verbaGer = 0.0d;
        double creditoVerba = 0.0d;
        double verbaUtil = 0.0d;
        double verbaTot = 0.0d;
        if (saldoVerba != null) {
            if (pedido != null) {
                // Adds back what the stored copy already used, so that usage is not counted twice
                // when the in-memory order's usage is subtracted below.
                saldoVerba.creditaSaldo(pedido.getVerbaUtilizada());
            }
            saldo = saldoVerba.getSaldoRepresentante();
            if(!this.pedido.isOrcamento()) {
                verbaGer = this.pedido.getVerbaGerada();
                verbaUtil = this.pedido.getVerbaUtilizada();
                // Example: a balance of 1000 with 100 credited back gives 1100. If this order uses
                // 150, the result is 950, or 980 when generated funds of 30 are counted.
                saldoVer = saldo - Math.abs(verbaUtil);
                if (Param.getParam().isUtilizaVerbaGerada()) {
                    saldoVer += verbaGer;
                }
                // Combines PedidoRep's totals for the stored order number (null when not stored)
                // with this order's generated amount minus the absolute value of its used amount.
                verbaTot = PedidoRep.getInstance().getVerbaTotalGeral(pedido != null ? pedido.getNumeroPedidoERP() : null) + verbaGer - Math.abs(verbaUtil);
                creditoVerba = PedidoRep.getInstance().getCreditoVerbaGeral(pedido != null ? pedido.getNumeroPedidoERP() : null);
            }
        }

        TextView viewSaldo = (AppCompatTextView) view.findViewById(R.id.value_saldo);
        TextView viewSaldoVerba = (AppCompatTextView) view.findViewById(R.id.value_saldoverba);
        TextView viewVerbaGerada = (AppCompatTextView) view.findViewById(R.id.value_verbagerada);
        TextView viewCreditoVerba = (AppCompatTextView) view.findViewById(R.id.value_creditoverbageral);
        TextView viewVerbaUtilizada = (AppCompatTextView) view.findViewById(R.id.value_verbautilizada);
        TextView viewVerbaTotalGeral = (AppCompatTextView) view.findViewById(R.id.value_verbatotalgeral);

        viewSaldo.setText(FormatUtil.toDecimalCifrao(saldo));
        viewSaldoVerba.setText(FormatUtil.toDecimalCifrao(saldoVer));
        viewVerbaGerada.setText(FormatUtil.toDecimalCifrao(verbaGer));
        viewCreditoVerba.setText(FormatUtil.toDecimalCifrao(creditoVerba));
        viewVerbaUtilizada.setText(FormatUtil.toDecimalCifrao(verbaUtil));
        viewVerbaTotalGeral.setText(FormatUtil.toDecimalCifrao(verbaTot));
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager,TAG);
    }


    @Override
    public void onResume() {
        // Only on tablets, the width is changed through changeWidth before the base resume runs.
        if(Utils.isTablet(getContext())){
            changeWidth(50);
        }
        super.onResume();

    }
}
