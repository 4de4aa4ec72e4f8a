/*
 * Shows one client's cuts by hosting a CorteDetailFragment. The fragment is built from the client
 * and filter Parcelables passed as intent extras, read under the fragment's key constants. On a
 * landscape tablet the activity calls finish. When the activity is recreated, it relies on the
 * fragment manager to restore the fragment instead of adding another.
 */
package br.com.midatec.afv.cortes;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cortes.filtro.Filtro;
import br.com.midatec.afv.dados.AdapterClienteCorte;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.Utils;

/**
 *
 * Activity que exibe os detalhes dos cortes de um cliente
 * Essa Activity exibe apenas um Fragment (CorteDetailFragment)
 */
public class CorteDetailActivity extends BaseAppCompactActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_corte_detail);
        bindToolbar();

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Utils.isTablet(this)) {
	        // finish() does not end onCreate, so the steps below still run on this path.
	        finish();
		}

		// Runs only on first creation; after a restore, the fragment already sits in the
		// container.
		if (savedInstanceState == null) {
	        if (getIntent().getExtras() != null) {
	        	Bundle extras = getIntent().getExtras();
	        	AdapterClienteCorte clienteCorte = extras.getParcelable(CorteDetailFragment.EXTRA_CLIENTE_CORTE);
	            Filtro filtro = extras.getParcelable(CorteDetailFragment.EXTRA_FILTRO);

	            CorteDetailFragment fragment = CorteDetailFragment.newInstance(clienteCorte, filtro);
	            getSupportFragmentManager().beginTransaction()
	            							.replace(R.id.corte_detail_content, fragment)
	            							.commit();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Trata o click no ActionBar
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}

		// Every menu item is reported as handled, including items other than Home.
		return true;
	}
	
}
