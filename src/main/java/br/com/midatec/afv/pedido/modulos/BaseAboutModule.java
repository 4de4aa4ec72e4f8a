/*
 * Activity base for a full-screen "about module" screen whose title and description string
 * resource IDs arrive as intent extras. The user can close it or opt out of seeing it again.
 * Subclasses implement onNaoMostrarNovamente to store that opt-out. It runs only when the
 * never-show button is pressed while the checkbox is ticked.
 */
package br.com.midatec.afv.pedido.modulos;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAppCompactActivity;

public abstract class BaseAboutModule extends BaseAppCompactActivity implements View.OnClickListener {


    /**
     * Both extras carry string resource IDs, not text; a missing extra falls back to
     * R.string.filtro_corretag.
     */
    protected static final String EXTRA_MODULE = "extra_module";
    protected static final String EXTRA_DESCRIPTION = "extra_description";

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.about_module_close:{
                finish();
                break;
            }
            // The opt-out is stored only if the checkbox is ticked when this button is pressed;
            // the screen closes either way.
            case R.id.about_module_never_show:{
                if(((AppCompatCheckBox)findViewById(R.id.about_module_dont_see_again_checkbox)).isChecked()) {
                    onNaoMostrarNovamente();
                }
                finish();
                break;
            }
            // Tapping the label toggles the checkbox through performClick, so the checkbox state
            // is the only thing read when closing.
            case R.id.about_module_dont_see_again: {
                findViewById(R.id.about_module_dont_see_again_checkbox).performClick();
                break;
            }
        }
    }

    protected abstract void onNaoMostrarNovamente();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_modules);

        int module = getIntent().getIntExtra(EXTRA_MODULE, R.string.filtro_corretag);
        int description = getIntent().getIntExtra(EXTRA_DESCRIPTION, R.string.filtro_corretag);

        ((TextView)findViewById(R.id.about_module_module)).setText(module);
        ((TextView)findViewById(R.id.about_module_description)).setText(description);

        findViewById(R.id.about_module_close).setOnClickListener(this);
        findViewById(R.id.about_module_never_show).setOnClickListener(this);
        findViewById(R.id.about_module_dont_see_again).setOnClickListener(this);

        // Forces the window to full width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
