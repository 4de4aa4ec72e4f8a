/*
 * Dialog for entering a percentage of verba avulsa on an order. onCreateDialog reads the order,
 * computes the ceiling percMax and sets the hint. A text watcher keeps mCurrentPerc and the value
 * preview up to date. On Aplicar, onClick checks mCurrentPerc against percMax according to
 * getPermiteSuperarVerbaAvulsa, and a password may be required through
 * VerbaAvulsaBloqueadaValidator. applyAndDismiss writes the percentage into the order and notifies
 * the listener.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.verba.VerbaAvulsaBloqueadaValidator;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;

import com.google.android.material.textfield.TextInputLayout;

public class DialogAplicaPercVerbaAvulsa extends DialogFragment implements View.OnClickListener {

    private static final String TAG = DialogAplicaPercVerbaAvulsa.class.getName();
    private static final String ARG_PEDIDO = "arg_pedido";
    /**
     * Static, so each newInstance call overwrites it, and every instance notifies the listener
     * given most recently.
     */
    private static OnAplicaPercVerbaAvulsa mListener;
    private AlertDialog mAplicaPercVerbaAvulsaDialog;
    private TextInputLayout percVerbaAvulsaLayout;

    private TextView valorVerbaAvulsa;

    private Button buttonClose;
    private Button aplicarButton;
    private Button cancelarButton;

    /**
     * Ceiling for the percentage, set in onCreateDialog; it stays 0 when the order has no order
     * type.
     */
    private double percMax;
    /**
     * Latest parsed percentage, kept current by the text watcher and applied by applyAndDismiss.
     */
    private double mCurrentPerc = 0d;
    private Pedido mPedido;

    /**
     * Writes the percentage into the order, hands the order to the listener and closes the dialog.
     */
    private void applyAndDismiss() {
        mPedido.setPercVerbaAvulsa(mCurrentPerc);
        mListener.onAplicaPercVerbaAvulsa(mPedido);
        mAplicaPercVerbaAvulsaDialog.dismiss();
    }

    public DialogAplicaPercVerbaAvulsa() {

    }

    public static DialogAplicaPercVerbaAvulsa newInstance(Pedido pedido, OnAplicaPercVerbaAvulsa listener) {
        Bundle args = new Bundle();
        DialogAplicaPercVerbaAvulsa fragment = new DialogAplicaPercVerbaAvulsa();
        args.putParcelable(ARG_PEDIDO, pedido);
        fragment.setArguments(args);
        mListener = listener;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aplicarButton:
                // The parameter decides the outcome: "0" applies without a limit, "1" refuses
                // values above percMax, and "2" asks for a password above percMax. Any other value
                // does nothing.
                switch (Param.getParam().getPermiteSuperarVerbaAvulsa()) {
                    case "0": {
                        applyAndDismiss();
                        break;
                    }
                    case "1": {
                        // Both sides pass through MathUtil.Arre with 2 before the comparison, the
                        // same form the hint displays.
                        if (MathUtil.Arre(mCurrentPerc, 2) <= MathUtil.Arre(percMax, 2)) {
                            applyAndDismiss();
                        } else {
                            // The error stays on the field until a text change finds the stored
                            // percentage within the limit.
                            percVerbaAvulsaLayout.setError("Percentual maior que permitido");
                            return;
                        }
                        break;
                    }
                    case "2": {
                        if (MathUtil.Arre(mCurrentPerc, 2) > MathUtil.Arre(percMax, 2)) {
                            // Only onSucess applies the value; a failed or cancelled password
                            // leaves this dialog open with nothing applied.
                            final GuaDialog.OnPassListener listener = new GuaDialog.OnPassListener() {

                                @Override
                                public void onSucess() {
                                    applyAndDismiss();
                                }

                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            };
                            // The message shows the ERP order number, client code, company name
                            // and percentage. The validator receives the order number, client code
                            // and percentage as text.
                            GuaDialog.mostraMensagemSenha(
                                    getContext(), getContext().getString(R.string.the_sign_is_necessary),
                                    getContext().getString(R.string.percent_verba_avulsa_exceeded_given, mPedido.getNumeroPedidoERP(), mPedido.getCliente().getCodigoCliente(), mPedido.getCliente().getRazaoSocial(), String.valueOf(mCurrentPerc)),
                                    new VerbaAvulsaBloqueadaValidator(mPedido.getNumeroPedidoERP(), mPedido.getCliente().getCodigoCliente(), String.valueOf(mCurrentPerc)),
                                    listener);
                        } else {
                            applyAndDismiss();
                        }

                        break;
                    }
                }
                break;
            case R.id.cancelarButton:
            // Both closing buttons dismiss the dialog without touching the order.
            case R.id.buttonClose:
                mAplicaPercVerbaAvulsaDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout's own buttons are used instead of AlertDialog buttons, so every click goes
        // through onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_aplica_porc_verba_avulsa, null);
        percVerbaAvulsaLayout = (TextInputLayout) view.findViewById(R.id.percentual_verba_avulsa_layout);
        valorVerbaAvulsa = (TextView) view.findViewById(R.id.valorVerbaAvulsa);

        buttonClose = (Button) view.findViewById(R.id.buttonClose);
        aplicarButton = (Button) view.findViewById(R.id.aplicarButton);
        cancelarButton = (Button) view.findViewById(R.id.cancelarButton);

        buttonClose.setOnClickListener(this);
        aplicarButton.setOnClickListener(this);
        cancelarButton.setOnClickListener(this);

        builder.setView(view);
        mAplicaPercVerbaAvulsaDialog = builder.create();

        // mPedido keeps its previous value when no order argument is present.
        if (getArguments() != null && getArguments().getParcelable(ARG_PEDIDO) != null) {
            mPedido = getArguments().getParcelable(ARG_PEDIDO);
        }

        // Faz o calculo do percentual maximo
        if (mPedido.getTipoPedido() != null) {

            if (Param.getParam().isLimiteVerbaAvulsaDinamico()) {
                // A non-positive minimum total sets the ceiling to 0. Otherwise, for example, 1000
                // without taxes and a minimum total of 900 give (1000 − 900) × 100 / 1000 = 10,
                // and a parameter maximum of 8 caps it at 8.
                if (mPedido.getValorTotalMinProdutos() <= 0) {
                    percMax = 0;
                } else {
                    // Percentual do pedido sem impostos acima do total mínimo, limitado ao máximo do parâmetro
                    percMax = Math.min(((mPedido.getValorPedidoSemImpostos() - mPedido.getValorTotalMinProdutos()) * 100) / mPedido.getValorPedidoSemImpostos(), Param.getParam().getPercMaxVerbaFinalizacao());
                }
            } else {
                // In fixed mode the parameter maximum is the ceiling as it stands.
                percMax = Param.getParam().getPercMaxVerbaFinalizacao();
            }
            percVerbaAvulsaLayout.setHint("Percentual (Max: " + MathUtil.Arre(percMax, 2) + "%)");
        }

        if (percVerbaAvulsaLayout.getEditText() != null) {
            percVerbaAvulsaLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This checks the percentage stored before the current change, so the error
                    // clears once the previous value was within the limit.
                    if (MathUtil.Arre(mCurrentPerc, 2) <= MathUtil.Arre(percMax, 2)) {
                        percVerbaAvulsaLayout.setError(null);
                    }
                    if (s != null && !s.toString().isEmpty()) {
                        // Text that does not parse as a double, like an empty field, counts as 0.
                        try {
                            mCurrentPerc = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            mCurrentPerc = 0d;
                        }
                        if (valorVerbaAvulsa != null) {
                            if (mCurrentPerc != 0) {
                                // The preview uses the full order value, while the ceiling used
                                // the value without taxes; for example, an order of 2000 at 5%
                                // previews 100 after Arre.
                                valorVerbaAvulsa.setText(String.valueOf(MathUtil.Arre(mPedido.getValorPedido() * (mCurrentPerc / 100), 2)));
                            } else {
                                valorVerbaAvulsa.setText("0.00");
                            }
                        }
                    } else {
                        // Clearing the field resets both the preview and the stored percentage to
                        // zero.
                        valorVerbaAvulsa.setText("0.00");
                        mCurrentPerc = 0d;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        return mAplicaPercVerbaAvulsaDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as onCreateDialog.
        return inflater.inflate(R.layout.dialog_aplica_porc_verba_avulsa, container, false);
    }


    /**
     * Shows the dialog with the class name as tag, without looking for a copy that is already
     * shown.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    /**
     * Callback that receives the order after the percentage has been written into it.
     */
    public interface OnAplicaPercVerbaAvulsa {
        void onAplicaPercVerbaAvulsa(Pedido pedido);
    }

}
