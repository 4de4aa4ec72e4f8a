/*
 * Collects payment dates instead of day counts and turns them into a CondicaoPagamento.
 * onCreateDialog loads the dates from the arguments into mDatasList, pads them with empty entries
 * up to the quantity set in Param, and hands that list to a PrazosPedidoAdapter shown in a
 * two-column grid; onStart binds the OK button to onClick. onClick reads the dates back from the
 * adapter and checks their format, the first-term limit and their order. It then converts each
 * date into days from today, averages them and looks up a payment condition for that average. On
 * success the condition carries the average, the day list and the date objects to mListener, and
 * the dialog closes.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.DataPrazoPedido;
import br.com.midatec.afv.pedido.PrazosPedidoAdapter;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.StringUtils;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DialogDatasCondicaoAberta extends DialogLoadFragment<CondicaoPagamento> implements View.OnClickListener {

    public static final String TAG = "CONDICAO_DATAS_ABERTA_DIALOG";
    private static final String ARG_PRAZO_ABERTO_LIST = "arg_prazo_aberto_list";
    private static final String ARG_PRAZO_MAXIMO = "arg_prazo_maximo";
    private static final String ARG_DATA_PRAZO_LIST = "arg_data_prazo_list";


    private TextView errorMsg;
    private RecyclerView recyclerViewPrazos;
    private PrazosPedidoAdapter mAdapter;
    /**
     * Day counts of the last average, refilled by getPrazoMedio.
     */
    private List<Integer> mPrazoList = new ArrayList<>();
    /**
     * Date objects loaded from the arguments; getPrazoDates later clears and refills this same
     * list.
     */
    private ArrayList<DataPrazoPedido> mDatasPrazosList = new ArrayList<>();
    /**
     * Date strings shown in the grid, one per term slot; empty strings mark unfilled slots.
     */
    private List<String> mDatasList = new ArrayList<>();

    public DialogDatasCondicaoAberta() {
    }

    /**
     * Wraps the first qtdPrazoAberto strings of datasList in new DataPrazoPedido objects, so
     * datasList must hold at least that many entries or get throws. It clears and refills
     * mDatasPrazosList and returns that field itself rather than a new list.
     */
    private ArrayList<DataPrazoPedido> getPrazoDates(List<String> datasList) {
        final int qtdPrazo = (int) Param.getParam().getQtdPrazoAberto();

        mDatasPrazosList.clear();
        for (int i = 0; i < qtdPrazo; i++) {
            DataPrazoPedido data = new DataPrazoPedido();
            data.setData(datasList.get(i));
            mDatasPrazosList.add(data);
        }

        return mDatasPrazosList;
    }

    /**
     * Averages the day counts in order, stops at the first negative one, and records the counted
     * values in mPrazoList. For 30, 60, 90 the average is 180 / 3 = 60; for 0 and 45 it is 22.5,
     * which rounds to 23. An empty list gives 0 because the divisor is at least 1.
     */
    private int getPrazoMedio(List<Integer> diasList) {
        if(mPrazoList != null && !mPrazoList.isEmpty()){
            mPrazoList.clear();
        }
        int cont  = 0;
        double soma = 0;

        for (int dias : diasList) {
           if(dias < 0) {
               break;
           }else{
               mPrazoList.add(dias);
               soma += dias;
               cont++;
           }
        }
        return (int) Math.round((soma / ((double) Math.max(cont, 1))));
    }

    /**
     * Builds a fresh list of day counts from mDatasList: a date equal to today's string counts as
     * 0, any other date as the value of contaDiasHojeAteData, and negative counts are dropped.
     * Each call recomputes the list, which is why onClick can call it several times.
     */
    private List<Integer> getUpdatedPrazoList(){
        if(mPrazoList == null || mPrazoList.isEmpty()){
            mPrazoList = new ArrayList<>();
        }

        List<Integer> list = new ArrayList<>();
        int dias;

        if(mDatasList != null && !mDatasList.isEmpty()){
            for (String data : mDatasList) {
                dias = DataUtil.getHoje(true).equals(data) ? 0 : ((int) DataUtil.contaDiasHojeAteData(data, true));
                if(dias >= 0){
                    list.add(dias);
                }
            }
        }

       return list;
    }

    /**
     * Only the non-negative values take part; 30, 60, 30 counts as a duplicate because the set
     * built from three values has two members.
     */
    private boolean hasDuplicate(List<Integer> list) {
        List<Integer> positiveList = new ArrayList<>();

        if(!list.isEmpty()) {
            for (Integer value : list) {
                if (value >= 0) {
                    positiveList.add(value);
                }
            }
        }

        Set<Integer> set = new HashSet<>(positiveList);

        return set.size() < positiveList.size();
    }

    /**
     * Reads the adapter's current entries and flags any entry that has some digits but fewer than
     * eight, such as 12/3, which keeps 123; empty entries pass.
     */
    private boolean hasInvalidDateFormat() {
        List<String> dates = new ArrayList<>(mAdapter.getDatas());
        for (int i = 0; i < dates.size(); i++) {
            // keeps only the digits; a partly typed date has fewer than 8
            String formattedDate = dates.get(i).replaceAll("[^\\d.]|\\.", "");
            if (!formattedDate.isEmpty() && formattedDate.length() < 8) {
                return true;
            }
        }

        return false;
    }

    private boolean hasToday() {
        for (String  stringDate: mDatasList) {
            if(DataUtil.isHoje(DataUtil.brToDate(stringDate))){
                return true;
            }
        }
        return false;
    }

    private boolean hasValueInPosition(List<Integer> list, int position) {
        return list != null
                && !list.isEmpty()
                && position >= 0
                && position < list.size()
                && list.get(position) != null
                && list.get(position) > 0;
    }

    private void inicializaTela() {
        mDatasPrazosList = getArguments().getParcelableArrayList(ARG_DATA_PRAZO_LIST);
        loadDates();
    }

    /**
     * Drops placeholder and null entries from the adapter's data, then returns true when every
     * remaining entry is empty, which includes the case where nothing remains.
     */
    private boolean isDatasEmpty() {
        List<String> datas = new ArrayList<>(mAdapter.getDatas());
        datas.removeAll(Arrays.asList("DD/MM/AAAA", null));

        int count = 0;
        for (String data : datas) {
            if(data.isEmpty()) {
                count++;
            }
        }

        return count == datas.size();
    }

    /**
     * Rebuilds mDatasList from mDatasPrazosList, skipping null items, and pads it with empty
     * strings up to qtdPrazoAberto; with no dates it holds that many empty strings. A list longer
     * than the quantity is kept as it is.
     */
    private void loadDates() {
        final int qtdPrazo = (int) Param.getParam().getQtdPrazoAberto();

        if(mDatasList != null && !mDatasList.isEmpty()){
            mDatasList.clear();
        }

        if(mDatasPrazosList != null && !mDatasPrazosList.isEmpty()) {
            for (DataPrazoPedido data : mDatasPrazosList) {
                if(data != null && mDatasList != null) {
                    mDatasList.add(data.getData());
                }
            }
            if(mDatasList != null && mDatasList.size() < qtdPrazo){
                int dif = qtdPrazo - mDatasList.size();
                for (int i = 0; i < dif; i++) {
                    mDatasList.add("");
                }
            }
        }else {
            for (int i = 0; i < qtdPrazo; i++) {
                if(mDatasList != null) {
                    mDatasList.add("");
                }
            }
        }

    }

    public static DialogDatasCondicaoAberta newInstance(ArrayList<Integer> prazoList, int limiteMaximo, ArrayList<DataPrazoPedido> datasPrazoList) {
        DialogDatasCondicaoAberta dialog = new DialogDatasCondicaoAberta();

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(ARG_PRAZO_ABERTO_LIST, prazoList);
        bundle.putInt(ARG_PRAZO_MAXIMO,limiteMaximo);
        bundle.putParcelableArrayList(ARG_DATA_PRAZO_LIST,datasPrazoList);

        dialog.setArguments(bundle);
        return dialog;
    }

    private void showError(String stringResource) {
        if (StringUtils.isNullOrEmpty(stringResource)) {
            errorMsg.setText("");
            errorMsg.setVisibility(View.GONE);
        } else {
            errorMsg.setText(stringResource);
            errorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts each filled date with DataUtil.invertedFormat, skipping empty, placeholder and null
     * entries. It accepts the dates only when the converted strings are already in ascending
     * lexicographic order. Equal neighbours pass here and are left to hasDuplicate in onClick.
     */
    private boolean verificaCampos() {
        List<String> datas = new ArrayList<>(mDatasList);
        List<String> datasFormatoAmericano = new ArrayList<>();
        datas.removeAll(Arrays.asList("", "DD/MM/AAAA", null));
        for (String data  : datas) {
            datasFormatoAmericano.add(DataUtil.invertedFormat(data));
        }

        List<String> datasFormatoAmericanoSorted = new ArrayList<>(datasFormatoAmericano);
        Collections.sort(
                datasFormatoAmericanoSorted,
                new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                }
        );

        return datasFormatoAmericano.equals(datasFormatoAmericanoSorted);
    }

    /**
     * The checks run in this order: partial dates, all empty, first-term limit, date order, then
     * condition lookup, average limit and duplicates. Each failure shows a message and keeps the
     * dialog open, except the all-empty case, which returns without a message.
     */
    @Override
    public void onClick(View view) {

        if(hasInvalidDateFormat()) {
            showError("Data inválida.");
            return;
        }

        if(isDatasEmpty()) {
            return;
        }else {
            // From here on the dates come from the adapter, so the edits made in the grid are what
            // gets validated.
            mDatasList = mAdapter.getDatas();
            if(mDatasList != null && !mDatasList.isEmpty()) {
                // The first kept day count is checked against the limit from Param when that limit
                // is positive; because negative counts are dropped, it belongs to the first date
                // that yields a non-negative count.
                if ((!getUpdatedPrazoList().isEmpty()) && (Param.getParam().getNumDiasMaxPriParcela() > 0)
                        && (getUpdatedPrazoList().get(0) > Param.getParam().getNumDiasMaxPriParcela())) {
                    showError("Prazo1 máximo até " + Param.getParam().getNumDiasMaxPriParcela());
                    return;
                }else if (!verificaCampos()) {
                    showError("Verifique a ordem das datas dos prazos");
                    return;
                }

                // The condition is looked up by the rounded average of the day counts, not by the
                // individual dates.
                int prazo = getPrazoMedio(getUpdatedPrazoList());
                CondicaoPagamento condicaoPagamento = CondicaoPagamentoRep.getInstance(getActivity()).getCondicaoPagamento(prazo);
                if (condicaoPagamento == null) {
                    showError(getString(R.string.condicao_aberta_nao_encontrada));
                } else if (prazo > getArguments().getInt(ARG_PRAZO_MAXIMO, 999)) {
                    showError(getString(R.string.prazo_medio_maior_que_maximo, getArguments().getInt(ARG_PRAZO_MAXIMO, 999)));
                } else {
                    condicaoPagamento.setPrazoMedioReal(prazo);

                    // The boxed counts are copied into an array and unboxed, so the condition
                    // receives an int array holding the same values.
                    Integer[] integerPrazoListArray = new Integer[getUpdatedPrazoList().size()];
                    Integer[] updatedPrazoListArray = getUpdatedPrazoList().toArray(integerPrazoListArray);
                    List<Integer> list = Arrays.asList(updatedPrazoListArray);

                    condicaoPagamento.setPrazoList(ArrayUtils.toPrimitiveArray(list));

                    if(hasDuplicate(list)){
                        showError("Selecione datas distintas.");
                        return;
                    }

                    // Wraps the first qtdPrazoAberto strings of mDatasList, including any empty
                    // slots, as the condition's date list.
                    List<DataPrazoPedido> datasPrazosList = getPrazoDates(mDatasList);
                    condicaoPagamento.setDatasPrazoList((ArrayList<DataPrazoPedido>) datasPrazosList);

                    mListener.onResult(condicaoPagamento);
                    mDatasList.clear();
                    dismiss();
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_datas_prazo_pedido, null);

        // Runs before the adapter exists, so mDatasList is ready when it is handed over below.
        inicializaTela();

        recyclerViewPrazos = (RecyclerView) view.findViewById(R.id.rec_view_prazos);
        mAdapter = new PrazosPedidoAdapter();
        recyclerViewPrazos.setAdapter(mAdapter);

        recyclerViewPrazos.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false));

        errorMsg = (TextView) view.findViewById(R.id.txt_error_msg);

        // The adapter receives mDatasList, and onClick later reads the entries back through
        // getDatas.
        mAdapter.setDatas(mDatasList);

        // the positive button gets its own listener in onStart so the dialog is not dismissed on invalid input
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.setNegativeButton(R.string.cancelar, null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        // The button can be fetched only once the framework has created the dialog, which has
        // happened by onStart.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);
    }

    /**
     * A second show is ignored while a fragment with TAG is already in the manager; the
     * transaction goes on the back stack so Back removes the dialog.
     */
    @Override
    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev == null) {
            ft.addToBackStack(null);
            show(ft, TAG);
        }
    }
}
