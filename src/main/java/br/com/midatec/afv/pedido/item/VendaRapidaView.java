/*
 * Declares the callbacks a quick-sale item screen implements. Through them the calling logic can
 * report each failed validation, open the segregation and future-stock screens, refresh or remove
 * list rows, show running totals and confirm saves or deletes. Each error callback carries only
 * the data its message needs, such as a balance, a minimum value, a message text or a row
 * position.
 */
package br.com.midatec.afv.pedido.item;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;

import java.util.List;

public interface VendaRapidaView {

    void onErrorNoPeriodoDeSuspensao(String inicio);

    void showVendaRapidaSegregacao(Produto produto, double total, ItemSegregacao itemSegregacao, int permiteEditar);

    void showEstoqueFuturo(Produto produto, Embalagem embalagem, double quantidade, double total, List<EstoqueEmpresaFuturo> datas, int verificaLimiteProposta);

    void onErrorVendaNaoAutorizadaValidade();

    void onErrorSegregacaoNaoInformada(int posicao);

    void onErrorSegregacaoObservacao(int posicao);

    void onErrorSegregacaoQuantidade(double qtde, double qtdeTotal);

    void onErrorSemSegregacao();

    void onErrorTabelaFator();

    void onErrorValorUnitarioInvalido();

    void onErrorQuantidadeInvalida();

    void onErrorPrazoNaoPermitido();

    void onErrorRetorno();

    void onErrorComissaoInvalida(double comissao, double menorPercComissao);

    void onErrorLimitePermiteSenha(Produto produto, PrecoProduto precoProduto, double valorMinimo);

    void onErrorVendaNaoAutorizadaComissaoValidade();

    void onErrorEmbalagemSemCadastro();

    void onNotifyItemChanged(int positionPlus);

    void onProdutoRemove(int position);

    /**
     * Receives the item count together with the total as two ready-made strings, one abbreviated
     * and one in full, so the view does no number formatting.
     */
    void setVendaRapidaTotal(int totalItens, String totalAbreviado, String totalFormatado);

    void onErrorLimite(Produto produto, PrecoProduto precoProduto, double menorValor);

    void onErrorLimiteProposta(Produto produto);

    void onErrorRamoAtividadeInvalido(Produto produto, Pedido pedido);

    void onSuccessDelete();

    void onErrorItemMargem();

    void onErrorSemPreco();

    void onErrorSemEstoque(String msg);

    void onErrorDescontoFlex(String msg);

    void onErrorQtdeMinimaEmbalagem(String msg);

    void onErrorSaldoVerbaBonifUltrapassado(double saldo);

    void onErrorSaldoNegativo(double saldo, double totalizadorQtd, double quantidade);

    void onErrorSaldoVerbaNaoEncontrado();

    void onChangeDescontoProgressivo(int posicaoBloqueado, int posicaoAdicionado, double percentual, int indexDescontoFlexProgressivo);

    void onErrorQuantidadeTabelaMinimo(String msg);

    void onErrorQuantidadeTabelaMaximo(String msg);

    void onErroTrocaHistorico();

    /**
     * The flag says whether a suspended order also needs updating after the save.
     */
    void onSuccessSaveOrUpdate(boolean atualizarPedidoSuspenso);
}
