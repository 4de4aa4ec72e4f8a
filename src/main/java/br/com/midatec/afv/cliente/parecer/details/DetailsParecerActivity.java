/*
 * Hosts the detail screen for one parecer taken from the launching intent, shows it in a
 * DetailsParecerFragment, and acts on the fragment's delete and edit requests through
 * OnParecerListener. Deleting removes the parecer through ParecerRep and finishes with
 * RESULT_DELETED carrying it. Editing opens CadastroParecerActivity; a parecer returned from there
 * replaces the fragment and sets mIsUpdated. Back or Up then finishes with RESULT_UPDATED when an
 * edit came back, and otherwise the default back handling runs. mIsUpdated survives recreation
 * through the saved instance state.
 */
package br.com.midatec.afv.cliente.parecer.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.parecer.cadastro.CadastroParecerActivity;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.persistence.ParecerRep;
import br.com.midatec.util.BaseAppCompactActivity;

public class DetailsParecerActivity extends BaseAppCompactActivity implements OnParecerListener {

    private static final String EXTRA_PARECER = "extra_parecer";
    /**
     * Callers launched through start() receive this screen's result under this request code.
     */
    public static int REQUEST_CODE_DETAILS_PARECER = 10003;
    public static final int RESULT_DELETED = 4;
    public static final int RESULT_UPDATED = 5;
    private static final String SAVE_UPDATED = "save_updated";
    private static final String RESULT_PARECER = "result_parecer";
    private static final int REQUEST_CODE_EDITAR_PARECER = 1000;
    /**
     * True once an edit has returned a parecer. It decides whether leaving the screen reports
     * RESULT_UPDATED.
     */
    private boolean mIsUpdated;

    private void setTitle(Parecer parecer) {
        if (parecer != null) {
            setTitle(parecer.getCodigo());
        } else {
            setTitle(R.string.text_activity_details_parecer);
        }
    }

    public static void start(AppCompatActivity activity, Parecer parecer) {
        Intent intent = new Intent(activity, DetailsParecerActivity.class);
        intent.putExtra(EXTRA_PARECER, parecer);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAILS_PARECER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDITAR_PARECER && resultCode == RESULT_OK && data != null) {
            // The edited parecer is expected under RESULT_PARECER. Without it the screen keeps
            // showing the old data and mIsUpdated stays unchanged.
            Parecer parecer = data.getParcelableExtra(RESULT_PARECER);
            if (parecer != null) {
                mIsUpdated = true;
                start(parecer);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_parecer);
        bindToolbar();
        Parecer parecer = getIntent().getParcelableExtra(EXTRA_PARECER);
        setTitle(parecer);

        // On recreation the fragment manager restores the fragment already shown, which may hold
        // an edited parecer. Starting again would replace it with the one from the intent.
        if (savedInstanceState == null) {
            start(parecer);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mIsUpdated) {
                    setResult(RESULT_UPDATED, new Intent());
                    finish();
                } else {
                    // Disabling this callback before re-dispatching lets the default handling
                    // finish the activity instead of calling back into this method.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onDeletar(Parecer parecer) {
        ParecerRep.getInstance().delete(parecer);
        // The launching intent is reused as the result, so it keeps EXTRA_PARECER and adds the
        // deleted parecer under RESULT_PARECER.
        getIntent().putExtra(RESULT_PARECER, parecer);
        setResult(RESULT_DELETED, getIntent());
        finish();
    }

    @Override
    public void onEditar(Parecer parecer) {
        // The editor gets the stored copy, loaded by codigo, rather than the parceled one shown
        // here.
        CadastroParecerActivity.start(this, ParecerRep.getInstance().getById(parecer.getCodigo()), REQUEST_CODE_EDITAR_PARECER);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Up goes through the dispatcher so it follows the same result rules as the back key.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag so a RESULT_UPDATED still gets reported after rotation or process
        // recreation.
        mIsUpdated = savedInstanceState.getBoolean(SAVE_UPDATED, false);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_UPDATED, mIsUpdated);
    }

    private void start(Parecer parecer) {
        setTitle(parecer);
        DetailsParecerFragment fragment = DetailsParecerFragment.newInstance(parecer);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_details_parecer_container, fragment, DetailsParecerFragment.TAG)
                .commit();
    }
}
