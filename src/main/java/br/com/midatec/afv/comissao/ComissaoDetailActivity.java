/*
 * Full-screen host for ComissaoDetailFragment showing one ComissaoFechada taken from the intent
 * extra. The toolbar title is the commission's item code. The activity closes itself on a tablet
 * in landscape, and the Up button is routed to the back dispatcher.
 */
package br.com.midatec.afv.comissao;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.util.Utils;

public class ComissaoDetailActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comissao_detail);

        // finish() does not return from onCreate, so the steps below still run and the activity
        // closes afterwards.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(Utils.isTablet(this)) {
                finish();
            }
        }

        // The extra must be present, because its item code is read without a null check.
        ComissaoFechada comissao = getIntent().getParcelableExtra(ComissaoDetailFragment.EXTRA_COMISSAO);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(comissao.getCodigoItem());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // replace() on each creation, so a recreated activity gets a new fragment for the same
        // commission.
        ComissaoDetailFragment fragment = ComissaoDetailFragment.newInstance(comissao);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_container, fragment)
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            // Up is handled like Back, returning to the previous screen instead of starting a new
            // parent activity.
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
