/*
 * Fragment base that captures its own saved state when it stops without the framework having
 * called onSaveInstanceState. It feeds that bundle back on the next view creation. Subclasses
 * implement onCreateViewSafe instead of onCreateView.
 */
package br.com.midatec.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private Bundle mSavedOutState;
    private boolean mInstanceAlreadySaved;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedState) {
        // A bundle supplied by the framework takes precedence over the locally captured one.
        if (savedState == null && mSavedOutState != null) {
            savedState = mSavedOutState;
        }
        // Reset so the next onStop can tell whether the framework saved state since this view was
        // created.
        mInstanceAlreadySaved = false;
        return onCreateViewSafe(layoutInflater, viewGroup, savedState);
    }

    public abstract View onCreateViewSafe(@NonNull LayoutInflater layoutInflater,
                                          @Nullable ViewGroup viewGroup,
                                          @Nullable Bundle savedState);

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mInstanceAlreadySaved = true;
    }

    @Override
    public void onStop() {
        // When the framework has not saved state, onSaveInstanceState is called manually to fill
        // mSavedOutState.
        if (!mInstanceAlreadySaved) {
            mSavedOutState = new Bundle();
            onSaveInstanceState(mSavedOutState);
        }
        super.onStop();
    }
}
