/*
 * Builds one text line per asset that ClienteBemRep returns for the client passed in the intent
 * and shows the lines in a plain list, which falls back to an empty-state text when there are
 * none; nothing here is edited or saved.
 */
package br.com.midatec.afv.bens;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.bens.model.ClienteBem;
import br.com.midatec.afv.bens.rep.ClienteBemRep;
import br.com.midatec.afv.dados.Cliente;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the assets placed at a client (GUA_CLIENTEBEM), from the client list's row
 * menu. Extra {@code arg_cliente}: the Cliente.
 */
public class ClienteBensActivity extends AppCompatActivity {
    public static final String ARG_CLIENTE = "arg_cliente";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_bens);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The client may be missing from the intent; the title then falls back to a fixed string,
        // and the null is still handed to the repository.
        Cliente cliente = getIntent().getParcelableExtra(ARG_CLIENTE);
        setTitle(cliente != null ? cliente.getNomeFantasia() : getString(R.string.bens_titulo));

        List<String> linhas = new ArrayList<>();
        for (ClienteBem bem : ClienteBemRep.getInstance().getAllItens(cliente)) {
            // A null detail is replaced by an empty string, so the formatted line never shows the
            // word null in its place.
            linhas.add(getString(R.string.bens_linha, bem.getPatrimonio(), bem.getDescricao(),
                    bem.getDetalhe() != null ? bem.getDetalhe() : ""));
        }
        ListView list = findViewById(R.id.list_bens);
        TextView vazio = findViewById(R.id.text_bens_vazio);
        list.setEmptyView(vazio);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
