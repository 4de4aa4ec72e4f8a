package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Typed on Double only to reuse the Repository helpers. The generic overrides return false or
 * null, and discounts are read through the methods below.
 */
public class ClienteProdutoDescontoRep extends Repository<Double> {

    private static volatile ClienteProdutoDescontoRep sInstance;

    public static final String TABLE    = "GUA_CLIPRODDESCONTO";

    public static final String KEY_CODIGOCLIENTE = "CPD_CODIGOCLIENTE";
    public static final String KEY_CODIGOPRODUTO = "CPD_CODIGOPRODUTO";
    public static final String KEY_PERCDESCONTO  = "CPD_PERCDESCONTO";

    public static final String[] COLUMNS = {
            KEY_CODIGOCLIENTE,
            KEY_CODIGOPRODUTO,
            KEY_PERCDESCONTO
    };

    public static final String[] KEYS = {
            KEY_CODIGOCLIENTE,
            KEY_CODIGOPRODUTO
    };

    private ClienteProdutoDescontoRep() {}

    public static ClienteProdutoDescontoRep getInstance() {
        // Every call takes the class lock, so the instance is created at most once.
        synchronized (ClienteProdutoDescontoRep.class) {
            if (sInstance == null) {
                sInstance = new ClienteProdutoDescontoRep();
            }
            return sInstance;
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    @Override
    public boolean insert(Double entity) { return false; }

    @Override
    public boolean update(Double entity) {
        return false;
    }

    @Override
    protected Double bind(Cursor cursor) {
        return null;
    }

    @Override
    public List<Double> getAll() {
        return null;
    }

    @Override
    public Double getById(String codigo) {
        return null;
    }

    @Override
    public boolean delete(Double entity) {
        return false;
    }

    /**
     * Verifica se possui algum desconto cadastrado para o cliente
     * @param codigoCliente codigo do cliente que será usado para pesquisar na tabela de DESCONTO
     */
    public boolean hasDesconto(String codigoCliente) {
        // A null or empty client code answers false without touching the database.
        if (StringUtils.isNullOrEmpty(codigoCliente))
            return false;

        Cursor cursor = null;
        try {
            String where = this.getWhereClause(ClienteProdutoDescontoRep.KEY_CODIGOCLIENTE);
            cursor = this.getReadDb().query(ClienteProdutoDescontoRep.TABLE, ClienteProdutoDescontoRep.COLUMNS, where, new String[]{codigoCliente}, null, null, null);

            // True as soon as at least one discount row exists for the client, whatever its
            // percentage, including zero.
            return (cursor.getCount() > 0);

        } catch (Exception ex) {
            GeradorLog.InsereLog1(null, "ClienteProdutoDescontoRep#hasDesconto(codigoCliente)", ex);
        }
        finally{
            this.close(cursor);
        }

        return false;
    }

    /**
     * Verifica se possui algum registro de desconto
     */
    public boolean hasDescontos() {

        Cursor cursor = null;
        try {
            cursor = this.getReadDb().query(ClienteProdutoDescontoRep.TABLE, ClienteProdutoDescontoRep.COLUMNS, null, null,null,null, null);

            return (cursor.getCount() > 0);

        } catch (Exception ex) {
            GeradorLog.InsereLog1(null, "ClienteProdutoDescontoRep#hasDesconto(codigoCliente)", ex);
        }
        finally{
            this.close(cursor);
        }

        return false;
    }
            
    /**
     * Tenta obter o desconto para este cliente e produto
     * @param codigoCliente codigo do cliente que será usado para pesquisar na tabela de DESCONTO
     * @param codigoProduto
     *            id do produto que será usado para pesquisar na tabela de DESCONTO
     */
	public double getFatorDesconto(String codigoCliente, String codigoProduto) {
		// A result of 0.0 means no discount. It covers an empty code, no row, a zero percentage
		// and a failed query alike.
		double fatorDesc = 0.0;

		if (StringUtils.isNullOrEmpty(codigoCliente) || StringUtils.isNullOrEmpty(codigoProduto)) {
			return fatorDesc;
		}

		Cursor cursor = null;
		try {
			String where = this.getWhereClause(KEYS);
			cursor = this.getReadDb().query(ClienteProdutoDescontoRep.TABLE, COLUMNS, where, new String[]{codigoCliente, codigoProduto}, null, null, null);

			// Only the first row for the client and product pair is used.
			if (cursor.moveToFirst()) {
				// Pegar o desconto que esta na tabela que vem em percentual
				double descontoPerc = getDouble(cursor, ClienteProdutoDescontoRep.KEY_PERCDESCONTO);
				if (descontoPerc == 0.0)
					return 0.0;
				
				// convertendo o desconto de percentual  para fator
				fatorDesc = (descontoPerc/100D) * -1;
				
				// The stored percentage becomes a negative factor, so 12.5 gives 0.125 * -1 =
				// -0.125 before MathUtil.Arre with 4.
				fatorDesc = MathUtil.Arre(fatorDesc, 4);
			}

		} catch (Exception ex) {
			GeradorLog.InsereLog1(null, "ClienteProdutoDescontoRep#getFatorDesconto", ex);
		}
		finally{
			this.close(cursor);
		}
		return fatorDesc;
	}


    /**
     * Retorna uma lista de produto/fator no formato: PRODUTO=>[FATOR-DESCONTO*-1].
     */
    public HashMap<String, Double> getFatorDescontoPorPedido(Pedido pedido) {
        // A null order or client gives an empty map, never null.
        if (pedido == null || pedido.getCliente() == null)
            return new HashMap();
        return getFatorDescontoPorPedido(pedido.getCliente().getCodigoCliente(), pedido.getItens());
    }

    /**
     * Retorna uma lista de produto/fator no formato: PRODUTO=>[FATOR-DESCONTO*-1].
     */
    public <T extends BaseItemPedido> HashMap<String, Double> getFatorDescontoPorPedido(String codigoCliente, List<T> itens) {
        String codigoProduto;

        HashMap<String, Double> mapDesconto = new HashMap<>();
        // Null or empty input gives an empty, mutable map.
        if (itens == null || itens.isEmpty() || StringUtils.isNullOrEmpty(codigoCliente))
            return mapDesconto;

        /* vamos verificar se a lista passada extende (ou e igual) ao item do pedido.
           a lista de descontos foi criada para ser usada no item do pedido, o item do orcamento
           nao tem o campo codigo do produto. */
        if (!(itens.get(0) instanceof ItemPedido))
            return mapDesconto;

        Cursor cursor = null;
        try {
            // Product codes are written into the IN list as quoted literals and only the client
            // code is bound. The HashSet removes repeated codes, and their order does not matter
            // for IN.
            String sql = " SELECT * FROM GUA_CLIPRODDESCONTO" +
                    " WHERE CPD_CODIGOCLIENTE = ? AND CPD_CODIGOPRODUTO IN " +
                    "(" + StringUtils.join(",", new HashSet<>(Collections2.transform(itens, new Function<T, String>() {
                        @Override
                        public String apply(T otherPedido) {
                            if (otherPedido != null) {
                                // aspas simples do codigo sao duplicadas para o literal SQL
                                return "'".concat(otherPedido.getCodigoProduto().replace("'", "''")).concat("'");
                            }
                            return "";
                        }
                    })).toArray(new String[0])) + ");";

            // The single placeholder is CPD_CODIGOCLIENTE.
            cursor = getReadDb().rawQuery(sql, new String[]{codigoCliente});
            while(cursor.moveToNext()){
                codigoProduto = this.getString(cursor, ClienteProdutoDescontoRep.KEY_CODIGOPRODUTO);

                double descontoPerc = getDouble(cursor, ClienteProdutoDescontoRep.KEY_PERCDESCONTO);
                // Zero-percent rows are left out, so a product missing from the map has no
                // discount.
                if (descontoPerc == 0.0)
                    continue;

                // convertendo o desconto de percentual para fator
                double fatorDesc = descontoPerc/100D;
                fatorDesc *= -1;
                fatorDesc = MathUtil.Arre(fatorDesc, 4);

                // If the table holds several rows for one product, the last one read wins.
                mapDesconto.put(codigoProduto, fatorDesc);
            }

        } catch (Exception ex) {
            // After a failure the map may still hold the entries read before the error.
            GeradorLog.InsereLog1(null, "ClienteProdutoDescontoRep#getFatorDescontoPorPedido", ex);
        }
        finally{
            this.close(cursor);
        }

        return mapDesconto;
    }

}
