/*
 * Decides whether an item's unit price lies within the allowed discount and markup bounds and what
 * happens when it does not. The default bounds come from the price table, and a Limite, when
 * given, replaces them. Bonificação or troca order types skip the outcome entirely when the
 * parameter allows it. Otherwise an out-of-bounds price either marks the shared ItemPedido as a
 * blocked proposal and is approved, or fires an error callback and is rejected. The two setters
 * change the result, so they must be called before value().
 */
package br.com.midatec.afv.pedido.item.validator;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.item.ItemValor;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.validate.Validate;

public class AddItemLimitesValidator implements Validate<ItemValor> {

    /**
     * The constructor replaces this default. value() writes the proposal fields into this
     * instance, so the caller sees them through its own reference.
     */
    private ItemPedido mItem = new ItemPedido();

    private final PrecoProduto precoProduto;
    private final Limite limite;
    private final ErrorValidator error;

    /**
     * Both flags default to false: true here suppresses every limit failure, and isVerificaRetorno
     * enables the computed-discount check.
     */
    private boolean isPoliticaSemRegras;
    private boolean isVerificaRetorno;

    public AddItemLimitesValidator(PrecoProduto precoProduto, Limite limite, ErrorValidator error, ItemPedido mItem) {
        this.precoProduto = precoProduto;
        this.limite = limite;
        this.error = error;
        this.mItem = mItem;
    }

    public void setPoliticaSemRegras(boolean isPoliticaSemRegras) {
        this.isPoliticaSemRegras = isPoliticaSemRegras;
    }

    public void setVerificaRetorno(boolean isVerificaRetorno) {
        this.isVerificaRetorno = isVerificaRetorno;
    }

    @Override
    public boolean value(ItemValor itemPedidoBussines) {
        double descontoLimite;
        double acrescimoLimite;

        descontoLimite = precoProduto.getDescontoNormal();
        acrescimoLimite = precoProduto.getAcrescimoMax();

        // A Limite replaces both percentages at once, even if only one of them is meant to differ.
        if (limite != null) {
            descontoLimite = limite.getDescontoMaximo();
            acrescimoLimite = limite.getAcrescimoMaximo();
        }

        double valorMinimo;
        double valorMaximo;

        // For value-type limits the maximum is the item's own price, so the upper check cannot
        // fail for a non-negative price.
        if (limite != null && limite.isTipoValor()) {
            valorMinimo = limite.getValorMinimo();
            valorMaximo = itemPedidoBussines.getValorUnitario();
        } else {
            // For example, price 10, discount 5 and markup 20 give a minimum of 9.5 and a maximum
            // of 12.
            valorMinimo = precoProduto.getPreco() - (precoProduto.getPreco() * (descontoLimite / 100));
            valorMaximo = precoProduto.getPreco() + (precoProduto.getPreco() * (acrescimoLimite / 100));
        }

        // A limit of -1 disables its check. Both sides of each comparison are rounded to the
        // item's decimal places, so float noise below that precision never triggers a failure.
        boolean isDescontoNormal = isVerificaRetorno && (descontoLimite != -1) && itemPedidoBussines.retornoDescontoCalculado() > descontoLimite;
        boolean ultrapassaSuperior =
                (acrescimoLimite != -1) && MathUtil.Arre(Math.abs(itemPedidoBussines.getValorUnitario()), itemPedidoBussines.getCasasDecimais()) > MathUtil.Arre(valorMaximo, itemPedidoBussines.getCasasDecimais());
        boolean ultrapassaInferior =
                (descontoLimite != -1) && MathUtil.Arre(Math.abs(itemPedidoBussines.getValorUnitario()), itemPedidoBussines.getCasasDecimais()) < MathUtil.Arre(valorMinimo, itemPedidoBussines.getCasasDecimais());

        boolean ultrapassaLimites = !isPoliticaSemRegras && (isDescontoNormal || ultrapassaSuperior || ultrapassaInferior);

        // This runs after the bounds are computed but before any callback or item change, so an
        // exempt order type returns true with nothing reported and nothing marked.
        TipoPedido tipoPedido = TipoPedidoRep.getInstance(GuaApp.getInstance()).getById(mItem.getCodigoTipoPedido());
        if (tipoPedido!=null) {
            boolean isBonificacao = Param.getParam().isIgnoraLimitesNaoVenda()
                    && (tipoPedido.isBonificacao() || tipoPedido.isTroca());
            if (isBonificacao) {
                return true;
            }
        }
        boolean aprovado = true;
        if (ultrapassaLimites) {
            // The proposal route needs a configured responsible person, a stored web proposal and
            // the password-for-proposal parameter; without all three, the price is rejected.
            boolean hasProposta = Param.getParam().hasResponsavelPropostaWeb() && GuaSharedRep.getInstance().hasPropostaWeb();
            if (hasProposta && Param.getParam().isExigeSenhaPropostaWeb()){

                double limiteNovo;
                // When a value limit is undercut, the minimum is turned back into a discount
                // percentage; for example, minimum 9.5 on price 10 gives 100 - 95 = 5.
                if (limite != null && limite.isTipoValor() && itemPedidoBussines.getValorUnitario() < MathUtil.Arre(valorMinimo, itemPedidoBussines.getCasasDecimais())) {
                    limiteNovo = (100 - MathUtil.Arre(((MathUtil.Arre(valorMinimo, itemPedidoBussines.getCasasDecimais()) * 100) / precoProduto.getPreco()), itemPedidoBussines.getCasasDecimais()));
                } else {
                    limiteNovo = (limite != null && !limite.isTipoValor() && limite.getDescontoMaximo() != null) ? limite.getDescontoMaximo() : precoProduto.getDescontoNormal();
                }

                double descontoProposto = itemPedidoBussines.getDescontoAcumulado();

                // These setters mutate the caller's ItemPedido; the item is flagged as blocked
                // pending approval with the limit, the proposed discount and a reason code.
                mItem.setItemPropBloqueado("S");
                mItem.setLimite(limiteNovo);
                mItem.setProposto(descontoProposto);
                mItem.setMotivoProposta("descontoMax");

                // The item is still accepted, but the callback tells the UI it was sent as a
                // proposal.
                aprovado = true;
                error.ultrapassaLimitesProposta();
            }else{
                // Only the type of message differs here: one allows a password override and one
                // does not. Either way the result is false.
                if (Param.getParam().isExigeSenhaUltrapassa()) {
                    error.ultrapassaLimitesPermiteSenha();
                }else {
                    error.ultrapassaLimites();
                }
                aprovado = false;
            }
        }
        return aprovado;
    }

    public interface ErrorValidator {
        void ultrapassaLimites();

        void ultrapassaLimitesProposta();

        void ultrapassaLimitesPermiteSenha();
    }
}
