/*
 * Dialog activity that collects three sending choices over the dialog_orcamento_opcoes layout and
 * returns them as OrcamentoOpcoes. Accept finishes with RESULT_OK and the options under
 * "result_opcoes". Cancel or home finishes with RESULT_CANCELED and no options.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoOpcoes;
import br.com.midatec.util.BaseAppCompactActivity;

public class DialogPropostaWebOpcoes extends BaseAppCompactActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

  public static final String RESULT_OPCOES = "result_opcoes";

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // While images are set to go later, the high-quality box is forced checked and disabled.
    // Clearing it re-enables the box without unchecking it.
    if (buttonView.getId() == R.id.cboxEnviarImagensDepois) {
      CheckBox checkBox = findViewById(R.id.cboxEnviaImagensAltaQualidade);
      checkBox.setEnabled(!isChecked);
      if (isChecked) {
        checkBox.setChecked(true);
      }
    }
  }

  @Override
  public void onClick(View v) {
    Intent it = getIntent();
    switch (v.getId()) {
      case R.id.btn_accept:
        CheckBox checkBoxEnviaValores = findViewById(R.id.cboxEnviaValores);
        CheckBox checkBoxAltaQualidade = findViewById(R.id.cboxEnviaImagensAltaQualidade);
        CheckBox checkBoxImagensDepois = findViewById(R.id.cboxEnviarImagensDepois);

        // The key is the same string DialogPropostaOpcoes uses, so the caller must read this
        // dialog's extra as OrcamentoOpcoes.
        OrcamentoOpcoes opcoes = new OrcamentoOpcoes(
            checkBoxAltaQualidade.isChecked(),
            checkBoxEnviaValores.isChecked(),
            checkBoxImagensDepois.isChecked()
        );

        it.putExtra(RESULT_OPCOES, opcoes);

        setResult(RESULT_OK, it);
        finish();
        break;
      // Home and cancel share one branch, and the result still carries the launching intent
      // without options.
      case android.R.id.home:
      case R.id.btn_cancel:
        setResult(RESULT_CANCELED, it);
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_orcamento_opcoes);
    bindToolbar();

    Button btnCancel = findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(this);

    Button btnAccept = findViewById(R.id.btn_accept);
    btnAccept.setText(getString(R.string.enviar));
    btnAccept.setOnClickListener(this);

    CheckBox checkBox = findViewById(R.id.cboxEnviarImagensDepois);
    checkBox.setOnCheckedChangeListener(this);
  }
}
