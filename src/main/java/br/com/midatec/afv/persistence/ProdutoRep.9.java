package br.com.midatec.afv.persistence;

import android.database.Cursor;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Repository for GUA_PRODUTOS rows. The query methods build SQL text and a positional parameter
 * list side by side, so every appended placeholder needs its value added in the same order.
 */
public class ProdutoRep extends Repository<Produto> {

    /**
     * Columns read before the try block have no guard, so a failure there reaches the caller. Only
     * the block below is treated as optional.
     */
    @Override
    protected Produto bind(Cursor cursor) {
        final Produto entity = new Produto();
        entity.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        entity.setCodigo(getString(cursor, "PRO_CODIGO"));
        entity.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        entity.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        entity.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        entity.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        entity.setNcm(getString(cursor, "PRO_NCM"));
        entity.setStatus(getString(cursor, "PRO_STATUS"));
        entity.setEan13(getString(cursor, "PRO_EAN13"));
        entity.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        entity.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        entity.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        entity.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        entity.setIpi(getDouble(cursor, "PRO_IPI"));
        entity.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        entity.setTiposPedidosAutorizados(getString(cursor, "PRO_TIPOPEDIDOS"));
        entity.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        entity.setDesembuteIpi(getString(cursor, "PRO_DESEMBUTEIPI"));
        entity.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        entity.setPrazosPermitidos(getString(cursor, "PRO_PRAZOSPERMITIDOS"));
        entity.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));
        entity.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        entity.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        entity.setClaEmb(getString(cursor, "PRO_CLA_EMB"));
        entity.setPrecoMinimo(getDouble(cursor, "PRO_PRECOMINIMO", 0));
        entity.setLink(getString(cursor, "PRO_LINK"));
        entity.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        entity.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0));
        // Setters here run in order, and the first exception skips every one after it, leaving
        // those fields at their defaults. A column placed early that is often missing therefore
        // blanks everything below it.
        try {
            entity.setDescricaoLonga(getString(cursor, "PRO_DESCRICAOLONGA"));
            entity.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
            entity.setDun14(getString(cursor, "PRO_DUN14"));
            entity.setPesoBruto(getDouble(cursor, "PRO_PESOBRUTO"));
            entity.setPesoLiquido(getDouble(cursor, "PRO_PESOLIQUIDO"));
            entity.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
            entity.setObservacao(getString(cursor, "PRO_OBSERVACAO"));
            entity.setUnidProduto(getString(cursor, "PRO_UNIDPRODUTO"));
            entity.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

            entity.setPercComissao(getDouble(cursor, "PRO_PERCCOMISSAO"));
            entity.setFlagValorFixo(getString(cursor, "PRO_FLAGVALORFIXO"));

            entity.setQtdMinimaVenda(getDouble(cursor, "PRO_QTDEMINIMAVENDA"));
            entity.setQtdMultiploVenda(getDouble(cursor, "PRO_QTDEMULTIPLOVENDA"));

            entity.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
            entity.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
            entity.setMkpMinimo(getDouble(cursor, "PRO_MKPMINIMO"));
            entity.setSegmento(getString(cursor, "PRO_SEGMENTO"));
            entity.setLinha(getString(cursor, "PRO_LINHA"));
            entity.setEmpresaFat(getString(cursor, "PRO_EMPRESAFAT"));
            entity.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
            entity.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
            entity.setGiro(getInt(cursor, "PRO_GIRO"));
            entity.setRetorno(getString(cursor, "PRO_RETORNO"));
            entity.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
            entity.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
            // The flag is read from the same column as the value above, so renaming that column
            // means changing both calls.
            entity.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
            entity.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
            entity.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
            entity.setValorAquisicao(getDouble(cursor, "PRO_VRAQUISICAO"));
            entity.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
            entity.setCodigoCest(getString(cursor, "PRO_CODIGOCEST"));
            entity.setCustoInformativo(getDouble(cursor,"PRO_CUSTOINFORMATIVO"));
            entity.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
            entity.setDataSuspensaoInicial(getString(cursor, "PRO_DATASUSPENSAOINICIAL"));
            entity.setDataSuspensaoFinal(getString(cursor, "PRO_DATASUSPENSAOFINAL"));
            entity.setTagList(getString(cursor,"PTG_TAG"));
            entity.setTipoProduto(getString(cursor,"PRO_TIPOPRODUTO"));
            entity.setRoyalties(getDouble(cursor,"PRO_ROYALTIES", 0));
        } catch (Exception ex) {
            // colunas opcionais podem não existir no cursor
        }

        // ESTOQUE is the summed alias some queries add. getColumnIndex returns -1 when it is
        // absent, so the per-company ESE_ESTOQUE column is used instead. Any failure leaves stock
        // at 0 rather than aborting the bind.
        try {
            if (cursor.getColumnIndex("ESTOQUE") >= 0) {
                entity.setQtdEstoque(getDouble(cursor, "ESTOQUE", 0));
            } else {
                entity.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE", 0));
            }
        } catch (Exception ex) {
            entity.setQtdEstoque(0);
        }

        return entity;
    }


    /**
     * Binds the lighter column set plus color and size descriptions. Unlike bind, nothing here is
     * inside a try, so any failure while reading reaches the caller.
     */
    public Produto bindReduzidoEmbalagem(Cursor cursor, String codTabela) {
        final Produto p = new Produto();
        p.setTiposPedidosAutorizados(getString(cursor, "PRO_TIPOPEDIDOS"));
        p.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        p.setCodigo(getString(cursor, "PRO_CODIGO"));
        p.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        p.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        p.setStatus((getString(cursor, "PRO_STATUS")));
        p.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        p.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        p.setLinha(getString(cursor, "PRO_LINHA"));
        p.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        p.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        p.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        p.setGiro(getInt(cursor, "PRO_GIRO"));
        p.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        p.setQtdEstoque(getDouble(cursor, ""));
        p.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        p.setRetorno(getString(cursor, "PRO_RETORNO"));
        p.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        p.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        p.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        p.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        p.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        p.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        p.setTagList(getString(cursor,"PTG_TAG"));

        p.setCor(getString(cursor, "CRS_DESCRICAO"));
        p.setTamanho(getString(cursor, "TAM_DESCRICAO"));

        p.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        p.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        p.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        p.setTagList(getString(cursor,"PTG_TAG"));
        p.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        p.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));
        p.setPrecoMinimo(getDouble(cursor, "PRO_PRECOMINIMO", 0));
        p.setLink(getString(cursor, "PRO_LINK"));
        p.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        p.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0));
        // Prices come from PrecoProdutoRep for the given table code, not from this cursor, so they
        // reflect codTabela rather than any price columns in the row.
        p.setPrecos(PrecoProdutoRep.getInstance(getContext()).getAllPorProduto(p, codTabela));
        p.setTipoProduto(getString(cursor,"PRO_TIPOPRODUTO"));
        p.setRoyalties(getDouble(cursor,"PRO_ROYALTIES", 0));
        return p;
    }

    /**
     * empresa must not be null, since its code is read directly. A null tipoPedido is passed on as
     * an empty code.
     */
    public List<Produto> getAllByTag(Empresa empresa, final String tabela, final TipoPedido tipoPedido, double indicePraca, String tagSelecionada, String estoqueEmpresa, String empFat) {
        List<Produto> produtos = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
        String praca = String.valueOf(Fidelidade.getPraca(indicePraca));

        List<String> params = new ArrayList<>();
        query.append(" select ").append(getSelection(COLUMNS_PRECO)).append(", ")
                .append(getPrecoUnSubQuery(empFat)).append(getPrecoEmbSubQuery(empFat));

        // The table code is added twice before getQueryEstoque appends its own values, matching
        // the placeholders that come earlier in the select list.
        params.add(tabela);
        params.add(tabela);

        query.append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codTipoPedido,estoqueEmpresa))
                .append(",").append(" (select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA ")
                .append(" where ESE_EMPRESA = PRO_CODIGOEMPRESA ")
                .append(" and ESE_CODIGO  = PRO_CODIGO) as ESTOQUE,")
                .append(getSegregacao())
                .append(" from GUA_PRODUTOS")
                .append(" left join GUA_PRODUTOTAG on (PRO_CODIGO = PTG_PRODUTO) ")
                .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : "")
                .append(" where  PRO_CODIGOEMPRESA = ?")
                .append(" and  (lower(PTG_TAG) like ? or lower(PTG_TAG) like ?) ")
                .append(" order by PRO_CODIGO");

        params.add(empresa.getCodigo());
        // The patterns treat PTG_TAG as '|'-separated. With tag "promo", "novo|promo|x" matches
        // the first pattern and "novo|promo" the second.
        params.add("%" + tagSelecionada + "|%");
        params.add("%" + tagSelecionada);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }

        return produtos;

    }

    public List<Produto> getAllCortados(
            String clientes,
            TabelaPrecos tabelaPrecos,
            Empresa empresa,
            final TipoPedido tipoPedido,
            double indicePraca,
            String estoqueEmpresa,
            String empFat) {

        // A null or empty client list, or no company, gives an empty list without touching the
        // database.
        if (StringUtils.isNullOrEmpty(clientes) || empresa == null) {
            return new ArrayList<>();
        }

        List<Produto> produtos = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        Cursor c = null;

        try {
            String codTabelaPreco = (tabelaPrecos != null) ? tabelaPrecos.getCodigo() : "";
            String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(indicePraca));
            List<String> params = new ArrayList<>();

            // The two table codes go in before getQueryEstoque appends its own values to this
            // list, so they belong to placeholders earlier in the SQL text. Reordering the select
            // list means reordering these adds.
            params.add(codTabelaPreco);
            params.add(codTabelaPreco);

            // The client list is split into single codes so each one is bound as a parameter
            // rather than written into the SQL text.
            List<String> codigosClientes = parseListaCodigos(clientes);
            // A list such as ", ," parses to no codes. Returning here avoids an empty IN ().
            if (codigosClientes.isEmpty()) {
                return produtos;
            }

            query.append(" select " + getSelection(COLUMNS_BASICO) + ", O.COR_PEDIDO")
                    .append(",")
                    .append(getPrecoUnSubQuery(empFat))
                    .append(getPrecoEmbSubQuery(empFat))
                    .append(getSegregacao() + ", ")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codTipoPedido,estoqueEmpresa))
                    .append(" from GUA_PRODUTOS")
                    .append(" inner join GUA_CORTES O on (O.COR_PRODUTO = PRO_CODIGO)")
                    .append(" inner join GUA_HISTPEDCAB HPC on HPC.HPC_NUMPEDIDOEMP = O.COR_PEDIDO AND HPC.HPC_CODIGOCLIENTE = O.COR_CLIENTE")
                    .append(" inner join GUA_CLIENTES CLI on CLI.CLI_CODIGOCLIENTE = HPC.HPC_CODIGOCLIENTE")
                    .append(" inner join GUA_TIPOPEDIDO TPP on TPP.TPP_CODIGO = HPC.HPC_CODIGOTIPOPEDIDO")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where CLI.CLI_CODIGOCLIENTE in (")
                    .append(placeholders(codigosClientes.size()))
                    .append(") ")
                    .append(" AND TPP.TPP_VENDA = 'S' ")
                    .append(" AND HPC.HPC_ENVIADO = 'S' ")
                    .append(" AND HPC.HPC_CANCELADO = 'N' ")
                    .append(" AND HPC.HPC_EMPRESA = ? ")
                    .append(" AND O.COR_QUANTIDADE > 0 ")
                    .append(" AND PRO_CODIGOEMPRESA = ? ")
                    .append("  AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ ")
                    .append(" WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                    .append(" order by PRO_DESCRICAO");

            // Binding is positional: these values follow the order of the placeholders after the
            // select list, so moving or adding a clause means moving or adding its value here.
            params.addAll(codigosClientes);
            params.add(empresa.getCodigo());
            params.add(empresa.getCodigo());
            params.add(empFat);

            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }

        } finally {
            close(c);
        }

        return produtos;
    }

    public List<Produto> getAllCortadosPrecoSugerido(
            String clientes,
            Empresa empresa,
            final TipoPedido tipoPedido,
            double indicePraca,
            String estoqueEmpresa,
            String empFat,
            Cliente cliente,
            BasePedido basePedido) {

        // Same early return as getAllCortados: no clients or no company means no query.
        if (StringUtils.isNullOrEmpty(clientes) || empresa == null) {
            return new ArrayList<>();
        }

        List<Produto> produtos = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        Cursor c = null;

        try {
            String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(indicePraca));
            List<String> params = new ArrayList<>();

            List<String> codigosClientes = parseListaCodigos(clientes);
            if (codigosClientes.isEmpty()) {
                return produtos;
            }
            String inClientes = placeholders(codigosClientes.size());

            // itens cortados do pedido mais recente de cada cliente
            query.append(" select " + getSelection(COLUMNS_BASICO) + ", O.COR_PEDIDO")
                    .append(", (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END ")
                    .append(" FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO,")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codTipoPedido,estoqueEmpresa))
                    .append(" from GUA_PRODUTOS ")
                    .append(" inner join GUA_CORTES O on (O.COR_PRODUTO = PRO_CODIGO) ")
                    .append(" where O.COR_PEDIDO IN (select codigo_pedido from (select distinct HPC_NUMPEDIDOEMP as codigo_pedido, MAX(HPC_DTPEDIDO) ")
                    .append("from GUA_HISTPEDCAB ")
                    .append("inner join GUA_CLIENTES ON (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE) ")
                    .append("inner join GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) ")
                    .append("inner join GUA_CORTES on (COR_PEDIDO = HPC_NUMPEDIDOEMP and COR_CLIENTE = HPC_CODIGOCLIENTE)")
                    .append("where CLI_CODIGOCLIENTE in (")
                    .append(inClientes)
                    .append(") and TPP_VENDA = 'S' AND HPC_ENVIADO ='S' AND HPC_CANCELADO = 'N' and HPC_EMPRESA = ? group by HPC_CODIGOCLIENTE))")
                    .append(" and O.COR_QUANTIDADE > 0 and O.COR_CLIENTE in (").append(inClientes).append(") and PRO_CODIGOEMPRESA = ? ")
                    .append("  AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ ")
                    .append(" WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                    .append(" order by  O.COR_PEDIDO DESC, PRO_DESCRICAO");

            // Client codes go in twice because inClientes appears twice: first in the order
            // subquery, then in the COR_CLIENTE filter. Any values getQueryEstoque added come
            // before these, since its SQL sits in the select list ahead of both.
            params.addAll(codigosClientes);
            params.add(empresa.getCodigo());
            params.addAll(codigosClientes);
            params.add(empresa.getCodigo());
            params.add(empFat);

            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPrecoSugestao(c, empresa, cliente, basePedido, tipoPedido));
            }
        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Splits a comma-separated list of codes in which values may be single-quoted, as in an SQL IN
     * list. Inside quotes, two quotes make one and commas are kept. Outside quotes, whitespace is
     * dropped. Empty unquoted entries are skipped, but a quoted empty '' is kept. Example: "'A', B
     * C,,'x''y',''" gives [A, BC, x'y, ""]. An unclosed quote takes the rest of the text as one
     * value, commas included.
     */
    private static List<String> parseListaCodigos(String lista) {
        List<String> valores = new ArrayList<>();
        StringBuilder atual = new StringBuilder();
        boolean dentroAspas = false;
        boolean citado = false;
        for (int i = 0; i < lista.length(); i++) {
            char ch = lista.charAt(i);
            if (dentroAspas) {
                if (ch == '\'') {
                    // A doubled quote inside quotes is an escaped quote. The index skips the
                    // second one so it does not end the quoted value.
                    if (i + 1 < lista.length() && lista.charAt(i + 1) == '\'') {
                        atual.append('\'');
                        i++;
                    } else {
                        dentroAspas = false;
                    }
                } else {
                    atual.append(ch);
                }
            } else if (ch == '\'') {
                dentroAspas = true;
                citado = true;
            } else if (ch == ',') {
                // citado is what lets '' yield an empty code while ",," yields nothing.
                if (citado || atual.length() > 0) {
                    valores.add(atual.toString());
                }
                atual.setLength(0);
                citado = false;
            } else if (!Character.isWhitespace(ch)) {
                atual.append(ch);
            }
        }
        if (citado || atual.length() > 0) {
            valores.add(atual.toString());
        }
        return valores;
    }

    /**
     * Builds the placeholder list for an IN clause. 3 gives "?, ?, ?". 0 gives an empty string,
     * which is why callers return before building an IN list from no codes.
     */
    private static String placeholders(int quantidade) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quantidade; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }



    /**
     * status must not be null, since its text is bound as the PRO_STATUS value.
     */
    public List<Produto> getAllLegenda(String empresa, String codTabela, TipoPedido tipoPedido, double indicePraca, Produto.STATUS status, String estoquePedido,String empFat ) {

        List<Produto> produtos = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        List<String> params = new ArrayList<>();

        String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
        String praca = String.valueOf(Fidelidade.getPraca(indicePraca));

        query.append(" select ").append(getSelection(COLUMNS_PRECO));

        query.append(", ");
        query.append(getPrecoUnSubQuery(empFat));
        query.append(getPrecoEmbSubQuery(empFat));

        // As in getAllByTag, the two table codes must precede whatever getQueryEstoque adds to
        // params.
        params.add(codTabela);
        params.add(codTabela);

        query.append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa, praca, codTipoPedido, estoquePedido));

        query.append(",");
        // PRP_SEGREGACAO is only reachable through the GUA_PRECOS join added below under the same
        // flag. Both checks must stay in step or the query refers to an unknown column.
        if (Param.getParam().isUtilizaSegTabPreco()) {
            query.append("(SELECT CASE PRP_SEGREGACAO == 2 OR PRP_SEGREGACAO == 4 "
                    + "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO "
                    + ") AS HAS_SEGREGACAO ");
        }else{
            query.append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 "
                    + "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO "
                    + ") AS HAS_SEGREGACAO ");
        }

        query.append(" from GUA_PRODUTOS  ")
                .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                .append(" where PRO_STATUS = ? and PRO_CODIGOEMPRESA = ?")
                .append(" order by PRO_CODIGO");

        params.add(status.toString());
        params.add(empresa);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }

        } finally {
            close(c);
        }

        return produtos;
    }


}
