/*
 * Activity shown as a dialog where the user picks what the catalog shows. Confirming returns
 * RESULT_OK with a CatalogoOpcoes built from the three checkboxes under RESULT_OPCOES, and
 * cancelling returns RESULT_CANCELED. The stock option is preset from Param, and the user can
 * change it only when the parameters allow stock.
 */
package br.com.midatec.afv.produto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.midatec.afv.R;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.BaseAppCompactActivity;

public class DialogCatalogoOpcoes extends BaseAppCompactActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Extra key under which the caller reads the chosen CatalogoOpcoes from the result Intent.
     */
    public static final String RESULT_OPCOES = "result_opcoes";

    private CheckBox checkBoxValores;
    private CheckBox checkBoxEstoques;
    private CheckBox checkBoxFichaTecnica;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_catalogo_opcoes);
        bindToolbar();
        ((Button) findViewById(R.id.buttonNegativo)).setOnClickListener(this);
        Button buttonPositiva = findViewById(R.id.buttonPositivo);
        buttonPositiva.setText(getString(R.string.escolher));
        buttonPositiva.setOnClickListener(this);
        checkBoxValores = findViewById(R.id.checkBoxRelatorioCatalogoPrecos);
        checkBoxEstoques = findViewById(R.id.checkBoxRelatorioCatalogoEstoques);
        checkBoxFichaTecnica = findViewById(R.id.checkBoxRelatorioCatalogoFichaTecnica);
        // Stock is offered only when stock is not hidden and stock quantities in the PDF are
        // enabled. For example, isEscondeEstoque true gives false whatever the second flag says,
        // so the box is disabled and unchecked and the returned estoques flag is false.
        boolean exibeEstoque = !Param.getParam().isEscondeEstoque() && Param.getParam().isGeraCatPdfQtdEstoque();
        checkBoxEstoques.setEnabled(exibeEstoque);
        checkBoxEstoques.setChecked(exibeEstoque);
    }

    @Override
    public void onClick(View v) {
        // Reuses the launching Intent as the result, so any extras it came with go back along with
        // the choice.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.buttonNegativo:
            case android.R.id.home:
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.buttonPositivo:
                // Takes the checkbox states at click time, so the result reflects what is on
                // screen when the user confirms.
                intent.putExtra(DialogCatalogoOpcoes.RESULT_OPCOES, new CatalogoOpcoes(checkBoxValores.isChecked(), checkBoxEstoques.isChecked(), checkBoxFichaTecnica.isChecked()));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

}
