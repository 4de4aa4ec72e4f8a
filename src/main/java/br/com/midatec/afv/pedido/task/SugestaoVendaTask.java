/*
 * Runs a list of suggested items through the order-entry rules in the background, sorting each
 * product into added, rejected or changed groups in one result. doInBackground walks the list's
 * items, finds each product in the cache or the repository, and lets bindProduto pick its package
 * and price. It then hands the product to a VendaRapidaPresenter, which validates it or adds it to
 * the order. The presenter reports back through the ItemAdicionarValidator.Callback methods.
 * Callbacks without a product argument attribute their message to the produto field, so they refer
 * to whichever item the loop is processing when they run.
 */
package br.com.midatec.afv.pedido.task;

import android.util.Log;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.pedido.VendaRapidaPresenter;
import br.com.midatec.afv.pedido.item.ItemAdicionarValidator;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class SugestaoVendaTask extends SingleAsynchronous<SugestaoVendaTask.Param, SugestaoVendaTask.Result> implements ItemAdicionarValidator.Callback {

    /**
     * Created fresh at the start of each doInBackground run; every callback writes into it, so
     * callbacks only have somewhere to record their outcome once a run has begun.
     */
    private Result result;
    /**
     * The product the loop is processing; callbacks that receive no product argument use it as the
     * key for their message.
     */
    private Produto produto;
    /**
     * Decimal places of the order's company, set in doInBackground before any item is sent; used
     * to format prices and quantities in error messages.
     */
    private int casasDecimais;

    /**
     * Formats the discount with two decimals whether or not the package is decimal, then records
     * it as this product's rejection message.
     */
    @Override
    public void onErrorDescontoFlex(double desconto) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_desconto_flex_invalido, toString(desconto, 2, true)));
        Log.d("TAG", "onErrorSaldoVerbaNaoEncontrado: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_desconto_flex_invalido, toString(desconto, 2, true)) + "}");
    }

    @Override
    public void onErrorEmbalagemSemCadastro() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_cadastro_embalagens));
        Log.d("TAG", "onErrorEmbalagemSemCadastro: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_cadastro_embalagens) + "}");
    }

    @Override
    public void onErrorItemMargem() {
        setItemErro(produto, "erro margem");
        Log.d("TAG", "onErrorItemMargem: " + produto.getCodigo() + " {}");
    }

    /**
     * The Produto parameter shadows the field, so the message is keyed by the product the
     * presenter passes, not by the loop's current one.
     */
    @Override
    public void onErrorLimitesInvalido(Produto produto, PrecoProduto precoProduto, double codigoEstado) {
        setItemErro(produto, "limites invalidos");
        Log.d("TAG", "onErrorLimitesInvalido: " + produto.getCodigo() + " {}");
    }

    @Override
    public void onErrorLimitesInvalidoPermiteSenha(Produto produto, PrecoProduto precoProduto, double codigoEstado) {
        setItemErro(produto, "limites invalidos");
        Log.d("TAG", "onErrorLimitesInvalidoPermiteSenha: " + produto.getCodigo() + " {}");
    }

    /**
     * Only logs; nothing is written to the result, so the product stays in whichever group other
     * callbacks put it.
     */
    @Override
    public void onErrorLimitesUltrapassadosProposta(Produto produto) {
        Log.d("TAG", "onErrorLimitesUltrapassadosProposta: " + produto.getCodigo() + " {}");
    }

    @Override
    public void onErrorNoPeriodoDeSuspensao(String dtDelibPedido) {
        setItemErro(produto, getString(R.string.msg_erro_no_periodo_de_suspensao, dtDelibPedido));
        Log.d("TAG", "onErrorNoPeriodoDeSuspensao: " + produto.getCodigo() + " {" + getString(R.string.msg_erro_no_periodo_de_suspensao, dtDelibPedido)+ "}");
    }

    @Override
    public void onErrorPrazoNaoPermitido() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_prazo_nao_permitido_todos_itens));
        Log.d("TAG", "onErrorPrazoNaoPermitido: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_prazo_nao_permitido_todos_itens)+ "}");
    }

    @Override
    public void onErrorRamoAtividadeInvalido(Produto produto, Pedido pedido) {

    }

    @Override
    public void onErrorSaldoVerbaNaoEncontrado() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_saldo_verba_nao_encontrado));
        Log.d("TAG", "onErrorSaldoVerbaNaoEncontrado: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_saldo_verba_nao_encontrado)+ "}");
    }

    /**
     * Formats the minimum price as currency with the company's decimal places from casasDecimais.
     */
    @Override
    public void onErrorPrecoMinimo(Produto produto, double preco) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_valor_minimo,
                FormatUtil.toDecimalCifrao(preco, casasDecimais)));
        Log.d("TAG", "onErrorPrecoMinimo: " + produto.getCodigo() + " {" + "precoMinimo="+preco+ "}");
    }

    /**
     * The quantity is shown with decimals only when the product's package is decimal; for a
     * whole-unit package a minimum of 6.0 prints as "6".
     */
    @Override
    public void onErrorQtdeMinimaEmbalagem(Produto produto, double qtdeMinima) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_quantidade_minima, toString(qtdeMinima, casasDecimais, produto.getEmbalagem().isDecimal())));
        Log.d("TAG", "onErrorQtdeMinimaEmbalagem: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_quantidade_minima, toString(qtdeMinima, casasDecimais, produto.getEmbalagem().isDecimal()))+ "}");
    }

    @Override
    public void onErrorQtdeTabelaMaximo(Produto produto, double qtdeMaxima) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_quantidade_tabela_maximo, toString(qtdeMaxima, casasDecimais, produto.getEmbalagem().isDecimal())));
        Log.d("TAG", "onErrorQtdeTabelaMaximo: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_quantidade_tabela_maximo, toString(qtdeMaxima, casasDecimais, produto.getEmbalagem().isDecimal())+ "}"));
    }

    @Override
    public void onErrorQtdeTabelaMinimo(Produto produto, double qtdeMinima) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_quantidade_tabela_minimo, toString(qtdeMinima, casasDecimais, produto.getEmbalagem().isDecimal())));
        Log.d("TAG", "onErrorQtdeTabelaMinimo: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_quantidade_tabela_minimo, toString(qtdeMinima, casasDecimais, produto.getEmbalagem().isDecimal()))+ "}");
    }

    @Override
    public void onErrorQuantidadeInvalida() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_quantidade_invalida));
        Log.d("TAG", "onErrorQuantidadeInvalida: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_quantidade_invalida)+ "}");
    }

    @Override
    public void onErrorRetorno() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_itens_devolucao_nao_permitido));
        Log.d("TAG", "onErrorRetorno: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_itens_devolucao_nao_permitido)+ "}");
    }

    /**
     * Both the balance and the running total pass through MathUtil.Arre with 2 before being placed
     * into the message.
     */
    @Override
    public void onErrorSaldoNegativo(double saldo, double valorItem, double valorTotalAdicionado) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_saldo_negativo_saldo_maior_que_limite, MathUtil.Arre(saldo, 2), MathUtil.Arre(valorTotalAdicionado, 2)));
        Log.d("TAG", "onErrorSaldoNegativo: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_saldo_negativo_saldo_maior_que_limite, MathUtil.Arre(saldo, 2), MathUtil.Arre(valorTotalAdicionado, 2))+ "}");
    }

    @Override
    public void onErrorSaldoVerbaBonifUltrapassado(double limite) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_saldo_verba_bonif_ultrapassado, MathUtil.Arre(limite, 2)));
        Log.d("TAG", "onErrorSaldoVerbaBonifUltrapassado: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_saldo_verba_bonif_ultrapassado, MathUtil.Arre(limite, 2))+ "}");
    }

    /**
     * An origem of 3 selects the invoice-data message; any other value selects the
     * segregation-check message.
     */
    @Override
    public void onErrorSegregacaoNaoInformada(int origem) {
        if (origem == 3) {
            setItemErro(produto, getContext().getString(R.string.msg_obrigatorio_dados_nota));
            Log.d("TAG", "onErrorSegregacaoNaoInformada: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_obrigatorio_dados_nota)+ "}");
        } else {
            setItemErro(produto, getContext().getString(R.string.msg_verificar_segregacao));
            Log.d("TAG", "onErrorSegregacaoNaoInformada: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_verificar_segregacao)+ "}");
        }
    }

    /**
     * Same branching on origem as onErrorSegregacaoNaoInformada, with the same two messages.
     */
    @Override
    public void onErrorSegregacaoObservacao(int origem) {
        if (origem == 3) {
            setItemErro(produto, getContext().getString(R.string.msg_obrigatorio_dados_nota));
            Log.d("TAG", "onErrorSegregacaoNaoInformada: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_obrigatorio_dados_nota)+ "}");
        } else {
            setItemErro(produto, getContext().getString(R.string.msg_verificar_segregacao));
            Log.d("TAG", "onErrorSegregacaoNaoInformada: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_verificar_segregacao)+ "}");
        }
    }

    /**
     * The segregated quantity and the item total go into the message unformatted, so they appear
     * with whatever precision the format string applies.
     */
    @Override
    public void onErrorSegregacaoQuantidade(double qtdeSegregada, double totalItem) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_segregacao_quantidade_divergente, qtdeSegregada, totalItem));
        Log.d("TAG", "onErrorSegregacaoQuantidade: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_segregacao_quantidade_divergente, qtdeSegregada, totalItem)+ "}");
    }

    /**
     * The message comes from the presenter as is, with no local string resource.
     */
    @Override
    public void onErrorSemEstoque(String message) {
        setItemErro(produto, message);
        Log.d("TAG", "onErrorSemEstoque: " + produto.getCodigo() + " {" + message+ "}");
    }

    @Override
    public void onErrorSemPreco() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_produto_sem_preco));
        Log.d("TAG", "onErrorSemPreco: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_produto_sem_preco)+ "}");
    }

    @Override
    public void onErrorSemSegregacao() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_produto_sem_segregacao));
        Log.d("TAG", "onErrorSemSegregacao: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_produto_sem_segregacao)+ "}");
    }

    @Override
    public void onErrorTabelaFator() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_tabela_produto_fator));
        Log.d("TAG", "onErrorTabelaFator: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_tabela_produto_fator)+ "}");
    }

    @Override
    public void onErrorValorUnitarioInvalido() {
        setItemErro(produto, getContext().getString(R.string.msg_erro_valor_unitario_invalido));
        Log.d("TAG", "onErrorValorUnitarioInvalido: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_valor_unitario_invalido)+ "}");
    }

    @Override
    public void onErrorVendaNaoAutorizadaComissaoValidade() {
        setItemErro(produto, getString(R.string.msg_erro_produto_vencido_nao_e_possivel_calcular_comissao));
        Log.d("TAG", "onErrorVendaNaoAutorizadaComissaoValidade: " + produto.getCodigo() + " {" + getString(R.string.msg_erro_produto_vencido_nao_e_possivel_calcular_comissao)+ "}");
    }

    @Override
    public void onErrorVendaNaoAutorizadaValidade() {
        setItemErro(produto, getString(R.string.msg_erro_produto_vencido));
        Log.d("TAG", "onErrorVendaNaoAutorizadaValidade: " + produto.getCodigo() + " {" + getString(R.string.msg_erro_produto_vencido)+ "}");
    }

    /**
     * The detail string is built first and embedded in the outer message; the log line shows only
     * the detail part.
     */
    @Override
    public void onErrorComissaoInvalida(double comissaoCalculada, double limiteComissao) {
        setItemErro(produto, getContext().getString(R.string.msg_erro_comissao_invalida, getContext().getString(R.string.msg_erro_comissao_invalida_detalhe, MathUtil.Arre(comissaoCalculada, 2), MathUtil.Arre(limiteComissao, 2))));
        Log.d("TAG", "onErrorComissaoInvalida: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_erro_comissao_invalida_detalhe, MathUtil.Arre(comissaoCalculada, 2), MathUtil.Arre(limiteComissao, 2))+ "}");
    }

    /**
     * Recorded in produtosAlterados rather than as an error, so a product can appear here and also
     * in produtosAdicionados.
     */
    @Override
    public void onChangeDescontoProgressivo(int inicio, int fim, double desconto, int tipo) {
        setItemChange(produto, getContext().getString(R.string.msg_alterado_tipo_bonif_faixa, inicio, fim, MathUtil.Arre(desconto, 2)));
        Log.d("TAG", "onChangeDescontoProgressivo: " + produto.getCodigo() + " {" + getContext().getString(R.string.msg_alterado_tipo_bonif_faixa, inicio, fim, MathUtil.Arre(desconto, 2))+ "}");
    }

    /**
     * Clears the package on the product object and drops it from the added list.
     */
    @Override
    public void onSuccessDelete(Produto produto, ItemPedido item) {
        produto.setEmbalagem(null);
        result.produtosAdicionados.remove(produto);
    }

    /**
     * Appends without checking for duplicates, so a product saved twice appears twice in the list.
     */
    @Override
    public void onSuccessSaveOrUpdate(Produto produto, ItemPedido item, boolean isValorizado) {
        result.produtosAdicionados.add(produto);
    }

    /**
     * HashMap.put replaces any earlier message for an equal product key, so only the last error
     * reported for a product is kept.
     */
    private void setItemErro(Produto produto, String erro) {
        result.produtosNaoAdicionados.put(produto, erro);
    }

    private void setItemChange(Produto produto, String erro) {
        result.produtosAlterados.put(produto, erro);
    }

    /**
     * EXIBIR_PRODUTOS makes doInBackground only validate each item; INSERIR_AO_PEDIDO makes it add
     * the item to the order.
     */
    public enum MODE_SUGESTAO {
        EXIBIR_PRODUTOS, INSERIR_AO_PEDIDO
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing task; the param factory builds it
     * and fills lista after construction.
     */
    public class Param {
        final Pedido pedido;
        final SaldoVerba saldoVerba;
        final SaldoVerbaBonificacao saldoVerbaBonificacao;
        final MODE_SUGESTAO modeSugestao;
        Lista lista;

        Param(Pedido pedido, SaldoVerba saldoVerba, SaldoVerbaBonificacao saldoVerbaBonificacao, MODE_SUGESTAO modeSugestao) {
            this.saldoVerba = saldoVerba;
            this.pedido = pedido;
            this.modeSugestao = modeSugestao;
            this.saldoVerbaBonificacao = saldoVerbaBonificacao;
        }

    }

    /**
     * For non-decimal packages the value is truncated by the int cast, so 2.9 becomes "2".
     */
    private String toString(double valor, int casasDecimais, boolean isEmbalagemDecimal) {
        if (isEmbalagemDecimal) {
            return FormatUtil.toDecimal((valor), casasDecimais);
        } else {
            return String.valueOf((int) valor);
        }
    }

    /**
     * Chooses the package and price for a product on the given order. It takes one of two paths
     * depending on whether the order has a price table, and mutates the product in place.
     */
    private void bindProduto(Produto produtoEmUso, Pedido pedido) {
        // With a price table, prices are loaded per table and per package; without one, a single
        // price comes from ProdutoRep.
        if (pedido.getTabelaPreco() != null) {

            // The price list is loaded only when the product has no price yet, so a product object
            // already bound keeps the list from that earlier load.
            if (produtoEmUso.getPreco() == null) {
                if (produtoEmUso.isObrigaSegregacao() && produtoEmUso.hasSegregacao()) {
                    SegregacaoRep segregacaoRep = SegregacaoRep.getInstance(GuaApp.getInstance());
                    List<Segregacao> itemSegregacaoList = segregacaoRep.getAllItens(produtoEmUso);
                    produtoEmUso.setSegregacoes(itemSegregacaoList);
                }

                // Null or empty codes become empty strings before the repository query.
                String mUserCodigo = !StringUtils.isNullOrEmpty(pedido.getCliente().getCodigoCliente()) ? pedido.getCliente().getCodigoCliente() : "";
                String mEmpresaCodigo = !StringUtils.isNullOrEmpty(pedido.getEmpresa().getCodigo()) ? pedido.getEmpresa().getCodigo() : "";
                String mTabelaCod = !StringUtils.isNullOrEmpty(pedido.getTabelaPreco().getCodigo()) ? pedido.getTabelaPreco().getCodigo() : "";

                PrecoProdutoRep precoProdutoRep = PrecoProdutoRep.getInstance(GuaApp.getInstance());
                List<PrecoProduto> precoProdutoList = precoProdutoRep.getAllPorProduto(
                        mEmpresaCodigo,
                        produtoEmUso.getCodigo(),
                        mTabelaCod,
                        mUserCodigo);

                produtoEmUso.setPrecos(precoProdutoList);
            }


            // Tables that hold prices for this product on this order; checked below against the
            // order's own table.
            TabelaPrecoRep tabelaPrecoRep = TabelaPrecoRep.getInstance(GuaApp.getInstance());
            List<TabelaPrecos> tabelaPrecos = tabelaPrecoRep.getTabelasPrecosProduto(produtoEmUso, pedido);

            // A package already set, from the list item, is kept; its price may be null if the
            // table has none for it, which doInBackground then reports as missing price.
            if (produtoEmUso.getEmbalagem() != null) {
                produtoEmUso.setPreco(produtoEmUso.getPrecoObjeto(pedido.getTabelaPreco().getCodigo(), produtoEmUso.getEmbalagem().getCodigo()));
            } else {
                //1. tentar usar o que está no item do pedido já inserido
                ItemPedido itemPedido = pedido.getItem(produtoEmUso.getCodigo());
                if (itemPedido != null && produtoEmUso.getEmbalagem() != null) {
                    if (!itemPedido.getEmbalagem().equals(produtoEmUso.getEmbalagem()) || !itemPedido.getTabelaPreco().equals(produtoEmUso.getPreco().getTabela())) {
                        produtoEmUso.setPreco(produtoEmUso.getPrecoObjeto(itemPedido.getTabelaPreco(), itemPedido.getEmbalagem().getCodigo()));
                        produtoEmUso.setEmbalagem(itemPedido.getEmbalagem());
                    }
                } else {
                    // se existir tabelaPreco da tabela igual a selecionada para o pedido
                    if (!tabelaPrecos.isEmpty() && tabelaPrecos.contains(pedido.getTabelaPreco())) {
                        TabelaPrecos tabelaPreco = pedido.getTabelaPreco();

                        //2. nunca possuiu item e tem preço para selecionar
                        List<Embalagem> listaEmbalagens = produtoEmUso.getListaEmbalagens();
                        // Unless the first package is the default, the list returned by
                        // getListaEmbalagens is reversed, so the search starts from its last
                        // entry; for [CX, UN] it tries UN first.
                        if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                            Collections.reverse(listaEmbalagens);
                        }
                        // tentar tabelapreço
                        for (Embalagem emb : listaEmbalagens) {
                            PrecoProduto precoProduto = produtoEmUso.getPrecoObjeto(tabelaPreco.getCodigo(), emb.getCodigo());
                            if (precoProduto != null) {
                                // If the order already holds this product, only its existing
                                // package is accepted; otherwise the first package with a price
                                // wins.
                                if (itemPedido == null || itemPedido.getEmbalagem().equals(emb)) {
                                    produtoEmUso.setEmbalagem(emb);
                                    produtoEmUso.setPreco(precoProduto);
                                    break;
                                }
                            }
                        }

                    } else {
                        // No matching table means no package and no price, so doInBackground
                        // rejects the product when the order type uses price tables.
                        produtoEmUso.setEmbalagem(null);
                        produtoEmUso.setPreco(null);
                    }
                }
            }
        } else {
            // Without a price table, segregations are still loaded when required, but the
            // per-table price list is cleared.
            if (produtoEmUso.getPreco() == null) {
                if (produtoEmUso.isObrigaSegregacao() && produtoEmUso.hasSegregacao()) {
                    SegregacaoRep segregacaoRep = SegregacaoRep.getInstance(GuaApp.getInstance());
                    List<Segregacao> itemSegregacaoList = segregacaoRep.getAllItens(produtoEmUso);
                    produtoEmUso.setSegregacoes(itemSegregacaoList);
                }

                produtoEmUso.setPrecos(null);
            }
            // One price for the product and order, not tied to any package.
            PrecoProduto precoProduto = ProdutoRep.getInstance(getContext()).getPorProduto(produtoEmUso, pedido);

            if (produtoEmUso.getEmbalagem() != null) {
                produtoEmUso.setPreco(precoProduto);
            } else {
                //1. tentar usar o que está no item do pedido já inserido
                ItemPedido itemPedido = pedido.getItem(produtoEmUso.getCodigo());
                if (itemPedido != null && produtoEmUso.getEmbalagem() != null) {
                    if (!itemPedido.getEmbalagem().equals(produtoEmUso.getEmbalagem())) {
                        produtoEmUso.setPreco(precoProduto);
                        produtoEmUso.setEmbalagem(itemPedido.getEmbalagem());
                    }
                } else {

                    //2. nunca possuiu item e tem preço para selecionar
                    List<Embalagem> listaEmbalagens = produtoEmUso.getListaEmbalagens();
                    if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                        Collections.reverse(listaEmbalagens);
                    }
                    // Because the price does not depend on the package, the first package in order
                    // is taken whenever a price exists; with no price none is set, and
                    // doInBackground then skips the product.
                    for (Embalagem emb : listaEmbalagens) {
                        if (precoProduto != null) {
                            if (itemPedido == null || itemPedido.getEmbalagem().equals(emb)) {
                                produtoEmUso.setEmbalagem(emb);
                                break;
                            }
                        }

                    }
                    // Assigned even when null, replacing any price left on the product object.
                    produtoEmUso.setPreco(precoProduto);
                }
            }

        }
    }

    /**
     * Processes every item of param.lista in order and returns the result filled by the callbacks
     * during the run. Items whose product cannot be found, or that end up without a package, are
     * left out of all three groups.
     */
    @Override
    public Result doInBackground(Param param) {
        Empresa empresa = param.pedido.getEmpresa();
        // The task passes itself as the callback, so the presenter's outcomes land in this run's
        // result.
        VendaRapidaPresenter presenter = new VendaRapidaPresenter(this, param.pedido, param.saldoVerba, param.saldoVerbaBonificacao);
        progress.setMessage(getContext().getString(R.string.msg_progress_sugestao_itens));
        // The progress total is the number of list items, but progress advances only for items
        // sent to the presenter.
        progress.setTotal(param.lista.getItemListaList().size());
        casasDecimais = empresa.getEmpresaDecimais();
        result = new Result();
        List<Produto> lista = null;
        // The cache key is built from the price table code when the order type uses tables, and
        // from the ERP order number otherwise.
        if (param.pedido.getTipoPedido().utilizaTabelaPreco()) {
            lista = GuaApp.getInstance().getFromCache(param.pedido.getEmpresa().hash(param.pedido.getTabelaPreco().getCodigo()));
        } else if(param.pedido.getEmpresa() != null) {
            lista = GuaApp.getInstance().getFromCache(param.pedido.getEmpresa().hash(param.pedido.getNumeroPedidoERP()));
        }
        for (final ItemLista itemLista : param.lista.getItemListaList()) {
            Lista listaAtual = param.lista;

            if (lista != null) {
                try {
                    // Iterables.find returns the cached object itself, so the changes below alter
                    // the product held in the cache.
                    this.produto = Iterables.find(lista, new Predicate<Produto>() {
                        @Override
                        public boolean apply(Produto produto) {
                            // Skips null entries in the cached list and matches on product code.
                            return (produto != null && produto.getCodigo().equals(itemLista.getCodigoProduto()));
                        }
                    });
                } catch (NoSuchElementException ex) {
                    // Iterables.find throws NoSuchElementException when nothing matches, so the
                    // product is then read from the repository.
                    this.produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(itemLista.getCodigoProduto(), empresa.getCodigo());
                }
            } else {
                this.produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(itemLista.getCodigoProduto(), empresa.getCodigo());
            }
            if (produto != null) {
                // Clears any package left on the shared product by an earlier run before the list
                // item's package is applied.
                this.produto.setEmbalagem(null);
                //2) setar embalagem
                if (itemLista.getEmbalagem() != null) {
                    this.produto.setEmbalagem(itemLista.getEmbalagem());
                }
                //3) setar o produto
                bindProduto(produto, param.pedido);

                // A table-based order with no price found is recorded as "no price" and not sent
                // to the presenter.
                if (param.pedido.getTipoPedido().utilizaTabelaPreco() && produto.getPreco() == null) {
                    onErrorSemPreco();
                } else {
                    // Runs after bindProduto so the quantity is divided by the package actually
                    // chosen.
                    ajustaEmbalagem(listaAtual.getCodigo(), itemLista);
                    produto.setGuaList(true);
                    if (produto.getEmbalagem() != null) {
                        // The quantity and sale price come from the list item, after any change
                        // made by ajustaEmbalagem.
                        if (param.modeSugestao.equals(MODE_SUGESTAO.INSERIR_AO_PEDIDO)) {
                            presenter.adicionarItem(produto, new ItemSegregacao(), itemLista.getQuantidade(), itemLista.getPrecoVenda(), true, getContext());
                        } else {
                            presenter.validarItem(produto, new ItemSegregacao(), itemLista.getQuantidade(), itemLista.getPrecoVenda(), true, getContext());
                        }
                        // o progresso avança apenas para itens enviados ao presenter
                        progress.setPercentage(1);
                        publishProgress(progress);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Holds the outcome of one run: products rejected with their message, products changed with a
     * note, and products added. The maps are keyed by product, so repeated reports for an equal
     * key keep only the latest text.
     */
    public class Result {
        final Map<Produto, String> produtosNaoAdicionados = new HashMap<>();
        final Map<Produto, String> produtosAlterados = new HashMap<>();
        final List<Produto> produtosAdicionados = new ArrayList<>();

        public List<Produto> getProdutosAdicionados() {
            return produtosAdicionados;
        }

        public Map<Produto, String> getProdutosAlterados() {
            return produtosAlterados;
        }

        public Map<Produto, String> getProdutosNaoAdicionados() {
            return produtosNaoAdicionados;
        }
    }

    /**
     * Builds a Param bound to this task. lista is assigned here because the constructor does not
     * take it, and doInBackground reads it for both the items and the progress total.
     */
    public Param param(Pedido pedido, SaldoVerba saldoVerba,
                       SaldoVerbaBonificacao saldoVerbaBonificacao, Lista lista,
                       MODE_SUGESTAO modeSugestao) {
        Param param = new Param(pedido, saldoVerba, saldoVerbaBonificacao, modeSugestao);
        param.lista = lista;

        return param;
    }

    /**
     * Sums the items of every list; two lists with 3 and 4 items give a total of 7.
     */
    private void percentageTotal(List<Lista> listas) {
        int total = 0;
        for (Lista lista : listas) {
            total += lista.getItemListaList().size();
        }
        progress.setTotal(total);
    }

    /**
     * For the listed codes, the list quantity is treated as units and turned into whole packages.
     * It changes itemLista in place, so the value read afterwards is the converted one.
     */
    private void ajustaEmbalagem(String codigoLista, ItemLista itemLista) {
        if ("ULTIMO_PEDIDO".equals(codigoLista) || "DOIS_ULTIMOS_PEDIDOS".equals(codigoLista) || "TRES_ULTIMOS_PEDIDOS".equals(codigoLista) || "2".equals(codigoLista)) {
            double quantidadeLista = itemLista.getQuantidade();
            if (produto.getEmbalagem() != null) {
                quantidadeLista /= produto.getEmbalagem().getQuantidade();
            }
            // Truncates and keeps at least one package: 30 units with 12 per package gives 2.5,
            // then 2; 5 units gives 0.41, then 0, raised to 1.
            itemLista.setQuantidade(Math.max((int) quantidadeLista, 1));
        }
    }

}
