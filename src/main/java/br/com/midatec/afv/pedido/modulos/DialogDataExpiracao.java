/*
 * Dialog fragment that asks for an expiration date picked from a date dialog and hands the
 * formatted date string to a DataExpiracaoListener. init wires the toolbar close action, the field
 * click that opens GuaDialog's date picker, the clear-text icon, and the Continue button, which
 * starts disabled. A picked date is written into the field as text and kept as a Calendar in the
 * layout's tag. validate reads that tag, so the text alone does not pass. attachListener sets the
 * listener directly, and onAttach replaces it when the host context implements the interface.
 */
package br.com.midatec.afv.pedido.modulos;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

public class DialogDataExpiracao extends BaseDialog implements GuaDialog.DialogDateSelectListener {

    public void attachListener(final DataExpiracaoListener listener) {
        mListener = listener;
    }

    /**
     * Used as the fragment tag when the dialog is shown.
     */
    private static final String TAG = "DialogDataExpiracao";


    private Button mButtonContinuar;
    private TextInputLayout mLayoutDataExpiracao;
    private DataExpiracaoListener mListener;

    /**
     * Enables Continue only while the field holds exactly 10 characters, clearing the error at
     * that point; any other length disables it. An empty field also clears the error. The
     * clear-text end icon empties the text but leaves the Calendar tag in place.
     */
    private void addButtonClearFieldData() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mLayoutDataExpiracao != null) {
                    if ((mLayoutDataExpiracao.getEditText() == null || mLayoutDataExpiracao.getEditText().getText().toString().isEmpty())) {
                        mLayoutDataExpiracao.setError(null);
                    }
                    if (s != null && s.length() == 10) {
                        mLayoutDataExpiracao.setError(null);
                        enableButton();
                        return;
                    }
                }
                disableButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        if (mLayoutDataExpiracao != null && mLayoutDataExpiracao.getEditText() != null) {
            mLayoutDataExpiracao.getEditText().addTextChangedListener(watcher);
            mLayoutDataExpiracao.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        }
    }

    private void disableButton() {
        Utils.disableButton(mButtonContinuar);
    }

    private void enableButton() {
        Utils.enableButton(mButtonContinuar);
    }

    private String getData() {
        return mLayoutDataExpiracao != null && mLayoutDataExpiracao.getEditText() != null ? mLayoutDataExpiracao.getEditText().getText().toString() : null;
    }

    @Override
    protected void init(final View view) {
        final DialogDataExpiracao expiracao = this;
        Toolbar toolbar = view.findViewById(R.id.data_expiracao_toolbar);
        toolbar.setNavigationOnClickListener(v -> expiracao.dismiss());

        mButtonContinuar = view.findViewById(R.id.data_expiracao_continuar);
        mLayoutDataExpiracao = view.findViewById(R.id.data_expiracao_data_expiracao_layout);
        // Tapping the text field opens the date picker.
        if (mLayoutDataExpiracao.getEditText() != null) {
            mLayoutDataExpiracao.getEditText().setOnClickListener(v -> expiracao.selectData(v));
        }

        addButtonClearFieldData();

        mButtonContinuar.setOnClickListener(v -> expiracao.saveAndReturn(v));
        // Continue stays disabled until the watcher sees a 10-character value.
        disableButton();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DataExpiracaoListener) {
            mListener = (DataExpiracaoListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.data_expiracao, container, false);
    }

    /**
     * Called by the date picker. Writes the formatted date, which triggers the watcher, and stores
     * the Calendar in the tag for validate and for reopening the picker at that date.
     */
    @Override
    public void onDateSelected(Calendar calendar) {
        setData(DataUtil.format(calendar));
        mLayoutDataExpiracao.setTag(calendar);
    }

    private void saveAndReturn(View view) {
        if (!validate()) {
            return;
        }
        // The listener receives the field text, not the Calendar.
        mListener.onDataSelected(getData());
        dismiss();
    }

    private void selectData(View v) {
        if (getContext() != null) {
            // Reopens the picker at the last picked date, or passes null when none was picked.
            Calendar date = mLayoutDataExpiracao.getTag() instanceof Calendar ? (Calendar) mLayoutDataExpiracao.getTag() : null;
            GuaDialog.showDialogDate(getContext(), date, this);
        }
    }

    private void setData(final String data) {
        if (mLayoutDataExpiracao != null && mLayoutDataExpiracao.getEditText() != null) {
            mLayoutDataExpiracao.getEditText().setText(data);
        }
    }

    @Override
    public void showDialog(final FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    /**
     * Checks in order: non-empty text, a Calendar tag set by the picker, and a date strictly later
     * than the current moment, time of day included. Each failure shows its message on the layout
     * and keeps the dialog open. Example: a picked Calendar equal to or before now fails the third
     * check.
     */
    private boolean validate() {
        if (StringUtils.isNullOrEmpty(getData())) {
            mLayoutDataExpiracao.setError(getString(R.string.preencher_campo));
            return false;
        }
        if (mLayoutDataExpiracao.getTag() == null) {
            mLayoutDataExpiracao.setError(getString(R.string.data_invalida));
            return false;
        }
        if (mLayoutDataExpiracao.getTag() instanceof Calendar && ((Calendar) mLayoutDataExpiracao.getTag()).compareTo(Calendar.getInstance()) <= 0) {
            mLayoutDataExpiracao.setError(getString(R.string.msg_data_expiracao_menor_data_atual));
            return false;
        }
        return true;
    }

    public interface DataExpiracaoListener {
        void onDataSelected(final String data);
    }
}
