/*
 * Collects a reason for a route event and returns it to an OnResultListener as a HashMap keyed by
 * the Integer constants. newInstance stores an event code under ARG_MOTIVO. onCreateDialog turns
 * that code into a title text and a type number, then loads the MotivoNaoVenda rows of that type
 * into the spinner. Only FURO_ROTEIRO, and only when Param allows schedule changes, reveals the
 * scheduling section with an hour picker and a frequency picker. The checkbox shows or hides the
 * permanent-schedule block. onStart rebinds the positive button to onClick, so a form that fails
 * validation keeps the dialog open.
 */
package br.com.midatec.afv.roteiro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.MotivoNaoVenda;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.MotivoNaoVendaRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.InputValidatorHelper;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DialogRoteiroMotivos extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

    /**
     * Keys of the result map. In onClick they receive the selected MotivoNaoVenda, the observation
     * text, the checkbox state, an "hour:minute" string and the frequency picker index.
     */
    public static final Integer MOTIVOSELECIONADO = 0x03A2;
    public static final Integer OBSERVACAO = 0x0202;
    public static final Integer AGENDAR = 0x0070;
    public static final Integer HORA_AGENDAR = 0x00DF;
    public static final Integer FREQUENCIA_AGENDAR = 0x007C;

    public static final String ARG_MOTIVO = "arg_motivo";


    private MaterialSpinner<MotivoNaoVenda> spinnerMotivos;
    private TextInputLayout inputTextObservacao;
    /**
     * Seven labels for the frequency picker; the value the picker returns is the index into this
     * array.
     */
    private String[] periodos = new String[7];
    private List<MotivoNaoVenda> listMotivos;
    private OnResultListener listener;
    private boolean exibeAgendar;
    /**
     * Event codes accepted by newInstance. POSITIVADO has no case in onCreateDialog's switch, so
     * with it the type stays -1 and the title text stays empty.
     */
    public static final int NAO_VISITA = 16;
    public static final int NAO_VENDA = 17;
    public static final int FURO_ROTEIRO = 18;
    public static final int POSITIVADO = 19;

    /**
     * Label used in the dialog title; it remains empty when the switch matches no case.
     */
    private String textoMotivo = "";

    private CheckBox checkBoxAgendarPermanente;
    private LinearLayout linearAgendar;
    private LinearLayout linearAgendarPermante;
    private TimePicker timerPickerHora;
    private NumberPicker numberPickerFrequencia;

    public CheckBox getCheckBoxAgendarPermanente() {
        return checkBoxAgendarPermanente;
    }

    public LinearLayout getLinearAgendar() {
        return linearAgendar;
    }

    public LinearLayout getLinearAgendarPermante() {
        return linearAgendarPermante;
    }

    public TimePicker getTimerPickerHora() {
        return timerPickerHora;
    }

    public NumberPicker getNumberPickerFrequencia() {
        return numberPickerFrequencia;
    }

    public String getTextoMotivo() {
        return textoMotivo;
    }

    public interface OnResultListener {
        void onResult(HashMap<Integer, Object> mapResult);
    }

    public DialogRoteiroMotivos()
    {
        // Only the FURO_ROTEIRO case sets this to true, and the switch runs before
        // getViewDialogRoteiroMotivos reads it.
        exibeAgendar = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_roteiro_motivos, null);

        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // sobrescrito
            }
        });

        // With a null listener the button just closes the dialog, the standard AlertDialog
        // behaviour.
        builder.setNegativeButton(R.string.action_cancel, null);

        // Mapping: NAO_VISITA gives type 2, NAO_VENDA gives 1, FURO_ROTEIRO gives 3; any other
        // code keeps -1 for the repository query.
        int tipoMotivo = -1;
        switch (getArguments().getInt(ARG_MOTIVO))
        {
            case NAO_VISITA:
                textoMotivo = getString(R.string.nao_visita);
                tipoMotivo = 2;
                break;
            case NAO_VENDA:
                textoMotivo = getString(R.string.nao_venda);
                tipoMotivo = 1;
                break;
            case FURO_ROTEIRO:
                textoMotivo = getString(R.string.furo_roteiro);
                exibeAgendar = true;
                tipoMotivo = 3;
                break;
        }


        builder.setTitle(getString(R.string.motivo_de, textoMotivo));
        // Built after the switch so exibeAgendar already reflects the event code.
        builder.setView(getViewDialogRoteiroMotivos(content));

        // Must follow getViewDialogRoteiroMotivos, which is where spinnerMotivos is bound.
        this.listMotivos = MotivoNaoVendaRep.getInstance(getContext()).getAllPorTipo(tipoMotivo);
        spinnerMotivos.updateAdapter(listMotivos);
        return builder.create();
    }

    @NonNull
    private View getViewDialogRoteiroMotivos(View content)
    {
        // Views are stored through the setters and then read back through the getters in this
        // class.
        inputTextObservacao = (TextInputLayout) content.findViewById(R.id.dialog_roteiro_motivos_textinput_observacao);
        spinnerMotivos = (MaterialSpinner) content.findViewById(R.id.dialog_roteiro_motivos_spinner);
        //Defini liners de Agendar visita
        setCheckBoxAgendarPermanente((CheckBox) content.findViewById(R.id.checkBoxAgendarPermanente));
        setLinearAgendar((LinearLayout) content.findViewById(R.id.linearAgendar));
        setLinearAgendarPermante((LinearLayout) content.findViewById(R.id.linearAgendarPermante));
        setTimerPickerHora((TimePicker) content.findViewById(R.id.timerPickerHora));
        setNumberPickerFrequencia((NumberPicker) content.findViewById(R.id.numberPickerFrequencia));
        insereListeners();

        // When either condition fails, the scheduling section keeps the visibility set in the
        // layout.
        if(Param.getParam().isPermiteAlterarAgendamentos()) {
            if (exibeAgendar) {
                getLinearAgendar().setVisibility(View.VISIBLE);
                getTimerPickerHora().setIs24HourView(true);
                // Presets the hour to the current hour; the minute keeps the picker's default.
                getTimerPickerHora().setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                int i = 0;
                // With length 7 the loop stops at 5, writing "0" to "4" into indices 0 to 4 and
                // leaving i at 5. "M" then goes to index 5 and "A" to index 6.
                for (; i < this.periodos.length - 2; i++) {
                    this.periodos[i] = Integer.toString(i);
                }
                this.periodos[i] = "M";
                this.periodos[i + 1] = "A";
                // A range of 0 to 6 matches the seven labels one to one, and with wrapping off the
                // wheel stops at both ends.
                getNumberPickerFrequencia().setMaxValue(this.periodos.length - 1);
                getNumberPickerFrequencia().setMinValue(0);
                getNumberPickerFrequencia().setWrapSelectorWheel(false);
                getNumberPickerFrequencia().setDisplayedValues(this.periodos);
            }
        }
        return content;
    }

    public void show(FragmentManager manager)
    {
        show(manager, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    private void insereListeners()
    {
        getCheckBoxAgendarPermanente().setOnCheckedChangeListener(this);
    }

    /**
     * Checks run in order and the first failure returns. A reason is always required; the
     * observation is required only when the Param flag isObrigaJustificativaForaRotra is on, in
     * which case focus moves to that field.
     */
    private boolean isValidForm()
    {
        // verifica se motivo foi selecionado
        if (spinnerMotivos.getSelectedItem() == null)
        {
            this.spinnerMotivos.setError(getString(R.string.erro_campo_motivo));
            return false;
        }
        // verifica se observação foi inserida
        if (Param.getParam().isObrigaJustificativaForaRotra() && InputValidatorHelper.isNullOrEmpty(inputTextObservacao))
        {
            this.inputTextObservacao.setError(getString(R.string.erro_justificativa_fora_roteiro));
            inputTextObservacao.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        if (!isValidForm()) return;
        HashMap<Integer, Object> result = new HashMap<>();
        result.put(MOTIVOSELECIONADO, spinnerMotivos.getSelectedItem());
        result.put(OBSERVACAO, inputTextObservacao.getEditText().getText().toString());
        // The checkbox state, picker hour and frequency are read even when the scheduling section
        // is hidden.
        result.put(AGENDAR, getCheckBoxAgendarPermanente().isChecked());

        // Joined without padding, e.g. hour 9 and minute 5 give "9:5".
        String hora = getTimerPickerHora().getCurrentHour() + ":" +  getTimerPickerHora().getCurrentMinute();

        result.put(HORA_AGENDAR, hora);
        // Stores the index, not the label: index 5 is shown as "M".
        result.put(FREQUENCIA_AGENDAR, getNumberPickerFrequencia().getValue());

        // Called without a null check, so setListener must be called before the positive button is
        // tapped.
        listener.onResult(result);
        dismiss();
    }

    public void setListener(OnResultListener listener)
    {
        this.listener = listener;
    }

    /**
     * The event code should be one of the public int constants; it is read back in onCreateDialog.
     */
    public static DialogRoteiroMotivos newInstance(int tipoMotivo)
    {
        DialogRoteiroMotivos motivos = new DialogRoteiroMotivos();

        Bundle args = new Bundle();
        args.putInt(ARG_MOTIVO, tipoMotivo);
        motivos.setArguments(args);

        return motivos;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // GONE, unlike INVISIBLE, also frees the block's space in the layout.
        if(isChecked) {
            getLinearAgendarPermante().setVisibility(View.VISIBLE);
        }
        else
        {
            getLinearAgendarPermante().setVisibility(View.GONE);
        }
    }

    public void setCheckBoxAgendarPermanente(CheckBox checkBoxAgendarPermanente)
    {
        this.checkBoxAgendarPermanente = checkBoxAgendarPermanente;
    }

    public void setLinearAgendar(LinearLayout linearAgendar)
    {
        this.linearAgendar = linearAgendar;
    }

    public void setLinearAgendarPermante(LinearLayout linearAgendarPermante)
    {
        this.linearAgendarPermante = linearAgendarPermante;
    }

    public void setTimerPickerHora(TimePicker timerPickerHora)
    {
        this.timerPickerHora = timerPickerHora;
    }

    public void setNumberPickerFrequencia(NumberPicker numberPickerFrequencia)
    {
        this.numberPickerFrequencia = numberPickerFrequencia;
    }

    public void setTextoMotivo(String textoMotivo)
    {
        this.textoMotivo = textoMotivo;
    }
}
