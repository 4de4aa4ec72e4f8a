/*
 * Asks the user for a token in an AlertDialog and hands a non-empty value to an OnTokenListener.
 * onShow replaces the OK button's click handling, so a failed check shows an error on the field
 * instead of closing the dialog. The keyboard Done action runs the same check. Typing clears a
 * shown error, and the listener comes from the host activity in onAttach or from
 * setOnTokenListener.
 */
package br.com.midatec.sinc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

public class DialogTokenSincronizacao extends DialogFragment implements TextWatcher, DialogInterface.OnShowListener {

    public static final String TAG = DialogTokenSincronizacao.class.getSimpleName();

    private TextInputLayout mLayoutToken;

    private OnTokenListener mListener;

    public static DialogTokenSincronizacao newInstance() {
        return new DialogTokenSincronizacao();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it the listener, across configuration changes.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pedir_token, null);
        init(view);
        builder.setView(view);
        // The handlers are null here and the real ones are attached in onShow. A builder listener
        // on an AlertDialog button always closes the dialog after the click, which would skip
        // validation.
        builder.setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancelar_alert, null)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        AlertDialog dialogFirst = (AlertDialog) dialogInterface;
        // getButton only returns the buttons once the dialog is shown, which is why they are wired
        // here.
        final Button buttonOk = dialogFirst.getButton(Dialog.BUTTON_POSITIVE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOk();
            }
        });
        Button buttonCancel = dialogFirst.getButton(Dialog.BUTTON_NEGATIVE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private String getText(TextInputLayout inputLayout) {
        // Returns null when the layout has no EditText, and isValido treats that like empty text.
        if( inputLayout != null && inputLayout.getEditText() != null ) {
            return inputLayout.getEditText().getText().toString();
        }
        return null;
    }

    private void init(View v){
        mLayoutToken = (TextInputLayout) v.findViewById(R.id.layout_token);
        if( mLayoutToken.getEditText() != null) {
            mLayoutToken.getEditText().addTextChangedListener(this);
            mLayoutToken.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done on the keyboard acts like OK. Other actions return false, so the
                    // default handling still runs.
                    if( actionId == EditorInfo.IME_ACTION_DONE ){
                        onClickOk();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * As a side effect this sets the "token required" error on the field. Whitespace-only text
     * passes, because only null and empty are rejected.
     */
    private boolean isValido(String token){
        if( token == null || token.isEmpty() ){
            mLayoutToken.setError( getString(R.string.token_obrigatorio) );
            return false;
        }
        return true;
    }

    private void onClickOk() {
        String token = getText(mLayoutToken);
        if( !isValido(token)) {
            return;
        }
        // The token is passed as typed, without trimming, before the dialog closes.
        mListener.onTokenInserido(token);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if( context instanceof OnTokenListener) {
            mListener = (OnTokenListener) context;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the error on the first edit after it was shown.
        if( mLayoutToken.getError() != null ){
            mLayoutToken.setError( null );
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public void setOnTokenListener(OnTokenListener tokenListener) {
        mListener = tokenListener;
    }

    public interface OnTokenListener{
        void onTokenInserido(String token);
    }
}
