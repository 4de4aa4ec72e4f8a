/*
 * Activity shown as an options dialog for sending an order as a quote. The user chooses whether to
 * include prices, discounts and images, and the choice goes back to the caller as an
 * OrcamentoOpcoes extra under RESULT_OPCOES. Cancel, the toolbar home button and send each finish
 * the activity with a result.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAppCompactActivity;

public class DialogOrcamentoOpcoes extends BaseAppCompactActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String RESULT_OPCOES  = "result_opcoes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_orcamento);

        bindToolbar();

        Button cancel = findViewById(R.id.cancelar);
        cancel.setOnClickListener(this);

        Button send = findViewById(R.id.enviar);
        // The send button's label is replaced at runtime with the order-sending string.
        send.setText(getString(R.string.enviar_pedido));
        send.setOnClickListener(this);

        CheckBox imagensCheck = findViewById(R.id.check_imagens);
        // Only the images checkbox gets a listener; price and discount are read when send is
        // pressed.
        imagensCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Ao marcar o checkbox de imagens, o checkbox de preço fica marcado e desabilitado.
     * @param buttonView botão clicado
     * @param isChecked status do botão pressionado
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int buttonId = buttonView.getId();
        if(buttonId == R.id.check_imagens) {
            CheckBox precoCheck = findViewById(R.id.check_preco);
            // Unchecking images re-enables price but leaves it checked, so the user has to clear
            // it by hand.
            precoCheck.setEnabled(!isChecked);
            if(isChecked) {
                precoCheck.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The result reuses the Intent that started this activity, so its original extras travel
        // back to the caller along with the options.
        Intent resultado = getIntent();

        int i = v.getId();
        if(i == R.id.enviar) {
            CheckBox precoCheck = findViewById(R.id.check_preco);
            CheckBox descCheck = findViewById(R.id.check_desconto);
            CheckBox imagensCheck = findViewById(R.id.check_imagens);
            // The three checkbox states are passed in price, discount, images order; putExtra
            // needs OrcamentoOpcoes to be Serializable or Parcelable.
            OrcamentoOpcoes opcoes = new OrcamentoOpcoes(precoCheck.isChecked(), descCheck.isChecked(), imagensCheck.isChecked());

            ComponentName activity = getCallingActivity();
            String callerClassName = "";
            if (activity != null) {
                callerClassName = activity.getClassName();
            }

            resultado.putExtra(RESULT_OPCOES, opcoes);

            // setResult has to come before finish for the caller to receive the options.
            setResult(RESULT_OK, resultado);
            finish();
        } else if(i == android.R.id.home || i == R.id.cancelar){
            setResult(RESULT_CANCELED, resultado);
            finish();
        }
    }
}
