package br.com.midatec.afv.cliente;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;

/**
 * Single-pane host of {@link ClienteDetailFragment} (phones; tablets show the fragment beside the
 * list). Extra {@code item_id}: the client code. When the client is deleted it finishes with
 * result {@link #RESULT_DELETE} and the client in {@code result_cliente}, with
 * {@code result_physical} telling a physical delete from a logical one.
 */
public class ClienteDetailActivity extends AppCompatActivity implements ClienteDetailFragment.OnClienteListener {
    public static final int RESULT_DELETE = 100001;
    public static final String RESULT_CLIENTE = "result_cliente";
    public static final String RESULT_PHYSICAL = "result_physical";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(ClienteDetailFragment.ARG_ITEM_ID, getIntent().getStringExtra(ClienteDetailFragment.ARG_ITEM_ID));
            ClienteDetailFragment fragment = new ClienteDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cliente_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onDelete(Cliente cliente, boolean isFisico) {
        Intent data = new Intent();
        data.putExtra(RESULT_CLIENTE, cliente);
        data.putExtra(RESULT_PHYSICAL, isFisico);
        setResult(RESULT_DELETE, data);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
