package br.com.midatec.afv.cliente;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class ConfirmaCNPJActivity extends AppCompatActivity {
    public static final String ARG_NOME = "arg_nome";
    public static final String ARG_CNPJ = "arg_cnpj";
    TextView textCliente;
    TextInputLayout inputCnpj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_cnpj);
        textCliente = findViewById(R.id.text_cliente);
        inputCnpj = findViewById(R.id.input_cnpj);
        final String nome = getIntent().getStringExtra(ARG_NOME);
        final String cnpj = getIntent().getStringExtra(ARG_CNPJ);
        textCliente.setText(nome);
        findViewById(R.id.action_continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cnpjDigitado = inputCnpj.getEditText().getText().toString();
                // Input with no letters or digits is rejected first because every string ends with "", so without that
                // check it would always match. Otherwise the typed text, reduced to letters and
                // digits and uppercased, must be a suffix of the stored CNPJ. For example,
                // "0001-95" becomes "000195", which matches "12.345.678/0001-95". Locale.ROOT
                // keeps the case mapping the same on every device language.
                if (!StringUtils.isNullOrEmpty(StringUtils.justAlphanumeric(cnpjDigitado))
                        && StringUtils.justAlphanumeric(cnpj).toUpperCase(Locale.ROOT)
                        .endsWith(StringUtils.justAlphanumeric(cnpjDigitado).toUpperCase(Locale.ROOT))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    inputCnpj.setError(getString(R.string.erro_validacao_cnpj));
                }
            }
        });
        findViewById(R.id.action_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The window fills the screen width on phones and half of it on tablets, and its height
        // wraps the content. For example, a 1600 px wide tablet gets an 800 px window.
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        double width = size.x;
        if (Utils.isTablet(this)) {
            width = .5 * size.x;
        }
        getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
