/*
 * A dialog for choosing the date period of the cuts filter. init copies the Filtro from the
 * arguments or creates an empty one. It then shows the start and end dates in two text fields
 * whose tags hold the chosen Date, and each field opens a DatePickerDialog backed by one of two
 * Calendar fields. Every date change revalidates the period, showing the error text and disabling
 * apply when the check fails. Apply writes the tagged dates into the Filtro and hands it to the
 * OnFilterListener, while cancel clears both dates first; both then dismiss the dialog.
 */
package br.com.midatec.afv.cortes.filtro;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.util.DataUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Date;

public class DialogFiltro extends BaseDialog implements View.OnClickListener {

    private static final String KEY_FILTRO = "KEY_FILTRO";
    private TextInputEditText mInputDateDe;
    private TextInputEditText mInputDateAte;
    /**
     * As init and onClick pair them, mCalendarAte backs the start field mInputDateDe and
     * mCalendarDe backs the end field mInputDateAte.
     */
    private Calendar mCalendarDe;
    private Calendar mCalendarAte;
    /**
     * A working copy of the received Filtro, so the caller's object is not changed while the user
     * edits.
     */
    private Filtro mFiltro;
    private Button mButtonApply;
    private TextView mMessageError;
    private OnFilterListener mListener;

    private boolean hasOnFilterListener() {
        return mListener != null;
    }

    public static DialogFiltro newInstance(Filtro filtro) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTRO, filtro);

        DialogFiltro fragment = new DialogFiltro();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The tag keeps the Date itself, so onClick reads it back without parsing the displayed text.
     */
    private void setDate(TextInputEditText mInput, Date date) {
        mInput.setText(DataUtil.getDate(date));
        mInput.setTag(date);

        validPeriod();
    }

    /**
     * The Calendar passed in is changed in place before setDate runs, so validPeriod checks the
     * new value.
     */
    private void showDatePicker(final Calendar calendar, final TextInputEditText input) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only day, month and year change; the calendar's time of day stays as it was.
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.YEAR, year);

                setDate(input, calendar.getTime());
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void validPeriod() {
        // Compares only the date parts of the two calendars through DataUtil; any result of zero
        // or more enables apply.
        if (DataUtil.comparaSomenteData(mCalendarDe, mCalendarAte) >= 0) {
            mMessageError.setVisibility(View.GONE);
            mButtonApply.setEnabled(true);
        } else {
            mMessageError.setVisibility(View.VISIBLE);
            mButtonApply.setEnabled(false);
        }
    }

    @Override
    protected void init(View view) {
        // Both calendars start from DataUtil.zeroTimeCalendar and keep that value when no period
        // is received, so both fields then show the same date.
        mCalendarAte = DataUtil.zeroTimeCalendar();
        mCalendarDe = DataUtil.zeroTimeCalendar();

        // Se os parâmetros foram informados, faz uma cópia do Filtro recebido
        if (getArguments().containsKey(KEY_FILTRO)) {
            // getParcelable can still return null when the key is present but holds null, hence
            // the check below.
            Filtro auxFiltro = getArguments().getParcelable(KEY_FILTRO);
            if (auxFiltro != null) {
                // Editing a copy leaves the caller's Filtro untouched if the user cancels; the
                // query is carried along in the copy.
                mFiltro = auxFiltro.copy();

                // Se possui período, seta os calendários no " de" e no " ate"
                if (mFiltro.hasPeriod()) {
                    mCalendarAte.setTime(mFiltro.getDataInicial());
                    mCalendarDe.setTime(mFiltro.getDataFinal());
                }
            }
        }

        // Se não possui Filtro, cria um novo
        if (mFiltro == null) {
            mFiltro = new Filtro();
        }

        Button buttonCancelar = (Button) view.findViewById(R.id.dialogFiltroCancelar);
        buttonCancelar.setOnClickListener(this);

        // mButtonApply and mMessageError must be looked up before the first setDate call below,
        // because setDate runs validPeriod, which uses both.
        mButtonApply = (Button) view.findViewById(R.id.dialogFiltroOk);
        mButtonApply.setText(R.string.dialog_filtro_dialog_btn_aplicar);
        mButtonApply.setOnClickListener(this);

        // Mensagem de erro - Deve ser mostrada quando a data inicial for maior que a data final
        mMessageError = (TextView) view.findViewById(R.id.dialog_filtro_date_error);

        // Componentes para informar o período desejado
        mInputDateDe = (TextInputEditText) view.findViewById(R.id.editTextDialgFiltroDe);
        mInputDateDe.setOnClickListener(this);
        // Seeds each field's tag with a Date even when no period was received, so apply always
        // reads a non-null Date.
        setDate(mInputDateDe, mCalendarAte.getTime());

        mInputDateAte = (TextInputEditText) view.findViewById(R.id.editTextDialgFiltroAte);
        mInputDateAte.setOnClickListener(this);
        setDate(mInputDateAte, mCalendarDe.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogFiltroOk:
                // Each tag holds a Date here, because init seeded both and the pickers only
                // replace them.
                mFiltro.setDataInicial((Date) mInputDateDe.getTag());
                mFiltro.setDataFinal((Date) mInputDateAte.getTag());

                if (hasOnFilterListener()) {
                    mListener.onFilter(mFiltro);
                }

                dismiss();
                break;
            case R.id.dialogFiltroCancelar:
                // Dates are cleared only when a listener is set; without one, the working copy is
                // simply dropped with the dialog.
                if (hasOnFilterListener()) {
                    // Zera as datas caso haja período para anular
                    mFiltro.setDataInicial(null);
                    mFiltro.setDataFinal(null);

                    // Informa Filtro com as datas nulas
                    mListener.onCancel(mFiltro);
                }

                dismiss();
                break;
            case R.id.editTextDialgFiltroDe:
                // Starts the picker from the date currently shown in the field rather than from
                // whatever the calendar last held.
                if (mInputDateDe.getTag() != null) {
                    mCalendarAte.setTime((Date) mInputDateDe.getTag());
                }

                showDatePicker(mCalendarAte, mInputDateDe);
                break;
            case R.id.editTextDialgFiltroAte:
                if (mInputDateAte.getTag() != null) {
                    mCalendarDe.setTime((Date) mInputDateAte.getTag());
                }

                showDatePicker(mCalendarDe, mInputDateAte);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filtro_cortes, container, false);
    }

    /**
     * Returns this so calls can be chained after newInstance; the listener is a plain field and is
     * not stored in the arguments.
     */
    public DialogFiltro setListener(OnFilterListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class's canonical name is used as the fragment tag.
        show(fragmentManager, getClass().getCanonicalName());
    }

    public interface OnFilterListener {
        void onFilter(Filtro filtro);

        void onCancel(Filtro filtro);
    }
}
