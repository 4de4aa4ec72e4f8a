/*
 * Shows a dialog that schedules a visit for one client, using the client name, the client code and
 * an optional start day from the argument bundle built by newInstance. onCreateDialog inflates the
 * layout, fills the seven-entry period spinner and shows the day as dd/MM/yyyy. Tapping the date
 * field opens a DatePickerDialog, and its onDateSet callback replaces mDataSelecionada. onStart
 * rebinds the positive button to this, so a tap runs onClickSalvar while the dialog stays open.
 * onClickSalvar validates the fields, checks the client's agenda on that day for an entry at the
 * same time, then inserts an AgendaVisitas record and notifies the optional listener.
 */
package br.com.midatec.afv.roteiro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AgendaVisitas;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.AgendaVisitaRep;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DialogRoteiroAgendamento extends DialogLoadFragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        DialogInterface.OnDismissListener {

    public static final String TAG = "ROTEIRO_AGENDAR_DIALOG";
    private NumberPicker mNumberPickerHora;
    /**
     * Chosen day, read at save time. When it comes from arguments or Calendar.getInstance it also
     * carries a time of day; after onDateSet its time fields are zero.
     */
    private Calendar mDataSelecionada;
    private DatePickerDialog mDatePicker;
    private TimePicker mTimePickerHora;
    private TextView mTextViewCliente;
    private MaterialSpinner<Periodo> mPeriodoSpinner;
    private TextInputLayout mTextInputData;
    private OnClickDialogRoteiroListener mListener;
    /**
     * Set to true when the agenda lookup finds a clash; the insert step runs only while it stays
     * false.
     */
    private boolean naoGravar = false;




    public interface OnClickDialogRoteiroListener {
        void onInsertSuccess();
    }

    /**
     * Bundle keys shared by newInstance and the reads in onCreateDialog and onClickSalvar.
     */
    private static String ARG_NOME_CLIENTE = "arg_nome_cliente";
    private static String ARG_CODIGO_CLIENTE = "arg_codigo_cliente";
    private static String ARG_DATA = "arg_data";

    /**
     * Filled by buildPeriodos; it must be filled before the spinner adapter is built from it, or
     * the spinner would list nulls.
     */
    private Periodo[] mPeriodos = new Periodo[7];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_roteiro_agendamento, null);

        // newInstance accepts a null day, so this lookup can yield null and the code falls back to
        // now.
        mDataSelecionada = (Calendar) getArguments().getSerializable(ARG_DATA);

        if(mDataSelecionada == null){
            mDataSelecionada = Calendar.getInstance();
        }

        mTextInputData = (TextInputLayout) content.findViewById(R.id.dialog_roteiro_agendamento_textinput_data);
        mTextViewCliente = (TextView) content.findViewById(R.id.dialog_roteiro_agendamento_textview_cliente);
        mTimePickerHora = (TimePicker) content.findViewById(R.id.dialog_roteiro_agendamento_timepicker_hora);
        mPeriodoSpinner = content.findViewById(R.id.dialog_roteiro_agendamento_periodo_spinner);

        mTextInputData.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each tap, seeded with the current selection, so
                // reopening it starts on the last chosen day.
                mDatePicker = new DatePickerDialog(getContext(), DialogRoteiroAgendamento.this,
                        mDataSelecionada.get(Calendar.YEAR),
                        mDataSelecionada.get(Calendar.MONTH),
                        mDataSelecionada.get(Calendar.DAY_OF_MONTH));

                mDatePicker.show();
            }
        });

        // Runs before updateAdapter because Arrays.asList wraps this array as it is at that
        // moment.
        buildPeriodos();

        mTimePickerHora.setIs24HourView(true);
        mPeriodoSpinner.updateAdapter(Arrays.asList(mPeriodos));

        // Left empty on purpose: a builder listener would close the dialog after any tap, so
        // onStart replaces the button's click handler to keep the dialog open when validation or
        // insertion fails.
        builder.setPositiveButton(R.string.action_agendar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // sobrescrito
            }
        });

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setView(content);
        builder.setTitle(R.string.label_agendamento_roteiro);

        mTextViewCliente.setText(FormatUtil.capitalize(getArguments().getString(ARG_NOME_CLIENTE)));
        // Display format only; the stored value uses yyyy-MM-dd in onClickSalvar.
        mTextInputData.getEditText().setText(new SimpleDateFormat("dd/MM/yyyy").format(mDataSelecionada.getTime()));

        return builder.create();
    }

    /**
     * Codes "0" to "4" pair with the weekday strings, and "M" and "A" with the manha and tarde
     * strings. The code is saved in AgendaVisitas, and the label appears through Periodo.toString.
     */
    private void buildPeriodos() {

        mPeriodos[0] = new Periodo("0", R.string.segunda_feira);
        mPeriodos[1] = new Periodo("1", R.string.terca_feira);
        mPeriodos[2] = new Periodo("2", R.string.quarta_feira);
        mPeriodos[3] = new Periodo("3", R.string.quinta_feira);
        mPeriodos[4] = new Periodo("4", R.string.sexta_feira);
        mPeriodos[5] = new Periodo("M", R.string.manha);
        mPeriodos[6] = new Periodo("A", R.string.tarde);
    }

    @Override
    public void show(FragmentManager manager) {
        // Uses the fixed TAG so the fragment can be found again in the manager by that tag.
        show(manager, TAG);
    }

    @Override
    public void onStart() {
        // The positive button exists only once the dialog is shown, so the rebinding happens here
        // and not in onCreateDialog.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }


    /**
     * Checks the period first and then the day, so at most one field shows an error per attempt.
     * The day check fails when comparaSomenteData(today, selection) is positive, which the error
     * text describes as a day before today.
     */
    private boolean isCamposValidos() {

        if (mPeriodoSpinner.getSelectedItem() == null) {
            mPeriodoSpinner.setError(getString(R.string.erro_campo_agendamento_data));
            return false;
        }

        if (DataUtil.comparaSomenteData(Calendar.getInstance(), mDataSelecionada) > 0) {
            mTextInputData.setError(getString(R.string.error_data_menor_hoje));
            return false;
        }

        return true;
    }

    /**
     * Called from onDismiss with the current selection; it stores the given day as
     * mDataSelecionada.
     */
    private void mudaAgendaParaDia(Calendar data) {
        SimpleDateFormat data_formatada;
        mDataSelecionada = data;
        data_formatada = new SimpleDateFormat("dd/MM/yyyy");
        String data_convertida = data_formatada.format(data.getTime());
    }

    /**
     * The day may be null, in which case onCreateDialog uses the current date.
     */
    public static DialogRoteiroAgendamento newInstance(String nomeCliente,
                                                       String codigoCliente, @Nullable Calendar data) {


        DialogRoteiroAgendamento dialog = new DialogRoteiroAgendamento();

        Bundle args = new Bundle();
        args.putString(ARG_NOME_CLIENTE, nomeCliente);
        args.putString(ARG_CODIGO_CLIENTE, codigoCliente);
        args.putSerializable(ARG_DATA, data);

        dialog.setArguments(args);
        return dialog;
    }

    private void onClickSalvar() {
        if (isCamposValidos()) {

            AgendaVisitas agendar;
            // Cannot be null here, because isCamposValidos already rejected an empty spinner.
            Periodo periodoagendado = mPeriodoSpinner.getSelectedItem();
            String hora, data;
            int horario = mTimePickerHora.getCurrentHour();
            int minutos = mTimePickerHora.getCurrentMinute();

            // Builds a time from the picker fields and formats it with zero padding, e.g. hour 9
            // and minute 5 become "09:05". That is the same form the clash check compares against.
            Time time = new Time(horario, minutos, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

            hora = dateFormat.format(time);
            data = new SimpleDateFormat("yyyy-MM-dd").format(mDataSelecionada.getTime());

            // Arguments in order: period code, yyyy-MM-dd day, HH:mm time, client code from the
            // bundle, an empty string, "N", and the seller code from Param.
            agendar = new AgendaVisitas(
                    periodoagendado.value,
                    data,
                    hora,
                    getArguments().getString(ARG_CODIGO_CLIENTE),
                    "",
                    "N",
                    Param.getParam().getCodigoVendedor());

            // The lookup date is mDataSelecionada. A clash means the same
            // client code with the same HH:mm time.
            Calendar cal = Calendar.getInstance(new Locale("pt", "br"));
            Date lFrmHoje = mDataSelecionada.getTime();
            // Fetches the clients that have agenda entries on the selected day; the 'H' argument
            // is passed through as is.
            List<Cliente> list_agenda_cliente = ClienteRep.getInstance(getContext())
                    .getClientesAgenda(Character.valueOf('H'), lFrmHoje);
            naoGravar = false;
            for(int a = 0; a< list_agenda_cliente.size(); a++)
            {
                if(list_agenda_cliente.get(a).getCodigoCliente().equals(getArguments().getString(ARG_CODIGO_CLIENTE)) &&
                        list_agenda_cliente.get(a).getAgendaVisitas().getHorario().equals(hora))
                {
                    // The flag is reset on each save attempt, and the alert's OK closes this
                    // dialog as well.
                    naoGravar = true;
                    GuaDialog.showAlertaOk(getContext(), R.string.roterio_existente,
                            R.string.label_aviso, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            });
                    // Stops at the first match so only one alert is shown.
                    break;
                }
            }

            if(!naoGravar) {
                // Insert reports success as a boolean. On false, the error is shown on the date
                // field and the dialog stays open for another try.
                if (AgendaVisitaRep.getInstance(getContext()).insert(agendar)) {
                    Toast.makeText(getContext(), getString(R.string.roteiro_venda_agendada),
                            Toast.LENGTH_LONG).show();
                    // The listener is optional and is set through setmListener.
                    if (mListener != null) {
                        mListener.onInsertSuccess();
                    }
                    dismiss();
                } else {
                    mTextInputData.setError(getString(R.string.error_ao_salvar_roteiro));
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Reached only from the positive button, bound in onStart.
        onClickSalvar();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, as GregorianCalendar expects, so the values pass
        // straight through; the hour, minute and second fields become zero.
        mDataSelecionada = new GregorianCalendar(year, monthOfYear, dayOfMonth);

        // Clears any earlier "day before today" error once a new day is picked.
        mTextInputData.setError(null);
        mTextInputData.getEditText().setText(new SimpleDateFormat("dd/MM/yyyy").format(mDataSelecionada.getTime()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal handling, with whatever day was last selected.
        mudaAgendaParaDia(mDataSelecionada);
    }

    public void setmListener(@NonNull OnClickDialogRoteiroListener mListener) {
        this.mListener = mListener;
    }

    /**
     * A non-static inner class because toString calls the fragment's getString, so labels resolve
     * only while the fragment is attached. text holds a string resource id.
     */
    private class Periodo {
        protected String value;
        protected int text;

        public Periodo(String value, int text) {
            this.value = value;
            this.text = text;
        }

        @Override
        public String toString() {
            return getString(text);
        }
    }

}
