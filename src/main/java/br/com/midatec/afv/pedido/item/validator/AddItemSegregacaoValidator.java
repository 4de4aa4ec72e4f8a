/*
 * Checks an item's segregation data according to the product's segregation type. Type 4 allows
 * empty lines, but any lines given must add up to the quantity. Type 2 requires lines that add up
 * to it. Type 3 needs a valid from/to range and a message, and type 5 needs an observation. Other
 * types pass. The target quantity can be adjusted to package multiples first, and on any mismatch
 * the matching error callback fires and false is returned.
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;
import br.com.midatec.validate.Validate;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.NoSuchElementException;

public class AddItemSegregacaoValidator implements Validate<Produto> {

    private final ItemSegregacao itemSegregacao;
    private final double quantidade;
    private final ErrorValidator error;

    public AddItemSegregacaoValidator(ItemSegregacao itemSegregacao,
                                      double quantidade,
                                      ErrorValidator error) {
        this.itemSegregacao = itemSegregacao;
        this.quantidade = quantidade;
        this.error = error;
    }

    /**
     * Returns the item quantity unless some line's segregation has a multiple above zero. In that
     * case it returns the sum of all lines rounded to 4 decimals, where those lines use
     * retornaQtdMultipla and the other lines keep their raw amounts.
     */
    private double calculaQuantidadeTotalAjustada(Produto produto) {
        List<ItemPedidoSegregacao> segregacoes = itemSegregacao.getSegregacoes();
        if (segregacoes == null
                || segregacoes.isEmpty()) {
            return this.quantidade;
        }
        boolean isQtdTotalMultiplo = false;
        double quantidadeMultipla;
        double quantidadeTotalLinhas = 0;
        for (ItemPedidoSegregacao itemSegregacao : segregacoes) {
            Segregacao segregacao = getSegregacao(produto, itemSegregacao.getCodigoSegregacao());
            double quantidadeLinha = itemSegregacao.getQuantidade();
            if (segregacao != null && segregacao.getQtdMultiplo() > 0) {
                quantidadeMultipla = segregacao.retornaQtdMultipla(quantidadeLinha, 4);
                isQtdTotalMultiplo = true;
                // Only a changed value is swapped in; lines without a matching segregation or
                // multiple count at their entered quantity.
                if (quantidadeMultipla != quantidadeLinha) {
                    quantidadeLinha = quantidadeMultipla;
                }
            }
            quantidadeTotalLinhas += quantidadeLinha;
        }
        // One line with a multiple is enough to switch the whole total from the entered quantity
        // to the line sum.
        if (isQtdTotalMultiplo) {
            return MathUtil.Arre(quantidadeTotalLinhas, 4);
        }
        return this.quantidade;
    }

    /**
     * Returns null when the product has no segregations or none matches the code. Iterables.find
     * throws NoSuchElementException on no match, which is caught, and null entries are skipped by
     * the predicate.
     */
    private Segregacao getSegregacao(Produto produto, final String codigoSegregacao) {
        if (produto.getSegregacoes() == null
                || produto.getSegregacoes().isEmpty()) {
            return null;
        }
        try {

            return Iterables.find(produto.getSegregacoes(), segregacao -> segregacao != null && Objects.equals(segregacao.getCodigo(), codigoSegregacao));

        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Sums the raw line quantities without multiple adjustment and rounds to 4 decimals, so it
     * compares directly with the adjusted total.
     */
    private double totalSegregacao() {
        double total = 0;
        for (ItemPedidoSegregacao itemSegregacao : itemSegregacao.getSegregacoes()) {
            total += itemSegregacao.getQuantidade();
        }
        return MathUtil.Arre(total, 4);
    }

    @Override
    public boolean value(Produto produto) {
        double quantidadeTotalAjustada = calculaQuantidadeTotalAjustada(produto);
        switch (produto.getTipoSegregacao()) {
            case 4:
                if (!itemSegregacao.getSegregacoes().isEmpty()) {
                    double total = totalSegregacao();
                    if (total != quantidadeTotalAjustada) {
                        error.segregacaoQuantidade(quantidadeTotalAjustada, total);
                        return false;
                    }
                }
                break;
            case 2:
                // Unlike type 4, empty lines are an error here, and any total mismatch is reported
                // as "not informed" instead of with the two amounts.
                if (itemSegregacao.getSegregacoes().isEmpty() || totalSegregacao() != quantidadeTotalAjustada) {
                    error.segregacaoNaoInformada();
                    return false;
                }
                break;
            case 3:
                // The range must be strictly increasing, with neither end at the -1 unset marker,
                // and the message must be non-empty.
                if (itemSegregacao.getDe() >= itemSegregacao.getAte()
                        || StringUtils.isNullOrEmpty(itemSegregacao.getMensagem())
                        || itemSegregacao.getDe() == -1 || itemSegregacao.getAte() == -1) {
                    error.segregacaoNaoInformada();
                    return false;
                }
                break;
            case 5:
                if (itemSegregacao.getObservacao().isEmpty()){
                    error.segregacaoObservacao();
                    return false;
                }
                break;
        }
        return true;
    }

    public interface ErrorValidator {
        void segregacaoQuantidade(double quantidadeTotalAjustada, double total);

        void segregacaoNaoInformada();

        void segregacaoObservacao();
    }
}
