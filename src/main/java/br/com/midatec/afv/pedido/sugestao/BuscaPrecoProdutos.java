/*
 * Returns priced products for a requested set, consulting an application cache first.
 * doInBackground first checks a suggestion cache keyed by the company hash of the table code plus
 * a fixed suffix, then a cache keyed by the table code alone. When both miss, it prices every
 * requested product from ProdutoRep and stores the result under the suggestion key. On a hit,
 * completaLista keeps only the cached products that were requested, prices the missing ones,
 * writes the list back under the suggestion key and copies the requested prices onto the cached
 * entries. The order type decides whether a product is priced from a fixed table or dynamically.
 */
package br.com.midatec.afv.pedido.sugestao;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.async.SingleAsynchronous;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class BuscaPrecoProdutos extends SingleAsynchronous<BuscaPrecoProdutos.Param, List<Produto>> {

    /**
     * Appended to the table code before hashing, so suggestion lists are cached separately from
     * the plain table list.
     */
    private static final String HASH_SEQ = "sugestao_iara";

    public class Param {
        final Empresa empresa;
        final String codigoTabela;
        final List<Produto> produtos;
        final BasePedido pedido;

        public Param(
                final Empresa empresa,
                final String codigoTabela,
                final List<Produto> produtos,
                final BasePedido pedido) {
            this.empresa = empresa;
            this.codigoTabela = codigoTabela;
            this.produtos = produtos;
            this.pedido = pedido;
        }
    }

    private List<Produto> completaLista(List<Produto> listProdutos, final Param param) {
        // Membership is decided by Produto.equals, and null entries in the cached list are
        // dropped.
        List<Produto> list = new ArrayList<>(Collections2.filter(listProdutos, new Predicate<Produto>() {
            @Override
            public boolean apply(Produto input) {
                return (input != null && param.produtos.contains(input));
            }
        }));

        // Records how many products came from the cache. Newly priced products are appended after
        // this index, so the later subList covers only cached entries.
        int qtdCache = list.size();
        // When every requested product was already cached, nothing is priced and nothing is
        // written back.
        if (list.size() < param.produtos.size()) {

            for (Produto p: param.produtos) {
                if (!list.contains(p)) {

                    // utilizaTabelaPreco selects the fixed price-table lookup, which also receives
                    // the client code when the order has a client; otherwise the whole order goes
                    // to the dynamic lookup.
                    if (param.pedido.getTipoPedido().utilizaTabelaPreco()) {
                        // traz produto com preco

                        Produto produtoComPreco = getProdutoComPreco(param.codigoTabela, param.empresa.getCodigo(), p.getCodigo(), param.pedido.getCliente() != null ? param.pedido.getCliente().getCodigoCliente() : null);
                        // For products flagged as GuaList, the requested list price replaces the
                        // one just loaded.
                        if (p.isGuaList()){
                            produtoComPreco.setGuaList(true);
                            produtoComPreco.setPrecoLista(p.getPrecoLista());
                        }
                        list.add(produtoComPreco);
                    } else {

                        Produto produtoComPreco = getProdutoComPrecoDinamico(param.empresa.getCodigo(), p.getCodigo(), param.pedido);
                        if (p.isGuaList()){
                            produtoComPreco.setGuaList(true);
                            produtoComPreco.setPrecoLista(p.getPrecoLista());
                        }
                        list.add(produtoComPreco);
                    }
                }
            }

            // Stored under the suggestion key even when the source was the plain table cache, so
            // later calls succeed at the first lookup in doInBackground.
            GuaApp.getInstance().addToCache(param.empresa.hash(param.codigoTabela + BuscaPrecoProdutos.HASH_SEQ), list);
        }
            // Products taken from the cache get the requested prices. These setters change the cached objects in place,
            // so the cache sees the new prices.
            for (Produto p: list.subList(0, qtdCache)) {
                if (param.produtos.contains(p)) {
                    // indexOf returns the first equal product, so when the request holds
                    // duplicates only the first one's prices are applied.
                    int ind = param.produtos.indexOf(p);
                    Produto p2 = param.produtos.get(ind);

                    p.setGuaList(p2.isGuaList());
                    p.setPrecoLista(p2.getPrecoLista());
                    // The unit mix price is the package price when positive, otherwise the list
                    // price, divided by the package quantity with a floor of 1. Example: a package
                    // price of 24 with 12 per package gives 2. A package price of 0, list price 10
                    // and quantity 0 gives 10.
                    p.setPrecoMix((p2.getPrecoEmbalagem() > 0 ? p2.getPrecoEmbalagem() : p2.getPrecoLista()) / Math.max(p2.getQtdEmbalagem(), 1));
                    if (!p2.getListaEmbalagens().isEmpty()) {

                        // The first package's mix price divides the list price, and the second's
                        // divides the package price, each by that package's calculated mix
                        // quantity with a floor of 1.
                        double qtdeMixEmb1 = p2.getListaEmbalagens().get(0).calculaQuantidadeMix();
                        p.setPrecoMixEmb1(p2.getPrecoLista() / Math.max(qtdeMixEmb1, 1));
                        if (p2.getListaEmbalagens().size() > 1) {
                            double qtdeMixEmb2 = p2.getListaEmbalagens().get(1).calculaQuantidadeMix();

                            p.setPrecoMixEmb2(p2.getPrecoEmbalagem() / Math.max(qtdeMixEmb2, 1));
                        }
                    }

                }
            }

        return list;
    }

    private Produto getProdutoComPreco(String codigoTabela,  String codigoEmpresa, String codigoProduto, String codigoCliente){
        return ProdutoRep.getInstance(GuaApp.getInstance()).getProdutoComPreco(codigoTabela, codigoEmpresa, codigoProduto, codigoCliente);
    }

    private Produto getProdutoComPrecoDinamico(String codigoEmpresa, String codigoProduto, BasePedido pedido){
        return ProdutoRep.getInstance(GuaApp.getInstance()).getProdutoComPrecoDinamico(codigoEmpresa, codigoProduto, pedido);
    }

    public Param param(
            final Empresa empresa,
            final String codigoTabela,
            final List<Produto> produtos,
            final BasePedido pedido) {
        return new Param(
                empresa,
                codigoTabela,
                produtos,
                pedido);
    }

    @Override
    public List<Produto> doInBackground(Param param) {

        // The suggestion cache is checked first; the plain table cache is tried only when it
        // misses.
        List<Produto> cacheQ = GuaApp.getInstance().getFromCache(param.empresa.hash(param.codigoTabela + HASH_SEQ));
        if (cacheQ == null) {

            List<Produto> cache = GuaApp.getInstance().getFromCache(param.empresa.hash(param.codigoTabela));
            if (cache == null) {
                List<Produto> list = new ArrayList<>();
                // Full miss: every requested product is priced one at a time, in request order,
                // with the same GuaList override as in completaLista.
                for (Produto p: param.produtos) {

                    if (param.pedido.getTipoPedido().utilizaTabelaPreco()) {
                        // traz produto com preco
                        Produto produtoComPreco = getProdutoComPreco(param.codigoTabela, param.empresa.getCodigo(), p.getCodigo(), param.pedido.getCliente() != null ? param.pedido.getCliente().getCodigoCliente() : null);
                        if (p.isGuaList()){
                            produtoComPreco.setGuaList(true);
                            produtoComPreco.setPrecoLista(p.getPrecoLista());
                        }
                        list.add(produtoComPreco);
                    } else {

                        Produto produtoComPreco = getProdutoComPrecoDinamico(param.empresa.getCodigo(), p.getCodigo(), param.pedido);
                        if (p.isGuaList()){
                            produtoComPreco.setGuaList(true);
                            produtoComPreco.setPrecoLista(p.getPrecoLista());
                        }
                        list.add(produtoComPreco);
                    }
                }

                // Written only under the suggestion key; the plain table cache is left unchanged.
                GuaApp.getInstance().addToCache(param.empresa.hash(param.codigoTabela + HASH_SEQ), list);
                return list;

            } else {

                // Table cache hit: the list is filtered and completed, then saved under the
                // suggestion key if any product was missing.
                return completaLista(cache, param);
            }
        } else {

            return completaLista(cacheQ, param);
        }
    }
}
