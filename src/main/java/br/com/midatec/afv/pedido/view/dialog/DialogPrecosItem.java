/*
 * Builds a price comparison for one order item. init reads the order context from the arguments
 * bundle, loads the product's price list and the order's payment conditions, puts the selected
 * condition first and derives one financial factor per condition. The adapter turns each factor
 * into a sale price through procuraPrecoProduto. The header shows the current sale price as is,
 * per unit and per mix. The condition list and the factor list are built in the same order, so a
 * row position indexes both.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the item's price under each payment condition allowed for the order, beside the
 * current sale price. The long showDialog overload puts its state in the arguments bundle, which the
 * system keeps when it recreates the dialog, so that overload must run before the dialog is shown.
 */
public class DialogPrecosItem extends BaseDialog{
    /**
     * Tag under which the dialog is added to the fragment manager; it is the full class name.
     */
    private static final String TAG = DialogPrecosItem.class.getName();

    private Produto mProduto;
    private TipoPedido mTipoPedido;
    private FormaPagamento mFormaPagto;
    private Cliente mCliente;
    private boolean isEmbuteFrete;
    private TabelaPrecos mTabelaPreco;
    private double mDescontoAcumulado;
    private Embalagem mEmbalagem;
    private CondicaoPagamento mCondicaoPgto;
    /**
     * Current sale price given by the caller; the header shows it as is, divided by the packaging
     * quantity and, when the mix quantity exceeds one, divided by the mix quantity.
     */
    private double mValorVendaAtual;
    private int mNumeroCasasDec;
    private int mPrazoMedio;
    private int mPagadorFrete;
    private double mPercentualFrete;
    private double mFidelidade;
    private Empresa mEmpresa;
    private double mValorSelecionado;
    private double mQuantidade;

    /**
     * Passed unchanged to FatorFinanceiro.calculaValorOriginal for every row.
     */
    private double mVrMetroCubicoUnit;
    /**
     * Payment conditions shown as rows, with the selected one at index 0; mFatoresFinanceiros
     * holds the factor for the condition at the same index.
     */
    private List<CondicaoPagamento> mCondicaoPagamentoList;
    private ArrayList<Double> mFatoresFinanceiros;
    /**
     * Price for the item's table and packaging, taken by quantity when a quantity above zero was
     * given; every row price starts from it.
     */
    private double mPrecoProduto;

    /**
     * Client-product discount factor, looked up once in init and reused for every row.
     */
    private double mFatorCliProd;

    /**
     * Root view kept by onCreateView; init finds its widgets through this field rather than its
     * parameter, so onCreateView must have run first.
     */
    private View mView;

    /**
     * Asks ClienteProdutoDescontoRep for the factor of this client and product, passing a null
     * client code when the order has no client.
     */
    private double buscaFatorDescContratoCliProd() {
        ClienteProdutoDescontoRep clienteProdutoDescontoRep = ClienteProdutoDescontoRep.getInstance();
        return clienteProdutoDescontoRep.getFatorDesconto((mCliente != null ? mCliente.getCodigoCliente() : null), mProduto.getCodigo());
    }

   /**
    * Attaches an empty arguments bundle for the long showDialog overload to fill; a dialog made
    * with the plain constructor has no bundle to write into.
    */
   public static DialogPrecosItem newInstance() {
        DialogPrecosItem dialog = new DialogPrecosItem();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Constroi a lista com os fatores financeiros de cada condição de pagamento.
     * */
    protected ArrayList<Double> buscaFatoresFinanceiro() {

        // Walks the conditions in list order, so the factor at index i belongs to condition i;
        // each factor uses that condition's own average term rather than the one given to
        // showDialog.
        ArrayList<Double> aFatorFinanceiro = new ArrayList<>();

        for (CondicaoPagamento condicaoPagamento : mCondicaoPagamentoList) {
            double fator = FatorFinanceiro.getFator(mCliente, condicaoPagamento,
                    mTabelaPreco,
                    condicaoPagamento.getPrazoMedio(),
                    isEmbuteFrete,
                    mPercentualFrete,
                    mEmpresa, mTipoPedido);
            aFatorFinanceiro.add(fator);
        }

        return aFatorFinanceiro;
    }

    @Override
    protected void init(View view) {
        // Every value comes from the bundle, so the dialog rebuilds the same state after
        // recreation; a key never written reads back as null, zero or false.
        Bundle args = getArguments();
        mProduto = args.getParcelable("produto");
        mTipoPedido = args.getParcelable("tipoPedido");
        mFormaPagto = args.getParcelable("formaPagto");
        mCliente = args.getParcelable("cliente");
        isEmbuteFrete = args.getBoolean("embuteFrete");
        mTabelaPreco = args.getParcelable("tabelaPreco");
        mDescontoAcumulado = args.getDouble("descontoAcumulado");
        mEmbalagem = args.getParcelable("embalagem");
        mCondicaoPgto = args.getParcelable("condicaoPgto");
        mValorVendaAtual = args.getDouble("valorVendaAtual");
        mNumeroCasasDec = args.getInt("numeroCasasDec");
        mPercentualFrete = args.getDouble("percentualFrete");
        mEmpresa = args.getParcelable("empresa");
        mQuantidade = args.getDouble("quantidade");
        mVrMetroCubicoUnit = args.getDouble("vrMetroCubicoUnit");
        // Loads all prices of the product for this client, or with a null client code when there
        // is none; they replace the product's prices only after the current price is read below.
        List<PrecoProduto> precoProdutoList = PrecoProdutoRep.getInstance(getContext()).getAllPorProduto(mProduto,(mCliente != null ? mCliente.getCodigoCliente() : null));
        mCondicaoPagamentoList = CondicaoPagamentoRep.getInstance(getContext()).getCondicoesPagamentoPedido(mTipoPedido, mFormaPagto, mCliente);

        //Tratativa para tentar manter a condição de pagamento selecionada na listagem.
        mCondicaoPagamentoList.remove(mCondicaoPgto);
        mCondicaoPagamentoList.add(0, mCondicaoPgto);

        // Busca o preço atual do item
        PrecoProduto valorTabela = mProduto.getPrecoObjeto(mTabelaPreco.getCodigo(), mEmbalagem.getCodigo());
        PrecoProduto precoItem = new PrecoProduto(valorTabela);

        // A quantity of zero or less falls back to the plain price: quantidade 0 uses getPreco()
        // while quantidade 12 uses getPreco(12).
        if (mQuantidade > 0) {
            mPrecoProduto = precoItem.getPreco(mQuantidade);
        } else
        {
            mPrecoProduto = precoItem.getPreco();
        }

        mProduto.setPrecos(precoProdutoList);



        // Both factors must be ready before the adapter is attached, because binding a row reads
        // mFatoresFinanceiros and mFatorCliProd through procuraPrecoProduto.
        mFatoresFinanceiros = buscaFatoresFinanceiro();
        mFatorCliProd = buscaFatorDescContratoCliProd();

        final RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new PrecosItemAdapter(getContext(), mFatoresFinanceiros));

        AppCompatTextView textViewValorVendaAtual = mView.findViewById(R.id.tvPrecoVendaAtual);
        textViewValorVendaAtual.setText(FormatUtil.toDecimalCifrao(mValorVendaAtual, mNumeroCasasDec));

        AppCompatTextView textViewValorUnidadeAtual = mView.findViewById(R.id.tvPrecoUnidAtual);
        textViewValorUnidadeAtual.setText(FormatUtil.toDecimalCifrao(mValorVendaAtual/ mEmbalagem.getQuantidade(), mNumeroCasasDec));

        // A mix quantity of zero or one becomes one and shows "-"; with a mix of 6 and a current
        // price of 120.00 the mix field shows 20.00.
        double qntMix = Math.max(mEmbalagem.getQuantidadeMix(), 1);

        if (qntMix > 1)
        {
            AppCompatTextView textViewValorMixAtual = mView.findViewById(R.id.tvPrecoMixAtual);
            textViewValorMixAtual.setText(FormatUtil.toDecimalCifrao(mValorVendaAtual / qntMix, mNumeroCasasDec));
        } else
        {
            AppCompatTextView textViewValorMixAtual = mView.findViewById(R.id.tvPrecoMixAtual);
            textViewValorMixAtual.setText("-");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_item_lista_precos, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        // On tablets the dialog is widened through changeWidth(65) before the base class resumes.
        if (Utils.isTablet(getContext())) {
            changeWidth(65);
        }
        super.onResume();
    }

    /**
     * Binds one row per financial factor, so the row count follows mFatoresFinanceiros while the
     * label comes from the condition at the same position.
     */
    private class PrecosItemAdapter extends BaseAdapter<Double> {

        PrecosItemAdapter(Context context, List<Double> items) {
            super(context, items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_simples_precos, parent, false);
            return new ViewHolderPrecos(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolderPrecos viewHolderPrecos = (ViewHolderPrecos) holder;
            double qt = mEmbalagem.getQuantidade();
            String condPgto = mCondicaoPagamentoList.get(position).toString();
            // Condition texts containing "factor" are split at "- " and the first two pieces go on
            // two lines; "A - factor B" becomes "A " above "factor B".
            if (condPgto.contains("factor")) {
                String[] str = condPgto.split("- ");
                viewHolderPrecos.mTextViewCondPagamento.setText(str[0] + "\n" + str[1]);
            } else {
                viewHolderPrecos.mTextViewCondPagamento.setText(condPgto);
            }

            double valorOrigem = mFatoresFinanceiros.get(position);
            // The row price is rebuilt from the factor by procuraPrecoProduto, then divided by the
            // packaging quantity and, for a mix above one, by the mix quantity, matching the
            // header layout.
            double valorVenda = procuraPrecoProduto(valorOrigem);
            viewHolderPrecos.mTextViewValorTabela.setText(FormatUtil.toDecimalCifrao(valorVenda, mNumeroCasasDec));
            viewHolderPrecos.mTextViewValorUnidade.setText(FormatUtil.toDecimalCifrao(valorVenda/ mEmbalagem.getQuantidade(), mNumeroCasasDec));

            double qntMix = Math.max(mEmbalagem.getQuantidadeMix(), 1);

            if (qntMix > 1)
            {
                viewHolderPrecos.mTextViewValorMix.setText(FormatUtil.toDecimalCifrao(valorVenda / qntMix, mNumeroCasasDec));
            } else
            {
                viewHolderPrecos.mTextViewValorMix.setText("-");
            }
        }

        /**
         * Holds the four text fields of row_simples_precos, looked up once per inflated row.
         */
        private class ViewHolderPrecos extends RecyclerView.ViewHolder {
            private final TextView mTextViewCondPagamento;
            private final TextView mTextViewValorTabela;
            private final TextView mTextViewValorUnidade;
            private final TextView mTextViewValorMix;

            ViewHolderPrecos(View view) {
                super(view);
                mTextViewCondPagamento = view.findViewById(R.id.tv_cond_pgto);
                mTextViewValorTabela = view.findViewById(R.id.tv_item_direita_meio);
                mTextViewValorUnidade = view.findViewById(R.id.tvPrecoUnidade);
                mTextViewValorMix = view.findViewById(R.id.tvPrecoMix);
            }

       }
    }


    /**
     * Localiza o preço do produto para a condição de pagamento.
     * */
    public double procuraPrecoProduto(double fatorFin) {

        // Turns the factor back into a base value through FatorFinanceiro.calculaValorOriginal,
        // using the table price, client-product factor, freight flag and cubic-metre value
        // captured in init.
        double valorOrigem = FatorFinanceiro.calculaValorOriginal(fatorFin,
                isEmbuteFrete, mFatorCliProd, mPrecoProduto, mVrMetroCubicoUnit, mTipoPedido);

        // The base is rounded to mNumeroCasasDec places, reduced by the accumulated discount
        // percentage and rounded again; 100.00 with a 10 percent discount gives 90.00.
        double valorItem = MathUtil.Arre(MathUtil.Arre(valorOrigem, mNumeroCasasDec) * (1 - (mDescontoAcumulado / 100)), mNumeroCasasDec);

        // The client's table percentage is added only when it is positive and
        // aplicaPercentualTabela returns false; 90.00 with 5 percent becomes 94.50.
        if (mCliente != null && mCliente.getPercentualTabela() > 0 && (!mCliente.aplicaPercentualTabela()))
        {
            valorItem += (mCliente.getPercentualTabela() / 100) * valorItem;
        }

        // The global increase from Param is added when isPermiteAcrescTabPrecoOriginal is false;
        // it compounds on the client percentage and neither increase is rounded again, so 94.50
        // with 2 percent gives 96.39.
        if (!Param.getParam().isPermiteAcrescTabPrecoOriginal())
        {
            double percGlobal = Param.getParam().getAcrescimoTabelaPreco() / 100;
            valorItem += valorItem * percGlobal;
        }

        return valorItem;
    }


    /**
     *
     * Exibe o dialog na tela.
     *
     * @param fragmentManager gerenciador que ira realizar a adição no layout.
     */
    public void showDialog(FragmentManager fragmentManager, Produto produto, TipoPedido tipoPedido,
                           FormaPagamento formaPagamento, Cliente cliente, boolean isEmbuteFrete, TabelaPrecos tabelaPrecos,
                           double descontoAcumulado, Embalagem embalagem, CondicaoPagamento condicaoPagamento, double valorVendaAtual,
                           int numeroCasasDec, int prazoMedio, int pagadorFrete, double percentualFrete, double fidelidade,
                           Empresa empresa, double quantidade, double vrMetroCubicoUnit) throws Exception {

        // init dereferences both values, so a missing table or packaging fails here with a plain
        // Exception before any argument is written.
        if (tabelaPrecos == null || embalagem == null)
        {
            throw new Exception();
        }

        // Writes into the bundle attached by newInstance; fidelity, average term, freight payer
        // and the selected value are kept as fields only and are not part of the bundle.
        Bundle args = getArguments();
        args.putParcelable("produto", produto);
        mFidelidade = fidelidade;
        args.putParcelable("tipoPedido", tipoPedido);
        args.putParcelable("formaPagto", formaPagamento);
        args.putParcelable("cliente", cliente);
        args.putBoolean("embuteFrete", isEmbuteFrete);
        args.putParcelable("tabelaPreco", tabelaPrecos);
        args.putDouble("descontoAcumulado", descontoAcumulado);
        args.putParcelable("embalagem", embalagem);
        args.putParcelable("condicaoPgto", condicaoPagamento);
        args.putDouble("valorVendaAtual", valorVendaAtual);
        args.putInt("numeroCasasDec", numeroCasasDec);
        mPrazoMedio = prazoMedio;
        mPagadorFrete = pagadorFrete;
        args.putDouble("percentualFrete", percentualFrete);
        args.putParcelable("empresa", empresa);
        mValorSelecionado = 0;
        args.putDouble("quantidade", quantidade);
        args.putDouble("vrMetroCubicoUnit", vrMetroCubicoUnit);

        showDialog(fragmentManager);

    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
