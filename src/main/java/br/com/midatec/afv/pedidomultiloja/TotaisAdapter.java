/*
 * A RecyclerView adapter that shows the totals of a multi-store order as expandable cards.
 * Position 0 is a "Total Geral" card filled from the PedidoMultiloja's own order-level getters.
 * Each later position is a card for one client from getList(), shifted by one. Both card types
 * share one ViewHolder: it fills an ItemExibir and passes it to bind, which formats the values and
 * shows or hides the per-price-table and installment sub-lists. Client cards sum the client's
 * share of every order item, round by the company's decimal places and check order and installment
 * limits. They also remember which cards are expanded in a set that all holders share.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.pedido.Parcela;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.view.expandableview.ExpandableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * BaseAdapter supplies getList, getItem and getContext, which provide the client rows and the
 * Context used for inflation and repository lookups.
 */
public class TotaisAdapter extends BaseAdapter<Cliente> {

    /**
     * Only position 0 gets TYPE_TOTAL_GERAL. Every other position is a client card.
     */
    private static final int TYPE_TOTAL_GERAL = 0;
    private static final int TYPE_TOTAIS_CLIENTE = 1;
    /**
     * Client codes of the cards that are currently expanded, shared by all holders. Recycled views
     * can therefore restore the right state. The set is created in the PedidoMultiloja
     * constructor.
     */
    private HashSet<String> mItensExpandidos;

    /**
     * Replaces the order that both bind paths read. The client list from getList() stays
     * unchanged, and no rebind is triggered here.
     */
    public void setPedido(PedidoMultiloja pedido) {
        mPedido = pedido;
    }

    private PedidoMultiloja mPedido;
    private Fidelidade mFidelidade;

    /**
     * A null order yields an empty client list. The adapter then shows only the grand-total card,
     * which falls back to bindDefault.
     */
    public TotaisAdapter(Context context, PedidoMultiloja pedido) {
        this(context, pedido != null ? pedido.getClientes() : new ArrayList<Cliente>());
        mPedido = pedido;
        mItensExpandidos = new HashSet<>();
    }

    public TotaisAdapter(Context context, List<Cliente> list) {
        super(context, list);
    }

    /**
     * One extra row for the grand-total header, so an empty client list still yields a count of 1.
     */
    @Override
    public int getItemCount() {
        return getList().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOTAL_GERAL : TYPE_TOTAIS_CLIENTE;
    }

    /**
     * Client rows are offset by one because position 0 is the header. Position 3, for example,
     * binds getItem(2).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TOTAL_GERAL) {
            ((ViewHolder) holder).bindTotalGeral();
        } else {
            ((ViewHolder) holder).bindTotalCliente(getItem(position - 1));
        }
    }

    /**
     * Both layouts are wrapped by the same ViewHolder class, so each must contain expandable_view,
     * both inner RecyclerViews and every TextView id that bind writes to.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOTAL_GERAL) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_totais_multiloja_cadastro_pedido, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_totais_multiloja_cadastro_pedido_cliente, parent, false));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ExpandableView expandableView;
        private RecyclerView recyclerViewTabelas;
        private RecyclerView recyclerViewParcelas;
        private ItemTotaisTabelaMultilojaAdapter mAdapterTabelas;
        private ItemTotaisParcelasMultilojaAdapter mAdapterParcelas;

        /**
         * The two inner adapters are created once per holder with empty lists. Each bind then only
         * replaces their data.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            expandableView = (ExpandableView) itemView.findViewById(R.id.expandable_view);
            recyclerViewTabelas = (RecyclerView) itemView.findViewById(R.id.recyclerViewItemTotaisTabelas);
            recyclerViewParcelas = (RecyclerView) itemView.findViewById(R.id.recyclerViewItemTotaisParcelas);

            mAdapterTabelas = new ItemTotaisTabelaMultilojaAdapter(getContext(), new ArrayList<>());
            recyclerViewTabelas.setHasFixedSize(false);
            recyclerViewTabelas.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerViewTabelas.setAdapter(mAdapterTabelas);
            // Nested scrolling is off and fixed size is false, so the inner lists grow with their
            // content and scroll with the outer list instead of on their own.
            recyclerViewTabelas.setNestedScrollingEnabled(false);

            mAdapterParcelas = new ItemTotaisParcelasMultilojaAdapter(getContext(), new ArrayList<>());
            recyclerViewParcelas.setHasFixedSize(false);
            recyclerViewParcelas.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerViewParcelas.setAdapter(mAdapterParcelas);
            recyclerViewParcelas.setNestedScrollingEnabled(false);
        }

        /**
         * A plain value holder for one card. Any field left unset stays 0 or null, and bind treats
         * a null table map or null installments as "hide that section".
         */
        private class ItemExibir {
            private String descricao;
            private double valorTotalBruto;
            private double valorTotalDescontos;
            private double valorTotalMercadorias;
            private double valorTotalFrete;
            private double percDesconto;
            private double valorTotalLiquido;
            private double qtdVolumes;
            private double metroCubico;
            private double qtdItens;
            private double qtdPecas;
            private double pesoTotal;
            private double pesoLiquido;
            private double valorTotalIpi;
            private double valorTaxa;
            private double valorComTaxa;
            private HashMap<TabelaPrecos, ArrayList<Double>> valoresPorTabela;
            private List<Parcela> parcelas;
            private double valorDescFin;

            public ItemExibir (String descricao) {
                this.descricao = descricao;
            }

            public String getDescricao() {
                return descricao;
            }

            public void setDescricao(String descricao) {
                this.descricao = descricao;
            }

            public double getValorTotalBruto() {
                return valorTotalBruto;
            }

            public void setValorTotalBruto(double valorTotalBruto) {
                this.valorTotalBruto = valorTotalBruto;
            }

            public double getValorTotalDescontos() {
                return valorTotalDescontos;
            }

            public void setValorTotalDescontos(double valorTotalDescontos) {
                this.valorTotalDescontos = valorTotalDescontos;
            }

            public double getValorTotalMercadorias() {
                return valorTotalMercadorias;
            }

            public void setValorTotalMercadorias(double valorTotalMercadorias) {
                this.valorTotalMercadorias = valorTotalMercadorias;
            }

            public double getValorTotalFrete() {
                return valorTotalFrete;
            }

            public void setValorTotalFrete(double valorTotalFrete) {
                this.valorTotalFrete = valorTotalFrete;
            }

            public double getPercDesconto() {
                return percDesconto;
            }

            public void setPercDesconto(double percDesconto) {
                this.percDesconto = percDesconto;
            }

            public double getValorTotalLiquido() {
                return valorTotalLiquido;
            }

            public void setValorTotalLiquido(double valorTotalLiquido) {
                this.valorTotalLiquido = valorTotalLiquido;
            }

            public double getQtdVolumes() {
                return qtdVolumes;
            }

            public void setQtdVolumes(double qtdVolumes) {
                this.qtdVolumes = qtdVolumes;
            }

            public double getMetroCubico() {
                return metroCubico;
            }

            public void setMetroCubico(double metroCubico) {
                this.metroCubico = metroCubico;
            }

            public double getQtdItens() {
                return qtdItens;
            }

            public void setQtdItens(double qtdItens) {
                this.qtdItens = qtdItens;
            }

            public double getQtdPecas() {
                return qtdPecas;
            }

            public void setQtdPecas(double qtdPecas) {
                this.qtdPecas = qtdPecas;
            }

            public double getPesoTotal() {
                return pesoTotal;
            }

            public void setPesoTotal(double pesoTotal) {
                this.pesoTotal = pesoTotal;
            }

            public double getPesoLiquido() {
                return pesoLiquido;
            }

            public void setPesoLiquido(double pesoLiquido) {
                this.pesoLiquido = pesoLiquido;
            }

            public double getValorTotalIpi() {
                return valorTotalIpi;
            }

            public void setValorTotalIpi(double valorTotalIpi) {
                this.valorTotalIpi = valorTotalIpi;
            }

            public double getValorTaxa() {
                return valorTaxa;
            }

            public void setValorTaxa(double valorTaxa) {
                this.valorTaxa = valorTaxa;
            }

            public double getValorComTaxa() {
                return valorComTaxa;
            }

            public void setValorComTaxa(double valorComTaxa) {
                this.valorComTaxa = valorComTaxa;
            }

            public HashMap<TabelaPrecos, ArrayList<Double>> getValoresPorTabela() {
                return valoresPorTabela;
            }

            public void setValoresPorTabela(HashMap<TabelaPrecos, ArrayList<Double>> valoresPorTabela) {
                this.valoresPorTabela = valoresPorTabela;
            }

            /**
             * Returns true when there is no per-table data, despite the name. bind hides the table
             * section in that case.
             */
            public boolean hasValoresPorTabela() {
                return valoresPorTabela == null || valoresPorTabela.isEmpty();
            }

            /**
             * Returns true when there are no installments or the financial fee is 0. bind then
             * hides the installment section.
             */
            public boolean hasTaxaFinanceira() {
                return parcelas == null || parcelas.isEmpty() || valorTaxa == 0;
            }

            public List<Parcela> getParcelas() {
                return parcelas;
            }

            public void setParcelas(List<Parcela> parcelas) {
                this.parcelas = parcelas;
            }

            public double getValorDescFin() {
                return valorDescFin;
            }

            public void setValorDescFin(double valorDescFin) {
                this.valorDescFin = valorDescFin;
            }
        }

        /**
         * Binds a card with only a title. All values show as formatted zeros, and both sub-lists
         * are hidden because tables and installments are null.
         */
        private void bindDefault(String descricao) {
            ItemExibir itemExibir = new ItemExibir(descricao);

            bind(itemExibir);
        }

        /**
         * Writes every ItemExibir value into its TextView and then decides which sub-sections are
         * visible. Counts, weights and volumes go through the currency formatter too.
         */
        private void bind(ItemExibir itemExibir) {
            // A null or empty description yields an empty title.
            expandableView.setTitle(itemExibir.getDescricao() != null && !itemExibir.getDescricao().isEmpty() ? itemExibir.getDescricao() : "");
            setValue(R.id.textViewItemTotaisValorBruto, itemExibir.getValorTotalBruto());
            setValue(R.id.textViewItemTotaisDescontos, itemExibir.getValorTotalDescontos());
            setValue(R.id.textViewItemTotaisValorMercadorias, itemExibir.getValorTotalMercadorias());
            setValue(R.id.textViewItemTotaisFrete, itemExibir.getValorTotalFrete());
            setPercent(R.id.textViewItemTotaisPercDesconto, itemExibir.getPercDesconto());
            setValue(R.id.textViewItemTotaisLiquido, itemExibir.getValorTotalLiquido());
            setValue(R.id.textViewItemTotaisVolumes, itemExibir.getQtdVolumes());
            setValue(R.id.textViewItemTotaisMetroCubico, itemExibir.getMetroCubico());
            setValue(R.id.textViewItemTotaisQtdItens, itemExibir.getQtdItens());
            setValue(R.id.textViewItemTotaisQtdPecas, itemExibir.getQtdPecas());
            setValue(R.id.textViewItemTotaisPesoTotal, itemExibir.getPesoTotal());
            setValue(R.id.textViewItemTotaisPesoLiquido, itemExibir.getPesoLiquido());
            setValue(R.id.textViewItemTotaisValorTotalIpi, itemExibir.getValorTotalIpi());
            setValue(R.id.textViewItemTotaisValorTaxa, itemExibir.getValorTaxa());
            setValue(R.id.textViewItemTotaisComTaxa, itemExibir.getValorComTaxa());
            setValue(R.id.textViewItemTotaisDescFin, itemExibir.getValorDescFin());

            // The table section is filled only when there is per-table data, which only client
            // cards provide. That path reads mPedido, which is non-null whenever bindTotalCliente
            // reaches bind.
            if (itemExibir.hasValoresPorTabela()) {
                show(R.id.linearLayoutItemTotaisTabelas, false);
            } else {
                show(R.id.linearLayoutItemTotaisTabelas, true);

                // Minimum validation in the table list is enabled when the order type is unknown
                // or is a sale.
                mAdapterTabelas.setValidaMinimo(mPedido.getTipoPedido() == null || mPedido.getTipoPedido().isVenda());
                mAdapterTabelas.setNumeroParcelas(mPedido.getNumeroParcelas());
                mAdapterTabelas.setValoresTabela(itemExibir.getValoresPorTabela());
                // The rows are the map's keys. HashMap gives no defined order, so the tables may
                // appear in any order between binds.
                mAdapterTabelas.setList(new ArrayList<>(itemExibir.getValoresPorTabela().keySet()));
            }

            // Installments are listed only when there are some and the fee value is non-zero.
            if (itemExibir.hasTaxaFinanceira()) {
                show(R.id.linearLayoutItemTotaisParcelas, false);
            } else {
                show(R.id.linearLayoutItemTotaisParcelas, true);

                mAdapterParcelas.setList(itemExibir.getParcelas());
            }
        }

        private void setPercent(int resourceId, double percentual) {
            String percentualFormatado = FormatUtil.toPercent(percentual);

            setText(resourceId, percentualFormatado);
        }

        /**
         * Formats money values with FormatUtil.toDecimalCifrao. setPercent does the same through
         * FormatUtil.toPercent for the discount percentage only.
         */
        private void setValue(int resourceId, double valor) {
            String valorFormatado = FormatUtil.toDecimalCifrao(valor);

            setText(resourceId, valorFormatado);
        }

        private void setText(int resourceId, String text) {
            ((TextView) itemView.findViewById(resourceId)).setText(text);
        }

        /**
         * GONE removes the view from layout rather than just hiding it, so a hidden section takes
         * no space in the card.
         */
        private void show(int resourceId, boolean show) {
            itemView.findViewById(resourceId).setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * Builds one client's card by adding that client's share of every order item. It then
         * derives net, fee and discount values, rounds them, validates limits and binds. With a
         * null order or client it does nothing, and the holder keeps whatever it showed before.
         */
        public void bindTotalCliente(final Cliente cliente) {
            if (mPedido != null && cliente != null) {
                // Without a company, amounts are rounded to 2 decimal places.
                int casasDecimais = 2;

                if (mPedido.getEmpresa() != null) {
                    casasDecimais = mPedido.getEmpresa().getEmpresaDecimais();
                }

                List<ItemPedidoMultiloja> itensPedidoLoja = mPedido.getAllItensByCliente(cliente.getCodigoCliente());

                double valorBruto = 0;
                double valorDesconto = 0;
                double valorIpi = 0;
                double valorFrete = 0;
                double qtdItens = 0;
                double qtdPecas = 0;
                double qtdVolumes = 0;
                double pesoTotal = 0;
                double pesoLiquido = 0;
                double metroCubico = 0;
                HashMap<TabelaPrecos, ArrayList<Double>> valoresPorTabela = new HashMap<>();

                for (ItemPedidoMultiloja itemPedidoLoja : itensPedidoLoja) {
                    // A fresh three-value list is built for each item and replaces the map entry
                    // of that item's table, carrying forward the totals accumulated so far.
                    ArrayList<Double> valoresTabela = new ArrayList<>();
                    Double valorBrutoTabela = 0d;
                    Double valorLiquidoTabela = 0d;
                    Double valorDescontoPercentualTabela;

                    // The values already accumulated for this price table are the starting point,
                    // so several items on the same table add up into one row.
                    if (valoresPorTabela.containsKey(itemPedidoLoja.getTabela())) {
                        valorBrutoTabela = valoresPorTabela.get(itemPedidoLoja.getTabela()).get(0);
                        valorLiquidoTabela = valoresPorTabela.get(itemPedidoLoja.getTabela()).get(1);
                        valorDescontoPercentualTabela = valoresPorTabela.get(itemPedidoLoja.getTabela()).get(2);
                    }

                    // Items are keyed by client code. A null entry means this client took no part
                    // in the item, so none of the totals change.
                    ItemCliente itemPedidoLojaCliente = itemPedidoLoja.getItens().get(cliente.getCodigoCliente());

                    if (itemPedidoLojaCliente != null) {

                        valorBruto += itemPedidoLojaCliente.getValorBruto();
                        valorDesconto += itemPedidoLojaCliente.getValorDesconto();
                        valorFrete += itemPedidoLojaCliente.getFrete();
                        double qtdVolumesItem = itemPedidoLoja.getEmbalagem().getQuantidadeVolume();
                        // A package volume below 1 is counted as 1.
                        qtdVolumesItem = qtdVolumesItem < 1 ? 1 : qtdVolumesItem;

                        // Example: 12 sold, a multiple of 6 and a volume of 0 (counted as 1) add 2
                        // volumes.
                        qtdVolumes += (itemPedidoLojaCliente.getQuantidadeVendida() / itemPedidoLoja.getEmbalagem().getQuantidadeMultiplo()) * qtdVolumesItem;
                        // Pieces are the sold quantity times the package quantity. For instance, 3
                        // sold of a package of 10 gives 30 pieces.
                        qtdPecas += itemPedidoLojaCliente.getQuantidadeVendida() * itemPedidoLoja.getQuantidadeEmbalagem();
                        // qtdItens counts order items in which this client has a share, not units.
                        qtdItens++;
                        pesoTotal += itemPedidoLojaCliente.getPeso();
                        pesoLiquido += itemPedidoLojaCliente.getPesoLiquido();
                        metroCubico += itemPedidoLojaCliente.getVolume();
                        valorIpi += itemPedidoLojaCliente.getValorIPI();

                        // Table net excludes IPI. Example: the table had gross 100 and net 90, and
                        // this item adds gross 50 with total 45 and IPI 5. That gives 150 and 130,
                        // so the discount is 100 - 86.67, about 13.33, before MathUtil.Arre(…, 2).
                        valorBrutoTabela += itemPedidoLojaCliente.getValorBruto();
                        valorLiquidoTabela += itemPedidoLojaCliente.getValorTotal() - itemPedidoLojaCliente.getValorIPI();
                        valorDescontoPercentualTabela = MathUtil.Arre(100 - ((valorLiquidoTabela / valorBrutoTabela) * 100), 2);

                        // Index 0 holds gross, 1 holds net and 2 holds the discount percentage.
                        // The lookup above reads back the same positions for the next item on this
                        // table.
                        valoresTabela.add(0, valorBrutoTabela);
                        valoresTabela.add(1, valorLiquidoTabela);
                        valoresTabela.add(2, valorDescontoPercentualTabela);

                        valoresPorTabela.put(itemPedidoLoja.getTabela(), valoresTabela);
                    }
                }

                // Example: gross 200 and discount 20 give merchandise 180 and a discount of 10%. A
                // gross of 0 gives a percentage of 0, avoiding division by zero.
                double valorLiquido = valorBruto - valorDesconto;
                double percentualDesconto = valorBruto > 0 ? (valorDesconto / valorBruto) * 100 : 0;

                double valorLiquidoComImpostos = valorLiquido + valorIpi;
                // The client's total is merchandise plus IPI, plus freight only when the order is
                // set to add freight.
                double valorLiquidoTotal = valorLiquidoComImpostos + (mPedido.isSomaFrete() ? valorFrete : 0);

                // The title uses the razão social for an individual and the nome fantasia
                // otherwise.
                String rsx = cliente.isPessoaFisica() ? cliente.getRazaoSocial() : cliente.getNomeFantasia();

                double taxaFinanceira = (mPedido.getFormaPagto() != null ? mPedido.getFormaPagto().getTaxaFinanceiraFormatado() : 0);
                // The rate is used as a multiplier, not divided by 100. If
                // getTaxaFinanceiraFormatado returns 0.02, a total of 1000 gives a fee of 20 and
                // 1020 with the fee. No payment form means a rate of 0.
                double valorTaxaFinanceira = valorLiquidoTotal * taxaFinanceira;
                double valorComTaxaFinanceira = valorLiquidoTotal + valorTaxaFinanceira;

                // The financial discount applies to merchandise value only, without IPI or
                // freight. For example, 180 at 5% gives 9.
                double valorDescontoFinanceiro = valorLiquido * (mPedido.getPercDescontoFinanceiro() / 100);

                // Money values are rounded to the company's decimals after all derivations, so the
                // fee and the total with fee come from the unrounded total. The percentage,
                // quantities, weights and volumes are not rounded.
                valorComTaxaFinanceira = MathUtil.Arre(valorComTaxaFinanceira, casasDecimais);

                valorLiquidoTotal = MathUtil.Arre(valorLiquidoTotal, casasDecimais);
                valorBruto = MathUtil.Arre(valorBruto, casasDecimais);
                valorDesconto = MathUtil.Arre(valorDesconto, casasDecimais);
                valorIpi = MathUtil.Arre(valorIpi, casasDecimais);
                valorComTaxaFinanceira = MathUtil.Arre(valorComTaxaFinanceira, casasDecimais);
                valorTaxaFinanceira = MathUtil.Arre(valorTaxaFinanceira, casasDecimais);
                valorDescontoFinanceiro = MathUtil.Arre(valorDescontoFinanceiro, casasDecimais);

                // Limits are checked only for non-B2B orders that have a company, payment
                // condition, payment form and order type. Otherwise the warning is hidden and the
                // header keeps its default color.
                if (!mPedido.isB2b() && mPedido.getEmpresa() != null && mPedido.getCondicaoPagto() != null &&
                        mPedido.getCondicaoPagto() != null && mPedido.getFormaPagto() != null &&
                        mPedido.getTipoPedido() != null) {

                    // The loyalty record is fetched from the repository on every client bind and
                    // kept in mFidelidade. The minimum limits depend on it.
                    mFidelidade = FidelidadeRep.getInstance(getContext())
                            .getFidelidade(mPedido.getEmpresa(), mPedido.getFidelidade());

                    double valorMinimoPedido = mPedido.getValorMinimoPedido(cliente, mFidelidade);
                    double valorMinimoParcela = mPedido.getValorMinimoParcela(cliente, mFidelidade);
                    double valorMaximoPedido = mPedido.getValorMaximoPedido();

                    String msgWarn = null;

                    // Only the first failing check produces a message, in this order: minimum
                    // order, minimum installment, then maximum order. Example: a total of 300 over
                    // 3 installments with a minimum installment of 150 fails the second check,
                    // because 100 is less than 150. A maximum of 0 disables the maximum check.
                    if (valorMinimoPedido > valorLiquidoTotal) {
                        msgWarn = "*Valor mínimo do pedido de R$ " + FormatUtil.toDecimalCifrao(valorMinimoPedido) + " não atingido";
                    } else if (valorMinimoParcela > valorLiquidoTotal / mPedido.getNumeroParcelas()) {
                        msgWarn = "*Parcela mínima de R$ " + FormatUtil.toDecimalCifrao(valorMinimoParcela) + " não atingida";
                    } else if (valorMaximoPedido > 0 && valorMaximoPedido < valorLiquidoTotal) {
                        msgWarn = "*Valor máximo do pedido de R$ " + FormatUtil.toDecimalCifrao(valorMaximoPedido) + " ultrapassado";
                    }

                    // Both branches set the visibility and the header color explicitly. A recycled
                    // holder would otherwise keep the red header and message from another client.
                    if (msgWarn != null) {
                        itemView.findViewById(R.id.textViewItemTotaisValidacao).setVisibility(View.VISIBLE);
                        setText(R.id.textViewItemTotaisValidacao, msgWarn);
                        expandableView.setTitleHeaderColor(R.color.vermelho_bh_essencial);
                    } else {
                        itemView.findViewById(R.id.textViewItemTotaisValidacao).setVisibility(View.GONE);
                        expandableView.setTitleHeaderColor(ExpandableView.COLOR_TITLE_DEFAULT);
                    }
                } else {
                    itemView.findViewById(R.id.textViewItemTotaisValidacao).setVisibility(View.GONE);
                    expandableView.setTitleHeaderColor(ExpandableView.COLOR_TITLE_DEFAULT);
                }

                // The saved state is restored before the listener is attached, and the listener
                // keeps the shared set in step as the user expands or collapses the card.
                expandableView.setIsExpand(mItensExpandidos.contains(cliente.getCodigoCliente()));
                expandableView.setOnChangeStateListener(new ExpandableView.OnChangeStateListener() {
                    @Override
                    public void collapsed() {
                        mItensExpandidos.remove(cliente.getCodigoCliente());
                    }

                    @Override
                    public void expanded() {
                        mItensExpandidos.add(cliente.getCodigoCliente());
                    }

                    @Override
                    public void changeState() {

                    }
                });

                // Missing city, state or neighborhood values fall back to placeholder labels.
                // Present values are trimmed.
                String cidade = cliente.getMunicipio() != null && !StringUtils.isNullOrEmpty(cliente.getMunicipio().getCidade()) ? cliente.getMunicipio().getCidade().trim() : "Sem cidade";
                String estado = StringUtils.isNullOrEmpty(cliente.getEstado()) ? "Sem estado" : cliente.getEstado().trim();
                String bairro = StringUtils.isNullOrEmpty(cliente.getBairro()) ? "Sem bairro" : cliente.getBairro().trim();

                String subtitle = String.format("%s - %s", cidade, estado);

                // The subtitle layout is inflated again on every bind and then filled with the
                // neighborhood and "city - state".
                expandableView.inflateSubtitleLayout(R.layout.item_historico_cliente_multiloja_subtitle);

                View viewSubtitle = expandableView.getSubtitle();

                ((TextView) viewSubtitle.findViewById(R.id.textViewItemHistoricoWebBairro)).setText(bairro);
                ((TextView) viewSubtitle.findViewById(R.id.textViewItemHistoricoWebCidade)).setText(subtitle);

                // An empty map is turned into null, so the card has no table data and bind hides
                // the table section.
                if (valoresPorTabela.isEmpty()) {
                    valoresPorTabela = null;
                }

                // Installments are computed from the rounded total including the financial fee.
                List<Parcela> parcelas = mPedido.calculaParcelas(valorComTaxaFinanceira);

                ItemExibir itemExibir = new ItemExibir(rsx);
                itemExibir.setValorTotalBruto(valorBruto);
                itemExibir.setValorTotalDescontos(valorDesconto);
                itemExibir.setValorTotalMercadorias(valorLiquido);
                itemExibir.setValorTotalFrete(valorFrete);
                itemExibir.setPercDesconto(percentualDesconto);
                itemExibir.setValorTotalLiquido(valorLiquidoTotal);
                itemExibir.setQtdVolumes(qtdVolumes);
                itemExibir.setMetroCubico(metroCubico);
                itemExibir.setQtdItens(qtdItens);
                itemExibir.setQtdPecas(qtdPecas);
                itemExibir.setPesoTotal(pesoTotal);
                itemExibir.setPesoLiquido(pesoLiquido);
                itemExibir.setValorTotalIpi(valorIpi);
                itemExibir.setValorTaxa(valorTaxaFinanceira);
                itemExibir.setValorComTaxa(valorComTaxaFinanceira);
                itemExibir.setValoresPorTabela(valoresPorTabela);
                itemExibir.setParcelas(parcelas);
                itemExibir.setValorDescFin(valorDescontoFinanceiro);

                bind(itemExibir);
            }
        }

        /**
         * Binds the grand-total card straight from the order's own aggregate getters instead of
         * summing the clients here.
         */
        public void bindTotalGeral() {
            // With no clients or no order, the card shows zeros under the same title.
            if (getList() == null || mPedido == null || getList().isEmpty()) {
                bindDefault("Total Geral");
            } else {
                ItemExibir itemExibir = new ItemExibir("Total Geral");
                itemExibir.setValorTotalBruto(mPedido.getValorBruto());
                itemExibir.setValorTotalDescontos(mPedido.getValorDesconto());
                itemExibir.setValorTotalMercadorias(mPedido.getValorMercadoria());
                itemExibir.setValorTotalFrete(mPedido.getFreteValor());
                itemExibir.setPercDesconto(mPedido.getPercentualDescontoConcedido());
                itemExibir.setValorTotalLiquido(mPedido.getValorPedidoSemImpostos());
                itemExibir.setQtdVolumes(mPedido.getQuantidadeVolumes());
                itemExibir.setMetroCubico(mPedido.getMetrosCubicos());
                itemExibir.setQtdItens(mPedido.getQuantidadeItens());
                itemExibir.setQtdPecas(mPedido.getQuantidadePecas());
                itemExibir.setPesoTotal(mPedido.getPeso());
                itemExibir.setPesoLiquido(mPedido.getPesoTotalLiquido());
                itemExibir.setValorTotalIpi(mPedido.getValorIPI());
                itemExibir.setValorTaxa(mPedido.getValorTaxaFinanceira());
                itemExibir.setValorComTaxa(mPedido.getValorComTaxaFinanceira());
                // The grand total has no per-table breakdown, so its table section is always
                // hidden.
                itemExibir.setValoresPorTabela(null);
                // Uses the order's no-argument installment calculation. The client cards instead
                // pass their own total with fee.
                itemExibir.setParcelas(mPedido.calculaParcelas());
                itemExibir.setValorDescFin(mPedido.getValorDescontoFinanceiro());

                bind(itemExibir);
            }
        }

    }

}
