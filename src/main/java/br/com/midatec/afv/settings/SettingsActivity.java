/*
 * Displays the settings screen with a toolbar and an up arrow. Tapping the chart settings row
 * opens SettingGraficoActivity, and the up arrow behaves like back.
 */
package br.com.midatec.afv.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.midatec.afv.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private void bindToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // This screen is the click listener for the chart row only; clicks from any other view are
        // ignored.
        if (v.getId() != R.id.linerLayoutChart) {
            return;
        }
        Intent intent = new Intent(this, SettingGraficoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        bindToolbar();

        final View linearLayout = findViewById(R.id.linerLayoutChart);
        linearLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the up arrow through the back dispatcher so registered back callbacks run
            // just as for a hardware back press.
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
