/*
 * Hosts RoteiroDetailFragment in its own screen, building it from the Intent extras
 * RoteiroActivity supplies: client list, visit report, selected day and sale reason.
 */
package br.com.midatec.afv.roteiro;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.dados.RelatorioVisita;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.Utils;

import java.util.Calendar;

public class RoteiroDetailActivity extends BaseAppCompactActivity{

    /**
     * These extra keys are shared with RoteiroActivity.showAgenda. The value types stored there
     * must match the getters used in onCreate.
     */
    public static final String EXTRA_LISTA_CLIENTE = "extra_lista_cliente";
    public static final String EXTRA_MOTIVO_VENDA = "extra_motivo_venda";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_RELATORIO = "extra_relatorio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roteiro_detail);

        // On a tablet in landscape the activity is closed. finish only schedules that, so the
        // setup below still runs.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Utils.isTablet(this)){
            finish();
        }

        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Each extra is read with the getter matching how it was stored; the Calendar was put in
        // as a Serializable.
        RoteiroDetailFragment fragment = RoteiroDetailFragment.newInstance(
                getIntent().getParcelableArrayListExtra(EXTRA_LISTA_CLIENTE),
                (RelatorioVisita) getIntent().getParcelableExtra(EXTRA_RELATORIO),
                (Calendar)getIntent().getSerializableExtra(EXTRA_DATA),
                (MotivoNaoVenda) getIntent().getParcelableExtra(EXTRA_MOTIVO_VENDA));

        getSupportFragmentManager().beginTransaction().replace(R.id.roteiro_detail_container, fragment).commit();
    }
}
