/*
 * Dialog for choosing how a route list is filtered and sorted, working on a Filtros object passed
 * in through the fragment arguments. newInstance() puts the Filtros in the argument bundle and the
 * callback in a static field. onCreateDialog() builds an AlertDialog, inflates the layout itself
 * and runs init(), which fills four checkboxes and a three-option sort spinner from the current
 * Filtros. The checkbox and spinner handlers write each change into the object returned by
 * getFiltros(), and the Filtrar button hands getFiltros() to the callback. The static callback is
 * cleared on dismiss, so newInstance() must run again before another dialog can report a result.
 */
package br.com.midatec.afv.roteiro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogFiltro extends BaseDialog
                          implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    public interface OnClickDialogListener {
        void onFiltrar(Filtros filtros);
    }

    private static final String KEY_FILTROS = "extra_filtros";
    private static final String TAG = DialogFiltro.class.getName();

    /**
     * Static, so it is shared by every instance: a later newInstance() replaces the callback of a
     * dialog already showing, and any onDismiss() clears it for all of them.
     */
    private static OnClickDialogListener mListener;

    /**
     * Each listener is attached after setChecked, so setting the initial state does not run
     * onCheckedChanged.
     */
    private void bindCheckBox(View view) {
        CheckBox chkFuroAgenda = (CheckBox) view.findViewById(R.id.chk_furo_agenda);
        chkFuroAgenda.setChecked(getFiltros().getCategorias().furoAgenda);
        chkFuroAgenda.setOnCheckedChangeListener(this);

        CheckBox chkNaoVisitados = (CheckBox) view.findViewById(R.id.chk_nao_visitados);
        chkNaoVisitados.setChecked(getFiltros().getCategorias().naoVisitados);
        chkNaoVisitados.setOnCheckedChangeListener(this);

        CheckBox chkPositivados = (CheckBox) view.findViewById(R.id.chk_positivados);
        chkPositivados.setChecked(getFiltros().getCategorias().positivados);
        chkPositivados.setOnCheckedChangeListener(this);

        CheckBox chkSemVenda = (CheckBox) view.findViewById(R.id.chk_sem_venda);
        chkSemVenda.setChecked(getFiltros().getCategorias().semVenda);
        chkSemVenda.setOnCheckedChangeListener(this);
    }

    private void bindElements(View view) {
        bindSpinner(view);
        bindCheckBox(view);
    }

    private void bindSpinner(View view) {
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<FiltroSpinner> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, montarFiltro());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Options are matched by display text, so these strings must stay identical to the labels
        // in montarFiltro(). If several flags are true, the last matching position wins, e.g.
        // horario and razaoSocial both true selects position 2.
        Filtros.Ordenacao ordenacao = getFiltros().getOrdenacao();
        for (int i=0; i<spinner.getCount(); i++){
            FiltroSpinner opcao = (FiltroSpinner) spinner.getItemAtPosition(i);
            String valor = opcao.getTexto();
            if (ordenacao.horario && valor.equals("Horário"))
                spinner.setSelection(i);
            else if (ordenacao.fantasia && valor.equals("Fantasia"))
                spinner.setSelection(i);
            else if (ordenacao.razaoSocial && valor.equals("Razão social"))
                spinner.setSelection(i);
        }
    }

    /**
     * Reads the Filtros from the arguments on each call rather than caching it; newInstance() must
     * have set the arguments, or getArguments() is null here.
     */
    private Filtros getFiltros() {
        return getArguments().getParcelable(KEY_FILTROS);
    }

    /**
     * Values 0, 1 and 2 are what onItemSelected switches on to set horario, fantasia or
     * razaoSocial, and the texts are what bindSpinner compares against.
     */
    private List<FiltroSpinner> montarFiltro(){
        List<FiltroSpinner> filtroSpinnerList = new ArrayList<>();
        FiltroSpinner filtroSpinner1 = new FiltroSpinner(0, "Horário");
        filtroSpinnerList.add(filtroSpinner1);

        FiltroSpinner filtroSpinner2 = new FiltroSpinner(1, "Fantasia");
        filtroSpinnerList.add(filtroSpinner2);

        FiltroSpinner filtroSpinner3 = new FiltroSpinner(2, "Razão social");
        filtroSpinnerList.add(filtroSpinner3);

        return filtroSpinnerList;
    }

    /**
     * The Filtros travels in the argument bundle, while the listener goes into the static
     * mListener.
     */
    public static DialogFiltro newInstance(Filtros filtros, OnClickDialogListener listener){

        DialogFiltro dialogFiltro = new DialogFiltro();

        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTROS, filtros);

        dialogFiltro.setArguments(args);
        mListener = listener;

        return dialogFiltro;
    }

    @Override
    protected void init(View view) {
        bindElements(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Filtros.Categorias categorias = getFiltros().getCategorias();
        // Switches on the view id, so only the four checkboxes wired in bindCheckBox change a
        // flag; any other id is ignored.
        switch (buttonView.getId()){
            case R.id.chk_furo_agenda:
                categorias.furoAgenda = isChecked;
                break;

            case R.id.chk_nao_visitados:
                categorias.naoVisitados = isChecked;
                break;

            case R.id.chk_positivados:
                categorias.positivados = isChecked;
                break;

            case R.id.chk_sem_venda:
                categorias.semVenda = isChecked;
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog closes itself after a button click, so the positive handler only reports the
        // filters.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.btn_filtrar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The check covers the case where another dialog's onDismiss has already
                        // cleared the shared listener.
                        if (mListener != null){
                            mListener.onFiltrar(getFiltros());
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The content view is built by calling the fragment view callbacks by hand with no
        // container, because it is handed to the builder. init() must come after onCreateView()
        // since it looks up widgets in the inflated view.
        View view = onCreateView(getActivity().getLayoutInflater(),null, null);
        onViewCreated(view, null);
        init(view);

        builder.setView(view);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filtro_roteiro, container, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the chosen flag is set to true, and the other flags are set to false. tipo
        // always holds the last choice: 'H', 'F' or 'R'.
        Filtros.Ordenacao ordenacao = getFiltros().getOrdenacao();
        FiltroSpinner spinnerHorarios = (FiltroSpinner) parent.getItemAtPosition(position);
        ordenacao.horario = ordenacao.fantasia = ordenacao.razaoSocial = false;
        switch (spinnerHorarios.getValor()) {
            case (0):
                ordenacao.horario = true;
                ordenacao.tipo = 'H';
                break;
            case (1):
                ordenacao.fantasia = true;
                ordenacao.tipo = 'F';
                break;
            case (2):
                ordenacao.razaoSocial = true;
                ordenacao.tipo = 'R';
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the shared callback so the caller is not kept reachable through the static field
        // after closing.
        mListener = null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
