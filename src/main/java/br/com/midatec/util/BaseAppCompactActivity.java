/*
 * Base activity with shared toolbar setup, keyboard hiding and a loading dialog. It also carries
 * the global Param across recreation. onSaveInstanceState stores the current Param as a
 * parcelable. onCreate restores it only when the static Param is missing or has an empty company
 * code. Toolbar home presses are routed to the back dispatcher.
 */
package br.com.midatec.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.sinc.LoadDialog;

public abstract class BaseAppCompactActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    private static final String KEY_PARAMS = "PARAMS";

    /**
     * Calls the overload with backIsHome true, so the up arrow is shown.
     */
    protected void bindToolbar() {
        bindToolbar(true);
    }

    private void bindToolbar(boolean backIsHome) {
        // A layout without a view with id toolbar leaves mToolbar null and skips action bar setup.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null && backIsHome) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    protected void setTransparentStatusBar() {
        // Passing false lets content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Without a focused view there is no window token to hide from, so nothing happens.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void showLoad(int msg) {
        LoadDialog.newInstance(msg).show(getSupportFragmentManager());
    }

    protected void hideLoad() {
        // If no loading dialog is showing, this method does nothing.
        Fragment progress = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
        if (progress != null) {
            DialogFragment df = (DialogFragment) progress;
            // dismissAllowingStateLoss avoids an exception when dismissing after the activity
            // state has been saved.
            df.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PARAMS)) {
            // A live Param with a company code is never overwritten by the saved copy.
            if (Param.getParam() == null || StringUtils.isNullOrEmpty(Param.getParam().getCodigoEmpresa())) {
                try {
                    Param param = savedInstanceState.getParcelable(KEY_PARAMS);
                    if (param != null) {
                        Param.setParam(param);
                    }

                } catch (Exception e) {
                    // Restore errors are printed and ignored, leaving Param as it was.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the back button, so registered back callbacks run.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (Param.getParam() != null) {
                // Param is stored only when set; onCreate checks containsKey before reading it.
                outState.putParcelable(KEY_PARAMS, Param.getParam());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }
}
