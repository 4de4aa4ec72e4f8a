package br.com.midatec.afv.persistence;

import android.database.Cursor;
import android.util.Log;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.RamoAtividade;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProdutoRep extends Repository<Produto> {


	/**
	 * Builds a map from product code to status legend for the items of an ERP order in the order
	 * history. Returns an empty map when the order has no company, no ERP number or no order type,
	 * because all three are bound as query parameters.
	 */
	public Map<String, Produto.STATUS> getLegendasItensPorPedido(Pedido pedido) {
		Map<String, Produto.STATUS> legendasProduto = new HashMap<>();

		if (pedido.getEmpresa() == null ||
				StringUtils.isNullOrEmpty(pedido.getNumeroPedidoERP()) ||
				pedido.getTipoPedido() == null) {
			return legendasProduto;
		}

        Cursor cursor = null;
		try {
            StringBuilder sql = new StringBuilder();
            sql.append("select PRO_CODIGO, PRO_STATUS ");
            sql.append(" FROM GUA_HISTPEDCAB ");
            sql.append(" INNER JOIN GUA_HISTPEDITENS ");
            sql.append(" ON ( ");
            sql.append(" HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP");
            sql.append(" AND HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO");
            sql.append(" AND HPC_EMPRESA = HPI_CODIGOEMPRESA ");
            sql.append(" ) ");
            sql.append(" INNER JOIN GUA_PRODUTOS ");
            sql.append(" ON ( ");
            sql.append(" HPI_CODIGOPRODUTO = PRO_CODIGO");
            sql.append(" AND HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA");
            sql.append(" ) ");
            sql.append(" WHERE HPC_NUMPEDIDOEMP = ? AND HPC_CODIGOTIPOPEDIDO = ? AND HPC_EMPRESA = ? ");

			cursor = getReadDb().rawQuery(sql.toString(), new String[]{ pedido.getNumeroPedidoERP(),
					pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo()});

			// Rows with a null or empty status are skipped. Rows with an unknown status code are
			// logged and skipped without stopping the loop. If a product code repeats, the last
			// row read wins.
			while (cursor.moveToNext()) {
				final String status = cursor.getString(1);
				if (!StringUtils.isNullOrEmpty(status)) {
					try {
						Produto.STATUS itemStatus;

						switch (status) {
							case "P":
								itemStatus = Produto.STATUS.PONTA_ESTOQUE;
								break;
							case "R":
								itemStatus = Produto.STATUS.PROMOCAO;
								break;
							case "L":
								itemStatus = Produto.STATUS.LANCAMENTO;
								break;
							case "N":
								itemStatus = Produto.STATUS.NORMAL;
								break;
							default:
								throw new Exception("Status do produto não encontrado -> status: " + status);
						}
						legendasProduto.put(cursor.getString(0), itemStatus);
					} catch (Exception e) {
						GeradorLog.InsereLog(null, "getLegendasItensPorPedido", e);
					}
				}
			}
		} finally {
			close(cursor);
		}
		return legendasProduto;
	}

	public List<Produto> getListProductSuggest(Empresa empresa, TabelaPrecos tabelaPrecos, String fragmentoBusca, int limite) {
		return getListProductSuggest(empresa, tabelaPrecos, fragmentoBusca, limite, null);
	}

	/**
	 * Searches by code or EAN for the order's company. When limite is zero or negative, no row
	 * limit is applied.
	 */
	public List<Produto> getListProductSuggestPrecoDinamico(Empresa empresa, BasePedido pedido, String fragmentoBusca, int limite) {
		List<Produto> produtos = new ArrayList<>();
		// The third parameter is the raw fragment without wildcards. In ORDER BY it makes an exact
		// code match sort first: for "12", code "12" comes before "112", although both match
		// "%12%".
		String[] params = {empresa.getCodigo(), "%" + fragmentoBusca+ "%", String.valueOf(fragmentoBusca)};

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT  ");
		sql.append(getSelection(COLUMNSPRECOSUGERIDO));
		sql.append(", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO ");
		sql.append(" FROM GUA_PRODUTOS ");
		sql.append("LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) ");
		sql.append(" LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO) LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO)  ");
		// The '|' between code and EAN keeps a fragment from matching across the two values. Under
		// SQLite concatenation, a product with a NULL code or EAN never matches.
		sql.append(" WHERE PRO_CODIGOEMPRESA = ? AND(PRO_CODIGO|| '|' ||PRO_EAN13) LIKE ? ");
		sql.append("ORDER BY PRO_CODIGO LIKE ? DESC ");
		// The placeholder must be replaced before the query runs, or the text ":limit" would reach
		// SQLite.
		sql.append(":limit;");
		String querySql = sql.toString();
		if (limite > 0) {
			querySql = querySql.replace(":limit", "LIMIT " + limite);
		} else {
			querySql = querySql.replace(":limit", "");
		}

    	Cursor c = null;
    	try {
	        c = getReadDb().rawQuery(querySql, params);
	        while (c.moveToNext()) {
	        	produtos.add(bindComPrecoSugerido(c, pedido));
	        }
    	} finally {
    		close(c);
    	}
        return produtos;
	}

	public List<Produto> getMixCliente(Empresa empresa, TabelaPrecos tabelaPrecos, Cliente cliente, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		// The client code is wrapped in double quotes to form a one-element IN list for the
		// overload.
		return getMixCliente(empresa, tabelaPrecos, "\"" + cliente.getCodigoCliente() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}

	public List<Produto> getMixClientePrecoSugerido(Empresa empresa, TabelaPrecos tabelaPrecos, String codigoCliente, TipoPedido tipoPedido, double fidelidade, String filtroEstoque, String codigoSimulacao, BasePedido pedido, Cliente cliente) {
    	// The set drops duplicate products, but its iteration order is unspecified. The list
    	// returned at the end therefore does not keep the ORDER BY PRO_DESCRICAO order.
    	HashSet<Produto> produtos = new HashSet<>();
        Cursor c = null;
        try {
	       	String codigoOrigemPedido = (tipoPedido != null ? tipoPedido.getCodigo() : "");

        	String praca = String.valueOf(Fidelidade.getPraca(fidelidade));

        	List<String> params = new ArrayList<>();

        	StringBuilder sql = new StringBuilder();

        	sql.append(" select ");
        	sql.append(getSelection(COLUMNS_PRECO));
        	sql.append(",");
			sql.append(" (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO,");
        	// Each ';' becomes eight spaces, so a fixed slice picks each field. For "CX;12" the
        	// text is "CX" followed by eight spaces and "12". Characters 1-10 trim to "CX", and
        	// 10-19 trim to "12". This holds when the first field has 2 to 9 characters and the
        	// second ends by character 19.
        	sql.append(" ( trim( substr( REPLACE( pro_embalagens, ';', '        ' )");
        	sql.append(" , 10, 10 )  )  ) AS QTDEMBUNIT, ");
        	sql.append(" ( trim( substr( REPLACE( pro_embalagens, ';', '        ' )");
        	sql.append(" , 1, 10 )  )  ) AS UNDEMBUNIT, ");
        	sql.append("  ");
        	// getQueryEstoque appends the parameters for its own fragment first, because that
        	// fragment comes before the WHERE. The two adds below must follow in placeholder
        	// order: the company, then the value bound to PCB_CODIGOCLIENTE.
        	sql.append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codigoOrigemPedido, filtroEstoque));
        	params.add(empresa.getCodigo());
        	params.add(codigoSimulacao);

        	sql.append(" from ");
        	sql.append(" GUA_HISTPEDCAB C  ");
		    sql.append(" inner join GUA_HISTPEDITENS I on ( ");
		    sql.append("         C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP  ");
		    sql.append(" AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO  ");
		    sql.append(" AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA ");
		    sql.append(" )  ");

		    sql.append(" inner join GUA_PRODUTOS ");
		    sql.append(" ON ( ");
		    sql.append("    I.HPI_CODIGOPRODUTO = PRO_CODIGO AND ");
		    sql.append("         I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA ");
		    sql.append(" )  ");


			// codigoCliente is inserted into the SQL text as is, not bound. It must already be a
			// quoted, comma-separated list, like the ones the wrapper overloads build.
			sql.append (" where I.HPI_CODIGOCLIENTE in (" + codigoCliente + ") and I.HPI_CODIGOEMPRESA = ? ");
        	sql.append(" AND PRO_CODIGO NOT IN (select PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? and PCB_EXIBENOCATALOGO = 'N') ");
        	// Grouping gives one row per product, however many history items refer to it.
        	sql.append(" group by PRO_CODIGO ");
        	sql.append(" order by PRO_DESCRICAO");

        	c = getReadDb().rawQuery(sql.toString(), params.toArray(new String[0]));
        	while (c.moveToNext()) {
        		produtos.add(bindComPrecoSugestao(c, empresa, cliente, pedido, tipoPedido));
    		}
        } finally {
        	close(c);
        }

		return new ArrayList<>(produtos);
	}

	public List<Produto> getMixGrupoEconomico(Empresa empresa, TabelaPrecos tabelaPrecos, RamoAtividade ramoAtividade, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		return getMixGrupoEconomico(empresa, tabelaPrecos, "\"" + ramoAtividade.getCodigo() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}

	public List<Produto> getMixIdeal(Empresa empresa, TabelaPrecos tabelaPrecos, AbstractGrupo grupo, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		// A null group yields an empty list without querying.
		if (grupo == null) {
			return new ArrayList<>();
		}

		String codigo = grupo.getCodigo();

		return getMixIdeal(empresa, tabelaPrecos, Collections.singletonList(codigo), tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}

	public List<Produto> getMixIdealPrecoSugerido(Empresa empresa, AbstractGrupo grupo, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo, BasePedido pedido,Cliente cliente) {
		if (grupo == null) {
			return new ArrayList<>();
		}

		String codigo = grupo.getCodigo();

		return getMixIdealPrecoSugerido(empresa, Collections.singletonList(codigo), tipoPedido, praca, codigoGrupo, codigoSubgrupo,pedido,cliente);
	}

	public List<Produto> getMixRamoAtividade(Empresa empresa, TabelaPrecos tabelaPrecos, RamoAtividade ramoAtividade, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		return getMixRamoAtividade(empresa, tabelaPrecos, "\"" + ramoAtividade.getCodigo() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}
    public List<Produto> getMixRamoAtividadePrecoSugerido(Empresa empresa, RamoAtividade ramoAtividade, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo, Cliente cliente, BasePedido pedido) {
        return getMixRamoAtividadePrecoSugerido(empresa, "\"" + ramoAtividade.getCodigo() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo,cliente,pedido);
    }

	/**
	 * A product can join to several tag rows, but only the first row is bound. Returns null when
	 * no product matches.
	 */
	public Produto getPorCodigo(String codigoEmpresa, String codigoProduto) {
    	String querySql = "SELECT " + getSelection(COLUMNS)
                + " FROM GUA_PRODUTOS"
                + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)"
                + " WHERE PRO_CODIGOEMPRESA = ? and PRO_CODIGO = ?";
    	getWhereClause("PRO_CODIGOEMPRESA", "PRO_CODIGO");

    	Cursor c = null;
    	try {
	        c = getReadDb().rawQuery(querySql, new String[]{codigoEmpresa, codigoProduto});
	        while (c.moveToNext()) {
	        	return bind(c);
	        }
    	} finally {
    		close(c);
    	}
        return null;
	}

	/**
	 * Returns 0 when the product is not found.
	 */
	public double getPorCodigoPrecoSugerido(String codigoProduto, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido tipoPedido) {
		String querySql = "SELECT " + getSelection(COLUMNSPRECOSUGERIDO)
				+ " FROM GUA_PRODUTOS"
				+ " WHERE PRO_CODIGOEMPRESA = ? and PRO_CODIGO = ?";
		getWhereClause("PRO_CODIGOEMPRESA", "PRO_CODIGO");
		String codigoEmpresa = empresa.getCodigo();

		Cursor c = null;
		try {
			c = getReadDb().rawQuery(querySql, new String[]{codigoEmpresa, codigoProduto});
			while (c.moveToNext()) {
				return bindPrecoSugerido(c, empresa,cliente, pedido, tipoPedido);
			}
		} finally {
			close(c);
		}
		return 0;
	}

	@Deprecated
	public List<Produto> getPorComissao(String faixaComissao, double precoInicial, double precoFinal, String codigoEmpresa, boolean permiteSugestao, boolean todosClientes, Set<String> codigosClientes, TipoPedido tipoPedido, int ordenacao, TabelaPrecos tabelaPrecos,double praca) {
    	
    	List<Produto> produtos = new ArrayList<>();
    	Cursor cursor = null;
    	Log.e("COMISAO","START");
    	try {
			List<String> parametros = new ArrayList<>();
			parametros.add(tabelaPrecos.getCodigo());
			parametros.add(faixaComissao);
			parametros.add(codigoEmpresa);

			//Pego a Univenda da tabela de preco passada no filtro para definir a comição a partir da menor embalagem
			parametros.add(tabelaPrecos.getCodigo());
			parametros.add(tabelaPrecos.getCodigo());
			// The parameter list must match the order of the '?' placeholders in the SQL that
			// getSelectPadrao assembles around these fragments.
			cursor = getSelectPadrao("  INNER JOIN GUA_PRECOS PR ON (PRO_CODIGO = PR.PRP_CODIGO AND PRO_CODIGOEMPRESA = PR.PRP_CODIGOEMPRESA) ",
									 "WHERE PRP_CODIGOCOMISSAO IN (SELECT COM_CODIGOCOMISSAO FROM GUA_COMISSAO WHERE COM_COMISSAO = ?)" +
									 "       AND PRO_CODIGOEMPRESA = ?" +
									 "                                                                       " +
									 " AND PR.PRP_TABELAPRECO  = ?" +
									 "                                                                     " +
									 " AND PR.PRP_UNIVENDA     = (SELECT PRP_UNIVENDA FROM GUA_PRECOS " +
									 "                            WHERE PRP_CODIGO = PRO_CODIGO " +
									 "                                                                         " +
									 " AND PRP_CODIGOEMPRESA = PRO_CODIGOEMPRESA" +
									 "                                                       " +
									 " AND PRP_TABELAPRECO   = ? limit 1) " +
									 "                    ",
									 "",
									 "",
									 tabelaPrecos.getCodigo(),
									"",
						codigoEmpresa,
						tipoPedido.getCodigo(),
						FormatUtil.fidelidadeToPraca(praca).toString(),
						parametros.toArray(new String[0]));

    		Log.e("COMISAO","SELECTED");

    		while (cursor.moveToNext()) {
				String codigoProduto = cursor.getString(cursor.getColumnIndex("PRO_CODIGO"));

    			if (todosClientes && !codigosClientes.contains(codigoProduto)) {
    				continue;
    			}

				double precoLista = cursor.getDouble(cursor.getColumnIndex("PRECOLISTA"));
				// Converts the package price into a price per unit of the first package: 24.00 for
				// a package of 12 gives 2.00. A quantity read as 0 gives Infinity, or NaN for 0/0,
				// not an exception.
				precoLista = precoLista / cursor.getDouble(cursor.getColumnIndex("QTDEMBUNIT"));

				// The price range is checked against the per-unit price, not the package price.
				if (!MathUtil.inBetween(precoInicial, precoFinal, precoLista)) {
    				continue;
    			}

    			Produto produto = bindInativo(cursor);
    			if(!produto.verificaTipoPedidoAutorizado(tipoPedido)){
    				continue;
				}

				// The authorized order types were only needed for the check above, so they are
				// cleared before the product is returned.
				produto.setTiposPedidosAutorizados(null);
				produto.setPrecoLista(precoLista);
				produto.setUnidadeVendaPrecoLista(cursor.getString(cursor.getColumnIndex("UNDEMBUNIT")));
				produtos.add(produto);
    		}
    	} finally {
    		close(cursor);
    	}
    	return produtos;
    }

    /**
     * If no row matches, an empty PrecoProduto is returned. If several rows match, the last one
     * read wins.
     */
    public PrecoProduto getPorItem(BaseItemPedido item, Pedido cabPedido) {
    	PrecoProduto precoProduto = new PrecoProduto();
        Cursor cursor = null;
        String codigoEmpresa = item.getCodigoEmpresa();
        String queryWhere = "PRO_CODIGOEMPRESA = ? and ( ";

        queryWhere += "(PRO_CODIGO = ?)" ;

        queryWhere += " ) ";
        try {
            cursor = getReadDb().query("GUA_PRODUTOS", COLUMNSPRECOSUGERIDO, queryWhere,
                    new String[] {codigoEmpresa, String.valueOf(item.getCodigoProduto())}, null, null, null);

            while (cursor.moveToNext()) {
                precoProduto = bindPreco(cursor, cabPedido);
            }
        } finally {
            close(cursor);
        }
        return precoProduto;
    }

	public HashMap<String, PrecoProduto> getPorPedido(Pedido cabPedido) {
        // Passes a copy of the items, so the callee works on a separate list.
        return getPorPedido(new ArrayList(cabPedido.getItens()), cabPedido);
	}

	/**
	 * If no row matches, an empty PrecoProduto is returned. If several rows match, the last one
	 * read wins.
	 */
	public PrecoProduto getPorProduto(Produto produto, BasePedido cabPedido) {
    	PrecoProduto precoProduto = new PrecoProduto();
        Cursor cursor = null;
        String codigoEmpresa = produto.getCodigoEmpresa();
        String queryWhere = "PRO_CODIGOEMPRESA = ? and ( ";

        queryWhere += "(PRO_CODIGO = ?)" ;

        queryWhere += " ) ";
        try {
            cursor = getReadDb().query("GUA_PRODUTOS", COLUMNSPRECOSUGERIDO, queryWhere,
                    new String[] {codigoEmpresa, String.valueOf(produto.getCodigo())}, null, null, null);

            while (cursor.moveToNext()) {
            	precoProduto = bindPreco(cursor, cabPedido);
            }
        } finally {
            close(cursor);
        }
        return precoProduto;
	}
	
	public Produto getProduto(String produtoCodigo, String codigoEmpresa) {
		return getProduto(produtoCodigo, codigoEmpresa, "", 0);
	}

	public Produto getProdutoComPreco(String codigoEmpresa, String codigoProduto, String codigoTabelaPreco) {
		return getProdutoComPreco(codigoEmpresa, codigoProduto, codigoTabelaPreco, null);
	}

	public Produto getProdutoComPrecoDinamico(String codigoEmpresa, String codigoProduto, BasePedido pedido) {

		StringBuilder sql = new StringBuilder("");
		sql.append("SELECT ");
		sql.append(getSelection(COLUMNSPRECOSUGERIDO));
		sql.append(", PRO_DESPESAOPERACIONAL, PRO_CONTRIBUICAOMINIMA, ");
		sql.append(" (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ");
		sql.append(" PRO_CONTRIBUICAOIDEAL ");
		sql.append(" FROM GUA_PRODUTOS");
        sql.append(" WHERE  PRO_CODIGOEMPRESA = ? AND PRO_CODIGO = ? ORDER BY PRO_CODIGO");

    	Cursor c = null;
		String[] args = {codigoEmpresa, codigoProduto};
		Produto produto = null;

		try {
			c = getReadDb().rawQuery(sql.toString(), args);

			// Only the first row is bound. Returns null when the product is not found.
			if (c.moveToFirst()) {
				produto = bindComPrecoSugerido(c, pedido);
			}
		} finally {
			close(c);
		}

		return produto;
	}
    /**
     * tipo "C" searches the EAN, "D" the description and "R" the reference. Any other value
     * searches a lowercased join of description, reference, code, EAN and status.
     */
    public List<Produto> getProdutoPorTipo(String tipo, String valor, Pedido pedido, double precoInicial, double precoFinal, boolean somenteComEstoque, boolean permiteSugestao, Set<String> codigosSugeridos, int ordenacao) {
    	List<Produto> produtos = new ArrayList<>();
        
		StringBuilder stringEstoque = new StringBuilder();
		if (somenteComEstoque) {
			// This condition is appended before " WHERE ", so it lands ahead of the WHERE clause
			// in the text passed to getSelectPadrao. The append order matters.
			stringEstoque.append(" AND ESE_ESTOQUE > 0 ");
		}
		
		String ordenacaoBanco = "ORDER BY " + getOrderBy(ordenacao);
		
		stringEstoque.append(" WHERE ");
		
		switch (tipo) {
			case "C":
				stringEstoque.append("PRO_EAN13 like ?");
				break;
			case "D":
				stringEstoque.append("PRO_DESCRICAO like ?");
				break;
			case "R":
				stringEstoque.append("PRO_REFERENCIA like ?");
				break;
			default:
				// Under SQLite concatenation, a NULL in any of these columns makes the whole
				// expression NULL, so that product never matches.
				stringEstoque.append("lower(PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_CODIGO|| ' | ' || PRO_EAN13|| ' | ' ||PRO_STATUS) like ?");
				break;
		}
		
		String[] parametros = new String[1];
		parametros[0] = "%" + valor + "%";

        Cursor cursor = null;
      
        try 
        {
            cursor = getSelectPadrao("",	
									 stringEstoque.toString(),
									 "",
									 ordenacaoBanco,
									 pedido.getTabelaPreco().getCodigo(),
									 pedido.getCliente().getMunicipio().getCodigo(),
									 pedido.getEmpresa().getCodigo(),
								     pedido.getTipoPedido().getCodigo(),
									 "",
									 parametros,
									pedido.getCliente() !=null ? pedido.getCliente().getCodigoCliente() : null );
            
            while (cursor.moveToNext()) 
            {
            	// When permiteSugestao is true, only products in codigosSugeridos are kept.
            	if (permiteSugestao && !codigosSugeridos.contains(getString(cursor, "PRO_CODIGO"))) {
            		continue;
				}

            	double precoLista = cursor.getDouble(cursor.getColumnIndex("PRECOLISTA"));
            	// Per-unit price, as in getPorComissao: package price divided by the package
            	// quantity.
            	precoLista = precoLista / cursor.getDouble(cursor.getColumnIndex("QTDEMBUNIT"));

            	if (!MathUtil.inBetween(precoInicial, precoFinal, precoLista)) {
            		continue;
            	}

            	Produto produto = bindReduzidoEmbalagem(cursor);
				produto.setTiposPedidosAutorizados(null);
				produto.setPrecoLista(precoLista);
				produto.setUnidadeVendaPrecoLista(cursor.getString(cursor.getColumnIndex("UNDEMBUNIT")));
            	produtos.add(produto);
            }
        } 
		finally 
        {
            close(cursor);
        }
        
        return produtos;
	}

	public List<Produto> getProdutosByQuery(String queryString, Pedido pedido) {
		List<Produto> produtos = new ArrayList<>();
		String[] parametros = new String[1];
		parametros[0] = "%" + queryString + "%";

        Cursor cursor = null;
      
        try {
			String praca = FormatUtil.fidelidadeToPraca(pedido.getFidelidade()).toString();
			String tabelaPrecoCodigo = pedido.getTabelaPreco().getCodigo();
            String municipioCodigo = pedido.getCliente().getMunicipio().getCodigo();
            String empresaCodigo = pedido.getEmpresa().getCodigo();
            String tipoPedidoCodigo = pedido.getTipoPedido().getCodigo();
			// Caps the lookup at five products.
			String complemento = " limit 5 ";
			cursor = getSelectPadrao("", "WHERE PRO_CODIGO LIKE ? ", "", "",
					complemento, tabelaPrecoCodigo, municipioCodigo, empresaCodigo,
									 tipoPedidoCodigo, praca,
									 parametros, pedido.getCliente() !=null ? pedido.getCliente().getCodigoCliente() : null);
            
            while (cursor.moveToNext()) {
            	produtos.add(bindProduto(cursor));
            }
        } finally {
            close(cursor);
        }
        
        return produtos;
	}

	public List<Produto> getProdutosGuaLista(String codigoLista, Pedido pedido){
		List<Produto> produtos = new ArrayList<>();

		Cursor c = null;
		try {
			String sql = "SELECT * FROM GUA_PRODUTOS INNER JOIN GUA_LISTAITENS ON (PRO_CODIGO = LIT_CODIGOPRODUTO) WHERE LIT_CODIGOLISTAGUARANI = ? ";
			c = getReadDb().rawQuery(sql, new String[]{codigoLista});
			while (c.moveToNext()) {
				produtos.add(bindComPrecoSugerido(c, pedido));
			}
		} finally {
			close(c);
		}
		return produtos;
	}

}
