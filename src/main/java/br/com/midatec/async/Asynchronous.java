/*
 * A Fragment that is also a Conclude and supplies the tag it is registered under.
 */
package br.com.midatec.async;

import androidx.fragment.app.Fragment;

public abstract class Asynchronous extends Fragment implements Conclude {

    abstract String tag();
}
