/*
 * Computes the IPI, ST and FCP for one unit of a product sold to a client on a background thread,
 * then reports formatted totals as a map of strings. onCreate copies the arguments into fields and
 * starts the task. doInBackground builds a temporary order item, picks the IPI rate and asks the
 * tax repository for ST and FCP. onPostExecute combines these with the unit value and quantity.
 * The listener only ever receives onSuccess, because an exception during the lookup becomes zero
 * ST and FCP.
 */
package br.com.midatec.afv.pedido.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CalculaImpostosTask extends TaskFragment {

    public static final int TASK_ID = 2398;

    /**
     * Keys of the map sent to onSuccess; each value is a formatted decimal string.
     */
    public static final String RESULT_IPI = "result_ipi";
    public static final String RESULT_ST = "result_st";
    public static final String RESULT_FCP = "result_fcp";
    public static final String RESULT_TOTAL = "result_total";
    public static final String RESULT_TOTAL_IMPOSTOS = "result_total_impostos";
    public static final String RESULT_TOTAL_COM_IPI = "result_total_ipi";
    public static final String RESULT_TOTAL_COM_IMPOSTOS = "result_total_com_impostos";
    public static final String RESULT_MIX = "result_mix";
    public static final String RESULT_MIX_COM_IMPOSTOS = "result_mix_com_impostos";

    private static final String ARG_PRODUTO = "arg_produto";
    private static final String ARG_CLIENTE = "arg_cliente";
    private static final String ARG_EMPRESA = "arg_empresa";
    private static final String ARG_FIDELIDADE = "arg_fidelidade";
    private static final String ARG_TIPO_PEDIDO = "arg_tipo_pedido";
    private static final String ARG_VALOR_UNIT = "arg_valor_unit";
    private static final String ARG_QUANTIDADE = "arg_quantidade";
    private static final String ARG_EMBALAGEM = "arg_embalagem";

    private Produto mProduto;
    private Cliente mCliente;
    private Empresa mEmpresa;
    private Embalagem mEmbalagem;
    private Double mFidelidade;
    private String mCodigoTipoPedido;
    private Double mValorUnitario;
    private double mQuantidade;

    private Task mTask;

    public static CalculaImpostosTask newInstance(Empresa empresa,
                                                  Cliente cliente,
                                                  Produto produto,
                                                  Embalagem embalagem,
                                                  Double fidelidade,
                                                  String codigoTipoPedido,
                                                  Double valorUnitario,
                                                  double quantidade) {

        CalculaImpostosTask task = new CalculaImpostosTask();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUTO, produto);
        args.putParcelable(ARG_CLIENTE, cliente);
        args.putParcelable(ARG_EMPRESA, empresa);
        args.putParcelable(ARG_EMBALAGEM, embalagem);
        args.putDouble(ARG_FIDELIDADE, fidelidade);
        args.putString(ARG_TIPO_PEDIDO, codigoTipoPedido);
        args.putDouble(ARG_VALOR_UNIT, valorUnitario);
        args.putDouble(ARG_QUANTIDADE, quantidade);

        task.setArguments(args);
        return task;
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProduto = getArguments().getParcelable(ARG_PRODUTO);
        mCliente = getArguments().getParcelable(ARG_CLIENTE);
        mEmpresa = getArguments().getParcelable(ARG_EMPRESA);
        mEmbalagem = getArguments().getParcelable(ARG_EMBALAGEM);
        mFidelidade = getArguments().getDouble(ARG_FIDELIDADE);
        mCodigoTipoPedido = getArguments().getString(ARG_TIPO_PEDIDO);
        mValorUnitario = getArguments().getDouble(ARG_VALOR_UNIT);
        mQuantidade = getArguments().getDouble(ARG_QUANTIDADE);

        mTask = new Task();
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    /**
     * Value per mix unit: the value is divided by the packaging's mix quantity, with a floor of 1,
     * then raised by the client's table percentage when aplicaPercentualTabela() is false. For
     * example, 23.40 with a mix of 6 gives 3.90, and a 10% percentage makes it 4.29. Returns 0
     * when there is no packaging.
     */
    private double calculaValorMix(Embalagem embalagem, double valor) {

        if (embalagem == null) {
            return 0;
        }

        double mix = Math.max(embalagem.calculaQuantidadeMix(), 1);
        double resultMix = valor / mix;

        if (!mCliente.aplicaPercentualTabela()) {
            resultMix += ((mCliente.getPercentualTabela() / 100) * resultMix);
        }

        return resultMix;
    }

    private class Task extends AsyncTask<String, Progress, Pair<Double, Double>> {

        /**
         * IPI rate chosen in doInBackground and read in onPostExecute; it stays 0 if an exception
         * occurs before it is set.
         */
        private double fatorIpi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Pair<Double, Double> doInBackground(String... strings) {

            try {

                // Temporary item that holds only the product data the tax repositories read; it is
                // not stored anywhere.
                ItemPedido itemPedido = new ItemPedido();
                itemPedido.setClassificacaoFiscal(mProduto.getNcm());
                itemPedido.setCodigoProduto(mProduto.getCodigo());
                itemPedido.setValorVenda(mValorUnitario);
                itemPedido.setCustoProduto(mProduto.getPrecoCusto());
                itemPedido.setDesembuteIpi(mProduto.getDesembuteIpi());
                itemPedido.setValorAquisicao(mProduto.getValorAquisicao());
                itemPedido.setQuantidadeEmbalagem(mEmbalagem.getQuantidade());

                double aliquotaIpi = 0;

                // With table-based IPI, a table rate of 0 or more is used; a negative result means
                // no table rate, and the product's IPI scaled by fidelidade is used instead, as in
                // the other branch.
                if(TributacaoIpiRep.getInstance(getContext()).isIPIdaTabela()){
                    if (TributacaoIpiRep.getInstance(getContext()).getAliquotaIPI(mEmpresa,
                            mCodigoTipoPedido,
                            mCliente,
                            itemPedido,
                            mFidelidade) >= 0) {

                        aliquotaIpi = TributacaoIpiRep.getInstance(getContext()).getAliquotaIPI(mEmpresa,
                                mCodigoTipoPedido,
                                mCliente,
                                itemPedido,
                                mFidelidade);
                    } else {
                        // Fidelidade acts as a percentage of the product's rate: 50 with an IPI of
                        // 10 gives 5.
                        aliquotaIpi = (mFidelidade / 100) * mProduto.getIpi();
                    }
                }else{
                    aliquotaIpi = (mFidelidade / 100) * mProduto.getIpi();
                }

                fatorIpi = aliquotaIpi;
                itemPedido.setAliquotaIPI(aliquotaIpi);

                // The first element is the ST value and the second the FCP value, matching
                // RESULT_ST and RESULT_FCP below.
                Pair<Double, Double> result = TributacaoRep.getInstance(getContext()).getValorStFcp(mEmpresa,
                        mCodigoTipoPedido,
                        mCliente,
                        itemPedido,
                        mFidelidade);

                return result;

            } catch (Exception e) {
                // Any failure yields zero ST and FCP, so the caller still receives a result rather
                // than an error.
                return Pair.create(0d, 0d);
            }
        }

        @Override
        protected void onPostExecute(Pair<Double, Double> result) {
            super.onPostExecute(result);

            // Unit IPI: a unit value of 20.00 at a rate of 5 gives 1.00.
            double ipiValor = mValorUnitario * (fatorIpi / 100);
            // Built from the string form so the unit value keeps its decimal digits exactly.
            BigDecimal totalUnits = new BigDecimal(mValorUnitario.toString());

            double totalST = result.first + result.second;
            BigDecimal valorIPI = new BigDecimal(ipiValor);
            BigDecimal valorImpostos = new BigDecimal(totalST);
            // Unit total: 20.00 + 1.00 IPI + 2.00 ST + 0.40 FCP = 23.40.
            BigDecimal total = totalUnits
                    .add(valorIPI)
                    .add(valorImpostos);

            Map<String, String> resultMap = new HashMap<>();
            resultMap.put(CalculaImpostosTask.RESULT_IPI, FormatUtil.toDecimal(ipiValor, true));
            resultMap.put(CalculaImpostosTask.RESULT_ST, FormatUtil.toDecimal(result.first, true));
            resultMap.put(CalculaImpostosTask.RESULT_FCP, FormatUtil.toDecimal(result.second, true));
            resultMap.put(CalculaImpostosTask.RESULT_TOTAL, FormatUtil.toDecimal(total.doubleValue()));
            resultMap.put(CalculaImpostosTask.RESULT_TOTAL_IMPOSTOS, FormatUtil.toDecimal(ipiValor + totalST, true));
            resultMap.put(CalculaImpostosTask.RESULT_TOTAL_COM_IPI, FormatUtil.toDecimal(totalUnits
                    .add(valorIPI)
                    .doubleValue()));
            // Unit total times quantity: 23.40 for 3 units gives 70.20.
            resultMap.put(CalculaImpostosTask.RESULT_TOTAL_COM_IMPOSTOS, FormatUtil.toDecimal(total.multiply(new BigDecimal(String.valueOf(mQuantidade)))
                    .doubleValue(), true));
            resultMap.put(CalculaImpostosTask.RESULT_MIX, FormatUtil.toDecimal(calculaValorMix(mEmbalagem, mValorUnitario)));
            // The mix value is computed once on the plain unit value and once on the unit value
            // plus all taxes.
            resultMap.put(CalculaImpostosTask.RESULT_MIX_COM_IMPOSTOS, FormatUtil.toDecimal(calculaValorMix(mEmbalagem, mValorUnitario + ipiValor + totalST)));

            if (mListener != null) {
                mListener.onSuccess(CalculaImpostosTask.TASK_ID, resultMap);
            }

            // terminate() runs whether or not a listener is set.
            terminate();
        }

    }

}
