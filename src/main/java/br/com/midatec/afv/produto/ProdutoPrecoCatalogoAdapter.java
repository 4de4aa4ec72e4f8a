/*
 * Catalog adapter variant that shows prices adjusted by the configured surcharge, the payment
 * condition's financial factor and the order discount, capped by the product's normal discount
 * when a price table is given. Callers set the payment condition, discount and company through the
 * setters before binding. Each price setter sends its base value through getPrecoCalculado, which
 * multiplies it by getFator. Stock shows decimals only when it is fractional, and the added-value,
 * future-stock, next-entry and unit-value hooks show nothing.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.widget.TextView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.List;

public class ProdutoPrecoCatalogoAdapter extends ProdutoCatalogoAdapter{

    /**
     * Null means no payment condition, so the financial part of the factor stays 1.
     */
    private CondicaoPagamento mCondicaoPagamento;
    private double mDesconto;
    private Empresa mEmpresa;
    private TabelaPrecos mTabela;

    public ProdutoPrecoCatalogoAdapter(Context context, List<Produto> produtoList, OnClickProductListener listener){
        super(context, produtoList, listener);
    }

    @Override
    protected double getFator(int position) {
        double f1 = 1;
        if (this.mCondicaoPagamento != null) {
            if (this.mCondicaoPagamento.isProporcional()) {
                f1 = this.mCondicaoPagamento.calculaFatorFincanceiro();
            } else {
                f1 = this.mCondicaoPagamento.getFatorFinanceiro();
            }
        }

        // A zero factor would zero every price, so it falls back to 1 (no change).
        if (f1 == 0) {
            f1 = 1;
        }

        // The second factor comes from the adapter discount combined with the company discount
        // percentage, or 0 when no company is set; both parts multiply into the final factor.
        double f2 = MathUtil.percentualToFator(mDesconto, mEmpresa != null ? mEmpresa.getPercDesconto() : 0);
        return f1 * f2;
    }

    @Override
    protected boolean isDigitado(Produto produto) {
        return false;
    }

    @Override
    protected void setEstoqueProduto(Produto produto, TextView textView) {
        int casas = 0;
        // Two decimals only when the stock has a fractional part: 3.5 shows two places, 4.0 shows
        // none.
        if(Math.abs(produto.getQtdEstoque()-produto.getQtdEstoque().intValue())>0){
            casas = 2;
        }
        textView.setText(mContext.getString(R.string.zeroinit, FormatUtil.toDecimal(produto.getQtdEstoque(), casas)));
    }

    @Override
    protected void setEstoqueFuturoProduto(Produto produto, TextView textView) {
    }

    @Override
    protected void setPrecoProdutoEmb(double precoEmb, TextView textView, double embalagemNumerico, int position, boolean precoDiferenciado) {
        // No table is passed, so pack and mix prices get the surcharge and factor but no
        // normal-discount cap.
        double preco = getPrecoCalculado(precoEmb, position, null);
        textView.setText(FormatUtil.toDecimalCifrao(preco, getEmpresaCasasDecimais()));
    }

    @Override
    protected void setPrecoProdutoMix(double mix, TextView textView, double embalagemNumerico, int position, boolean precoDiferenciado) {
        double preco = getPrecoCalculado(mix, position, null);
        textView.setText(FormatUtil.toDecimalCifrao(preco, getEmpresaCasasDecimais()));
    }

    @Override
    protected void setPrecoProdutoUnd(double precoUnd, TextView textView, double embalagemNumerico, int position, TabelaPrecos tabela, boolean p, boolean digita) {
        // The unit price is the only path that passes a table, which enables the exempt shortcut
        // and the discount cap.
        double preco = getPrecoCalculado(precoUnd, position, tabela);
        textView.setText(FormatUtil.toDecimalCifrao(preco, getEmpresaCasasDecimais()));
    }

    @Override
    protected double setProximaEntradaProduto(Produto produto, TextView textView) {
        return 0;
    }

    @Override
    protected void setValorAdicionado(Produto produto, ViewHolder viewHolder) {
    }

    @Override
    protected void setValorAdicionadoVendaRapida(Produto produto, ViewHolder viewHolder, int position, double embalagemNumerica) {
    }

    @Override
    protected void setValorUnitario(Produto produto, ViewHolder holder) {

    }

    /**
     * Returns the first entry of the semicolon-separated packaging list, or an empty string when
     * the product has none; used as the package key for the price lookup.
     */
    private String getEmbalagemFromProduto(Produto produto){
        String embalagemNome = "";
        if (produto.getEmbalagens() != null) {
            String[] list = produto.getEmbalagens().split(";");
            embalagemNome = list[0];
        }
        return embalagemNome;
    }
    private double getPrecoCalculado(double precoBase, int position, TabelaPrecos tabela) {
        // aplica acrescimo
        double valorAcrescimo = Param.getParam().getAcrescimoTabelaPreco() / 100.0;
        // The surcharge parameter is a percentage: 10 turns 100.00 into 110.00 before any
        // discount.
        precoBase *= (1 + valorAcrescimo);//aplica acrescimo

        // Exempt tables return the surcharged price without the payment or discount factor.
        if(tabela != null && tabela.isIsenta()){
            return precoBase;
        }

        double fator = getFator(position);
        if(tabela != null && tabela.getCodigo() != null) {
            Produto produto = getItem(position);
            if (produto != null) {
                PrecoProdutoRep rep = PrecoProdutoRep.getInstance(mContext);
                // The client code comes from the inherited order when one is present, otherwise
                // null.
                PrecoProduto preco = rep.getPrecoItem(produto.getCodigo(), tabela.getCodigo(), getEmbalagemFromProduto(produto), produto.getCodigoEmpresa(), mPedido != null && mPedido.getCliente() != null ? mPedido.getCliente().getCodigoCliente() : null);
                if(preco != null && preco.getDescontoNormal() >= 0) {
                    double descontoPercentualNormal = preco.getDescontoNormal();
                    // The factor is turned back into a discount percentage and capped at the
                    // item's normal discount: factor 0.85 means 15%; with a normal discount of 10
                    // the factor becomes 0.90, so 110.00 shows as 99.00.
                    double percenualDescontoPedido = (1 - fator) * 100;
                    if (percenualDescontoPedido > descontoPercentualNormal) {
                        fator = 1 - preco.getDescontoNormal() / 100;
                    }
                }
            }
        }
        return precoBase * fator;
    }

    private int getEmpresaCasasDecimais(){
        // Two decimal places unless a company is set.
        int decimals = 2;
        if(mEmpresa != null){
            decimals = mEmpresa.getEmpresaDecimais();
        }
        return decimals;
    }

    public void setCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        mCondicaoPagamento = condicaoPagamento;
    }

    public void setDesconto(double desconto) {
        mDesconto= desconto;
    }

    public void setEmpresa(Empresa empresa){
        mEmpresa = empresa;
    }
}
