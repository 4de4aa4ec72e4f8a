/*
 * Shows the clients passed in the intent as a vertical list with dividers, and acts as the
 * adapter's listener. Each popup action opens another screen for the chosen client: credit
 * analysis, order history or overdue titles. start is the way to open it with the client list.
 */
package br.com.midatec.afv.cliente;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.ArrayList;
import java.util.List;

public class ClientesPedidoActivity extends BaseAppCompactActivity implements ClientesListAdapter.OnClientePedidoInterface {

	private static final String EXTRA_CLIENTES = "extra_clientes";

	/**
	 * A missing extra gives an empty list instead of null.
	 */
	private List<Cliente> getClientes() {
        return getIntent().hasExtra(EXTRA_CLIENTES) ? getIntent().getParcelableArrayListExtra(EXTRA_CLIENTES) : new ArrayList<>();
    }

	public static void start(Activity activity, ArrayList<Cliente> clientes) {
		Intent intent = new Intent(activity, ClientesPedidoActivity.class);
		intent.putExtra(EXTRA_CLIENTES, clientes);
		activity.startActivity(intent);
    }

	public void onAnaliseCreditoClick(Cliente cliente) {
		Intent intent = new Intent(this, FinanceiroActivity.class);
		// Puts the whole Cliente object under this key, not only its code.
		intent.putExtra("extra_codigo_cliente", cliente);
		startActivity(intent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_clientes_pedido);
        bindToolbar();
        setTitle(R.string.title_clientes_pedido);
        ClientesListAdapter adapter = new ClientesListAdapter(this, getClientes(), this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_clientes_pedido);
        // Row changes do not resize the RecyclerView, so layout can skip measuring it again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_clientes_pedido);
        // The default divider is kept when the drawable does not resolve.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    public void onHistoricoComercialClick(Cliente cliente) {
        Intent intent = new Intent(this, PedidoListActivity1.class);
        // The order list is opened with the client's id under extra_query.
        intent.putExtra("extra_query", cliente.getId());
        startActivity(intent);
    }

    public void onHistoricoFinanceiroClick(Cliente cliente) {
        Intent intent = new Intent(this, TitulosActivity.class);
        // The titles screen gets the client's code under the same key the validator uses.
        intent.putExtra("extra_cliente_codigo", cliente.getCodigoCliente());
        startActivity(intent);
    }
}
