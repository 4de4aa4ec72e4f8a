/*
 * Builds an orders PDF in the background and hands the resulting Intent to the listener.
 * newInstance packs the search text, the Filtro and an optional shortcut type into the fragment
 * arguments. onCreate reads them back and starts the inner Task at once. Task.doInBackground loads
 * the matching orders from PedidoRep, turns the active filters into a one-line description,
 * computes per-type totals and fixed value sums, fills a RelatorioPedidos and passes it to
 * PDFMinhasOrdens. onPostExecute then calls onSuccess with the Intent or onError with the stored
 * exception, and ends the fragment through terminate.
 */
package br.com.midatec.afv.pedido.model.relatorio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pdf.PDFMinhasOrdens;
import br.com.midatec.afv.pedido.filtro.Filtro;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeraPedidosPdfTask extends TaskFragment {

    /**
     * Bundle keys shared by newInstance and onCreate, so both sides must use the same constant.
     */
    private static final String ARG_RELATORIO = "arg_relatorio";
    private static final String ARG_FILTRO = "arg_filtro";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_SEARCH = "arg_search";
    private Task mTask;

    /**
     * Keys of the map built by getTotalizadores. SOMA_VALOR_BASE_COMISSAO only feeds the average
     * and is removed before the map is returned, so it never reaches RelatorioPedidos.
     * MEDIA_COMISSAO is added after the sums are done.
     */
    public static final String SOMA_VALOR_BASE_COMISSAO = "Soma.base.comissao";
    private static final String SOMA_PERC_COMISSAO = "T.perc.comissoes";
    public static final String SOMA_COMISSAO = "T.comissão";
    public static final String MEDIA_COMISSAO = "%Com.média";
    public static final String SOMA_VALOR_MERC_BRUTO = "T.merc.bruto";
    public static final String SOMA_DESCONTOS = "T.descontos";
    public static final String SOMA_VALOR_MERC_LIQUIDO = "T.merc.liqui.";
    public static final String SOMA_VALOR_IMPOSTOS = "T.impostos";

    /**
     * Sums seven per-order values over the list, then derives the average commission percentage.
     * Every key is seeded with 0 first, so all keys exist even for a null or empty list, and then
     * every sum and the average stay 0. For each order the switch matches each entry to its
     * getter, so each order adds once to each key. SOMA_PERC_COMISSAO is the plain sum of the
     * orders' percentages.
     */
    private HashMap<String, Double> getTotalizadores(List<PedidoPdfMinhasOrdens> pedidoPdfMinhasOrdensList) {
        HashMap<String, Double> map = new HashMap<>();

        map.put(SOMA_VALOR_BASE_COMISSAO, 0.d);
        map.put(SOMA_PERC_COMISSAO, 0.d);
        map.put(SOMA_COMISSAO, 0.d);
        map.put(SOMA_VALOR_MERC_BRUTO, 0.d);
        map.put(SOMA_DESCONTOS, 0.d);
        map.put(SOMA_VALOR_MERC_LIQUIDO, 0.d);
        map.put(SOMA_VALOR_IMPOSTOS, 0.d);

        if (pedidoPdfMinhasOrdensList != null) {
            for (PedidoPdfMinhasOrdens pedidoPdfMinhasOrdens : pedidoPdfMinhasOrdensList) {
                for (Map.Entry<String, Double> entry : map.entrySet()) {
                    switch (entry.getKey()) {
                        case SOMA_VALOR_BASE_COMISSAO:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getValorBaseComissao());
                            break;
                        case SOMA_PERC_COMISSAO:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getPercentualComissao());
                            break;
                        case SOMA_COMISSAO:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getValorComissao());
                            break;
                        case SOMA_VALOR_MERC_BRUTO:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getValorBruto());
                            break;
                        case SOMA_DESCONTOS:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getValorDescontos());
                            break;
                        case SOMA_VALOR_MERC_LIQUIDO:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getValorLiquido());
                            break;
                        case SOMA_VALOR_IMPOSTOS:
                            entry.setValue(entry.getValue() + pedidoPdfMinhasOrdens.getValorImpostos());
                            break;
                    }
                }
            }
        }
        // A zero commission total short-cuts to an average of 0. Otherwise commission over base
        // goes through MathUtil.Arre with 4 and is scaled by 100. For example, a commission of 50
        // on a base of 1000 gives a ratio of 0.05, which is stored as 5 after scaling.
        if (map.get(SOMA_COMISSAO) == 0) {
            map.put(MEDIA_COMISSAO, 0.d);
        } else {
            map.put(MEDIA_COMISSAO, MathUtil.Arre((map.get(SOMA_COMISSAO) / map.get(SOMA_VALOR_BASE_COMISSAO)), 4) * 100);
        }
        // The base sum is only needed for the division above, so it is dropped before returning.
        map.remove(SOMA_VALOR_BASE_COMISSAO);
        return map;
    }


    /**
     * Runs the query and the PDF build off the main thread. onPreExecute and onPostExecute run on
     * the main thread and signal the start and end to mListener under TASK_ID.
     */
    private class Task extends AsyncTask<Void, Void, Intent> {

        /**
         * The inputs come from the fragment arguments, and mType is -1 when no type was given.
         * mEmissao receives the issue date and time during doInBackground.
         */
        private Filtro mFilter;
        private String mEmissao;
        private String mSearch;
        private Integer mType;

        public Task(String search, Filtro filter, Integer type) {
            mFilter = filter;
            mSearch = search;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListener.onBegin(TASK_ID);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            // Any exception while loading, totalling or rendering is printed, logged through
            // GuaLog and stored in mError. The method then returns null, so onPostExecute reports
            // an error.
            try {
                List<PedidoPdfMinhasOrdens> pedidoPdfMinhasOrdensList = PedidoRep.getInstance(getContext()).getPedidosForPdf(mSearch, mType, mFilter);
                mEmissao = String.format("%s %s", DataUtil.getHoje(true), DataUtil.getHoraCompleta());

                // Each active filter appends a labelled segment that ends in a pipe, for example
                // "Pesquisa: [abc] | Atalho: [ ENVIADOS ] |".
                StringBuilder stringFiltros = new StringBuilder();

                if (mSearch != null && !mSearch.isEmpty()) {
                    stringFiltros.append("Pesquisa: [").append(mSearch).append("] | ");
                }

                // The period appears only when it filtered the orders (a period type and both
                // dates set). A date that Utils.recebeData turns into null prints as an empty side
                // of the range.
                if (mFilter.getTipoPeriodo() != null && mFilter.getDataInicial() != null && mFilter.getDataFinal() != null) {
                    String dataInicial = "";
                    String dataFinal = "";
                    stringFiltros.append("Período: ");
                    if (mFilter.getDataInicial() != null) {
                        String dataI = Utils.recebeData(DataUtil.toString(mFilter.getDataInicial()));
                        if (dataI != null) {
                            dataInicial = dataI;
                        }
                    }

                    if (mFilter.getDataFinal() != null) {
                        String dataF = Utils.recebeData(DataUtil.toString(mFilter.getDataFinal()));
                        if (dataF != null) {
                            dataFinal = dataF;
                        }

                    }
                    stringFiltros.append("[").append(dataInicial.concat(" - ").concat(dataFinal)).append("] | ");
                }

                // The shortcut segment appears when a shortcut type was passed or order types are
                // selected. Types 0 to 3 print fixed labels. Any other value, including the
                // default -1, prints the selected type names trimmed and joined by commas: types
                // "A" and " B" print "[ A,B ] |". On the onCreate path mType is never null,
                // because getInt returns -1 when the key is absent.
                if ((mType != null && mType != -1) || (mFilter.getTipoPedidoList() != null && !mFilter.getTipoPedidoList().isEmpty())) {
                    stringFiltros.append("Atalho: ");
                    if (mType == 0) {
                        stringFiltros.append("[ TODOS ] |");
                    } else if (mType == 1) {
                        stringFiltros.append("[ ENVIADOS ] |");
                    } else if (mType == 2) {
                        stringFiltros.append("[ NAO ENVIADOS ] |");
                    } else if (mType == 3) {
                        stringFiltros.append("[ ORCAMENTO ] |");
                    } else {
                        stringFiltros.append("[ ").append(join(",", mFilter.getTipoPedidoList().toArray(new String[]{}))).append(" ] |");
                    }
                }

                // Status is printed with the collection's own toString.
                if (mFilter.getDescriptionsSelected() != null && !mFilter.getDescriptionsSelected().isEmpty()) {
                    stringFiltros.append(" Status: ").append(mFilter.getDescriptionsSelected().toString()).append(" | ");
                }

                // Situation names are copied in the collection's iteration order, and no sorting
                // happens here. Unlike the other segments, this one has no trailing pipe.
                if (mFilter.getSituacoes() != null && !mFilter.getSituacoes().isEmpty()) {
                    stringFiltros.append(" Situação: ");
                    List<Filtro.Situacao> listaOrdenada = new ArrayList<>(mFilter.getSituacoes());
                    List<String> situacoes = new ArrayList<>();
                    for (Filtro.Situacao situacao : listaOrdenada) {
                        situacoes.add(situacao.name());
                    }
                    stringFiltros.append(situacoes.toString());
                }

                // Grand total of each order's total field, kept apart from the value sums in
                // getTotalizadores.
                double totalPedidos = 0.d;

                for (PedidoPdfMinhasOrdens pedidoPdfMinhasOrdens : pedidoPdfMinhasOrdensList) {
                    totalPedidos += pedidoPdfMinhasOrdens.getTotal();
                }

                HashMap<String, Double> totalizadoresMap = getTotalizadoresPorTipo(pedidoPdfMinhasOrdensList);

                RelatorioPedidos relatorioPedidos = new RelatorioPedidos();
                // The company name comes from the company whose code is stored in Param.
                relatorioPedidos.setEmpresa(EmpresaRep.getInstance(getContext()).getById(Param.getParam().getCodigoEmpresa()).getNome());
                relatorioPedidos.setRepresentante(Param.getParam().getNomeVendedor());
                relatorioPedidos.setEmail(Param.getParam().getEmailRepresentante());
                relatorioPedidos.setPedidoPdfMinhasOrdensList(pedidoPdfMinhasOrdensList);
                // The filter text is attached only when a Filtro exists. It is an empty string
                // when no filter segment applied.
                if (mFilter != null) {
                    relatorioPedidos.setFiltroString(stringFiltros.toString());
                }
                relatorioPedidos.setQtdRegistros(pedidoPdfMinhasOrdensList.size());
                relatorioPedidos.setTotalizadoresMap(totalizadoresMap);
                relatorioPedidos.setTotalizadores(getTotalizadores(pedidoPdfMinhasOrdensList));
                relatorioPedidos.setValorTotal(totalPedidos);

                PDFMinhasOrdens pdfMinhasOrdens = new PDFMinhasOrdens(relatorioPedidos);
                return pdfMinhasOrdens.create();
            } catch (Exception e) {
                e.printStackTrace();
                GuaLog.getInstance().e(" gerar pdf pedidos", e);
                mError = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            super.onPostExecute(intent);

            if (mListener != null) {
                if (intent == null) {
                    mListener.onError(TASK_ID, mError);
                } else {
                    mListener.onSuccess(TASK_ID, intent);
                }
            }
            terminate();
        }
    }

    /**
     * Joins the trimmed inputs with the delimiter, with none after the last: join(",", " A", "B ")
     * gives "A,B". Null or empty input gives an empty string, and a single input is returned
     * trimmed.
     */
    public static String join(String delimiter, String... inputs) {
        if (inputs == null || inputs.length == 0) {
            return "";
        } else if (inputs.length == 1) {
            return inputs[0].trim();
        }
        StringBuilder outputBuilder = new StringBuilder("");

        for (int count = 0; count < inputs.length; count++) {
            outputBuilder.append(inputs[count].trim());

            if (count != inputs.length - 1)
                outputBuilder.append(delimiter);
        }
        return outputBuilder.toString();
    }

    /**
     * Groups order totals by raw tipo, then relabels each group as its trimmed, lowercased tipo
     * passed through StringUtils.capitalize plus ": ". For example, two orders of tipo "VENDA"
     * with totals 10 and 5 form one group of 15. Tipos that differ only in case or spaces stay
     * separate until relabelling; if they get equal labels, the later put replaces the earlier
     * one. An empty list yields one entry with an empty label and 0.0.
     */
    private HashMap<String, Double> getTotalizadoresPorTipo(List<PedidoPdfMinhasOrdens> pedidoPdfMinhasOrdensList) {
        HashMap<String, Double> tipoPedidoListMap = new HashMap<>();
        for (PedidoPdfMinhasOrdens pedidoPdf : pedidoPdfMinhasOrdensList) {
            if (!tipoPedidoListMap.containsKey(pedidoPdf.getTipo())) {
                tipoPedidoListMap.put(pedidoPdf.getTipo(), pedidoPdf.getTotal());
            } else {
                // Adds the order's total to its existing group, changing only the entry whose key
                // is equal.
                for (Map.Entry entry : tipoPedidoListMap.entrySet()) {
                    if (((String) entry.getKey()).equals(pedidoPdf.getTipo())) {
                        entry.setValue(((Double) entry.getValue()) + pedidoPdf.getTotal());
                    }
                }
            }
        }
        HashMap<String, Double> tipoPedidoListMapKeyCapitalize = new HashMap<>();
        for (Map.Entry entry : tipoPedidoListMap.entrySet()) {
            tipoPedidoListMapKeyCapitalize.put(StringUtils.capitalize(((String) entry.getKey()).trim().toLowerCase()) + ": ", (Double) entry.getValue());
        }

        if (tipoPedidoListMapKeyCapitalize.isEmpty()) {
            tipoPedidoListMapKeyCapitalize.put("", 0.0);
        }

        return tipoPedidoListMapKeyCapitalize;
    }

    /**
     * True only while the AsyncTask status is RUNNING, so it is false before execution starts and
     * after it finishes.
     */
    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTask = new Task(getArguments().getString(ARG_SEARCH), getArguments().getParcelable(ARG_FILTRO), getArguments().getInt(ARG_TYPE, -1));
        mTask.execute();
    }

    public static final int TASK_ID = 655;

    /**
     * A null type leaves ARG_TYPE out of the bundle, and onCreate then reads it back as -1.
     */
    public static GeraPedidosPdfTask newInstance(String search, Filtro filtro, Integer type) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_FILTRO, filtro);
        args.putString(ARG_SEARCH, search);
        if (type != null) {
            args.putInt(ARG_TYPE, type);
        }
        GeraPedidosPdfTask fragment = new GeraPedidosPdfTask();
        fragment.setArguments(args);
        return fragment;
    }

}
