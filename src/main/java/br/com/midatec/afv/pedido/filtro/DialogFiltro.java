/*
 * Dialog that edits the Filtro passed in its arguments and hands it back through OnFilterListener.
 * init reads the filter and builds one checkbox row per Status and per Representante. It also
 * fills the period radios, situation checkboxes, period spinner and date fields. Row toggles are
 * queued in mPendingSelections and applied only when OK is pressed, together with the radios,
 * dates, spinner and situations, while Cancel dismisses without writing anything. The chosen dates
 * live as Date tags on the two inputs, which showDataPicker updates and the instance-state methods
 * save and restore as milliseconds.
 */
package br.com.midatec.afv.pedido.filtro;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.PedidoPeriodoTipo;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.DataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogFiltro extends BaseDialog implements View.OnClickListener {
    private final static String TAG = DialogFiltro.class.getName();
    private static final String KEY_FILTRO = "filtro";
    private static final String TAG_DE = "de_tag";
    private static final String TAG_ATE = "ate_tag";

    /**
     * The filter goes in as a Parcelable argument so that init can read it back, including after
     * the fragment is recreated by the system.
     */
    public static DialogFiltro newInstance(Filtro filtro) {

        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTRO, filtro);
        DialogFiltro fragment = new DialogFiltro();
        fragment.setArguments(args);
        return fragment;
    }

    private DatePickerDialog datePickerDialog;
    private LinearLayout mStatusFiltersContainer;
    private LinearLayout mRepresentativeFiltersContainer;
    private RadioButton checkDigitacao;
    private RadioButton checkFaturamento;
    private CheckBox checkCancelado;
    private CheckBox checkOrcamento;
    private EditText inputDe;
    private EditText inputAte;
    private MaterialSpinner<FiltroSpinner> mSpinner;
    private Filtro mFiltro;
    private Calendar calendar = Calendar.getInstance();
    private OnFilterListener mListener;
    /**
     * Deferred row changes, one Runnable per checkbox toggle, kept in toggle order. OK runs and
     * then clears them, and init clears them on every binding.
     */
    private final List<Runnable> mPendingSelections = new ArrayList<>();

    /**
     * Receives only the new checked state; the row's model object is captured by the lambda that
     * implements it.
     */
    private interface OnFilterCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public interface OnFilterListener {
        void onFilter(Filtro filtro);
    }

    public void setListener(OnFilterListener listener) {
        mListener = listener;
    }

    /**
     * The Date in the tag is what OK and onSaveInstanceState read, and the text is only its
     * formatted form, so both must be set together as here.
     */
    private void setTime(EditText editText, Calendar calendar) {
        editText.setTag(calendar.getTime());
        editText.setText(DataUtil.format(calendar));
    }

    /**
     * Opens the picker on the date already stored in the field's tag, or on today when the tag
     * holds no Date.
     */
    private void showDataPicker(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        if (editText.getTag() instanceof Date) {
            calendar.setTime((Date) editText.getTag());
        }

        datePickerDialog =
                new DatePickerDialog(
                        getContext(),
                        (view, year, monthOfYear, dayOfMonth) -> {
                            // Starts from the current moment and overwrites only the date fields,
                            // so the stored Date keeps the current time of day. monthOfYear is
                            // zero-based like Calendar.MONTH and passes through unchanged.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.YEAR, year);
                            setTime(editText, c);
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    protected void init(View view) {
        // Every write made on OK goes into this Filtro object, which is the same one handed to the
        // listener.
        mFiltro = getArguments().getParcelable(KEY_FILTRO);
        // Drops toggles queued by an earlier binding, so they cannot be applied after the rows
        // have been rebuilt.
        mPendingSelections.clear();
        mStatusFiltersContainer = view.findViewById(R.id.fdf_container_filtros_status);
        bindStatusFilters();

        mRepresentativeFiltersContainer = view.findViewById(R.id.fdf_container_filtros_representantes);
        bindRepresentativeFilters();

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_ok)).setText(getString(R.string.filtro_drawer_aplicar_filtros));
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        checkDigitacao = view.findViewById(R.id.cb_digitacao);
        checkFaturamento = view.findViewById(R.id.cb_faturamento);
        checkCancelado = view.findViewById(R.id.cb_cancelado);
        checkOrcamento = view.findViewById(R.id.cb_orcamento);

        // Only DIGITACAO and FATURAMENTO map to a radio; with no type set, or any other value, the
        // radios keep their layout state.
        if(mFiltro.getTipoPeriodo() != null){
            switch (mFiltro.getTipoPeriodo()) {
                case DIGITACAO:
                    checkDigitacao.setChecked(true);
                    break;
                case FATURAMENTO:
                    checkFaturamento.setChecked(true);
                    break;
            }
        }
        // With a null or empty set the two checkboxes keep their layout state instead of being
        // cleared.
        if (mFiltro.getSituacoes() != null && !mFiltro.getSituacoes().isEmpty()) {
            checkCancelado.setChecked(mFiltro.getSituacoes().contains(Filtro.Situacao.CANCELADO));
            checkOrcamento.setChecked(mFiltro.getSituacoes().contains(Filtro.Situacao.ORCAMENTO));
        }

        mSpinner = view.findViewById(R.id.spn_periodo);
        // The adapter must be filled before setSelection below can find the saved period.
        mSpinner.updateAdapter(FiltroSpinner.buildDefaultFiler(getContext()));

        inputDe = view.findViewById(R.id.ipt_data_de);
        inputDe.setOnClickListener(this);

        inputAte = view.findViewById(R.id.ipt_data_ate);
        inputAte.setOnClickListener(this);

        // Both fields default to today when the filter has no date. After init each input's tag
        // therefore always holds a Date, and OK always writes a non-null range.
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarUntil = Calendar.getInstance();

        if (mFiltro.getDataInicial() != null) {
            calendarFrom.setTime(mFiltro.getDataInicial());
        }
        if (mFiltro.getDataFinal() != null) {
            calendarUntil.setTime(mFiltro.getDataFinal());
        }

        setTime(inputDe, calendarFrom);
        setTime(inputAte, calendarUntil);
        if (mFiltro.getPeriodo() != null) {
            mSpinner.setSelection(mFiltro.getPeriodo());
        }
    }

    /**
     * removeAllViews keeps repeated binding from stacking duplicate rows. Each toggle is recorded
     * and written into its Status object on OK.
     */
    private void bindStatusFilters() {
        mStatusFiltersContainer.removeAllViews();
        for (Status status : mFiltro.getStatusList()) {
            View filterItem = createFilterItem(mStatusFiltersContainer, status.getDescription(), status.isSeleted(),
                    isChecked -> {
                        // Captures this status and the new state. Toggling the same row twice
                        // queues both changes, and since they run in order the last one wins:
                        // check then uncheck leaves the status unselected.
                        mPendingSelections.add(() -> status.setSeleted(isChecked));
                    });
            mStatusFiltersContainer.addView(filterItem);
        }
    }

    /**
     * Same pattern as the status rows: each toggle sets the representative's selected flag
     * on OK.
     */
    private void bindRepresentativeFilters() {
        mRepresentativeFiltersContainer.removeAllViews();
        for (Representante representante : mFiltro.getRepresentanteList()) {
            View filterItem = createFilterItem(mRepresentativeFiltersContainer, representante.getNome(), representante.isSelected(),
                    isChecked -> {
                        // Same deferral as the status rows: the Representante in the filter's list
                        // changes only when OK runs this.
                        mPendingSelections.add(() -> representante.setSelected(isChecked));
                    });
            mRepresentativeFiltersContainer.addView(filterItem);
        }
    }

    /**
     * Inflates one checkbox row. A click anywhere on the row goes through performClick, so the
     * change listener runs just as it does for a direct tap on the box.
     */
    private View createFilterItem(ViewGroup viewGroup, String name, boolean checked, OnFilterCheckedChangeListener filtroChange) {

        View item = LayoutInflater.from(getContext()).inflate(R.layout.row_filtro, viewGroup, false);
        CheckBox checkBox = item.findViewById(R.id.cb_filtro);
        // Set before the listener is attached, so showing the initial state queues no pending
        // selection.
        checkBox.setChecked(checked);
        ((AppCompatTextView) item.findViewById(R.id.text1)).setText(name);
        item.setOnClickListener(view -> checkBox.performClick());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> filtroChange.onCheckedChanged(isChecked));
        return item;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The situation set is rebuilt from scratch: cleared here, then refilled from the
                // two checkboxes below.
                mFiltro.getSituacoes().clear();
                // If neither radio is checked, the filter keeps whatever tipoPeriodo it already
                // had.
                if (checkDigitacao.isChecked()) {
                    mFiltro.setTipoPeriodo(PedidoPeriodoTipo.DIGITACAO);
                } else if (checkFaturamento.isChecked()) {
                    mFiltro.setTipoPeriodo(PedidoPeriodoTipo.FATURAMENTO);
                }

                FiltroSpinner selectedItem = mSpinner.getSelectedItem();
                // The dates come from the Date tags set by setTime or the picker; the EditText
                // text is never parsed.
                mFiltro.setDataInicial((Date) inputDe.getTag());
                mFiltro.setDataFinal((Date) inputAte.getTag());
                mFiltro.setPeriodo(selectedItem);

                if (checkOrcamento.isChecked()) {
                    mFiltro.setSituacao(Filtro.Situacao.ORCAMENTO);
                }
                if (checkCancelado.isChecked()) {
                    mFiltro.setSituacao(Filtro.Situacao.CANCELADO);
                }
                // Queued row toggles are applied after the other fields and before the listener,
                // so onFilter sees the final selections. Clearing afterwards keeps a second OK
                // from replaying them.
                for (Runnable selection : mPendingSelections) {
                    selection.run();
                }
                mPendingSelections.clear();

                if (mListener != null) {
                    mListener.onFilter(mFiltro);
                }
                dismiss();
                break;
            // Dismisses without running the queue, so row toggles made since the last binding are
            // discarded.
            case R.id.btn_cancel:
                dismiss();
                break;
            // Clicks on either date input open a picker that writes back into that same field.
            case R.id.ipt_data_de:
                showDataPicker(inputDe);
                break;
            case R.id.ipt_data_ate:
                showDataPicker(inputAte);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filtro, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each date is saved only if its tag holds a Date, as epoch milliseconds under its own
        // key.
        if (inputDe.getTag() instanceof Date) {
            outState.putLong(TAG_DE, ((Date) inputDe.getTag()).getTime());
        }
        if (inputAte.getTag() instanceof Date) {
            outState.putLong(TAG_ATE, ((Date) inputAte.getTag()).getTime());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each tag is rebuilt from the saved milliseconds, skipping any input whose view field has
        // not been bound yet.
        if (savedInstanceState != null) {
            if (inputDe != null) {
                long dt = savedInstanceState.getLong(TAG_DE);
                inputDe.setTag(new Date(dt));
            }

            if (inputAte != null) {
                long dt = savedInstanceState.getLong(TAG_ATE);
                inputAte.setTag(new Date(dt));
            }
        }
    }
}
