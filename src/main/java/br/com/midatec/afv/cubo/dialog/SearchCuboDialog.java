/*
 * Dialog that edits a Filtro for the cube query: grouping step, order types, order statuses, date
 * range, period type, value type and whether budgets count. onCreateDialog loads the filter from
 * the arguments or the saved state before init builds the views from it. The value-type radios and
 * the budget checkbox write into the filter as they change. Dates, list selections and grouping
 * are copied in only by filterApply or onSaveInstanceState. Apply hands the filter to
 * OnFilterListener and dismisses, and each date change re-checks the period, enabling or disabling
 * apply.
 */
package br.com.midatec.afv.cubo.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.dados.PedidoPeriodoTipo;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchCuboDialog extends BaseDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = SearchCuboDialog.class.getSimpleName();

    private static final String KEY_FILTER = "filter";
    private static final String KEY_STEPS = "steps";

    private MaterialSpinner<CuboRep.STEP> spinnerAgrupador;
    private TipoPedidoListAdapter mAdapterTipoPedido;
    private SituacaoPedidoListAdapter mAdapterSituacao;
    private TextInputEditText inputDateStart;
    private TextInputEditText inputDateEnd;
    private RadioGroup radioGroupTipoValor;
    private RadioButton checkDigitacaoCubo;
    private RadioButton checkFaturamentoCubo;
    private Button buttonApply;
    private TextView messageError;
    /**
     * Hold the dates the pickers edit; the date fields' tags hold Date snapshots of them for
     * filterApply.
     */
    private Calendar calendarStart;
    private Calendar calendarEnd;
    private FrameLayout frameOrcamento;
    private CheckBox checkBoxOrcamento;

    private Filtro filter;

    private OnFilterListener mListener;

    /**
     * Does nothing, and leaves the dialog open, unless the grouping spinner passes required-field
     * validation. After that it dismisses whether or not a listener is set. If neither period
     * radio is checked, tipoPeriodo keeps its previous value.
     */
    private void filterApply() {
        if (Utils.validaCamposObrigatorios(getContext(), spinnerAgrupador)) {
            if (mListener != null) {
                filter.setAgrupador(spinnerAgrupador.getSelectedItem());
                filter.setTipoPedido(mAdapterTipoPedido.getSelected());
                filter.setSituacoesPedido(mAdapterSituacao.getSelected());
                // The dates come from the tags that setDate writes, not from parsing the field
                // text.
                filter.setDataInicial((Date) inputDateStart.getTag());
                filter.setDataFinal((Date) inputDateEnd.getTag());
                if (checkDigitacaoCubo.isChecked()) {
                    filter.setTipoPeriodo(PedidoPeriodoTipo.DIGITACAO);
                } else if (checkFaturamentoCubo.isChecked()) {
                    filter.setTipoPeriodo(PedidoPeriodoTipo.FATURAMENTO);
                }

                mListener.onFilter(filter);
            }
            dismiss();
        }
    }

    public interface OnFilterListener {
        void onFilter(Filtro filtro);
    }

    /**
     * The steps list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList, or a ClassCastException is thrown here.
     */
    public static SearchCuboDialog newInstance(Filtro filtro, List<CuboRep.STEP> agrupadores) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTER, filtro);
        args.putSerializable(KEY_STEPS, (Serializable) agrupadores);
        SearchCuboDialog fragment = new SearchCuboDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects filter to be set already by onCreateDialog. Each calendar defaults to the current
     * moment when the filter has no date.
     */
    @Override
    protected void init(View view) {
        calendarStart = Calendar.getInstance();
        calendarEnd = Calendar.getInstance();
        if (filter.getDataInicial() != null) {
            calendarStart.setTime(filter.getDataInicial());
        }
        if (filter.getDataFinal() != null) {
            calendarEnd.setTime(filter.getDataFinal());
        }

        messageError = view.findViewById(R.id.text_cubo_message_error);
        inputDateStart = view.findViewById(R.id.tie_cubo_date_start);
        inputDateEnd = view.findViewById(R.id.tie_cubo_date_end);
        radioGroupTipoValor = view.findViewById(R.id.radio_group_tipo_valor_cubo);

        inputDateStart.setOnClickListener(this);
        inputDateEnd.setOnClickListener(this);

        // The listener is attached before setCheckedTipoValor, so selecting the initial radio can
        // fire onCheckedChanged, which writes the same value back into filter.
        radioGroupTipoValor.setOnCheckedChangeListener(this);

        checkDigitacaoCubo = view.findViewById(R.id.check_digitacao_cubo);
        checkFaturamentoCubo = view.findViewById(R.id.check_faturamento_cubo);

        if (filter.getTipoPeriodo() != null) {
            switch (filter.getTipoPeriodo()) {
                case DIGITACAO:
                    checkDigitacaoCubo.setChecked(true);
                    break;
                case FATURAMENTO:
                    checkFaturamentoCubo.setChecked(true);
                    break;
            }
        }

        // filter.getTipoValor() must be non-null here, since equals is called on it.
        setCheckedTipoValor();

        // Both fields get text and a Date tag up front, so filterApply never reads a missing tag.
        setDate(inputDateStart, calendarStart);
        setDate(inputDateEnd, calendarEnd);

        spinnerAgrupador = view.findViewById(R.id.spinner_cubo_agrupador);
        List<CuboRep.STEP> agrupadores = (List<CuboRep.STEP>) getArguments().getSerializable(KEY_STEPS);
        spinnerAgrupador.updateAdapter(agrupadores);
        // With no saved grouping, selection 1 is used; otherwise the filter's step is reselected.
        if (filter.getAgrupador() == null) {
            spinnerAgrupador.setSelection(1);
        } else {
            spinnerAgrupador.setSelection(filter.getAgrupador());
        }

        RecyclerView recyclerViewTipoPedido = view.findViewById(R.id.recycler_view_tipo_pedido_cubo);
        mAdapterTipoPedido = new TipoPedidoListAdapter(getContext(), TipoPedidoRep.getInstance(getContext()).getAll());
        RecyclerView recyclerViewSituacao = view.findViewById(R.id.recycler_view_situacao_pedido_cubo);
        mAdapterSituacao = new SituacaoPedidoListAdapter(getContext(), PedidoRep.getInstance().getAllStatusPedido());

        // Saved selections are loaded into the adapters before they are attached, so the first
        // bind already shows them checked.
        if (filter.getTipoPedido() != null) mAdapterTipoPedido.updateSelecteds(filter.getTipoPedido());
        if (filter.getSituacoesPedido() != null && !filter.getSituacoesPedido().isEmpty()) {
            mAdapterSituacao.updateSelecteds(filter.getSituacoesPedido());
        }
        recyclerViewTipoPedido.setAdapter(mAdapterTipoPedido);
        recyclerViewSituacao.setAdapter(mAdapterSituacao);

        Button buttonCancel = view.findViewById(R.id.button_cancel_dialog);
        buttonApply = view.findViewById(R.id.button_apply_dialog);
        buttonApply.setText(getString(R.string.search));

        buttonCancel.setOnClickListener(this);
        buttonApply.setOnClickListener(this);

        frameOrcamento = view.findViewById(R.id.frame_cubo_consider_orcamento);
        checkBoxOrcamento = view.findViewById(R.id.check_cubo_consider_orcamento);

        frameOrcamento.setOnClickListener(this);
        // Each toggle writes straight into filter. setChecked below runs after this listener is
        // attached, so it writes the initial state again.
        checkBoxOrcamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter.setConsideraOrcamento(isChecked);
            }
        });
        checkBoxOrcamento.setChecked(filter.isConsideraOrcamento());
    }

    /**
     * VALOR_LIQUIDO selects the liquid radio; any other value selects the gross radio.
     */
    private void setCheckedTipoValor() {
        int checked;
        if (filter.getTipoValor().equals(Filtro.TipoValor.VALOR_LIQUIDO)) {
            checked = R.id.radio_tipo_valor_liquido;
        } else {
            checked = R.id.radio_tipo_valor_bruto;
        }

        radioGroupTipoValor.check(checked);
    }

    /**
     * The text is for display; the tag keeps the Date that filterApply reads.
     */
    private void setDate(EditText editText, Calendar calendar) {
        editText.setText(DataUtil.format(calendar));
        editText.setTag(calendar.getTime());
    }

    /**
     * Opens the picker on the calendar's current date. On confirm it mutates that shared calendar,
     * calendarStart or calendarEnd, so validPeriod compares the new date. Month is 0-based in both
     * DatePicker and Calendar, so it passes through unchanged.
     */
    private void showDatePickerDialog(final EditText editText, final Calendar calendar) {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                setDate(editText, calendar);
                validPeriod();
            }
        };

        DatePickerDialog datePicker = new DatePickerDialog(getContext(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * A comparison result of zero or less counts as a valid period. For example, start on the 10th
     * and end on the 5th gives a positive result, which shows the error and disables apply until a
     * date is changed.
     */
    private void validPeriod() {
        if(DataUtil.comparaSomenteData(calendarStart, calendarEnd) <= 0) {
            messageError.setVisibility(View.GONE);
            buttonApply.setEnabled(true);
        } else {
            messageError.setVisibility(View.VISIBLE);
            buttonApply.setEnabled(false);
        }
    }

    /**
     * The gross radio maps to VALOR_VENDA; any other id maps to VALOR_LIQUIDO.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Filtro.TipoValor tipoValor = Filtro.TipoValor.VALOR_LIQUIDO;
        if (checkedId == R.id.radio_tipo_valor_bruto) {
            tipoValor = Filtro.TipoValor.VALOR_VENDA;
        }
        filter.setTipoValor(tipoValor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel_dialog:
                dismiss();
                break;
            case R.id.button_apply_dialog:
                filterApply();
                break;
            case R.id.tie_cubo_date_start:
                showDatePickerDialog(inputDateStart, calendarStart);
                break;
            case R.id.tie_cubo_date_end:
                showDatePickerDialog(inputDateEnd, calendarEnd);
                break;
            // Tapping the surrounding frame toggles the checkbox, whose listener then updates
            // filter.
            case R.id.frame_cubo_consider_orcamento:
                if (checkBoxOrcamento != null) {
                    if (checkBoxOrcamento.isChecked()) {
                        checkBoxOrcamento.setChecked(false);
                    } else {
                        checkBoxOrcamento.setChecked(true);
                    }
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On a fresh show the filter comes from the arguments; after recreation it comes from the
        // saved state, which holds the edits not yet applied.
        if (savedInstanceState == null) {
            filter = getArguments().getParcelable(KEY_FILTER);
        } else {
            filter = savedInstanceState.getParcelable(KEY_FILTER);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_filter_cubo_dialog, container, false);
    }

    /**
     * Copies the current widget state into filter before saving, so a recreated dialog reopens
     * with the user's pending edits. It relies on init having created the views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        filter.setDataInicial(calendarStart.getTime());
        filter.setDataFinal(calendarEnd.getTime());
        filter.setTipoPedido(mAdapterTipoPedido.getSelected());
        filter.setSituacoesPedido(mAdapterSituacao.getSelected());
        filter.setAgrupador(spinnerAgrupador.getSelectedItem());
        filter.setConsideraOrcamento(checkBoxOrcamento.isChecked());

        outState.putParcelable(KEY_FILTER, filter);
    }

    public void setListener(OnFilterListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        show(fm, TAG);
    }
}
