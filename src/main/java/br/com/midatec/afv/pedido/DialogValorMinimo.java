/*
 * Shows a dialog telling the user that an order fell short of a minimum value, and which rule set
 * that minimum. newInstance packs five values into the fragment's arguments Bundle, and the
 * private getters read them back under the same keys. init looks up three views in the
 * dialog_valorminimo layout and picks the message from two arguments. The tipoValorMinimo string
 * chooses which minimum is reported, and the tipoMsg integer chooses what it applies to. The
 * button only dismisses the dialog, and showDialog shows it under a fixed tag.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.FormatUtil;

public class DialogValorMinimo extends BaseDialog  {

    /**
     * Argument keys shared by newInstance and the getters; a key changed in one place and not the
     * other makes the getter return its default (null, 0 or 0.0).
     */
    private static final String KEY_VALOR = "valor";
    private static final String KEY_TIPOVRMINIMO = "tipoValorMinimo";
    private static final String KEY_VALORMERCADORIA = "valorMercadoria";
    private static final String KEY_PARCELAS = "parcelas";
    private static final String KEY_TIPOMSG = "tipoMsg";

    /**
     * Filled by bindElements from the inflated layout; these stay null until init has run, so
     * nothing may touch them earlier.
     */
    private TextView msgValorMinimo;
    private TextView msgValorMercadoria;
    private Button mButtonContinua;

    /**
     * Fragment tag passed to show, so the dialog can be found in the FragmentManager under the
     * class's canonical name.
     */
    private static final String TAG = DialogValorMinimo.class.getCanonicalName();

    /**
     * Bundle.getInt returns 0 for a missing key, and 0 matches no case in init, so the two text
     * views keep whatever the layout holds.
     */
    private int getTipoMsg() {
        return getArguments().getInt(KEY_TIPOMSG);
    }
    /**
     * A missing key yields null, and init calls equals on this value without a check, so
     * newInstance must always receive a non-null tipoVrMinimo.
     */
    private String getTipoVrMinimo() {
        return getArguments().getString(KEY_TIPOVRMINIMO);
    }
    /**
     * The value arrives as text and is shown after "R$ " exactly as given, with no formatting
     * applied here.
     */
    private String getValor(){
        return getArguments().getString(KEY_VALOR);
    }

    /**
     * getDouble returns a primitive that is boxed here; a missing key gives 0.0, which then prints
     * as a zero total or installment.
     */
    private Double getValorMercadoria() {
        return getArguments().getDouble(KEY_VALORMERCADORIA);
    }

    /**
     * Only the installment messages show this count; for the other minimum types it is stored but
     * never read.
     */
    private int getParcelas() {
        return getArguments().getInt(KEY_PARCELAS);
    }

    /**
     * valorMercadoria is unboxed by putDouble, so passing null throws a NullPointerException here.
     * Fragment arguments are kept when the fragment is recreated, so the dialog can rebuild its
     * text after a configuration change without this factory being called again.
     */
    public static DialogValorMinimo newInstance(String valor, Double valorMercadoria, int parcelas, int tipoMsg, String tipoVrMinimo) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VALOR, valor);
        bundle.putDouble(KEY_VALORMERCADORIA,valorMercadoria);
        bundle.putInt(KEY_PARCELAS,parcelas);
        bundle.putInt(KEY_TIPOMSG,tipoMsg);
        bundle.putString(KEY_TIPOVRMINIMO,tipoVrMinimo);

        // Arguments are set before the fragment is attached, which the framework requires; the
        // no-argument constructor is what it uses to recreate the dialog.
        DialogValorMinimo dialog = new DialogValorMinimo();
        dialog.setArguments(bundle);
        return dialog;
    }

    private void bindElements(View view) {
        // The ids must exist in dialog_valorminimo, or findViewById returns null and the setText
        // calls in init fail.
        msgValorMinimo = view.findViewById(R.id.textoValorMinimo);
        msgValorMercadoria = view.findViewById(R.id.textoValorMercadoria);
        mButtonContinua = view.findViewById(R.id.buttonContinua);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the view to its own window
        // itself.
        return inflater.inflate(R.layout.dialog_valorminimo, container, false);
    }

    /**
     * The message is picked in two steps: the tipoValorMinimo string selects a branch, and tipoMsg
     * selects the scope within it (1 client, 2 payment form, 3 payment condition, 4 loyalty). For
     * example, "ValorMinimo" with tipoMsg 2 and valor "150.00" sets "O pedido não atingiu o valor
     * mínimo de R$ 150.00 para a forma de pagamento selecionada." A tipoMsg outside 1 to 4 sets no
     * text at all.
     */
    @Override
    protected void init(View view) {
        bindElements(view);

        // Comparisons are exact and case-sensitive; a string that matches none of the five names
        // falls through to the plain installment-minimum branch at the end.
        if (getTipoVrMinimo().equals("ValorMinimo")){
            switch (getTipoMsg()) {
                case 1: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de R$ " + getValor() + " para o cliente selecionado.");
                    // Every case in the total-based branches formats valorMercadoria with two
                    // decimals as the order's merchandise total.
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 2: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de R$ " + getValor() + " para a forma de pagamento selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 3: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de R$ " + getValor() + " para a condição de pagamento selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 4: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de R$ " + getValor() + " para a fidelidade selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
            }
        } else if (getTipoVrMinimo().equals("ValorMinimoEntrada")){
            switch (getTipoMsg()) {
                case 1: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de R$ " + getValor() + " para o cliente selecionado.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 2: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de R$ " + getValor() + " para a forma de pagamento selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 3: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de R$ " + getValor() + " para a condição de pagamento selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 4: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de R$ " + getValor() + " para a fidelidade selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
            }
        } else if (getTipoVrMinimo().equals("ValorMinimoEstoqueFisico")){
            switch (getTipoMsg()) {
                case 1: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para o cliente selecionado.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 2: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para a forma de pagamento selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 3: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para a condição de pagamento selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 4: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para a fidelidade selecionada.");
                    msgValorMercadoria.setText("Vr. Total Mercadoria: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
            }
        } else if (getTipoVrMinimo().equals("ValorParcelaMínimaEntrada")){
            switch (getTipoMsg()) {
                case 1: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de parcela de R$ " + getValor() + " para o cliente selecionado. Número de Parcelas: " + getParcelas());
                    // The same argument that holds the merchandise total in the earlier branches
                    // is shown here as the installment value, so the caller must pass whichever
                    // amount fits the chosen type.
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 2: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de parcela de R$ " + getValor() + " para a forma de pagamento selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 3: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de parcela de R$ " + getValor() + " para a condição de pagamento selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 4: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de próximas entradas de parcela de R$ " + getValor() + " para a fidelidade selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
            }
        } else if (getTipoVrMinimo().equals("ValorParcelaEstoqueFisico")){
            switch (getTipoMsg()) {
                case 1: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para o cliente selecionado. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 2: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para a forma de pagamento selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 3: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para a condição de pagamento selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 4: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de produtos com estoque físico positivo de R$ " + getValor() + " para a fidelidade selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
            }
        } else {
            switch (getTipoMsg()) {
                case 1: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de parcela de R$ " + getValor() + " para o cliente selecionado. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 2: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de parcela de R$ " + getValor() + " para a forma de pagamento selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 3: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de parcela de R$ " + getValor() + " para a condição de pagamento selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
                case 4: {
                    msgValorMinimo.setText("O pedido não atingiu o valor mínimo de parcela de R$ " + getValor() + " para a fidelidade selecionada. Número de Parcelas: " + getParcelas());
                    msgValorMercadoria.setText("Vr. da Parcela: " + FormatUtil.toDecimal(getValorMercadoria(), 2));
                    break;
                }
            }
        }

        // Clicking only closes the dialog; it hands no result back, so any follow-up after the
        // warning must be handled by whoever showed it.
        mButtonContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog through the given FragmentManager under TAG.
     */
    @Override
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, TAG);
    }



}
