package app.common;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment base for background work that survives configuration changes.
 */
public abstract class BaseTaskFragment extends Fragment {

    public BaseTaskFragment() {
        setRetainInstance(true);
    }
}
