/*
 * Reads price-table rows (table GUA_CABTABPRECO) from the app's SQLite database through Android
 * cursors and decides which tables a company, one or more clients, a payment form, a payment term
 * and a loyalty percentage allow. Most queries test semicolon-separated list columns: an empty
 * column means no restriction, otherwise the column wrapped in ';' must LIKE '%;code;%'. Client
 * rules then narrow the result: new clients are held to the default tables from Param, and clients
 * whose permiteAlterarTabelaPreco() is false are held to their own tables. The multi-client
 * methods intersect the clients' table lists, filter the rows in memory with Guava predicates and,
 * in one case, intersect again with each client's single-client result. Loyalty percentages come
 * from GUA_FIDELIDADE, optionally joined to GUA_FIDELIDADE_TABELA. Writes are refused and one
 * shared instance is reached through getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.RoteiroEntrega;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies getContext and bind to Repository; getReadDb, getString, getDouble, getInt,
 * getSelection, getSelection1, getWhereClause and close are called unqualified and not defined
 * here, so they come from the base class.
 */
public class TabelaPrecoRep extends Repository<TabelaPrecos> {

	/**
	 * Column names of the price-table header. PRACA, COBRANCASPERM, PRAZOSPERMITIDO and
	 * RELACAOREGIAO are matched below as ';'-separated lists, and RELACAOUF as entries each
	 * followed by ';'.
	 */
	public static final String KEY_CODIGO = "PRC_CODIGO";
	public static final String KEY_DESCRICAO = "PRC_DESCRICAO";
	public static final String KEY_PRACA = "PRC_PRACA";
	public static final String KEY_ALTERAPRECO = "PRC_ALTERAPRECO";
	public static final String KEY_RELACAOUF = "PRC_RELACAOUF";
	public static final String KEY_PRAZOSPERMITIDO = "PRC_PRAZOSPERMITIDO";
	public static final String KEY_COBRANCASPERM = "PRC_COBRANCASPERM";
	public static final String KEY_EXCLUSIVA = "PRC_EXCLUSIVA";
	public static final String KEY_ISENTA = "PRC_ISENTA";
	public static final String KEY_CODIGOEMPRESA = "PRC_CODIGOEMPRESA";
	public static final String KEY_EXIBERETORNO = "PRC_EXIBERETORNO";
	public static final String KEY_VALORPEDIDOMIN = "PRC_VALORPEDIDOMIN";
	public static final String KEY_VALORPARCELAPEDIDOMIN = "PRC_VALORPARCELAPEDIDOMIN";
	public static final String KEY_VALORPEDIDOMAX = "PRC_VALORPEDIDOMAX";
	public static final String KEY_RELACAOREGIAO = "PRC_RELACAOREGIAO";
	public static final String KEY_TIPOSFRETE = "PRC_TIPOSFRETE";
	public static final String KEY_VALORPEDIDOMINENTRADAFUTURA = "PRC_VALORPEDIDOMINENTRADAFUTURA";
	public static final String KEY_VALORPARCELAPEDIDOMINFUTURA = "PRC_VALORPARCELAPEDIDOMINFUTURA";
	public static final String KEY_COMPORTAMENTOVRPEDFUTURO = "PRC_COMPORTAMENTOVRPEDFUTURO";
	
	public static final String TABLE = "GUA_CABTABPRECO";
	
	/**
	 * Created lazily by getInstance and then shared by every caller for the life of the process.
	 */
	private static TabelaPrecoRep sInstance;

	/**
	 * Application context handed in by getInstance and returned from getContext for the base
	 * class.
	 */
	private Context mContext;

    /**
     * Projection used by getAll, the getById overloads, getAllPorEmpresa and the permitted-table
     * queries. bind reads every one of these columns by name, so a column removed here would be
     * missing when bind reads it.
     */
    public static final String[] COLUMNS = new String[] {
            KEY_CODIGO, KEY_DESCRICAO, KEY_PRACA, KEY_ALTERAPRECO, KEY_RELACAOUF, KEY_PRAZOSPERMITIDO,
            KEY_COBRANCASPERM, KEY_EXCLUSIVA, KEY_ISENTA, KEY_CODIGOEMPRESA, KEY_EXIBERETORNO,
            KEY_VALORPEDIDOMIN, KEY_VALORPARCELAPEDIDOMIN, KEY_VALORPEDIDOMAX, KEY_RELACAOREGIAO,
            KEY_TIPOSFRETE, KEY_VALORPEDIDOMINENTRADAFUTURA, KEY_VALORPARCELAPEDIDOMINFUTURA,
            KEY_COMPORTAMENTOVRPEDFUTURO
    };
	
	/**
	 * Private so that instances are only made through getInstance.
	 */
	private TabelaPrecoRep(Context context){
		mContext = context;
	}
	
	/**
	 * Turns a default-table parameter into a quoted, comma-joined list for an SQL IN clause. For
	 * example "01;02,05" splits into 01, 02 and 05 and becomes "'01','02','05'". The pieces are
	 * not trimmed, so "01; 02" keeps the space inside the second quote.
	 */
	private String formatValoresTabelaPadrao(String tabelaPadrao) {
		StringBuilder builder = new StringBuilder();
		// The pattern matches a single ',' or ';', so both separators may be mixed in one
		// parameter; String.split drops trailing empty pieces, so "01;" yields just "'01'".
		String[] tabelas = tabelaPadrao.split("[,]|[;]");
		for (int i = 0; i < tabelas.length; i++) {
			builder.append("'");
			builder.append(tabelas[i]);
			builder.append("'");
			// A comma is written only between elements, so no comma trails the last one.
			if (i < tabelas.length - 1) {
				builder.append(",");
			}
		}
		
		return builder.toString();
	}
	
    /**
     * synchronized so that two threads making the first call still create only one instance; the
     * application context is stored instead of the caller's context, which may be shorter-lived.
     */
    public static synchronized TabelaPrecoRep getInstance(Context context) {
        if(sInstance == null) {
                sInstance = new TabelaPrecoRep(context.getApplicationContext());
        }
        return sInstance;
    }

	/**
	 * Refuses deletion by returning false without touching the database; insert and update do the
	 * same.
	 */
	@Override
	public boolean delete(TabelaPrecos item) {
		return false;
	}

	/**
	 * Returns every row of the table, in no set order, with no company or client filter.
	 */
	@Override
	public List<TabelaPrecos> getAll() {
		List<TabelaPrecos> result = new ArrayList<>();
        Cursor cursor = null;

		try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
		} finally {
            // Runs whether or not the loop throws, so the cursor is always handed to close.
            close(cursor);
		}

		return result;
	}

	/**
	 * Returns an empty list unless both arguments are present and the order has a client, price
	 * table, payment form, payment term and company; it then delegates to the private overload,
	 * which unwraps those objects into codes.
	 */
	public List<TabelaPrecos> getTabelasPrecosProduto(Produto produto, Pedido pedido) {
		List<TabelaPrecos> result = new ArrayList<>();

		if (produto == null || pedido == null) {
			return result;
		}

        if (pedido.getCliente() == null || pedido.getTabelaPreco() == null ||
                pedido.getFormaPagto() == null || pedido.getCondicaoPagto() == null ||
                pedido.getEmpresa() == null) {
            return result;
        }

        return getTabelasPrecosProduto(produto, pedido.getEmpresa(), pedido.getCliente(), pedido.getTabelaPreco(),
                pedido.getFormaPagto(), pedido.getCondicaoPagto(), pedido.getFidelidade());
    }

	/**
	 * Null objects give an empty list; otherwise each object is reduced to its code, with the
	 * payment term represented by getCondicaoVenda().
	 */
	public List<TabelaPrecos> getTabelasPrecoPermitidas(Empresa empresa, Cliente cliente,
                                                        FormaPagamento formaPagamento,
                                                        CondicaoPagamento condicaoPagamento,
                                                        double percentualFidelidade) {
		if (empresa == null || cliente == null || formaPagamento == null || condicaoPagamento == null) {
			return new ArrayList<>();
		}

        return getTabelasPrecoPermitidas(empresa.getCodigo(), cliente,
                formaPagamento.getCodigo(), condicaoPagamento.getCondicaoVenda(),
                percentualFidelidade);
	}
	
	/**
	 * Builds one parameterized query. Each list column passes when empty, or when ';' || column ||
	 * ';' LIKE '%;code;%'. Wrapping the column makes the first and last entries match too and
	 * blocks partial matches: with PRC_PRACA "1;12", praca 12 gives ';1;12;' LIKE '%;12;%' (true)
	 * while praca 2 gives false. Client rules may add a code restriction. A failing query is
	 * rethrown as a RuntimeException.
	 */
	public List<TabelaPrecos> getTabelasPrecoPermitidas(String codigoEmpresa, Cliente cliente, 
			String codigoFormaPagto, String codigoCondPagto, double percentualFidelidade) {
		List<TabelaPrecos> result = new ArrayList<>();

        // Fidelidade.getPraca maps the loyalty percentage to the integer searched for in
        // PRC_PRACA.
        int praca = Fidelidade.getPraca(percentualFidelidade);
        // Only used in the branch for clients that cannot change table, where it is placed raw
        // inside IN ( ), so it must already be a list of quoted codes.
        String tabelaCliente = cliente.parseTabelaPrecos();

        StringBuilder sql = new StringBuilder();
        sql.append(" select ");
        sql.append(getSelection(COLUMNS));
        sql.append(" from ");
        sql.append(TABLE);
        sql.append(" where ");
        sql.append("   " + KEY_CODIGOEMPRESA + " = ? ");
        // RELACAOUF is matched without a leading ';': state RJ gives LIKE '%RJ;%', which matches
        // "SP;RJ;".
        sql.append("   and ((" + KEY_PRACA + "           = '') or (';' || " + KEY_PRACA + "           || ';' like ?)) ");
        sql.append("   and ((" + KEY_RELACAOUF + "       = '') or (" + KEY_RELACAOUF + "       like ?)) ");
        sql.append("   and ((" + KEY_COBRANCASPERM + "   = '') or (';' || " + KEY_COBRANCASPERM + "   || ';' like ?)) ");
        sql.append("   and ((" + KEY_PRAZOSPERMITIDO + " = '') or (';' || " + KEY_PRAZOSPERMITIDO + " || ';' like ?)) ");
        // The region list also passes when NULL, which the other list columns do not allow.
        sql.append("   and ((" + KEY_RELACAOREGIAO + " IS NULL) or (" + KEY_RELACAOREGIAO + " = '')");
        sql.append(" or (';' || " + KEY_RELACAOREGIAO + " || ';' like ?)) ");

        RoteiroEntrega roteiroEntrega = cliente.getRoteiroEntrega();
        Cursor cursor = null;
        // With no delivery route, string concatenation puts the text "null" into the region
        // pattern, so in practice only tables with an empty or NULL region list pass.
        String codeRoteiro = roteiroEntrega == null ? null : cliente.getRoteiroEntrega().getCodigo();

        // Must stay in the order of the ? markers above: company, praca, UF, payment form, payment
        // term, region. A client without a municipality likewise yields the pattern '%null;%' for
        // the UF.
        String[] selectionArgs = new String[] {codigoEmpresa, "%;" + praca + ";%",
            "%" + (cliente.getMunicipio() == null ? null : cliente.getMunicipio().getEstado()) + ";%", "%;" + codigoFormaPagto + ";%",
            "%;" + codigoCondPagto + ";%", "%;" + codeRoteiro + ";%"};

        // New and pre-registered clients are limited to the default tables from Param; when that
        // parameter is empty no code restriction is added at all. The UF condition is appended
        // again here with the state written straight into the SQL.
        if (cliente.isNovo() || cliente.isPreCliente()) {
            String tabelaPadrao = br.com.midatec.afv.parametro.Param.getParam().getTabelaPadrao();
            if (tabelaPadrao != null && !tabelaPadrao.isEmpty()) {
                sql.append(" and ( " + KEY_CODIGO + " in (");
                sql.append(formatValoresTabelaPadrao(tabelaPadrao));
                sql.append(" ) )");

                if (cliente.getMunicipio() != null && cliente.getMunicipio().getEstado() != null) {
                    sql.append(" and ((" + KEY_RELACAOUF + " = '') or (" + KEY_RELACAOUF + " like '%"
                            + cliente.getMunicipio().getEstado() + ";%' ))");
                }
            }
        } else if (!cliente.permiteAlterarTabelaPreco() && cliente.getCodigoTabPreco() != null &&
                !cliente.getCodigoTabPreco().isEmpty()) {
            sql.append(" and ( " + KEY_CODIGO + " in ( " + tabelaCliente + " ) )");
        }
		
		try {
            cursor = getReadDb().rawQuery(sql.toString(), selectionArgs);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
        } catch (Exception e) {
		    throw new RuntimeException(e);
        } finally {
            close(cursor);
		}
		
		return result;
	}

	/**
	 * Finds tables permitted to every client of a multi-store order. The SQL filters only company,
	 * praca, payment form and payment term; UF and table lists are applied afterwards in memory,
	 * and finally the result is intersected with getTabelasPrecoPermitidas for each client. An
	 * empty or null client list returns an empty list.
	 */
	public List<TabelaPrecos> getTabelasPrecoPermitidasMultiloja(Empresa empresa, List<Cliente> clientes,
                                                                 final FormaPagamento formaPgto,
                                                                 final CondicaoPagamento condicaoPgto,
                                                                 final double percentualFidelidade) {
        List<TabelaPrecos> result = new ArrayList<>();

        if (empresa == null || clientes == null || formaPgto == null ||
                condicaoPgto == null || clientes.isEmpty()) {
            return result;
        }

        Cursor cursor = null;

        int praca = Fidelidade.getPraca(percentualFidelidade);

        // Four values for the four ? markers, in order: company, praca, payment form, payment
        // term.
        String[] selectionArgs = new String[] {
                empresa.getCodigo(), "%;" + praca + ";%",
                "%;" + formaPgto.getCodigo() + ";%",
                "%;" + condicaoPgto.getCondicaoVenda() + ";%"
        };

        StringBuilder sql = new StringBuilder();
        sql.append(" select  ");
        sql.append(getSelection(TabelaPrecoRep.COLUMNS));
        sql.append(" from  ");
        sql.append(TabelaPrecoRep.TABLE);
        sql.append(" where ");
        sql.append("   " + TabelaPrecoRep.KEY_CODIGOEMPRESA + " = ? ");
        sql.append("   and ((" + TabelaPrecoRep.KEY_PRACA           + " = '') or (';' || " + TabelaPrecoRep.KEY_PRACA           + " || ';' like ?)) ");
        sql.append("   and ((" + TabelaPrecoRep.KEY_COBRANCASPERM   + " = '') or (';' || " + TabelaPrecoRep.KEY_COBRANCASPERM   + " || ';' like ?)) ");
        sql.append("   and ((" + TabelaPrecoRep.KEY_PRAZOSPERMITIDO + " = '') or (';' || " + TabelaPrecoRep.KEY_PRAZOSPERMITIDO + " || ';' like ?)) ");

        // States of the clients, without duplicates. The guard checks getEstado() but the value
        // added is the municipality's state.
        Set<String> ufsCliente = new HashSet<>();
        for (Cliente cliente : clientes) {
            if (cliente.getEstado() != null && !StringUtils.isNullOrEmpty(cliente.getMunicipio().getEstado())) {
                ufsCliente.add(cliente.getMunicipio().getEstado());
            }
        }

        // Intersection of the clients' table lists; a client with an empty list is skipped rather
        // than emptying the set. For clients with [1,2,3], [] and [2,3,4] the set ends as {2,3}.
        // If an intersection becomes empty, the next non-empty list is added again: [1] then [2]
        // then [3] leaves {3}.
        Set<String> tabelasPermitidas = new HashSet<>();

        // Set to true when any client's permiteAlterarTabelaPreco() returns false, and it is used
        // by that meaning below.
        boolean permiteAlterar = false;
        boolean existeTabelaClientes = false;
        boolean clienteNovo = false;

        for (int i = 0; i < clientes.size(); i++) {
            Cliente cliente = clientes.get(i);

            List<String> tabelaCliente = cliente.tabelaPrecosToList();

            if (tabelaCliente.size() > 0) {
                if (tabelasPermitidas.isEmpty()) {
                    tabelasPermitidas.addAll(tabelaCliente);
                    existeTabelaClientes = true;
                } else {
                    tabelasPermitidas.retainAll(tabelaCliente);
                }
            }


            if (!cliente.permiteAlterarTabelaPreco()) {
                permiteAlterar = true;
            }

            if (cliente.isNovo()) {
                clienteNovo = true;
            }
        }

        // New clients use the default-table parameter, cut down to the permitted set when that set
        // is not empty; otherwise, if any client had tables, the permitted set itself is used.
        // Otherwise the filter stays empty.
        Set<String> tabelasFiltro = new HashSet<>();
        if (clienteNovo) {
            String tabelaPadrao = br.com.midatec.afv.parametro.Param.getParam().getTabelaPadrao();
            if (tabelaPadrao != null && !StringUtils.isNullOrEmpty(tabelaPadrao.trim())) {
                Set<String> tabelaPadraoes = new HashSet<>(Arrays.asList(tabelaPadrao.split("[,]|[;]")));

                if (!tabelasPermitidas.isEmpty()) {
                    tabelaPadraoes.retainAll(tabelasPermitidas);
                }

                tabelasFiltro.addAll(tabelaPadraoes);
            }
        } else if (existeTabelaClientes) {
            tabelasFiltro.addAll(tabelasPermitidas);
        }

        // Shared code restriction built from tabelasFiltro; it is appended by the two conditions
        // below.
        final String sqlTabela = KEY_CODIGO + " in (" + getSelection1(new ArrayList<>(tabelasFiltro)) + ")";

        // When some client has tables and the flag is set, a table passes if its UF list is empty
        // or its code is in the filter.
        if (existeTabelaClientes && permiteAlterar) {
            sql.append("   and ((" + TabelaPrecoRep.KEY_RELACAOUF + "   = '') or (");
            sql.append(sqlTabela);
            sql.append(")) ");
        }

        // New clients, or the flag, restrict the codes to the filter outright.
        if (clienteNovo || permiteAlterar) {
            sql.append("   and (");
            sql.append(sqlTabela);
            sql.append(") ");
        }

        try {
            cursor = getReadDb().rawQuery(sql.toString(), selectionArgs);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }

            // Returning here skips both the predicate and the per-client intersection below; the
            // finally block still closes the cursor.
            if (result.isEmpty()) {
                return result;
            }

            // Final copies so that the anonymous predicates can capture them; the originals are
            // reassigned above and cannot be captured.
            final boolean _existeTabelaClientes = existeTabelaClientes;
            final boolean _permiteAlterar = permiteAlterar;
            Predicate<TabelaPrecos> predicate = null;

            // With no client tables, or with the flag unset, a row passes when its UF list is
            // empty or contains every client state. For clients in SP and RJ, a table listing only
            // SP is dropped. With client tables and the flag set, the codes in tabelasPermitidas
            // are kept instead, or every row when that set is empty.
            if (!_existeTabelaClientes) {
                predicate = new Predicate<TabelaPrecos>() {
                    @Override
                    public boolean apply(TabelaPrecos input) {
                        if (input == null) {
                            return false;
                        }

                        Set<String> ufs = input.relacaoUFToList();
                        if (ufs.isEmpty()) {
                            return true;
                        }

                        return ufs.containsAll(ufsCliente);
                    }
                };
            } else if (!_permiteAlterar) {
                predicate = new Predicate<TabelaPrecos>() {

                    @Override
                    public boolean apply(TabelaPrecos input) {
                        if (input == null) {
                            return false;
                        }

                        Set<String> ufs = input.relacaoUFToList();
                        if (ufs.isEmpty()) {
                            return true;
                        }

                        return ufs.containsAll(ufsCliente);
                    }
                };
            } else {
                predicate = new Predicate<TabelaPrecos>() {
                    @Override
                    public boolean apply(TabelaPrecos input) {
                        if (input == null) {
                            return false;
                        }

                        if (tabelasPermitidas.isEmpty()) {
                            return true;
                        }

                        return tabelasPermitidas.contains(input.getCodigo());
                    }
                };
            }

            // Collections2.filter returns a filtered view, so it is copied into a new ArrayList
            // that retainAll below can change independently.
            result = new ArrayList<>(Collections2.filter(result, predicate));
        } catch (Exception e) {
            // The exception is only printed; execution goes on to the per-client intersection with
            // whatever result held at that point.
            e.printStackTrace();
        } finally {
            close(cursor);
        }

        // Each client triggers one more full query. retainAll keeps only rows that equal a row of
        // that client's list, so it relies on TabelaPrecos equality.
        for (int i = 0; i < clientes.size(); i++) {
            Cliente cliente = clientes.get(i);
            List<TabelaPrecos> tabelas = getTabelasPrecoPermitidas(empresa, cliente, formaPgto, condicaoPgto, percentualFidelidade);
            result.retainAll(tabelas);
        }

		return result;
	}

	@Override
	public boolean insert(TabelaPrecos item) {
		return false;
	}

	@Override
	public boolean update(TabelaPrecos item) {
		return false;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * Arguments are positional and must follow the TabelaPrecos constructor's order.
	 * PRC_VALORPEDIDOMAX alone is read with an extra -1.0 argument, unlike the other amounts.
	 */
	@Override
	protected TabelaPrecos bind(Cursor cursor) {
		return new TabelaPrecos(
                getString(cursor, KEY_CODIGO),
				getString(cursor, KEY_DESCRICAO),
                getString(cursor, KEY_PRACA),
                getString(cursor, KEY_ALTERAPRECO),
                getString(cursor, KEY_RELACAOUF),
                getString(cursor, KEY_PRAZOSPERMITIDO),
				getString(cursor, KEY_COBRANCASPERM),
                getString(cursor, KEY_EXCLUSIVA),
                getString(cursor, KEY_ISENTA),
				getString(cursor, KEY_CODIGOEMPRESA),
                getString(cursor, KEY_EXIBERETORNO),
                getDouble(cursor, KEY_VALORPEDIDOMIN),
                getDouble(cursor, KEY_VALORPARCELAPEDIDOMIN),
                getDouble(cursor, KEY_VALORPEDIDOMAX, -1.0),
				getString(cursor, KEY_RELACAOREGIAO),
				getString(cursor, KEY_TIPOSFRETE),
                getDouble(cursor, KEY_VALORPEDIDOMINENTRADAFUTURA),
                getDouble(cursor, KEY_VALORPARCELAPEDIDOMINFUTURA),
                getInt(cursor, KEY_COMPORTAMENTOVRPEDFUTURO));
	}

	/**
	 * Matches on code only, with no ORDER BY, so when several companies share a code the row
	 * returned depends on the database.
	 */
	@Override
	public TabelaPrecos getById(String codigo) {
		if(codigo == null) {
            return null;
        }
				
		String selection = TabelaPrecoRep.KEY_CODIGO + " = ?";
		String[] selectionArgs = new String[] { codigo };

        Cursor cursor = null;

		try {
            cursor = getReadDb().query(TabelaPrecoRep.TABLE, TabelaPrecoRep.COLUMNS,
                    selection, selectionArgs, null, null, null);
            // No row yields null rather than an exception; the finally block still closes the
            // cursor.
            if (!cursor.moveToNext()) {
                return null;
            }

            return bind(cursor);
		} finally {
			close(cursor);
		}
	}

	/**
	 * Code and company together; the argument order must match the key order passed to
	 * getWhereClause.
	 */
	public TabelaPrecos getById(String codigo, String codigoEmpresa) {
        Cursor cursor = null;

		if (codigo == null || codigoEmpresa == null) {
            return null;
        }

		String selection = getWhereClause(KEY_CODIGO, KEY_CODIGOEMPRESA);
		String[] selectionArgs = new String[] { codigo, codigoEmpresa };

		try {
            cursor = getReadDb().query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
            if (!cursor.moveToNext()) {
                return null;
            }

            return bind(cursor);
		} finally {
			close(cursor);
		}
	}

	/**
	 * Returns every table of one company in no set order; the Empresa overload below maps a null
	 * company to an empty list.
	 */
	public List<TabelaPrecos> getAllPorEmpresa(String codigoEmpresa) {
		List<TabelaPrecos> result = new ArrayList<>();
		String[] whereValues = new String[] { codigoEmpresa };
		String where = KEY_CODIGOEMPRESA + " = ?";
        Cursor cursor = null;
		try {
            cursor = getReadDb().query(TABLE, COLUMNS,
                        where, whereValues, null, null, null);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
		} finally {
			close(cursor);
		}
		return result;
	}

	public List<TabelaPrecos> getAllPorEmpresa(Empresa empresa) {
		if (empresa == null) {
			return new ArrayList<>();
		}

		return getAllPorEmpresa(empresa.getCodigo());
	}
	
	/**
	 * Loyalty percentages linked to one price table of a company. The getTabelasPrecosProduto
	 * methods use whether this list is empty to decide if the loyalty restriction applies.
	 */
	public ArrayList<Double> getPercentuaisFidelidadePermitidosEmpresaTabela(String codigoEmpresa ,String codcabtabpreco) {
		ArrayList<Double> percentuais = new ArrayList<>();
		String sql = " SELECT FID_PERCFIDELIDADE ";
		sql += " FROM GUA_FIDELIDADE INNER JOIN GUA_FIDELIDADE_TABELA ON (FTB_EMPRESA = FID_EMPRESA AND FTP_PERCFIDELIDADE = FID_PERCFIDELIDADE) ";
		sql += " WHERE FID_EMPRESA = ? AND FTB_CODIGOTABELA = ? ";

        Cursor cursor = null;
		try {
            cursor = getReadDb().rawQuery(sql, new String[]{codigoEmpresa, codcabtabpreco});
            while (cursor.moveToNext()) {
                percentuais.add(getDouble(cursor, "FID_PERCFIDELIDADE"));
            }
		} finally {
			close(cursor);
		}
		return percentuais;
	}

	/**
	 * The tabelaSelecionada argument is not used: every percentage of the company is returned,
	 * highest first. The company code is written into the SQL text in quotes instead of being
	 * bound.
	 */
	public ArrayList<Double> getPercentuaisFidelidadePermitidosEmpresaTabela(String codigoEmpresa, TabelaPrecos tabelaSelecionada) {
		ArrayList<Double> percentuais = new ArrayList<>();
		String sql = " SELECT FID_PERCFIDELIDADE \tFROM GUA_FIDELIDADE  \tWHERE FID_EMPRESA = :codigoEmpresa ORDER BY FID_PERCFIDELIDADE DESC ";
		sql = sql.replace(":codigoEmpresa", "'" + codigoEmpresa + "'");

        Cursor cursor = null;
		try {
            cursor = getReadDb().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                percentuais.add(getDouble(cursor, "FID_PERCFIDELIDADE"));
            }
		} finally {
			close(cursor);
		}
		return percentuais;
	}
	
	/**
	 * Retorna os percentuais de fidelidade da empresa informada.
	 * Quando uma tabela de preco e informada, retorna apenas os percentuais vinculados a ela.
	 */
	public ArrayList<Double> getPercentuaisFidelidadePermitidosTabelaEmpresa(String codEmpresa, TabelaPrecos tabelaSelecionada){
		ArrayList<Double> percentuais = new ArrayList<>();
		
		String sql = " SELECT FID_PERCFIDELIDADE ";
		sql += "\tFROM GUA_FIDELIDADE  ";
		// With a table, the table code sits in the join condition, so percentages not linked to
		// that table drop out; without a table, every percentage of the company is returned. No
		// order is imposed.
		sql += tabelaSelecionada != null ? "\tINNER JOIN GUA_FIDELIDADE_TABELA ON (FTB_EMPRESA = FID_EMPRESA AND FTP_PERCFIDELIDADE = FID_PERCFIDELIDADE AND FTB_CODIGOTABELA = :codigoTabela)   " : "";
		sql += "\tWHERE FID_EMPRESA = :codigoEmpresa ";
				
		sql = tabelaSelecionada != null ? sql.replace(":codigoTabela", "'" + tabelaSelecionada.getCodigo() + "'") : sql;
		sql = sql.replace(":codigoEmpresa", "'" + codEmpresa + "'");

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                percentuais.add(getDouble(cursor, "FID_PERCFIDELIDADE"));
            }
        } finally {
            close(cursor);
        }

		return percentuais;
	}
	
	/**
	 * Uses the product's own company code as the company for the search.
	 */
	public List<TabelaPrecos> getTabelasPrecosProduto( Produto produto,  TabelaPrecos tabelaSelecionada, String codigoFormaPgto, String codigoCondPgto, double percentualFidelidade, Cliente cliente) {
		return getTabelasPrecosProduto(produto.getCodigo(), produto.getCodigoEmpresa(),cliente, tabelaSelecionada, codigoFormaPgto, codigoCondPgto, percentualFidelidade);
	}
	
	/**
	 * Dereferences every argument without checks; its only caller, the Pedido overload, has
	 * already rejected the nulls.
	 */
	private List<TabelaPrecos> getTabelasPrecosProduto(Produto produto, Empresa empresa, 
			Cliente cliente, TabelaPrecos tabelaSelecionada, FormaPagamento formaPgto, 
			CondicaoPagamento condPgto, double percentualFidelidade) {

        return getTabelasPrecosProduto(produto.getCodigo(), empresa.getCodigo(),
                cliente, tabelaSelecionada, formaPgto.getCodigo(),
                condPgto.getCondicaoVenda(), percentualFidelidade
        );
    }
	
	/**
	 * Tables holding a price for the product that this client may use. Placeholders of the form
	 * :name are replaced with quoted literals. The selected table's percentages decide whether the
	 * loyalty subquery is added, and its exclusive, exempt and fixed-price flags add the final
	 * condition. tabelaSelecionada and the client's municipality must not be null.
	 */
	public List<TabelaPrecos> getTabelasPrecosProduto(String codigoProduto, String codigoEmpresa,
                                                      Cliente cliente, TabelaPrecos tabelaSelecionada,
                                                      String codigoFormaPgto, String codigoCondPgto,
                                                      double percentualFidelidade) {
		List<TabelaPrecos> result = new ArrayList<>();

        int praca = Fidelidade.getPraca(percentualFidelidade);

        String tabelasCliente;
        // New clients take the default-table parameter, formatted for IN; others take
        // parseTabelaPrecos().
        if (cliente.isNovo()) {
            String tabelaPadrao = br.com.midatec.afv.parametro.Param.getParam().getTabelaPadrao();
            tabelasCliente = StringUtils.isNullOrEmpty(tabelaPadrao) ? "" : formatValoresTabelaPadrao(tabelaPadrao); //lista de retorno, separando por ; e formatando com ''
        } else {
            tabelasCliente = cliente.parseTabelaPrecos();
        }
			
		String sql
            = "SELECT DISTINCT T." + KEY_CODIGO + ",    T." + KEY_DESCRICAO + ",       T." + KEY_PRACA + ",         "
			+ "T." + KEY_ALTERAPRECO + ",                 T." + KEY_RELACAOUF + ", T." + KEY_PRAZOSPERMITIDO + ", T." + KEY_COBRANCASPERM + ", T." + KEY_EXCLUSIVA + ",                   "
            + "T." + KEY_ISENTA + ",    T." + KEY_CODIGOEMPRESA + ",   T." + KEY_EXIBERETORNO + ", T." + KEY_VALORPEDIDOMIN + ",                "
            + "T." + KEY_VALORPARCELAPEDIDOMIN + ", T." + KEY_VALORPEDIDOMAX + ", T." + KEY_TIPOSFRETE + ", T." + KEY_RELACAOREGIAO + ",                 T." + KEY_VALORPEDIDOMINENTRADAFUTURA
            + ", " + KEY_VALORPARCELAPEDIDOMINFUTURA + ", " + KEY_COMPORTAMENTOVRPEDFUTURO + "     "
			+ "FROM GUA_PRODUTOS P								                                                                           "

			+ ("INNER JOIN GUA_PRECOS      R ON (P.PRO_CODIGOEMPRESA = R.PRP_CODIGOEMPRESA AND                                                  "
			+ "                                 P.PRO_CODIGO        = R.PRP_CODIGO)                          ")

			+ ("INNER JOIN " + TabelaPrecoRep.TABLE + " T ON (R.PRP_TABELAPRECO = T." + TabelaPrecoRep.KEY_CODIGO + " AND                                                       "
			+ "                           R.PRP_CODIGOEMPRESA = T." + TabelaPrecoRep.KEY_CODIGOEMPRESA + ")")

            + " WHERE P.PRO_CODIGO = :codigoProduto                                                            "
			+ "   AND P.PRO_CODIGOEMPRESA = :codigoEmpresa                                                        "
			+ "   AND ((T." + KEY_PRACA + "           = '') or (';' || T." + KEY_PRACA + "           || ';' like :praca))             "
            + "   AND ((T." + KEY_RELACAOUF + "       = '') or ((T." + KEY_RELACAOUF + "       like :uf) ";

		// When getAltTabPreco() is "N" and the list is neither empty nor a single empty quoted
		// code, the code restriction is placed inside the UF condition, giving ((UF = '') or ((UF
		// like :uf) AND PRC_CODIGO IN (...))); tables with an empty UF list therefore pass without
		// it.
		sql += cliente.getAltTabPreco().equals("N") && !StringUtils.isNullOrEmpty(tabelasCliente) && !tabelasCliente.equals("''") ? "AND PRC_CODIGO IN (" + tabelasCliente + ") " : "";
		sql += "))        "
            + "   AND ((T." + KEY_COBRANCASPERM + "   = '') or (';' || T." + KEY_COBRANCASPERM + "   || ';' like :formaPagto))         "
            + "   AND ((T." + KEY_PRAZOSPERMITIDO + " = '') or (';' || T." + KEY_PRAZOSPERMITIDO + " || ';' like :condicaoPagto))        "
            + "   AND ((" + KEY_RELACAOREGIAO + " = '') or ("
            + KEY_RELACAOREGIAO + " IS NULL) or (';' || "
		;
        sql += KEY_RELACAOREGIAO + " || ';' like :relacaoRegiao))";

		// Reads the link table for the selected table, not the candidate tables; if the selected
		// table has any percentage, candidates must be linked to exactly the percentage given.
		boolean utilizaFidelidade = !getPercentuaisFidelidadePermitidosEmpresaTabela(tabelaSelecionada.getCodigoEmpresa(), tabelaSelecionada.getCodigo()).isEmpty();

		//caso utilize fidelidade acrescenta no final a query
		sql += !utilizaFidelidade ? "" : " AND T.PRC_CODIGO in (SELECT C.FTB_CODIGOTABELA ";
		sql += !utilizaFidelidade ? "" : " FROM GUA_FIDELIDADE INNER JOIN GUA_FIDELIDADE_TABELA C ON (FTB_EMPRESA = FID_EMPRESA AND FTP_PERCFIDELIDADE = FID_PERCFIDELIDADE) ";
		sql += !utilizaFidelidade ? "" : "WHERE C.FTB_EMPRESA = :codigoEmpresa AND C.FTP_PERCFIDELIDADE = :percentualFidelidade) ";
				
		if(utilizaFidelidade) {
			// The double is written with Java's text form, so 5 becomes '5.0' in the SQL.
			sql = sql.replace(":percentualFidelidade", "'" + percentualFidelidade + "'");
		}
		
		// A missing route becomes an empty code, so the pattern is '%;;%' and in practice only
		// empty or NULL region lists pass.
		String roteiroEntrega = cliente.getRoteiroEntrega() == null ? "" : cliente.getRoteiroEntrega().getCodigo();
		sql = sql.replace(":codigoProduto", "'" + codigoProduto + "'");
		// The loyalty subquery is appended before these replacements, so its :codigoEmpresa is
		// filled in too; String.replace changes every occurrence.
		sql = sql.replace(":codigoEmpresa", "'" + codigoEmpresa + "'");
		sql = sql.replace(":praca", "'%;" + praca + ";%'");
		sql = sql.replace(":formaPagto", "'%;" + codigoFormaPgto + ";%'");
		sql = sql.replace(":condicaoPagto", "'%;" + codigoCondPgto + ";%'");
		sql = sql.replace(":uf", "'%" + cliente.getMunicipio().getEstado() + ";%'");
		sql = sql.replace(":relacaoRegiao", "'%;" + roteiroEntrega + ";%'");
		
		// Appended after the replacements, so values here are written in directly. New clients are
		// held to the default tables when the parameter is set, and the UF condition is added
		// again with the state inlined.
		if (cliente.isNovo()) { 
			String tabelaPadrao = br.com.midatec.afv.parametro.Param.getParam().getTabelaPadrao();
            if (!StringUtils.isNullOrEmpty(tabelaPadrao)) {
                sql += " and ( T." + KEY_CODIGO + " in (:tabelaCliente ) ) ";
                sql = sql.replace(":tabelaCliente", formatValoresTabelaPadrao(tabelaPadrao));
            }

            if (cliente.getMunicipio() != null && cliente.getMunicipio().getEstado() != null) {
                sql = sql + " and ((" + KEY_RELACAOUF + " = '') or (" + KEY_RELACAOUF + " like '%"
                        + cliente.getMunicipio().getEstado() + ";%' )) ";
            }
        } else if (!cliente.permiteAlterarTabelaPreco() && cliente.getCodigoTabPreco() != null &&
                !"".equals(cliente.getCodigoTabPreco())) {
            sql += " and ( " + KEY_CODIGO + " in ( " + tabelasCliente + " ) ) ";
        }
		
		// Only the first matching rule applies. An exclusive selected table allows only its own
		// code or '9999'. A non-exempt one excludes exempt tables, and since IS NOT also treats
		// NULL as a value, rows with NULL PRC_ISENTA still pass. An exempt one with
		// isPrecoFixoDescontoCab() allows only PRC_ALTERAPRECO 'X'.
		if (tabelaSelecionada.isExclusiva()) {
			sql = sql + " AND ((T.PRC_CODIGO = '" + tabelaSelecionada.getCodigo() + "') OR (T.PRC_CODIGO = '9999')) ";
		} else if (!tabelaSelecionada.isIsenta()) {
            sql = sql + " AND ((T.PRC_ISENTA IS NOT 'S') OR (T.PRC_CODIGO = '9999'))";
		} else if (tabelaSelecionada.isPrecoFixoDescontoCab()) {
            sql = sql + " AND ((T.PRC_ALTERAPRECO = 'X') OR (T.PRC_CODIGO = '9999'))";
		}

        Cursor cursor = null;

		try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }

		} finally {
			close(cursor);
        }

		return result;
	}

	/**
	 * Returns codes only. Unlike getTabelasPrecoPermitidas, it has no region condition and only
	 * isNovo(), not isPreCliente(), triggers the default-table rule. Missing codes, client or
	 * municipality give an empty list.
	 */
	public List<String> getCodigoTabelasPrecoPermitidas(String codigoEmpresa, Cliente cliente,
                                                        String codFormaPgto, String codCondPgto, double percentualFidelidade) {
		List<String> result = new ArrayList<>();

        if (codigoEmpresa == null || codFormaPgto == null || codCondPgto == null ||
                cliente == null || cliente.getMunicipio() == null) {
            return result;
        }
		
		int praca = Fidelidade.getPraca(percentualFidelidade);

        String ufCliente = cliente.getMunicipio().getEstado();
			
		String sql = "select distinct T." + KEY_CODIGO + " 								     "
			+ "from " + TabelaPrecoRep.TABLE + " T                                                              "

			+ "where T." + KEY_CODIGOEMPRESA + " = :codigoEmpresa                                             "
			+ "and ((T." + KEY_PRACA           + " = '') or (';' || T." + KEY_PRACA           + " || ';' like :praca))             "
			+ "and ((T." + KEY_RELACAOUF       + " = '') or (T." + KEY_RELACAOUF       + " like :uf))               "
			+ "and ((T." + KEY_COBRANCASPERM   + " = '') or (';' || T." + KEY_COBRANCASPERM   + " || ';' like :formaPagto))        "
			+ "and ((T." + KEY_PRAZOSPERMITIDO + " = '') or (';' || T." + KEY_PRAZOSPERMITIDO + " || ';' like :condicaoPagto)) "
		;

		sql = sql.replace(":codigoEmpresa", "'" + codigoEmpresa + "'");
		sql = sql.replace(":praca", "'%;" + praca + ";%'");
		sql = sql.replace(":formaPagto", "'%;" + codFormaPgto + ";%'");
		sql = sql.replace(":condicaoPagto", "'%;" + codCondPgto + ";%'");
		// The UF pattern has no leading ';', matching RELACAOUF entries written as "SP;".
		sql = sql.replace(":uf", "'%" + ufCliente + ";%'");

        if (cliente.isNovo()) {
            String tabelaPadrao = br.com.midatec.afv.parametro.Param.getParam().getTabelaPadrao();
            if (!StringUtils.isNullOrEmpty(tabelaPadrao)) {
                sql += " and ( T." + KEY_CODIGO + " in ( :tabelaCliente ) ) ";
                sql = sql.replace(":tabelaCliente", formatValoresTabelaPadrao(tabelaPadrao));
            }
        } else if (!cliente.permiteAlterarTabelaPreco() && cliente.getCodigoTabPreco() != null &&
                !cliente.getCodigoTabPreco().isEmpty()) {
            sql += " and ( " + KEY_CODIGO + " in ( " + cliente.parseTabelaPrecos() + " ) ) ";

        }

        Cursor cursor = null;
		try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                result.add(getString(cursor, KEY_CODIGO));
            }
		} finally {
			close(cursor);
        }    	    	

		return result;
	}

	/**
	 * True when the company has at least one price table with a price for this product in this
	 * sales unit and whose praca list is empty or contains the praca for the percentage; only the
	 * first row is checked.
	 */
	public boolean isProdutoFidelidade(BaseItemPedido item, double percentualFidelidade) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
        sql.append("PRP_CODIGO");
        sql.append(" FROM ");
        sql.append(TabelaPrecoRep.TABLE);
		sql.append(" INNER JOIN ");
        sql.append("GUA_PRECOS");
        sql.append(" ON ");
        sql.append(KEY_CODIGO);
        sql.append(" = ");
        sql.append("PRP_TABELAPRECO");
        sql.append(" AND ");
        sql.append(KEY_CODIGOEMPRESA);
        sql.append(" = ");
        sql.append("PRP_CODIGOEMPRESA");
        sql.append(" WHERE ");
        sql.append(KEY_CODIGOEMPRESA);
        sql.append(" = ? AND ");
        sql.append("PRP_CODIGO");
        sql.append(" = ? AND ");
        sql.append("PRP_UNIVENDA");
        sql.append(" = ?");
		sql.append(" AND ((");
        sql.append(KEY_PRACA);
        sql.append(" = '') OR (';' || ");
        sql.append(KEY_PRACA);
        sql.append(" || ';' LIKE ?));");

		// Values for the four ? markers in order; String.format turns praca 3 into "%;3;%", with
		// %% producing a literal percent sign.
		String[] args = new String[] {item.getCodigoEmpresa(), item.getCodigoProduto(),
                item.getEmbalagem().getCodigo(), String.format("%%;%d;%%", Fidelidade.getPraca(percentualFidelidade))};

        Cursor cursor = null;
		try {
            cursor = getReadDb().rawQuery(sql.toString(), args);
            return cursor.moveToNext();
		} finally {
            close(cursor);
		}
	}
	
	/**
	 * Multi-client form of the product search. The SQL covers company, product, praca, payment
	 * form, payment term, the given route and the loyalty link; client tables and UFs are applied
	 * as in getTabelasPrecoPermitidasMultiloja, followed by the same selected-table rule. There is
	 * no per-client intersection at the end, and exceptions propagate after the cursor is closed.
	 */
	public List<TabelaPrecos> getTabelasPrecosProduto(String codigoProduto, String codigoEmpresa,
                                                      List<Cliente> clientes, TabelaPrecos tabelaSelecionada,
                                                      String codigoFormaPgto, String codigoCondicaoPgto,
                                                      double percentualFidelidade, String codigoRoteiroEntrega) {

		List<TabelaPrecos> result = new ArrayList<>();
		
		if (StringUtils.isNullOrEmpty(codigoProduto) || StringUtils.isNullOrEmpty(codigoEmpresa) ||
                StringUtils.isNullOrEmpty(codigoFormaPgto) ||
                clientes == null || clientes.isEmpty()) {
			return result;
		}
		
		String sql
			= "SELECT DISTINCT T." + KEY_CODIGO + ",    T." + KEY_DESCRICAO + ",       T." + KEY_PRACA + ",         "
			+ "T." + KEY_ALTERAPRECO + ",                 T." + KEY_RELACAOUF + ", T." + KEY_PRAZOSPERMITIDO + ", T." + KEY_COBRANCASPERM + ", T." + KEY_EXCLUSIVA + ",                   "
            + "T." + KEY_ISENTA + ",    T." + KEY_CODIGOEMPRESA + ",   T." + KEY_EXIBERETORNO + ", T." + KEY_VALORPEDIDOMIN + ",                "
            + "T." + KEY_VALORPARCELAPEDIDOMIN + ", T." + KEY_VALORPEDIDOMAX + ", T." + KEY_TIPOSFRETE + ", T." + KEY_RELACAOREGIAO + ",                             T." + KEY_VALORPEDIDOMINENTRADAFUTURA
            + ", " + KEY_VALORPARCELAPEDIDOMINFUTURA + ", " + KEY_COMPORTAMENTOVRPEDFUTURO + "     "
					+ "FROM GUA_PRODUTOS P								                                                                           "

					+ ("INNER JOIN GUA_PRECOS      R ON (P.PRO_CODIGOEMPRESA = R.PRP_CODIGOEMPRESA AND                                                  "
						+ "                                 P.PRO_CODIGO        = R.PRP_CODIGO)                          ")

					+ ("INNER JOIN " + TabelaPrecoRep.TABLE + " T ON (R.PRP_TABELAPRECO = T." + TabelaPrecoRep.KEY_CODIGO + " AND                                                       "
                    + "                           R.PRP_CODIGOEMPRESA = T." + TabelaPrecoRep.KEY_CODIGOEMPRESA + ")") +

                "                     WHERE P.PRO_CODIGO = :codigoProduto                                                            "
					+ "                               AND P.PRO_CODIGOEMPRESA = :codigoEmpresa                                                        "
					+ "                                   AND ((T." + KEY_PRACA           + " = '') or (';' || T." + KEY_PRACA           + " || ';' like :praca))             "
					+ "                                   AND ((T." + KEY_COBRANCASPERM   + " = '') or (';' || T." + KEY_COBRANCASPERM   + " || ';' like :formaPagto))         "
					+ "                                   AND ((T." + KEY_PRAZOSPERMITIDO + " = '') or (';' || T." + KEY_PRAZOSPERMITIDO + " || ';' like :condicaoPagto)) "
					+ "                                   AND ((T." + KEY_RELACAOREGIAO + " = '') or (T." + KEY_RELACAOREGIAO + " IS NULL) or (';' || T." + KEY_RELACAOREGIAO + " || ';' like :relacaoRegiao)) "
		;

		// Looks up percentages of the selected table, which is dereferenced here and must not be
		// null.
		boolean utilizaFidelidade = getPercentuaisFidelidadePermitidosEmpresaTabela(tabelaSelecionada.getCodigoEmpresa(), tabelaSelecionada.getCodigo()).size() > 0;
	
		//caso utilize fidelidade acrescenta no final a query
		sql += utilizaFidelidade
				? " AND T.PRC_CODIGO in (SELECT C.FTB_CODIGOTABELA ": "";
		sql += utilizaFidelidade
				? " FROM GUA_FIDELIDADE INNER JOIN GUA_FIDELIDADE_TABELA C ON (FTB_EMPRESA = FID_EMPRESA AND FTP_PERCFIDELIDADE = FID_PERCFIDELIDADE) ": "";
		sql += utilizaFidelidade
				? "WHERE C.FTB_EMPRESA = :codigoEmpresa AND C.FTP_PERCFIDELIDADE = :percentualFidelidade) ": "";
				
		if(utilizaFidelidade) {
			sql = sql.replace(":percentualFidelidade", "'" + percentualFidelidade + "'");
		}
			
		int praca = Fidelidade.getPraca(percentualFidelidade);
		
		sql = sql.replace(":codigoProduto", "'" + codigoProduto + "'");
		sql = sql.replace(":codigoEmpresa", "'" + codigoEmpresa + "'");	
		sql = sql.replace(":praca", "'%;" + praca + ";%'");
		sql = sql.replace(":formaPagto", "'%;" + codigoFormaPgto + ";%'");
		sql = sql.replace(":condicaoPagto", "'%;" + codigoCondicaoPgto + ";%'");
		// A null route is replaced by an empty code, giving '%;;%'.
		sql = sql.replace(":relacaoRegiao", "'%;" + (codigoRoteiroEntrega == null ? "" : codigoRoteiroEntrega) + ";%'");

        // Same state collection as in the multi-store permitted-table method; the guard checks
        // getEstado() but reads the municipality's state.
        Set<String> ufsCliente = new HashSet<>();

        for (Cliente cliente : clientes) {
            if (cliente.getEstado() != null && !StringUtils.isNullOrEmpty(cliente.getMunicipio().getEstado())) {
                ufsCliente.add(cliente.getMunicipio().getEstado());
            }
        }

        Set<String> tabelasPermitidas = new HashSet<>();

        boolean permiteAlterar = false;
        boolean existeTabelaClientes = false;
        boolean clienteNovo = false;

        // Builds the intersected table set and the two flags exactly as
        // getTabelasPrecoPermitidasMultiloja does; the flag is set when a client's
        // permiteAlterarTabelaPreco() is false.
        for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);

            List<String> tabelaCliente = cliente.tabelaPrecosToList();

            if (tabelaCliente.size() > 0) {
                if (tabelasPermitidas.isEmpty()) {
                    tabelasPermitidas.addAll(tabelaCliente);
                    existeTabelaClientes = true;
                } else {
                    tabelasPermitidas.retainAll(tabelaCliente);
                }
            }
			
			if (!cliente.permiteAlterarTabelaPreco()) {
				permiteAlterar = true;
			}
			
			if (cliente.isNovo()) {
				clienteNovo = true;
			}
        }

        // New clients get the default tables, cut down to the permitted set when it is not empty;
        // otherwise, if any client had tables, the permitted set is used.
        Set<String> tabelasFiltro = new HashSet<>();
        if (clienteNovo) {
            String tabelaPadrao = br.com.midatec.afv.parametro.Param.getParam().getTabelaPadrao();
            if (tabelaPadrao != null && !StringUtils.isNullOrEmpty(tabelaPadrao.trim())) {
                Set<String> tabelaPadraoes = new HashSet<>(Arrays.asList(tabelaPadrao.split("[,]|[;]")));

                if (!tabelasPermitidas.isEmpty()) {
                    tabelaPadraoes.retainAll(tabelasPermitidas);
                }

                tabelasFiltro.addAll(tabelaPadraoes);
            }
        } else if (existeTabelaClientes) {
            tabelasFiltro.addAll(tabelasPermitidas);
        }

        final String sqlTabela = KEY_CODIGO + " in (" + getSelection1(new ArrayList<>(tabelasFiltro)) + ")";

        if (existeTabelaClientes && permiteAlterar) {
            sql += "   and ((" + KEY_RELACAOUF + "   = '') or (";
            sql += sqlTabela;
            sql += ")) ";
        }

        if (clienteNovo || permiteAlterar) {
            sql += "   and (";
            sql += sqlTabela;
            sql += ") ";
        }

        // Same selected-table rule as the single-client product search: exclusive, else
        // non-exempt, else fixed-price, with '9999' always allowed.
        if (tabelaSelecionada.isExclusiva()) {
            sql = sql + " AND ((T.PRC_CODIGO = '" + tabelaSelecionada.getCodigo() + "') OR (T.PRC_CODIGO = '9999')) ";
        } else if (!tabelaSelecionada.isIsenta()) {
            sql = sql + " AND ((T.PRC_ISENTA IS NOT 'S') OR (T.PRC_CODIGO = '9999'))";
        } else if (tabelaSelecionada.isPrecoFixoDescontoCab()) {
            sql = sql + " AND ((T.PRC_ALTERAPRECO = 'X') OR (T.PRC_CODIGO = '9999'))";
        }

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }

            if (result.isEmpty()) {
                return result;
            }

            // Final copies for capture by the anonymous predicates below, whose rules match those
            // of getTabelasPrecoPermitidasMultiloja.
            final boolean _existeTabelaClientes = existeTabelaClientes;
            final boolean _permiteAlterar = permiteAlterar;
            Predicate<TabelaPrecos> predicate = null;

            if (!_existeTabelaClientes) {
                predicate = new Predicate<TabelaPrecos>() {
                    @Override
                    public boolean apply(TabelaPrecos input) {
                        if (input == null) {
                            return false;
                        }

                        Set<String> ufs = input.relacaoUFToList();
                        if (ufs.isEmpty()) {
                            return true;
                        }

                        return ufs.containsAll(ufsCliente);
                    }
                };
            } else if (!_permiteAlterar) {
                predicate = new Predicate<TabelaPrecos>() {

                    @Override
                    public boolean apply(TabelaPrecos input) {
                        if (input == null) {
                            return false;
                        }

                        Set<String> ufs = input.relacaoUFToList();
                        if (ufs.isEmpty()) {
                            return true;
                        }

                        return ufs.containsAll(ufsCliente);
                    }
                };
            } else {
                predicate = new Predicate<TabelaPrecos>() {
                    @Override
                    public boolean apply(TabelaPrecos input) {
                        if (input == null) {
                            return false;
                        }

                        if (tabelasPermitidas.isEmpty()) {
                            return true;
                        }

                        return tabelasPermitidas.contains(input.getCodigo());
                    }
                };
            }

            // Returned from inside try, so the cursor is closed before the filtered copy reaches
            // the caller.
            return new ArrayList<TabelaPrecos>(Collections2.filter(result, predicate));
        } finally {
            close(cursor);
        }
	}

}
