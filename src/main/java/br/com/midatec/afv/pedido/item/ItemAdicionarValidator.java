/*
 * Runs the checks made before an item is added to an order, one method per check, each returning
 * true when the input passes and false when it does not. Simple checks test the value inline and,
 * on failure, call the one matching Callback method before returning false. The rest build an
 * object from the validator package, wrap the callback in that object's ErrorValidator so its
 * error events are forwarded with product or limit values, and return what Validator.validate or
 * invalidate decides. The only state is the callback, so the checks can run in any order and be
 * repeated.
 */
package br.com.midatec.afv.pedido.item;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.item.validator.AddItemComissaoValidator;
import br.com.midatec.afv.pedido.item.validator.AddItemEmbQtdeMinimaValidator;
import br.com.midatec.afv.pedido.item.validator.AddItemEstoqueValidator;
import br.com.midatec.afv.pedido.item.validator.AddItemLimitesPrecoValidator;
import br.com.midatec.afv.pedido.item.validator.AddItemLimitesValidator;
import br.com.midatec.afv.pedido.item.validator.AddItemPrecoFixoValidator;
import br.com.midatec.afv.pedido.item.validator.AddItemSegregacaoValidator;
import br.com.midatec.afv.persistence.ProdutoClienteBloqRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.validate.Validator;

import java.util.List;

public class ItemAdicionarValidator {

    /**
     * Receives every error raised here. It is not null-checked, so a null callback throws on the
     * first failed check.
     */
    private final Callback callback;

    public ItemAdicionarValidator(Callback callback) {
        this.callback = callback;
    }

    public boolean comissaoValidate(double comissaoProduto) {
        AddItemComissaoValidator.ErrorValidator errorValidator = new AddItemComissaoValidator.ErrorValidator() {
            @Override
            public void comissaoInvalida(double comissao, double comissaoMaxima) {
                callback.onErrorComissaoInvalida(comissao, comissaoMaxima);
            }
        };
        // The commission and its maximum in the error come from AddItemComissaoValidator; this
        // method only forwards them.
        return Validator.validate(comissaoProduto, new AddItemComissaoValidator(errorValidator));
    }

    public boolean embalagemValidate(final Produto produto, Embalagem embalagem, double quantidade) {
        AddItemEmbQtdeMinimaValidator.ErrorValidator errorValidator = new AddItemEmbQtdeMinimaValidator.ErrorValidator() {
            @Override
            public void quantidadeMinima(double quantidadeMinima) {
                callback.onErrorQtdeMinimaEmbalagem(produto, quantidadeMinima);
            }
        };
        // The entered quantity goes to the validator's constructor and the package is the object
        // validated. On failure the callback gets the product captured here and the minimum
        // reported by the validator.
        return Validator.validate(embalagem, new AddItemEmbQtdeMinimaValidator(quantidade, errorValidator));
    }

    public boolean estoqueValidate(final Produto produto, final double estoque, List<Embalagem> embalagens, Embalagem embalagem, double embPadrao, double estoqueLimiteCobertura, boolean forcaEnvioPedido, boolean isBonificacao) {
        AddItemEstoqueValidator.ErrorValidator errorValidator = new AddItemEstoqueValidator.ErrorValidator() {
            @Override
            public void onError(String unidadeMedida) {
                callback.onErrorSemEstoque(unidadeMedida);
            }
        };
        // All stock inputs, including the forced-send and bonus flags, go to
        // AddItemEstoqueValidator unchanged. The unit of measure in the error comes from that
        // validator.
        return Validator.validate(
                produto,
                new AddItemEstoqueValidator(
                        estoque,
                        embalagens,
                        embalagem,
                        embPadrao,
                        estoqueLimiteCobertura,
                        errorValidator,
                        forcaEnvioPedido,
                        isBonificacao));
    }

    public boolean hasEmbalagemValidate(Embalagem embalagem) {
        // A missing package is reported as a package without registration.
        if(embalagem == null) {
            callback.onErrorEmbalagemSemCadastro();
            return false;
        }
        return true;
    }

    public boolean hasSegregacaoValidate(Produto produto) {
        // Fails only when all three hold: the product requires segregation, reports having it, and
        // its segregation list is empty. A product that does not require segregation always
        // passes.
        if (produto.isObrigaSegregacao() && produto.hasSegregacao() && produto.getSegregacoes().isEmpty()) {
            callback.onErrorSemSegregacao();
            return false;
        }
        return true;
    }

    public boolean limitesValidate(final Produto produto, final PrecoProduto precoProduto, final TipoPedido tipoPedido,
                                   final ItemValor itemValor, Limite limiteSubgrupo, ItemPedido itemPedidoAntigo) {

        AddItemLimitesValidator.ErrorValidator errorValidator = new AddItemLimitesValidator.ErrorValidator() {
            @Override
            public void ultrapassaLimites() {
                // The quantity is read from itemValor when the error fires, not when the validator
                // is built.
                callback.onErrorLimitesInvalido(produto, precoProduto, itemValor.getQuantidade());
            }

            @Override
            public void ultrapassaLimitesPermiteSenha() {
                callback.onErrorLimitesInvalidoPermiteSenha(produto, precoProduto, itemValor.getQuantidade());
            }

            @Override
            public void ultrapassaLimitesProposta() {
                callback.onErrorLimitesUltrapassadosProposta(produto);
            }
        };
        // The previous item, possibly null for a new item, goes to the validator so it can weigh
        // the limits against what was already in the order.
        AddItemLimitesValidator limitesValidator = new AddItemLimitesValidator(precoProduto, limiteSubgrupo, errorValidator, itemPedidoAntigo);
        limitesValidator.setPoliticaSemRegras(tipoPedido.isPoliticaSemRegras());
        // The return check is switched on only when a return was calculated. For example,
        // retornoCalculado 0 leaves it off and 1.5 turns it on.
        limitesValidator.setVerificaRetorno(itemValor.retornoCalculado() != 0);

        return Validator.validate(itemValor, limitesValidator);
    }

    public boolean periodoSuspensaoValidade(Produto produtoCodigo) {
        if (produtoCodigo.isNoPeriodoDeSuspensao()) {
            // The callback gets the suspension end date string exactly as the product returns it.
            callback.onErrorNoPeriodoDeSuspensao(produtoCodigo.getDataSuspensaoFinal());
            return false;
        }
        return true;
    }

    public boolean prazoPermitidoValidate(Produto produto, String condicao) {
        if (!produto.validaPrazoPermitido(condicao)) {
            callback.onErrorPrazoNaoPermitido();
            return false;
        }
        return true;
    }

    public boolean precoFixoValidate(Pedido pedido, TabelaPrecos tabelaPrecos) {
        // Unlike the other delegated checks, this one uses Validator.invalidate and raises
        // onErrorTabelaFator itself when that call reports true.
        if (Validator.invalidate(tabelaPrecos, new AddItemPrecoFixoValidator(pedido))) {
            callback.onErrorTabelaFator();
            return false;
        }
        return true;
    }

    public boolean precoLimitesValidate(final Produto produto, final PrecoProduto produtoPreco, double quantidadeVendida) {
        AddItemLimitesPrecoValidator.ErrorValidator errorValidator = new AddItemLimitesPrecoValidator.ErrorValidator() {
            @Override
            public void quantidadeTabelaMaxima() {
                // Maximum and minimum are read from produtoPreco when the error fires, so the
                // message shows the limits of the price that was validated.
                callback.onErrorQtdeTabelaMaximo(produto, produtoPreco.getQtdeMaxima());
            }

            @Override
            public void quantidadeTabelaMinima() {
                callback.onErrorQtdeTabelaMinimo(produto, produtoPreco.getQtdeMinima());
            }
        };
        AddItemLimitesPrecoValidator limitesPrecoValidator = new AddItemLimitesPrecoValidator(quantidadeVendida, errorValidator);
        return Validator.validate(produtoPreco, limitesPrecoValidator);
    }

    public boolean precoMinimoValidate(Produto produto, Pedido pedido, double precoUnitarioDigitado, int numeroDecimaisValor) {
        // A null product, or one whose minimum price is zero or less, always passes.
        if (produto != null && produto.getPrecoMinimo() > 0) {
            // Either exemption skips the check. One is an order type with a no-rules policy. The
            // other needs the parameter to ignore non-sale limits turned on and the type to be
            // bonus or exchange. A null order or type gives neither exemption.
            boolean isPoliticaSemRegras = pedido != null && pedido.getTipoPedido() != null && pedido.getTipoPedido().isPoliticaSemRegras();
            boolean isIgnoraNaoVenda = Param.getParam().isIgnoraLimitesNaoVenda() && pedido != null && pedido.getTipoPedido() != null
                    && (pedido.getTipoPedido().isBonificacao() || pedido.getTipoPedido().isTroca());

            // Both prices go through MathUtil.Arre with the same number of decimals before the
            // strict comparison, so a price equal to the minimum after that step passes.
            if (!(isPoliticaSemRegras || isIgnoraNaoVenda)
                    && MathUtil.Arre(precoUnitarioDigitado, numeroDecimaisValor)
                    < MathUtil.Arre(produto.getPrecoMinimo(), numeroDecimaisValor)) {
                callback.onErrorPrecoMinimo(produto, produto.getPrecoMinimo());
                return false;
            }
        }
        return true;
    }

    public boolean precoValidade(Produto produtoTabelas) {
        if (!produtoTabelas.hasPrecos()) {
            callback.onErrorSemPreco();
            return false;
        }
        return true;
    }

    public boolean produtoSemTabelaComissaoMargemValidade(Produto produto, Comissao comissao, boolean isBonificacao) {
        // Same as: not a bonus and (no commission or a commission that is not margin). A bonus
        // always passes, even with a null commission. For a sale, a null comissao fails before
        // isMargem is called, so no exception is thrown.
        if ((!isBonificacao && comissao == null) || (!isBonificacao && !comissao.isMargem())) {
            callback.onErrorVendaNaoAutorizadaComissaoValidade();
            return false;
        }
        return true;
    }

    public boolean quantidadeValidate(double quantidade) {
        // Zero and negative quantities both fail.
        if (quantidade <= 0) {
            callback.onErrorQuantidadeInvalida();
            return false;
        }
        return true;
    }

    public boolean ramoAtividadeValidate(Produto produto, Pedido pedido) {
        // The check runs only when the parameter equals "0"; null, empty and any other value skip
        // it and the product passes.
        if (Param.getParam().getValidaRamoAtividade() != null && !Param.getParam().getValidaRamoAtividade().isEmpty()
                && Param.getParam().getValidaRamoAtividade().equals("0")) {
            String[] ramoAtividades = ProdutoRep.getInstance(GuaApp.getInstance()).getRamoExclusivo(produto.getCodigo());

            // Only products whose exclusive list has a non-empty first entry are restricted. For
            // example, list {"10","20"} with client activity "20" passes, and with "30" it fails.
            if (null != ramoAtividades && ramoAtividades.length > 0 && !ramoAtividades[0].isEmpty()) {
                // If the client, its activity or the activity code is null, the product passes
                // instead of failing.
                if (null != pedido.getCliente() && null != pedido.getCliente().getRamoAtividade()) {
                    String codigoRamo = pedido.getCliente().getRamoAtividade().getCodigo();

                    if (null != codigoRamo) {
                        for (String codigoAtual : ramoAtividades) {
                            if (null != codigoAtual && codigoAtual.equals(codigoRamo)) {
                                return true;
                            }
                        }

                        callback.onErrorRamoAtividadeInvalido(produto, pedido);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean retornoValidate(ItemValor itemValor) {
        // A return equal to the unit value passes. For example, unit 4.00 with return 5.00 fails
        // and with 4.00 it passes.
        if (itemValor.retornoCalculado() > itemValor.getValorUnitario()) {
            callback.onErrorRetorno();
            return false;
        }
        return true;
    }

    public boolean segregacaoValidate(final Produto produto, ItemSegregacao itemSegregacao, double quantidade) {
        AddItemSegregacaoValidator.ErrorValidator errorValidator = new AddItemSegregacaoValidator.ErrorValidator() {
            @Override
            public void segregacaoNaoInformada() {
                // Without a product, the segregation type sent to the callback is 0; the same
                // holds for the observation error below.
                if (produto != null) {
                    callback.onErrorSegregacaoNaoInformada(produto.getTipoSegregacao());
                } else {
                    callback.onErrorSegregacaoNaoInformada(0);
                }
            }

            @Override
            public void segregacaoObservacao() {
                if (produto != null) {
                    callback.onErrorSegregacaoObservacao(produto.getTipoSegregacao());
                } else {
                    callback.onErrorSegregacaoObservacao(0);
                }
            }

            @Override
            public void segregacaoQuantidade(double quantidadeInformada, double quantidadeValidar) {
                callback.onErrorSegregacaoQuantidade(quantidadeInformada, quantidadeValidar);
            }
        };
        return Validator.validate(
                produto,
                new AddItemSegregacaoValidator(itemSegregacao, quantidade, errorValidator)
        );
    }

    public boolean valorUnitarioValidate(double valorUnitario) {
        // Zero counts as invalid, as in quantidadeValidate.
        if (valorUnitario <= 0) {
            callback.onErrorValorUnitarioInvalido();
            return false;
        }
        return true;
    }

    public boolean vendaAutorizadaValidade(Produto produtoCodigo, BasePedido pedido) {
        // The lookup uses the order's formatted client code, so any BasePedido works, not only
        // Pedido.
        if (!ProdutoClienteBloqRep.getInstance().isVendaAutorizada(produtoCodigo, pedido.getClienteCodigoFormatado())) {
            callback.onErrorVendaNaoAutorizadaValidade();
            return false;
        }
        return true;
    }

    /**
     * Receives validation results. The checks in this class raise only the error method that
     * matches their own test; the interface also declares success and discount events that this
     * class never calls.
     */
    public interface Callback {

        void onChangeDescontoProgressivo(int descontoEscalonado, int descontoInvalido, double maiorDescontoProgressivo, int posicaoFocada);

        void onErrorComissaoInvalida(double comissaoProduto, double comissaoMaxima);

        void onErrorDescontoFlex(double descontoMaximo);

        void onErrorEmbalagemSemCadastro();

        void onErrorItemMargem();

        void onErrorLimitesInvalido(Produto produto, PrecoProduto precoProduto, double quantidadeVendida);

        void onErrorLimitesInvalidoPermiteSenha(Produto produto, PrecoProduto precoProduto, double quantidadeVendida);

        void onErrorLimitesUltrapassadosProposta(Produto produto);

        void onErrorNoPeriodoDeSuspensao(String carregaDataSuspensao);

        void onErrorPrazoNaoPermitido();

        void onErrorPrecoMinimo(Produto produto, double precoMinimo);

        void onErrorQtdeMinimaEmbalagem(Produto produto, double quantidadeMinima);

        void onErrorQtdeTabelaMaximo(Produto produto, double quantidadeMaxima);

        void onErrorQtdeTabelaMinimo(Produto produto, double quantidadeMinima);

        void onErrorQuantidadeInvalida();

        void onErrorRamoAtividadeInvalido(Produto produto, Pedido pedido);

        void onErrorRetorno();

        void onErrorSaldoNegativo(double totalVerbaItemPedido, double saldoAtual, double valorItensSemCadastroVerba);

        void onErrorSaldoVerbaBonifUltrapassado(double saldoAtual);

        void onErrorSaldoVerbaNaoEncontrado();

        void onErrorSegregacaoNaoInformada(int tipoSegregacao);

        void onErrorSegregacaoObservacao(int tipoSegregacao);

        void onErrorSegregacaoQuantidade(double quantidadeInformada, double quantidadeValidar);

        void onErrorSemEstoque(String unidadeMedida);

        void onErrorSemPreco();

        void onErrorSemSegregacao();

        void onErrorTabelaFator();

        void onErrorValorUnitarioInvalido();

        void onErrorVendaNaoAutorizadaComissaoValidade();

        void onErrorVendaNaoAutorizadaValidade();

        void onSuccessDelete(Produto produto, ItemPedido itemPedido);

        void onSuccessSaveOrUpdate(Produto produto, ItemPedido novoItemPedido, boolean isBonificacao);
    }
}
