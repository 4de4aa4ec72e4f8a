/*
 * Shows the detail page for one promotion, which start passes in as a parcelable extra. On a fresh
 * start it titles the toolbar with the promotion's description and adds a PromocaoDetailFragment
 * built from the same promotion. On a landscape tablet it calls finish straight away. The Up
 * button closes the screen.
 */
package br.com.midatec.afv.promocao;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.util.Utils;

public class PromocaoDetailActivity extends AppCompatActivity {

    /**
     * The extra uses the fragment's argument key, so the promotion is read back under
     * ARG_PROMOCAO.
     */
    public static void start(Context context, Promocao promocao) {
        Intent intent = new Intent(context, PromocaoDetailActivity.class);
        intent.putExtra(PromocaoDetailFragment.ARG_PROMOCAO, promocao);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promocao_detail);
        // Obtém a orientação atual
        int orientation = getResources().getConfiguration().orientation;

// Verifica se a orientação é paisagem e se o dispositivo é um tablet
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && Utils.isTablet(this)) {
            // Fecha a activity
            finish();
        }


        // finish() above only asks for the activity to close; setup of the toolbar and fragment
        // still continues below.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // show back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on a fresh start: after recreation, the fragment manager restores the fragment
        // already added, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PromocaoDetailFragment.ARG_PROMOCAO)) {
                Promocao promocao = getIntent().getParcelableExtra(PromocaoDetailFragment.ARG_PROMOCAO);
                if (actionBar != null) {
                    actionBar.setTitle(promocao.getDescricao());
                }
                PromocaoDetailFragment fragment = PromocaoDetailFragment.newInstance(promocao);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_item_detail, fragment).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
