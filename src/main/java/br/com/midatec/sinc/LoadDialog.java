/*
 * Progress dialog fragment built on ProgressDialog. It shows a message and, optionally, a title, a
 * determinate horizontal bar and one positive button. Settings made before showing, such as
 * setStyleProgress and setButton, are kept in fields and applied in onCreateDialog. The methods
 * that update progress, text or indeterminate mode use the dialog object created there, so they
 * need onCreateDialog to have run. show removes any fragment already under the same tag and uses a
 * state-loss commit when the manager has saved its state.
 */
package br.com.midatec.sinc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.util.DialogLoadFragment;

public class LoadDialog extends DialogLoadFragment {

    public static final String TAG = "LOAD_DIALOG";

    private final static String ARG_TITLE = "arg_title";
    private final static String ARG_MESSAGE = "arg_message";

    private int maxProgress;
    private int textButton;
    private ProgressDialog dialog;
    private boolean isProgressStyle = false;
    private DialogInterface.OnClickListener listenerButton;

    public static LoadDialog newInstance( int message ) {
        return newInstance( 0, message);
    }

    public static LoadDialog newInstance(int title, int message) {
        LoadDialog fragment = new LoadDialog();
        Bundle args = new Bundle();
        // A title of 0 means no title key is stored, which onCreateDialog checks with containsKey.
        if( title != 0 ) {
            args.putInt(ARG_TITLE, title);
        }
        args.putInt(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    private void setButton(ProgressDialog dialog){
        if (listenerButton != null) {
            // getText resolves the stored string resource id. The button only appears if setButton
            // was called with a listener before the dialog was created.
            dialog.setButton(ProgressDialog.BUTTON_POSITIVE, getText(textButton), listenerButton);
        }
    }

    /**
     * Defini o botão
     * @param textButton
     * @param onClickListener
     */
    @SuppressWarnings("WeakerAccess")
    public void setButton(int textButton, DialogInterface.OnClickListener onClickListener){
        this.listenerButton = onClickListener;
        this.textButton = textButton;
    }

    /**
     * Defini o estilo da barra de progresso e o total caso seja determinado
     * @param maxProgress é o valor máximo que a barra vai chegar, usado para barra determinado
     */
    public void setStyleProgress(int maxProgress){
        // Only recorded here, so it affects dialogs created afterwards, not one already showing.
        this.maxProgress = maxProgress;
        isProgressStyle = true;
    }

    private void setStyleProgress(ProgressDialog dialog){
        if (isProgressStyle) {
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(maxProgress);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new ProgressDialog(getActivity());
        if( getArguments().containsKey(ARG_TITLE) ) {
            dialog.setTitle(getString(getArguments().getInt(ARG_TITLE)));
        }
        // Falls back to R.string.aguarde when no message key exists.
        int resMessage = getArguments().getInt( ARG_MESSAGE, R.string.aguarde );
        dialog.setMessage( getString( resMessage ) );
        setStyleProgress(dialog);
        // Set on the fragment, so back presses and outside taps do not close the dialog.
        setCancelable(false);
        setButton(dialog);
        return dialog;
    }

    /**
     * Adds valor to the current progress instead of setting it: progress 3 with valor 2 becomes 5.
     * Calls are ignored while the dialog is not showing.
     */
    public void setProgress(int valor, int total) {
        if (dialog.isShowing()) {
            dialog.setMax(total);
            dialog.incrementProgressBy(valor);
        }
    }

    /**
     * Sets the absolute progress: valor 5 with total 10 fills half the bar. Calls are ignored
     * while the dialog is not showing.
     */
    public void setProgressValue(int valor, int total ) {
        if (dialog.isShowing()) {
            dialog.setMax(total);
            dialog.setProgress(valor);
        }
    }

    public void setIndeterminate(boolean indeterminate){
        dialog.setIndeterminate(indeterminate);
        // Clears the style flag, so a recreated dialog falls back to the default style instead of
        // the horizontal bar.
        isProgressStyle = false;
    }

    public void setMessage(String message){
        dialog.setMessage(message);
    }

    @Override
    public void show(FragmentManager supportFragmentManager) {
        // Removing the previous fragment with the same tag keeps two load dialogs from stacking.
        Fragment prev = supportFragmentManager.findFragmentByTag(TAG);
        if (prev != null) {
            supportFragmentManager.beginTransaction().remove(prev).commit();
        }

        // Once the state is saved, a normal show would throw, so the commit that allows state loss
        // is used instead.
        if (!supportFragmentManager.isStateSaved()) {
            show(supportFragmentManager, TAG);
        } else {
            showDialogAllowingStateLoss(supportFragmentManager, TAG);
        }
    }

    /**
     * Utilizar apenas se o FragmentManager já não permite a execução de operações
     * por causa do estado do fragmento
     */
    public void showDialogAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        DialogFragment fragment = this;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, tag);
        ft.commitAllowingStateLoss();
    }
}
