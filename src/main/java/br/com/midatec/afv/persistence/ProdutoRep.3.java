package br.com.midatec.afv.persistence;

import android.database.Cursor;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.service.FormaPrecoVendaService;
import br.com.midatec.db.Repository;

/**
 * Product repository: builds Produto objects from cursor rows,
 * with variants that take a suggested price or an order context.
 */
public class ProdutoRep extends Repository<Produto> {

    /**
     * Builds a product from a row that may carry PRECO_UN and PRECO_EMB. Derived mix prices depend
     * on those columns and the package quantity being read first. The rest of this method and the
     * two variants must keep that order.
     */
    public Produto bindComPreco(Cursor cursor) {
        Produto produto = new Produto();

        produto.setCodigo(getString(cursor, "PRO_CODIGO"));
        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));
        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        produto.setRetorno(getString(cursor, "PRO_RETORNO"));
        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        produto.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        // -1 is passed as the fallback, which keeps an absent flag distinct from 0.
        produto.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        // 0.0 is passed as the fallback for both prices. A row without them then yields a mix
        // price of 0.0 instead of a failure.
        produto.setPrecoLista(getDouble(cursor, "PRECO_UN", 0.0));
        produto.setPrecoEmbalagem(getDouble(cursor, "PRECO_EMB", 0.0));
        produto.setHasSegregacao(getBoolean(cursor, "HAS_SEGREGACAO"));
        produto.setHasEstoqueFuturo(getBoolean(cursor, "HAS_ESTOQUE_FUTURO"));
        produto.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        produto.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        produto.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        // Uses the package price when it is positive, otherwise the list price, divided by the
        // package quantity floored at 1. This keeps a zero or fractional quantity from dividing by
        // zero or inflating the price. Example: PRECO_EMB 24.0 with quantity 12 gives 2.0;
        // PRECO_EMB 0.0, PRECO_UN 3.0 and quantity 0 give 3.0.
        produto.setPrecoMix((produto.getPrecoEmbalagem() > 0.0 ? produto.getPrecoEmbalagem() : produto.getPrecoLista()) / Math.max(produto.getQtdEmbalagem(), 1.0));

        if (!produto.getListaEmbalagens().isEmpty()) {
            double qtdEmb1 = ((Embalagem) produto.getListaEmbalagens().get(0)).calculaQuantidadeMix();
            // The first package is priced from the list price and the second from the package
            // price. Both prices must already be set above, and each divisor is floored at 1.
            produto.setPrecoMixEmb1(produto.getPrecoLista() / Math.max(qtdEmb1, 1.0));

            if (produto.getListaEmbalagens().size() > 1) {
                double qtdEmb2 = ((Embalagem) produto.getListaEmbalagens().get(1)).calculaQuantidadeMix();
                produto.setPrecoMixEmb2(produto.getPrecoEmbalagem() / Math.max(qtdEmb2, 1.0));
            }
        }

        produto.setTagList(getString(cursor, "PTG_TAG"));
        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));
        produto.setIpi(getDouble(cursor, "PRO_IPI"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setNcm(getString(cursor, "PRO_NCM"));
        produto.setEan13(getString(cursor, "PRO_EAN13"));
        produto.setDun14(getString(cursor, "PRO_DUN14"));
        // Volume is stored as text, with "0" as the fallback.
        produto.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        produto.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

        produto.setCla(getString(cursor, "PRO_CLA"));
        // The package classification falls back to "-".
        produto.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));

        produto.setPrecoMinimo(getDouble(cursor, "PRO_PRECOMINIMO", 0.0));
        produto.setLink(getString(cursor, "PRO_LINK"));

        produto.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
        produto.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
        // Both this flag and the value above are read from the same column,
        // PRO_CONTRIBUICAOMINIMA.
        produto.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
        produto.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
        produto.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        // Queries that expose an ESTOQUE column take priority. Otherwise stock is read from
        // ESE_ESTOQUE.
        if (cursor.getColumnIndex("ESTOQUE") >= 0) {
            produto.setQtdEstoque(getDouble(cursor, "ESTOQUE"));
        } else {
            produto.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE"));
        }

        // Only segregation type 2 loads its segregation items, with one extra repository call per
        // product. The product code must already be set because the product itself is passed in.
        if (produto.getTipoSegregacao() == 2) {
            produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));
        }

        produto.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        produto.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0.0));

        // COR_PEDIDO is only present in queries that join the current order
        String corPedido = "";
        // The result is never null: an absent column or a null value both leave an empty string.
        if (hasColumn(cursor, "COR_PEDIDO")) {
            int corPedidoColumn = cursor.getColumnIndex("COR_PEDIDO");
            if (corPedidoColumn != -1) {
                corPedido = cursor.getString(corPedidoColumn);
                corPedido = corPedido == null ? "" : corPedido;
            }
        }

        // An empty string means the row did not come from the current order query.
        produto.setBelongsToOrder(corPedido);
        produto.setTipoProduto(getString(cursor, "PRO_TIPOPRODUTO"));
        produto.setRoyalties(getDouble(cursor, "PRO_ROYALTIES", 0.0));

        return produto;
    }

    /**
     * Builds a product whose list and package prices both come from the suggested sale price for
     * the order. pedido must not be null. Unlike bindComPreco, this does not read
     * HAS_ESTOQUE_FUTURO, PRO_PRECOMINIMO, PRO_LINK, COR_PEDIDO or PRO_TIPOPRODUTO.
     */
    public Produto bindComPrecoSugerido(Cursor cursor, BasePedido pedido) {

        Produto produto = new Produto();

        produto.setCodigo(getString(cursor, "PRO_CODIGO"));

        pedido.getEmpresa();
        pedido.getTipoPedido();
        pedido.getCliente();

        String codProduto = getString(cursor, "PRO_CODIGO");
        double contribuicaoIdeal = getDouble(cursor, "PRO_CONTRIBUICAOIDEAL");
        double contribuicaoMinima = getDouble(cursor, "PRO_CONTRIBUICAOMINIMA");
        String codComissao = getString(cursor, "PRO_CODCOMISSAO", "");
        double precoCusto = getDouble(cursor, "PRO_PRECUSTO");
        double despesaOperacional = getDouble(cursor, "PRO_DESPESAOPERACIONAL");
        String ncm = getString(cursor, "PRO_NCM");
        double volume = getDouble(cursor, "PRO_VOLUME");

        // The suggestion is computed from raw cursor values before any product field is set.
        // Volume is read here as a number, while setVolume below takes the text with a "0"
        // fallback.
        double precoSugerido = FormaPrecoVendaService.getInstance(getContext())
                .getPrecoVendaSugerido(pedido, codProduto, contribuicaoIdeal, contribuicaoMinima, codComissao, precoCusto, despesaOperacional, ncm, volume);

        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));
        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        produto.setRetorno(getString(cursor, "PRO_RETORNO"));
        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        produto.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        produto.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        produto.setPrecoLista(precoSugerido);
        produto.setPrecoEmbalagem(precoSugerido);
        produto.setHasSegregacao(getBoolean(cursor, "HAS_SEGREGACAO"));

        produto.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        produto.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        produto.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        // Both prices hold the same suggested value here, so precoMix is that value divided by the
        // package quantity floored at 1. Example: suggested 10.0 with quantity 4 gives 2.5.
        produto.setPrecoMix((produto.getPrecoEmbalagem() > 0.0 ? produto.getPrecoEmbalagem() : produto.getPrecoLista()) / Math.max(produto.getQtdEmbalagem(), 1.0));

        if (!produto.getListaEmbalagens().isEmpty()) {
            double qtdEmb1 = ((Embalagem) produto.getListaEmbalagens().get(0)).calculaQuantidadeMix();
            produto.setPrecoMixEmb1(produto.getPrecoLista() / Math.max(qtdEmb1, 1.0));

            if (produto.getListaEmbalagens().size() > 1) {
                double qtdEmb2 = ((Embalagem) produto.getListaEmbalagens().get(1)).calculaQuantidadeMix();
                // Here precoEmbalagem equals the unit suggestion, so precoMixEmb2 is the
                // suggestion divided by qtdEmb2. Example: 10.0 with qtdEmb2 4 gives 2.5.
                produto.setPrecoMixEmb2(produto.getPrecoEmbalagem() / Math.max(qtdEmb2, 1.0));
            }
        }

        produto.setTagList(getString(cursor, "PTG_TAG"));
        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));
        produto.setIpi(getDouble(cursor, "PRO_IPI"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setNcm(getString(cursor, "PRO_NCM"));
        produto.setEan13(getString(cursor, "PRO_EAN13"));
        produto.setDun14(getString(cursor, "PRO_DUN14"));
        produto.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        produto.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

        produto.setCla(getString(cursor, "PRO_CLA"));
        produto.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));

        produto.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
        produto.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
        produto.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
        produto.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
        produto.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        if (cursor.getColumnIndex("ESTOQUE") >= 0) {
            produto.setQtdEstoque(getDouble(cursor, "ESTOQUE"));
        } else {
            produto.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE"));
        }

        if (produto.getTipoSegregacao() == 2) {
            produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));
        }

        produto.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        produto.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0.0));

        produto.setRoyalties(getDouble(cursor, "PRO_ROYALTIES", 0.0));

        return produto;
    }

    /**
     * Builds a product priced by the suggested sale price for pedido. The price is computed first
     * from raw cursor values. When a second package exists, its package price is scaled by that
     * package's quantity.
     */
    public Produto bindComPrecoSugestao(Cursor cursor, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido tipoPedido) {
        String codProduto = getString(cursor, "PRO_CODIGO");
        double contribuicaoIdeal = getDouble(cursor, "PRO_CONTRIBUICAOIDEAL");
        double contribuicaoMinima = getDouble(cursor, "PRO_CONTRIBUICAOMINIMA");
        String codComissao = getString(cursor, "PRO_CODCOMISSAO", "");
        double precoCusto = getDouble(cursor, "PRO_PRECUSTO");
        double despesaOperacional = getDouble(cursor, "PRO_DESPESAOPERACIONAL");
        String ncm = getString(cursor, "PRO_NCM");
        double volume = getDouble(cursor, "PRO_VOLUME");
        double precoSugerido = FormaPrecoVendaService.getInstance(getContext())
                .getPrecoVendaSugerido(pedido, codProduto, contribuicaoIdeal, contribuicaoMinima, codComissao, precoCusto, despesaOperacional, ncm, volume);

        Produto produto = new Produto();
        produto.setCodigo(getString(cursor, "PRO_CODIGO"));
        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));
        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        produto.setRetorno(getString(cursor, "PRO_RETORNO"));
        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        produto.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        produto.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        produto.setPrecoLista(precoSugerido);
        produto.setPrecoEmbalagem(precoSugerido);
        produto.setHasSegregacao(getBoolean(cursor, "HAS_SEGREGACAO"));
        produto.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        produto.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        produto.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        produto.setPrecoMix((produto.getPrecoEmbalagem() > 0.0 ? produto.getPrecoEmbalagem() : produto.getPrecoLista()) / Math.max(produto.getQtdEmbalagem(), 1.0));

        if (!produto.getListaEmbalagens().isEmpty()) {
            double qtdEmb1 = ((Embalagem) produto.getListaEmbalagens().get(0)).calculaQuantidadeMix();
            produto.setPrecoMixEmb1(produto.getPrecoLista() / Math.max(qtdEmb1, 1.0));
            if (produto.getListaEmbalagens().size() > 1) {
                double qtdEmb2 = ((Embalagem) produto.getListaEmbalagens().get(1)).calculaQuantidadeMix();
                // the package price is the suggested unit price times the second package quantity
                produto.setPrecoEmbalagem(precoSugerido * qtdEmb2);
                // Worked example: suggested 5.0 and qtdEmb2 12 give precoEmbalagem 60.0 and
                // precoMixEmb2 5.0. With qtdEmb2 0.5 they give 2.5 and 2.5, because the divisor is
                // floored at 1.
                produto.setPrecoMixEmb2(produto.getPrecoEmbalagem() / Math.max(qtdEmb2, 1.0));
            }
        }
        produto.setTagList(getString(cursor, "PTG_TAG"));
        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));
        produto.setIpi(getDouble(cursor, "PRO_IPI"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setNcm(getString(cursor, "PRO_NCM"));
        produto.setEan13(getString(cursor, "PRO_EAN13"));
        produto.setDun14(getString(cursor, "PRO_DUN14"));
        produto.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        produto.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

        produto.setCla(getString(cursor, "PRO_CLA"));
        produto.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));

        produto.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
        produto.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
        produto.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
        produto.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
        // The ideal and minimum flags are set in the reverse order of the other binders. Each
        // reads only its own column, so the order does not change the result.
        produto.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        if (cursor.getColumnIndex("ESTOQUE") >= 0) {
            produto.setQtdEstoque(getDouble(cursor, "ESTOQUE"));
        } else {
            produto.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE"));
        }

        if (produto.getTipoSegregacao() == 2) {
            produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));
        }

        produto.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        produto.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0.0));
        produto.setTipoProduto(getString(cursor, "PRO_TIPOPRODUTO"));
        produto.setRoyalties(getDouble(cursor, "PRO_ROYALTIES", 0.0));

        return produto;
    }

    /**
     * This is the same binding as bindComPreco, so it relies on the same columns and fallbacks.
     */
    public Produto bindProduto(Cursor cursor) {
        return bindComPreco(cursor);
    }

    /**
     * Delegates to the two-argument overload with a null second argument.
     */
    public Produto bindReduzidoEmbalagem(Cursor cursor) {
        return bindReduzidoEmbalagem(cursor, null);
    }

}
