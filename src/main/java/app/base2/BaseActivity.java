/*
 * Base class for activities: exposes the Application cast to GuaApp and swaps a fragment into a
 * container given by id.
 */
package app.base2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.app.GuaApp;

public abstract class BaseActivity extends AppCompatActivity {

    public GuaApp getApp() {
        return (GuaApp) getApplication();
    }

    protected void replaceFragment(Fragment fragment, int layoutId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(layoutId, fragment);
        // commit runs asynchronously and throws if called after the activity has saved its state.
        transaction.commit();
    }
}
