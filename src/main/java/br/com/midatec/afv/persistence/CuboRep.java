/*
 * Builds and runs SQLite aggregate queries over order-item history to produce drill-down cube
 * rows. It uses GUA_HISTPEDITENS joined to its header GUA_HISTPEDCAB and to lookup tables. Each
 * row holds a group code, a description and summed sales, commission and distinct-client counts.
 * getCubo and getCuboTotalizadorPositivacao take a list of Step objects: the first step's STEP
 * column is the grouping, and later steps become bound equality filters. getDadosCubo takes an
 * agrupamento name with parallel niveis/valores lists, stitches SQL from the string fields and
 * runs a grouped detail query and an ungrouped totals query.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Cubo;
import br.com.midatec.afv.dados.ItemCubo;
import br.com.midatec.afv.dados.Step;
import br.com.midatec.db.Repository;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CuboRep extends Repository<Cubo> {
  /**
   * Holds the one shared repository; getInstance creates it on first use and it is reused for the
   * life of the process.
   */
  private static CuboRep sInstance;

  private Context mContext;

  private CuboRep(Context context) {
    mContext = context;
  }

  /**
   * Synchronized so that two threads calling this before the instance exists cannot both construct
   * one. The application context is stored rather than the caller's, so a short-lived Activity is
   * not held by the singleton. Once the instance exists, the context argument of every later call
   * is ignored.
   */
  public static synchronized CuboRep getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new CuboRep(context.getApplicationContext());
    }

    return sInstance;
  }

  @Override
  protected Context getContext() {
    // Returns the application context captured at construction; getCubo passes it to
    // ClienteRep.getInstance to load clients for the description fallback.
    return mContext;
  }

  @Override
  protected Cubo bind(Cursor cursor) {
    Cubo cuboResult = new Cubo();

    return null;
  }

  @Override
  public List<Cubo> getAll() {
    return null;
  }

  @Override
  public Cubo getById(String id) {
    return null;
  }


  @Override
  public boolean insert(Cubo cubo) {
    return false;
  }

  @Override
  public boolean update(Cubo cubo) {
    return false;
  }

  @Override
  public boolean delete(Cubo cubo) {
    return false;
  }

  // [IMPORTANTE]
  // - O campo CODIGO DEVE EXISTIR e conter um valor correspondente ao agrupamento
  // - O campo DESCRICAO normalmente deve ser um campo de fácil leitura

  private String camposPadrao =
          " sum(I.HPI_VALORTOTAL)                                           AS VALORVENDA, " +
          "              ((sum(I.HPI_VALORCOMISSAO)/sum(I.HPI_VALORBASECOMISSAO)) * 100) AS PERCENTUALMEDIOCOMISSAO, " +
          " COUNT(DISTINCT I.HPI_CODIGOCLIENTE)                             AS POSITIVACAOCLIENTE       ";

  /**
   * Select list for the totals query in getDadosCubo, which runs without GROUP BY and so yields a
   * single row. The percentage is a weighted average: summed commission over summed base, times
   * 100. So 50 of commission on a base of 1000 gives 5.0 however the rows split it. When the
   * summed base is 0, SQLite returns NULL for the division rather than raising an error.
   */
  private String camposTotais =
          " (sum(I.HPI_VALORCOMISSAO)/sum(I.HPI_VALORBASECOMISSAO)) * 100   AS PERCMEDIOCOMISSAO, " +
          "  sum(I.HPI_VALORTOTAL)                                          AS VALORTOTAL, " +
          " COUNT(DISTINCT I.HPI_CODIGOCLIENTE)                            AS POSITIVACAOTOTAL   ";

  /**
   * Variant of camposPadrao used only by camposCliente: the percentage is read straight from the
   * header column H.HPC_PERCENTUALCOMISSAO instead of being derived from sums. That column is
   * neither aggregated nor grouped, so SQLite supplies its value from one row of each group. The
   * query must also join GUA_HISTPEDCAB under the alias H, which every FROM text built in
   * getDadosCubo does.
   */
  private String camposPadraoCliente =
          " sum(I.HPI_VALORTOTAL)                                           AS VALORVENDA, " +
          "              H.HPC_PERCENTUALCOMISSAO AS PERCENTUALMEDIOCOMISSAO, " +
          " COUNT(DISTINCT I.HPI_CODIGOCLIENTE)                             AS POSITIVACAOCLIENTE       ";

  /**
   * Appended only to the detail query. Grouping is by the CODIGO alias, which is why every select
   * list used with it must produce a CODIGO column, as the note above demands. Ordering by
   * VALORVENDA descending puts the largest seller in the first row.
   */
  private String groupOrder = " GROUP BY CODIGO " +
          "            ORDER BY VALORVENDA DESC   ";

  /**
   * Starting WHERE text for getDadosCubo. The :dataDe and :dataAte tokens stay in the text until
   * the final SQL is assembled. There they are replaced by quoted literals from Utils.enviaData
   * rather than bound as parameters, so they add nothing to argsNiveis.
   */
  private String defaultWhere = " I.HPI_DTPEDIDO BETWEEN :dataDe AND :dataAte ";

  /**
   * Template shared by the detail and totals queries of getDadosCubo. The WHERE text carries
   * :dataDe and :dataAte, so those tokens can only be filled after :where has been substituted.
   * :campos is filled last so one assembled string serves both queries with different select
   * lists.
   */
  private String selectDados = " SELECT :campos " +
          "   FROM :tables " +
          "  WHERE :where ";

  /**
   * Groups by the client's municipality code and shows the municipality name, so any FROM using it
   * must join GUA_CLIENTES as C and GUA_MUNICIPIOS as M. Null or empty values become the text
   * 'VAZIO'. When that text comes back as a drill-down value, getDadosCubo writes an ISNULL OR =
   * '' condition with nothing to bind.
   */
  private String camposCidade = " CASE WHEN (C.CLI_CODIGOMUNICIPIO ISNULL OR C.CLI_CODIGOMUNICIPIO = '') THEN 'VAZIO' ELSE C.CLI_CODIGOMUNICIPIO END AS CODIGO, " +
          "     CASE WHEN (M.MUN_NOME ISNULL OR M.MUN_NOME = '') THEN 'VAZIO' ELSE M.MUN_NOME END                                   AS DESCRICAO, " +
          camposPadrao;

  /**
   * Groups by the item's client code and shows the company name from GUA_CLIENTES C; it ends with
   * camposPadraoCliente, so the header alias H is needed as well.
   */
  private String camposCliente = " CASE WHEN (I.HPI_CODIGOCLIENTE ISNULL OR I.HPI_CODIGOCLIENTE = '') THEN 'VAZIO' ELSE I.HPI_CODIGOCLIENTE END  AS CODIGO, " +
          " CASE WHEN (C.CLI_RAZAOSOCIAL ISNULL OR C.CLI_RAZAOSOCIAL = '') THEN 'VAZIO' ELSE C.CLI_RAZAOSOCIAL END AS DESCRICAO,    " +
          camposPadraoCliente;

  /**
   * The :campoProduto token appears three times and is replaced with the chosen product column,
   * for example P.PRO_CODIGOGRUPO; String.replace swaps every occurrence. The description is
   * wrapped in max() so one description is picked per CODIGO group. The FROM must join GUA_GRUPOS
   * as G on the same product column.
   */
  private String camposGruposProduto = " CASE WHEN (:campoProduto ISNULL OR :campoProduto = '') THEN 'VAZIO' ELSE :campoProduto END                      AS CODIGO, " +
          "    CASE WHEN (max(G.PRG_DESCRICAO) ISNULL OR max(G.PRG_DESCRICAO) = '') THEN 'VAZIO' ELSE max(G.PRG_DESCRICAO) END AS DESCRICAO," +
          camposPadrao;

  /**
   * Counterpart of camposGruposProduto for client-side groups: :campoCliente becomes
   * C.CLI_CODIGOGRUPOCLIENTE or C.CLI_CODRAMO. The FROM must join GUA_CLIENTES as C and GUA_GRUPOS
   * as G.
   */
  private String camposGruposCliente = " CASE WHEN (:campoCliente ISNULL OR :campoCliente = '') THEN 'VAZIO' ELSE :campoCliente END       AS CODIGO, " +
          "    CASE WHEN (G.PRG_DESCRICAO ISNULL OR G.PRG_DESCRICAO = '') THEN 'VAZIO' ELSE G.PRG_DESCRICAO END AS DESCRICAO, " +
          camposPadrao;

  /**
   * Reads only item columns under alias I, so it needs no join beyond the item and header tables.
   */
  private String camposProduto = " CASE WHEN (I.HPI_CODIGOPRODUTO ISNULL OR I.HPI_CODIGOPRODUTO = '') THEN 'VAZIO' ELSE I.HPI_CODIGOPRODUTO END          AS CODIGO, " +
          "    CASE WHEN (I.HPI_DESCRICAOPRODUTO ISNULL OR I.HPI_DESCRICAOPRODUTO = '') THEN 'VAZIO' ELSE I.HPI_DESCRICAOPRODUTO END AS DESCRICAO, " +
          camposPadrao;

  /**
   * PAR_NOME is unqualified and resolves against GUA_PARAMETROS, which getDadosCubo joins as D
   * wherever it picks this list for a representative grouping or level.
   */
  private String camposRepresentante = " CASE WHEN (I.HPI_REPRESENTANTE ISNULL OR I.HPI_REPRESENTANTE = '') THEN 'VAZIO' ELSE I.HPI_REPRESENTANTE END          AS CODIGO, " +
          "    CASE WHEN (PAR_NOME ISNULL OR PAR_NOME = '') THEN 'VAZIO' ELSE PAR_NOME END AS DESCRICAO, " +
          camposPadrao;

  /**
   * CODIGO joins the representative and preposto codes with ' - ', so representative '12' with
   * preposto '3' gives '12 - 3'. It becomes 'VAZIO' if either part is null or empty.
   * getCodigoPrepostoSegNiv splits this composite back to the preposto part when it returns as a
   * drill-down value.
   */
  private String camposPreposto = " CASE WHEN ((I.HPI_REPRESENTANTE ISNULL OR I.HPI_REPRESENTANTE = '') OR (I.HPI_PREPOSTO ISNULL OR I.HPI_PREPOSTO = '')) THEN 'VAZIO' ELSE (I.HPI_REPRESENTANTE || ' - ' || I.HPI_PREPOSTO) END AS CODIGO, " +
          "    CASE WHEN (PAR_NOME ISNULL OR PAR_NOME = '') THEN 'VAZIO' ELSE PAR_NOME END AS DESCRICAO, " +
          camposPadrao;

  /**
   * Extracts the part after the first dash, trimmed: '12 - 3' yields '3', and 'a - b - c' yields
   * 'b'. Pattern.quote makes split treat the dash literally. With no dash, index 1 does not exist
   * and the caught exception returns the input unchanged, so 'VAZIO' stays 'VAZIO'. A null input
   * also lands in the catch and comes back as null.
   */
  private String getCodigoPrepostoSegNiv(String cPrepostoAGP) {

    String cPreposto;

    try {
      cPreposto = cPrepostoAGP.split(Pattern.quote("-"))[1].trim();
    } catch (Exception e) {
      cPreposto = cPrepostoAGP;
    }

    return cPreposto;

  }

  /**
   * Levels used by getCubo. getGroup is the column the query groups by and filters on, and
   * getField is what it shows as DESCRICAO; both are pasted into SQL unquoted. Qualified names use
   * the table aliases declared in getCubo's joins (F, S, G, R, C, B, L). Unqualified names must be
   * unique across the joined tables, so changing a column here changes the SQL directly.
   */
  public enum STEP {
    CIDADE {
      @Override
      public String getField() {
        return "MUN_NOME";
      }

      @Override
      public String getGroup() {
        return "MUN_CODIGOMUNICIPIO";
      }

      @Override
      public String getName() {
        return "Cidades";
      }

      @Override
      public String getNameSingular() {
        return "Cidade";
      }
    }, CLIENTE {
      @Override
      public String getField() {
        return "CLI_NOMEFANTASIA";
      }

      @Override
      public String getGroup() {
        return "CLI_CODIGOCLIENTE";
      }

      @Override
      public String getName() {
        // getCubo compares getName() with this exact text to turn on the company-name fallback for
        // blank client descriptions, so changing the label also switches that fallback off.
        return "Clientes";
      }

      @Override
      public String getNameSingular() {
        return "Cliente";
      }


    }, FORNECEDOR {
      @Override
      public String getField() {
        return "F.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "F.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Fornecedores";
      }

      @Override
      public String getNameSingular() {
        return "Fornecedor";
      }
    }, SEGMENTO {
      @Override
      public String getField() {
        return "S.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "S.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Segmentos";
      }

      @Override
      public String getNameSingular() {
        return "Segmento";
      }

    }, GRUPO {
      @Override
      public String getField() {
        return "G.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "G.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Grupos";
      }

      @Override
      public String getNameSingular() {
        return "Grupo";
      }

    },  RAMO_CLIENTE {
      @Override
      public String getField() {
        return "R.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "R.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Ramos de cliente";
      }

      @Override
      public String getNameSingular() {
        return "Ramo do Cliente";
      }

    }, GRUPO_CLIENTE {
      @Override
      public String getField() {
        return "C.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "C.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Grupos de cliente";
      }

      @Override
      public String getNameSingular() {
        return "Grupo de cliente";
      }

    }, SUB_GRUPO {
      @Override
      public String getField() {
        return "B.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "B.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Subgrupos";
      }

      @Override
      public String getNameSingular() {
        return "Subgrupo";
      }
    }, LINHA {
      @Override
      public String getField() {
        return "L.PRG_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "L.PRG_CODIGO";
      }

      @Override
      public String getName() {
        return "Linhas";
      }

      @Override
      public String getNameSingular() {
        return "Linha";
      }
    },
    PRODUTO {
      @Override
      public String getField() {
        return "PRO_DESCRICAO";
      }

      @Override
      public String getGroup() {
        return "PRO_CODIGO";
      }

      @Override
      public String getName() {
        return "Produtos";
      }

      @Override
      public String getNameSingular() {
        return "Produto";
      }
    },
    REPRESENTANTE {
      @Override
      public String getField() {
        return "REP_NOME";
      }

      @Override
      public String getGroup() {
        return "REP_CODIGO";
      }

      @Override
      public String getName() {
        return "Representantes";
      }

      @Override
      public String getNameSingular() {
        return "Representante";
      }
    },
    PREPOSTO {
      // Group and field are the same column here, so for this level CODIGO and DESCRICAO carry the
      // same value.
      @Override
      public String getField() {
        return "REP_PREPOSTO";
      }

      @Override
      public String getGroup() {
        return "REP_PREPOSTO";
      }

      @Override
      public String getName() {
        return "Prepostos";
      }

      @Override
      public String getNameSingular() {
        return "Preposto";
      }
    };

    /**
     * Each constant implements all four methods. getName and getNameSingular also feed the
     * 'INEXISTENTES' and 'INEXISTENTE' labels that getCubo writes on rows with blank descriptions.
     */
    public abstract String getField();

    public abstract String getGroup();

    public abstract String getName();

    public abstract String getNameSingular();

    /**
     * Returns the plural name, so a display that prints the constant directly shows labels such as
     * 'Cidades'.
     */
    @Override
    public String toString() {
      return getName();
    }
  }

  /**
   * Returns one ItemCubo per distinct value of the first step's group column, sorted by sales
   * descending. Steps after the first narrow the rows with '= ?' conditions, and order types and
   * statuses become IN lists. The Filtro adds an optional date range and the budget flag. steps
   * and filtro are dereferenced, so neither may be null; an empty steps list returns an empty list
   * without touching the database.
   */
  public List<ItemCubo> getCubo(List<Step> steps, Filtro filtro, List<String> tipoPedidos, List<String> statusPedidos) {
    List<ItemCubo> cuboResult = new ArrayList<>();

    if (!steps.isEmpty()) {

      List<String> args = null;
      String sqlFinal;
      Cursor cursor = null;
      // [IMPORTANTE] Ambos os campos deverão estar preenchido obrigatoriamente
      String sqlWhere = " select coalesce(" + steps.get(0).getStep().getGroup() + ",\"\") as CODIGO," +
              " coalesce(" + steps.get(0).getStep().getField() + ",\"\") as DESCRICAO," +
              " sum(HPI_VALORTOTAL) as VALORVENDA, " +

              " sum(HPI_QTDEVENDIDA * HPI_QTDEEMBALAGEM) as QUANTIDADE, " +

              " sum(HPI_VALORBRUTO - coalesce(HPC_VALORDESCONTO * HPI_VALORBRUTO / (SELECT sum(X.HPI_VALORBRUTO) FROM GUA_HISTPEDITENS X WHERE X.HPI_NUMPEDIDOEMP = HP.HPC_NUMPEDIDOEMP AND X.HPI_CODIGOEMPRESA = HP.HPC_EMPRESA AND X.HPI_CODIGOTIPOPEDIDO = HP.HPC_CODIGOTIPOPEDIDO), 0)) as VALORLIQUIDO, " +

              " sum(HPI_VALORCOMISSAO) as VALORCOMISSAO, " +
              " sum(HPI_VALORBASECOMISSAO) as VALORBASECOMISSAO, " +
              " ((sum(HPI_VALORCOMISSAO) / sum(HPI_VALORBASECOMISSAO)) * 100) as PERCENTUALMEDIOCOMISSAO," +
              " count( distinct HPI_CODIGOCLIENTE) as POSITIVACAOCLIENTE, " +

              " coalesce(round(AVG(" +
              " CASE " +
              "    WHEN (HPC_PRAZOMEDIO is null OR HPC_PRAZOMEDIO='') THEN " +
              "           (SELECT coalesce(CPG_PRAZOMEDIO,0) FROM GUA_CONDPGTO WHERE CPG_CODIGO = HP.HPC_CODCONDPGTO)" +
              "   ELSE " +
              "               coalesce(HPC_PRAZOMEDIO,0)   " +
              "  END" +
              "),0),0) AS PRAZOMEDIO" +

              "    from GUA_HISTPEDITENS " +
              " left join GUA_CLIENTES on (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE)" +
              " left join GUA_GRUPOS R on (R.PRG_CODIGO = CLI_CODRAMO and R.PRG_TIPO = 'R')" +
              " left join GUA_GRUPOS C on (C.PRG_CODIGO = CLI_CODIGOGRUPOCLIENTE and C.PRG_TIPO = 'C')" +
              " left join GUA_MUNICIPIOS on (CLI_CODIGOMUNICIPIO = MUN_CODIGOMUNICIPIO)" +
              " inner join GUA_HISTPEDCAB HP on (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP and HPI_CODIGOEMPRESA = HPC_EMPRESA and HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO )" +
              " inner join GUA_TIPOPEDIDO on (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
              "  left join GUA_PRODUTOS on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
              " left join GUA_GRUPOS F on (F.PRG_CODIGO = PRO_CODIGOFORNECEDOR and F.PRG_TIPO = 'F')" +
              " left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO and S.PRG_TIPO = 'S')" +
              " left join GUA_GRUPOS G on (G.PRG_CODIGO = PRO_CODIGOGRUPO and G.PRG_TIPO = 'G')" +
              " left join GUA_GRUPOS L on (L.PRG_CODIGO = PRO_LINHA and L.PRG_TIPO = 'L')" +
              " left join GUA_GRUPOS B on (B.PRG_CODIGO = PRO_CODIGOSUBGRUPO and B.PRG_TIPO = 'B')" +
              " left join GUA_REPRESENTANTES on (HPI_REPRESENTANTE = REP_CODIGO AND REP_PREPOSTO = HPI_PREPOSTO)" +
              " where :date :orcamento ";


      // Without order types, no type filter is added at all; the list text comes from
      // getSelection1 and is placed inside the parentheses as returned.
      if (tipoPedidos != null && !tipoPedidos.isEmpty()) {
        sqlWhere += " and HPC_CODIGOTIPOPEDIDO IN (" + getSelection1(tipoPedidos) + ") ";
      }

      if (statusPedidos != null && !statusPedidos.isEmpty()) {
        sqlWhere += " and HPC_STATUSPEDIDO IN (" + getSelection1(statusPedidos) + ") ";
      }

      // ':where' is filled below. The grouping column is the same expression selected as CODIGO
      // from steps.get(0), so each result row is one value of that column.
      sqlWhere += " and :where AND HPC_CANCELADO = 'N' group by " + steps.get(0).getStep().getGroup() + " order by sum(HPI_VALORTOTAL) desc ";

      // valores dos níveis anteriores, passados como parâmetros da consulta
      List<String> stepArgs = new ArrayList<>();

      // Each later step becomes 'column = ?' and its value goes to stepArgs. For steps [PRODUTO,
      // CLIENTE=45, CIDADE=7] the text is 'CLI_CODIGOCLIENTE = ? and MUN_CODIGOMUNICIPIO = ?' with
      // stepArgs ['45','7']. The first step's value is not read here; it only selects the
      // grouping.
      if (steps.size() > 1) {

        StringBuilder sbSteps = new StringBuilder();

        for (int i = 1; i < steps.size(); i++) {
          Step step = steps.get(i);
          sbSteps.append(step.getStep().getGroup()).append(" = ?");
          // String.valueOf turns a null value into the text 'null', which is then bound as that
          // literal string.
          stepArgs.add(String.valueOf(step.getValue()));
          if (i < steps.size() - 1) {
            sbSteps.append(" and ");
          }
        }

        sqlFinal = sqlWhere.replace(":where", sbSteps.toString());

      } else {
        // '(1 = 1)' keeps the surrounding 'and ... AND' text valid SQL when there are no filtering
        // steps.
        sqlFinal = sqlWhere.replace(":where", "(1 = 1)");
      }

      args = new ArrayList<>();
      String condicao = "";

      // The two date placeholders sit in the ':date' slot right after WHERE, ahead of the step
      // placeholders in ':where'. That is why the dates are added to args first and stepArgs are
      // appended afterwards; reordering either would shift every bound value.
      if (filtro.hasPeriodo()) {
        String campoData = "";

        // Chooses which date column the period applies to: the item's order date for DIGITACAO or
        // the header's billing date for FATURAMENTO.
        switch (filtro.getTipoPeriodo()) {
          case DIGITACAO:
            campoData = "HPI_DTPEDIDO";
            break;
          case FATURAMENTO:
            campoData = "HP.HPC_DTAFATURAMENTO";
        }

        // DATE() on both sides compares calendar days, so a value with a time of day on the final
        // date still falls inside the range.
        condicao = "DATE(" + campoData + ") BETWEEN DATE(?) AND DATE(?)";
        args.add(DataUtil.toString(filtro.getDataInicial()));
        args.add(DataUtil.toString(filtro.getDataFinal()));
        sqlFinal = sqlFinal.replace(":date", " " + condicao);
      } else {
        // tira o trecho de condicao
        sqlFinal = sqlFinal.replace(":date", "(1 = 1)");
      }

      // Unless budgets are wanted, HPC_ORCAMENTO = 'N' is added; otherwise the token is replaced
      // with nothing, so no budget filter remains.
      if (!filtro.isConsideraOrcamento()) {
        condicao = " AND HPC_ORCAMENTO = 'N' ";
        sqlFinal = sqlFinal.replace(":orcamento", condicao);
      } else {
        condicao = "";
        sqlFinal = sqlFinal.replace(":orcamento", condicao);
      }

      // os parâmetros dos níveis aparecem depois dos de data na consulta
      args.addAll(stepArgs);

      // The args are turned into an array in placeholder order; the finally block closes the
      // cursor even when the query or a column read throws.
      try {
        cursor = getReadDb().rawQuery(sqlFinal, args.toArray(new String[0]));

        while (cursor.moveToNext()) {
          ItemCubo item = new ItemCubo();
          item.setCodigo(getString(cursor, "CODIGO"));
          item.setDescricao(getString(cursor, "DESCRICAO"));
          item.setValorVenda(getDouble(cursor, "VALORVENDA"));
          // VALORLIQUIDO spreads the header discount over items in proportion to their gross
          // value. With a discount of 10 and items of 60 and 40 gross in one order, the first item
          // counts 60 - 6 = 54. When that share is NULL, coalesce treats it as zero and the gross
          // value is kept.
          item.setValorLiquido(getDouble(cursor, "VALORLIQUIDO"));
          double valorcomissao = getDouble(cursor, "VALORCOMISSAO");
          double valorbasecomissao = getDouble(cursor, "VALORBASECOMISSAO");
          // The percentage arrives already computed by SQL as summed commission over summed base
          // times 100, and the two raw sums it came from are stored on the item beside it.
          item.setPercentualMediaComissao(getDouble(cursor, "PERCENTUALMEDIOCOMISSAO"));
          item.setValorComissao(valorcomissao);
          item.setValorBaseComissao(valorbasecomissao);
          item.setPositivacaoCliente(getInt(cursor, "POSITIVACAOCLIENTE"));
          // QUANTIDADE is the sum of units sold times package size and is read as an int.
          item.setQuantidade(getInt(cursor, "QUANTIDADE"));
          // PRAZOMEDIO averages the header term, falling back to the payment condition's term when
          // the header's is null or empty, then rounds. A group with no value at all reports 0.
          item.setPrazoMedio(getInt(cursor, "PRAZOMEDIO"));
          cuboResult.add(item);
        }

      } finally {
        close(cursor);
      }

      //Se a descrição do primeiro item vier em branco, substitui pelo nome do nível.
      if (cuboResult.size() >= 1) {
        // Only the first row, which has the highest sales, gets the plural label here, e.g.
        // 'Cidades INEXISTENTES'.
        if (cuboResult.get(0).getDescricao().equals("")) {
          cuboResult.get(0).setDescricao(steps.get(0).getStep().getName() + " INEXISTENTES");
        }
      }

      // Every client is loaded once per call, whatever the grouping, and scanned again for each
      // result row below.
      List<Cliente> listaClientes = ClienteRep.getInstance(getContext()).getAll();

      // This pass runs only with two or more rows; with a single row the check above is the only
      // relabelling. Rows whose code and description are both empty get the singular label, such
      // as 'Cliente INEXISTENTE'.
      if (cuboResult.size() > 1) {
        for (int i = 0; i < cuboResult.size(); i++) {

          if (cuboResult.get(i).getCodigo().equals("") && cuboResult.get(i).getDescricao().equals("")) {
            cuboResult.get(i).setDescricao(steps.get(0).getStep().getNameSingular() + " INEXISTENTE");
          }

          if (!cuboResult.get(i).getCodigo().equals("")) {

            for (int j = 0; j < listaClientes.size(); j++) {

              // Applies only when the cube is grouped by clients, the description is still empty
              // and the client code matches. The company name is copied when isNullOrEmpty reports
              // the nome fantasia as blank. The scan does not stop at the first match.
              if (steps.get(0).getStep().getName().equals("Clientes") && cuboResult.get(i).getDescricao().equals("") && listaClientes.get(j).getCodigoCliente().equals(cuboResult.get(i).getCodigo())) {
                if (isNullOrEmpty(listaClientes.get(j).getNomeFantasia())) {
                  cuboResult.get(i).setDescricao(listaClientes.get(j).getRazaoSocial());
                }
              }
            }
          }
        }
      }
    }

    return cuboResult;
  }

  /**
   * Counts distinct clients across the item rows that pass the same joins and filters as getCubo,
   * without grouping, giving one overall positivation figure. Returns 0 when steps is empty or no
   * row is read.
   */
  public int getCuboTotalizadorPositivacao(List<Step> steps, Filtro filtro, List<String> tipoPedidos, List<String> statusPedidos) {
    int cont = 0;
    if (!steps.isEmpty()) {

      List<String> args = null;
      String sqlFinal;
      Cursor cursor = null;
      String sqlWhere = " select count( distinct HPI_CODIGOCLIENTE) as POSITIVACAOCLIENTE " +
              " from GUA_HISTPEDITENS " +
              " left join GUA_CLIENTES on (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE)" +
              " left join GUA_GRUPOS R on (R.PRG_CODIGO = CLI_CODRAMO and R.PRG_TIPO = 'R')" +
              " left join GUA_GRUPOS C on (C.PRG_CODIGO = CLI_CODIGOGRUPOCLIENTE and C.PRG_TIPO = 'C')" +
              " left join GUA_MUNICIPIOS on (CLI_CODIGOMUNICIPIO = MUN_CODIGOMUNICIPIO)" +
              " inner join GUA_HISTPEDCAB HP on (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP and HPI_CODIGOEMPRESA = HPC_EMPRESA and HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO )" +
              " inner join GUA_TIPOPEDIDO on (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
              "  left join GUA_PRODUTOS on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
              " left join GUA_GRUPOS F on (F.PRG_CODIGO = PRO_CODIGOFORNECEDOR and F.PRG_TIPO = 'F')" +
              " left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO and S.PRG_TIPO = 'S')" +
              " left join GUA_GRUPOS G on (G.PRG_CODIGO = PRO_CODIGOGRUPO and G.PRG_TIPO = 'G')" +
              " left join GUA_GRUPOS L on (L.PRG_CODIGO = PRO_LINHA and L.PRG_TIPO = 'L')" +
              " left join GUA_GRUPOS B on (B.PRG_CODIGO = PRO_CODIGOSUBGRUPO and B.PRG_TIPO = 'B')" +
              " left join GUA_REPRESENTANTES on (HPI_REPRESENTANTE = REP_CODIGO AND REP_PREPOSTO = HPI_PREPOSTO)" +
              " where :date :orcamento ";


      // With order types, the base text is rebuilt identically and the IN clause appended, which
      // yields the same string as appending to the existing text.
      if (tipoPedidos != null && !tipoPedidos.isEmpty()) {
        sqlWhere = " select count( distinct HPI_CODIGOCLIENTE) as POSITIVACAOCLIENTE " +
                " from GUA_HISTPEDITENS " +
                " left join GUA_CLIENTES on (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE)" +
                " left join GUA_GRUPOS R on (R.PRG_CODIGO = CLI_CODRAMO and R.PRG_TIPO = 'R')" +
                " left join GUA_GRUPOS C on (C.PRG_CODIGO = CLI_CODIGOGRUPOCLIENTE and C.PRG_TIPO = 'C')" +
                " left join GUA_MUNICIPIOS on (CLI_CODIGOMUNICIPIO = MUN_CODIGOMUNICIPIO)" +
                " inner join GUA_HISTPEDCAB HP on (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP and HPI_CODIGOEMPRESA = HPC_EMPRESA and HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO )" +
                " inner join GUA_TIPOPEDIDO on (TPP_CODIGO = HPI_CODIGOTIPOPEDIDO) " +
                "  left join GUA_PRODUTOS on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                " left join GUA_GRUPOS F on (F.PRG_CODIGO = PRO_CODIGOFORNECEDOR and F.PRG_TIPO = 'F')" +
                " left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO and S.PRG_TIPO = 'S')" +
                " left join GUA_GRUPOS G on (G.PRG_CODIGO = PRO_CODIGOGRUPO and G.PRG_TIPO = 'G')" +
                " left join GUA_GRUPOS L on (L.PRG_CODIGO = PRO_LINHA and L.PRG_TIPO = 'L')" +
                " left join GUA_GRUPOS B on (B.PRG_CODIGO = PRO_CODIGOSUBGRUPO and B.PRG_TIPO = 'B')" +
                " left join GUA_REPRESENTANTES on (HPI_REPRESENTANTE = REP_CODIGO AND REP_PREPOSTO = HPI_PREPOSTO)" +
                " where :date :orcamento " +
                " and HPC_CODIGOTIPOPEDIDO IN (" + getSelection1(tipoPedidos) + ") ";
      }

      if (statusPedidos != null && !statusPedidos.isEmpty()) {
        sqlWhere += " and HPC_STATUSPEDIDO IN (" + getSelection1(statusPedidos) + ") ";
      }

      // There is no GROUP BY, so the query collapses every matching row into a single aggregate
      // row.
      sqlWhere += " and :where AND HPC_CANCELADO = 'N'";

      // valores dos níveis anteriores, passados como parâmetros da consulta
      List<String> stepArgs = new ArrayList<>();

      // Filters from later steps are built exactly as in getCubo, so the count covers the same set
      // of item rows that getCubo groups.
      if (steps.size() > 1) {

        StringBuilder sbSteps = new StringBuilder();

        for (int i = 1; i < steps.size(); i++) {
          Step step = steps.get(i);
          sbSteps.append(step.getStep().getGroup()).append(" = ?");
          stepArgs.add(String.valueOf(step.getValue()));
          if (i < steps.size() - 1) {
            sbSteps.append(" and ");
          }
        }

        sqlFinal = sqlWhere.replace(":where", sbSteps.toString());
      } else {
        sqlFinal = sqlWhere.replace(":where", "(1 = 1)");
      }

      args = new ArrayList<>();
      String condicao = "";

      // Date and budget handling repeat getCubo's, including adding the date values to args before
      // the step values.
      if (filtro.hasPeriodo()) {
        String campoData = "";

        switch (filtro.getTipoPeriodo()) {
          case DIGITACAO:
            campoData = "HPI_DTPEDIDO";
            break;
          case FATURAMENTO:
            campoData = "HP.HPC_DTAFATURAMENTO";
        }

        condicao = "DATE(" + campoData + ") BETWEEN DATE(?) AND DATE(?)";
        args.add(DataUtil.toString(filtro.getDataInicial()));
        args.add(DataUtil.toString(filtro.getDataFinal()));
        sqlFinal = sqlFinal.replace(":date", " " + condicao);
      } else {
        // tira o trecho de condicao
        sqlFinal = sqlFinal.replace(":date", "(1 = 1)");
      }

      if (!filtro.isConsideraOrcamento()) {
        condicao = " AND HPC_ORCAMENTO = 'N' ";
        sqlFinal = sqlFinal.replace(":orcamento", condicao);
      } else {
        condicao = "";
        sqlFinal = sqlFinal.replace(":orcamento", condicao);
      }

      // os parâmetros dos níveis aparecem depois dos de data na consulta
      args.addAll(stepArgs);

      try {
        cursor = getReadDb().rawQuery(sqlFinal, args.toArray(new String[0]));

        // An aggregate without GROUP BY returns one row in SQLite even when no item matches, with
        // a count of 0.
        if (cursor.moveToFirst()) {
          cont = getInt(cursor, "POSITIVACAOCLIENTE");
        }
      } finally {
        close(cursor);
      }

    }
    return cont;
  }

  /**
   * Builds a grouped detail query and an ungrouped totals query from the string fragments and
   * returns both results in one Cubo. agrupamento picks the base grouping by exact text; niveis
   * and valores are parallel, so valores needs at least as many entries as niveis. tipoPedido and
   * status are inserted after IN as given, so they must already be text SQLite accepts there, such
   * as a parenthesised list. Level values other than 'VAZIO' are bound through argsNiveis; the
   * dates are inlined as quoted text.
   */
  public Cubo getDadosCubo(String tipoPedido, String status, String agrupamento, String dataInicial, String dataFinal, List<String> niveis, List<String> valores) {
    Cubo cuboResult = new Cubo();
    String condicoesBase = defaultWhere;
    String condicoes = "";
    String camposConsulta = "";
    String camposTabelas = "";
    String sqlData;
    String sqlTudo;
    String sqlTotais;
    // Collects bound values in the order their '= ?' conditions are appended to the WHERE text.
    // Both queries share this array because only the select list differs between them.
    List<String> argsNiveis = new ArrayList<>();

    // Monta a string WHERE do SELECT com base no TIPO PEDIDO
    if (tipoPedido != null && tipoPedido.length() > 0) {
      // The token is replaced just below with the caller's text; a null or empty argument skips
      // the filter entirely.
      condicoesBase += " AND I.HPI_CODIGOTIPOPEDIDO IN :codigosTiposPedidoSelecionados ";
    }

    // Monta a string WHERE do SELECT com base no STATUS
    if (status != null && status.length() > 0) {
      condicoesBase += " AND H.HPC_STATUSPEDIDO IN :statusSelecionados ";
    }

    // Adiciona os códigos dos tipos de pedidos e dos status ao WHERE
    condicoesBase = condicoesBase
            .replace(":codigosTiposPedidoSelecionados", tipoPedido != null ? tipoPedido : "")
            .replace(":statusSelecionados", status != null ? status : "");

    // Agrupamento por cliente
    if (agrupamento.equals("Cliente")) {
      // Client grouping writes the select list, FROM and WHERE into camposConsulta, camposTabelas
      // and condicoes. Each drill-down level then overwrites the select list and extends the FROM
      // and WHERE.
      camposConsulta = camposCliente;
      int niveisDrillDown = niveis.size();
      camposTabelas = " GUA_HISTPEDITENS I " +
              " LEFT JOIN GUA_CLIENTES C ON (I.HPI_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE) " +
              "                       INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP     = HPC_NUMPEDIDOEMP " +
              "                                                  AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
              "                                               AND HPI_CODIGOEMPRESA    = HPC_EMPRESA)        ";
      // The FROM is reassigned with the same text it already holds. Levels are then applied in
      // list order, each building on the previous level's text.
      if (niveisDrillDown > 0) {
        condicoes = condicoesBase;
        camposTabelas = " GUA_HISTPEDITENS I " +
                " LEFT JOIN GUA_CLIENTES C ON (I.HPI_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE) " +
                "                       INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP     = HPC_NUMPEDIDOEMP " +
                "                                                  AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
                "                                               AND HPI_CODIGOEMPRESA    = HPC_EMPRESA)        ";
        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          String valuenData = valores.get(i);
          // Each level's value is tested against the client-code column, whatever the level's
          // name; the name decides which columns are grouped next. For value '45' this yields '
          // (I.HPI_CODIGOCLIENTE = ?) ' and binds '45'. For 'VAZIO' it yields an ISNULL OR = ''
          // test with nothing to bind.
          String auxValor = " (I.HPI_CODIGOCLIENTE " +
                  (valuenData.equals("VAZIO") ? "ISNULL OR I.HPI_CODIGOCLIENTE = '') " : "= ?) ");
          // Snapshot used after the level branches. A value is bound only if this level changed
          // condicoes, so an unrecognised level name adds neither a placeholder nor an argument
          // and the two counts stay equal.
          String condicoesNivel = condicoes;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";
          String GP = "";
          String campoNivel = "";

          // Adds the municipality join that camposCidade needs; C is already joined by the base
          // FROM.
          if (nivelDrillDown.equals("Cidade")) {
            camposConsulta = camposCidade;
            camposTabelas += " LEFT JOIN GUA_MUNICIPIOS M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) ";
            condicoes += " AND " + auxValor;
          }

          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            // Product-group levels join GUA_PRODUTOS as P and GUA_GRUPOS as G on the column picked
            // below. G is matched by code only, so the PRG_TIPO test in the WHERE is what
            // restricts it to the level's group type. 'G.PRG_TIPO ISNULL' keeps items whose code
            // has no group row; their description then becomes 'VAZIO'.
            String auxPrincipalCampos = camposGruposProduto;
            String auxPrincipalCondicoes = condicoes;
            String auxPrincipalTable = camposTabelas;

            auxCampos = auxPrincipalCampos;
            auxCamposTabelas = auxPrincipalTable.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)     " +
                    " LEFT JOIN GUA_GRUPOS G   ON (G.PRG_CODIGO        = :campoProduto)          ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);

            // Each level name maps to a quoted type letter and a product column: Fornecedores F,
            // Segmento S, Grupo G, Subgrupo B, Linha L.
            if (nivelDrillDown.equals("Fornecedores")) {
              GP = "'F'";
              campoNivel = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GP = "'S'";
              campoNivel = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GP = "'G'";
              campoNivel = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GP = "'B'";
              campoNivel = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GP = "'L'";
              campoNivel = "P.PRO_LINHA";
            }

            // The tokens are filled only once the column is known. replace swaps every occurrence,
            // covering the three in the select list and the one in the join.
            auxCampos = auxCampos.replace(":campoProduto", campoNivel);
            auxCamposTabelas = auxCamposTabelas.replace(":campoProduto", campoNivel);
            auxCondicoes = auxCondicoes.replace(":tipoGrupo", GP);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;
          }
          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {

            // Client-group levels join GUA_GRUPOS as G on the client's group or branch column; C
            // is already part of this branch's FROM.
            String auxPrincipalCampos = camposGruposCliente;
            String auxPrincipalCondicoes = condicoes;
            String auxPrincipalTable = camposTabelas;

            auxCampos = auxPrincipalCampos;
            auxCamposTabelas = auxPrincipalTable.concat(" LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = :campoCliente) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Grupo cliente")) {
              campoNivel = "C.CLI_CODIGOGRUPOCLIENTE";
              GP = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoNivel = "C.CLI_CODRAMO";
              GP = "'R'";
            }

            auxCampos = auxCampos.replace(":campoCliente", campoNivel);
            auxCamposTabelas = auxCamposTabelas.replace(":campoCliente", campoNivel);
            auxCondicoes = auxCondicoes.replace(":tipoGrupo", GP);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;
          }

          // The product level needs no join, since camposProduto reads only item columns.
          if (nivelDrillDown.equals("Produto")) {
            camposConsulta = camposProduto;
            condicoes += " AND " + auxValor;
          }

          if (nivelDrillDown.equals("Representante")) {
            camposConsulta = camposRepresentante;
            camposTabelas = camposTabelas.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                              AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            condicoes += " AND " + auxValor;
          }

          // The preposto join matches representative, preposto and company, so PAR_NOME comes from
          // the row for that pair.
          if (nivelDrillDown.equals("Preposto")) {
            camposConsulta = camposPreposto;
            camposTabelas = camposTabelas.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                             AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO " +
                    "                           AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            condicoes += " AND " + auxValor;
          }

          // Binds the value only when it is a real value and this level appended a condition
          // carrying a placeholder.
          if (!valuenData.equals("VAZIO") && !condicoes.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      } else {
        // Without levels the WHERE is the date range plus whichever type and status filters were
        // given.
        condicoes = condicoesBase;
      }
    } else {
      // Any other agrupamento starts from empty fragments for one of the branches below to fill; a
      // name matching no branch leaves them empty.
      camposConsulta = "";
      condicoes = "";
      camposTabelas = "";
    }

    //Agrupamento por cidade
    if (agrupamento.equals("Cidade")) {

      // City grouping tests each level value against C.CLI_CODIGOMUNICIPIO, and both C and M are
      // part of the base FROM.
      camposConsulta = camposCidade;
      int niveisDrillDown = niveis.size();
      camposTabelas = " GUA_HISTPEDITENS I " +
              " LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) " +
              "                      LEFT JOIN GUA_MUNICIPIOS   M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO)" +
              "                    INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND HPI_CODIGOEMPRESA = HPC_EMPRESA) ";
      if (niveisDrillDown > 0) {
        condicoes = condicoesBase;
        camposTabelas = " GUA_HISTPEDITENS I " +
                " LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) " +
                "                      LEFT JOIN GUA_MUNICIPIOS   M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO)" +
                "                    INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND HPI_CODIGOEMPRESA = HPC_EMPRESA) ";
        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          String valuenData = valores.get(i);
          String auxValor = " (C.CLI_CODIGOMUNICIPIO " +
                  (valuenData.equals("VAZIO") ? "ISNULL OR C.CLI_CODIGOMUNICIPIO = '') " : "= ?) ");
          String condicoesNivel = condicoes;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";
          String GP = "";
          String campoNivel = "";

          // Inline client select list that, unlike camposCliente, ends with camposPadrao, so the
          // percentage is computed from sums and no header column is read. 'AND ' has no leading
          // space and relies on condicoes ending in whitespace. That holds because every fragment
          // appended to it ends with a space.
          if (nivelDrillDown.equals("Cliente")) {
            auxCampos = " CASE WHEN (I.HPI_CODIGOCLIENTE ISNULL OR I.HPI_CODIGOCLIENTE = '') THEN 'VAZIO' ELSE I.HPI_CODIGOCLIENTE END  AS CODIGO, " +
                    " CASE WHEN (C.CLI_RAZAOSOCIAL ISNULL OR C.CLI_RAZAOSOCIAL = '') THEN 'VAZIO' ELSE C.CLI_RAZAOSOCIAL END AS DESCRICAO,    " +
                    camposPadrao;
            camposConsulta = auxCampos;
            auxCondicoes = condicoes.concat("AND " + auxValor);
            condicoes = auxCondicoes;
          }

          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            // Same construction as the product-group level under client grouping, with the select
            // list written inline instead of taken from camposGruposProduto.
            String auxPrincipalCampos = " CASE WHEN (:campoProduto ISNULL OR :campoProduto = '') THEN 'VAZIO' ELSE :campoProduto END                      AS CODIGO, " +
                    "    CASE WHEN (max(G.PRG_DESCRICAO) ISNULL OR max(G.PRG_DESCRICAO) = '') THEN 'VAZIO' ELSE max(G.PRG_DESCRICAO) END AS DESCRICAO," +
                    camposPadrao;
            String auxPrincipalCondicoes = condicoes;
            String auxPrincipalCampos2 = camposTabelas;


            auxCampos = auxPrincipalCampos;
            auxCamposTabelas = auxPrincipalCampos2.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)     " +
                    " LEFT JOIN GUA_GRUPOS G   ON (G.PRG_CODIGO        = :campoProduto)          ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Fornecedores")) {
              GP = "'F'";
              campoNivel = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GP = "'S'";
              campoNivel = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GP = "'G'";
              campoNivel = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GP = "'B'";
              campoNivel = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GP = "'L'";
              campoNivel = "P.PRO_LINHA";
            }

            auxCampos = auxCampos.replace(":campoProduto", campoNivel);
            auxCamposTabelas = auxCamposTabelas.replace(":campoProduto", campoNivel);
            auxCondicoes = auxCondicoes.replace(":tipoGrupo", GP);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;
          }
          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {
            // Inline copy of camposGruposCliente; the join and the type test are built as in the
            // client-grouping branch.
            String auxPrincipalCampos = " CASE WHEN (:campoCliente ISNULL OR :campoCliente = '') THEN 'VAZIO' ELSE :campoCliente END       AS CODIGO, " +
                    "    CASE WHEN (G.PRG_DESCRICAO ISNULL OR G.PRG_DESCRICAO = '') THEN 'VAZIO' ELSE G.PRG_DESCRICAO END AS DESCRICAO, " +
                    camposPadrao;
            String auxPrincipalCondicoes = condicoes;
            String auxPrincipalCampos2 = camposTabelas;


            auxCampos = auxPrincipalCampos;
            auxCamposTabelas = auxPrincipalCampos2.concat(" LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = :campoCliente) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Grupo cliente")) {
              campoNivel = "C.CLI_CODIGOGRUPOCLIENTE";
              GP = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoNivel = "C.CLI_CODRAMO";
              GP = "'R'";
            }

            auxCampos = auxCampos.replace(":campoCliente", campoNivel);
            auxCamposTabelas = auxCamposTabelas.replace(":campoCliente", campoNivel);
            auxCondicoes = auxCondicoes.replace(":tipoGrupo", GP);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;

          }

          // Only the select list and the condition change, since the item table already carries
          // the product columns.
          if (nivelDrillDown.equals("Produto")) {
            String auxPrincipalCampos = " CASE WHEN (I.HPI_CODIGOPRODUTO ISNULL OR I.HPI_CODIGOPRODUTO = '') THEN 'VAZIO' ELSE I.HPI_CODIGOPRODUTO END          AS CODIGO, " +
                    "    CASE WHEN (I.HPI_DESCRICAOPRODUTO ISNULL OR I.HPI_DESCRICAOPRODUTO = '') THEN 'VAZIO' ELSE I.HPI_DESCRICAOPRODUTO END AS DESCRICAO, " +
                    camposPadrao;
            String auxPrincipalCondicoes = condicoes;

            auxCampos = auxPrincipalCampos;
            auxCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);

            camposConsulta = auxCampos;
            condicoes = auxCondicoes;
          }

          if (nivelDrillDown.equals("Representante")) {
            String auxPrincipalCampos = camposRepresentante;
            String auxPrincipalCondicoes = condicoes;
            String auxCamposTabelas2 = camposTabelas;


            auxCampos = auxPrincipalCampos;
            // Joins GUA_PARAMETROS on representative and company so camposRepresentante can read
            // PAR_NOME.
            auxCamposTabelas = auxCamposTabelas2.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                               AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;
          }

          if (nivelDrillDown.equals("Preposto")) {
            String auxPrincipalCampos = camposPreposto;
            String auxPrincipalCondicoes = condicoes;
            String auxCamposTabelas2 = camposTabelas;


            auxCampos = auxPrincipalCampos;
            auxCamposTabelas = auxCamposTabelas2.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                              AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO " +
                    "                            AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;

          }

          if (!valuenData.equals("VAZIO") && !condicoes.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      } else {
        // Without levels the WHERE holds only the base conditions; the FROM carries the
        // municipality join in both cases.
        condicoes = condicoesBase;
      }
    }

    //Agrupamento por fornecedores, segmento, grupo, subgrupo ou linha
    if (agrupamento.equals("Fornecedores") || agrupamento.equals("Segmento") || agrupamento.equals("Grupo") || agrupamento.equals("Subgrupo") || agrupamento.equals("Linha")) {

      // Product-group grouping keeps its fragments in local variables, with :campoProduto and
      // :tipoGrupo left unresolved until after the level loop. That way the outer G join always
      // gets the agrupamento's column. Nested levels therefore use their own alias G2 and tokens
      // (:cPBuscaAvancada, :tGBuscaAvancada), so their replacements cannot touch the outer ones
      // still pending.
      String auxPrincipalCampos = camposGruposProduto;
      String auxPrincipalCondicoes = " (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + condicoesBase;
      String auxPrincipalTable = " GUA_HISTPEDITENS I " +
              " LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
              "                                                  P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)  " +
              "                      LEFT JOIN GUA_GRUPOS G   ON (G.PRG_CODIGO        = :campoProduto) " +
              "                   INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP " +
              "                                                AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
              "                                                AND HPI_CODIGOEMPRESA    = HPC_EMPRESA) ";

      String GP = "";
      String campoNivel = "";

      if (agrupamento.equals("Fornecedores")) {
        GP = "'F'";
        campoNivel = "P.PRO_CODIGOFORNECEDOR";
      }

      if (agrupamento.equals("Segmento")) {
        GP = "'S'";
        campoNivel = "P.PRO_SEGMENTO";
      }

      if (agrupamento.equals("Grupo")) {
        GP = "'G'";
        campoNivel = "P.PRO_CODIGOGRUPO";
      }

      if (agrupamento.equals("Subgrupo")) {
        GP = "'B'";
        campoNivel = "P.PRO_CODIGOSUBGRUPO";
      }

      if (agrupamento.equals("Linha")) {
        GP = "'L'";
        campoNivel = "P.PRO_LINHA";
      }

      if (niveis.size() > 0) {

        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          String valuenData = valores.get(i);
          // Each level's value is tested against the agrupamento's product column: for Grupo with
          // value '7' this is ' ( P.PRO_CODIGOGRUPO = ?) '. campoNivel is set above, so the text
          // is complete when built.
          String auxValor = " ( " + campoNivel + " " +
                  (valuenData.equals("VAZIO") ? "ISNULL OR " + campoNivel + " = '') " : "= ?) ");
          String condicoesNivel = auxPrincipalCondicoes;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";

          // The client level adds the C join and the value condition and switches the select list
          // to camposCliente.
          if (nivelDrillDown.equals("Cliente")) {
            auxPrincipalCampos = camposCliente;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_CLIENTES C ON (I.HPI_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat("AND " + auxValor);
          }

          if (nivelDrillDown.equals("Cidade")) {
            auxPrincipalCampos = camposCidade;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE)  " +
                    "LEFT JOIN GUA_MUNICIPIOS M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            String GPBuscaAvancada = "";
            String campoBuscaAvancada = "";

            // A nested product-group level is joined as G2 so it does not clash with the outer G;
            // its description is max(G2.PRG_DESCRICAO) per group.
            auxCampos = " CASE WHEN (:cPBuscaAvancada ISNULL OR :cPBuscaAvancada = '') THEN 'VAZIO' ELSE :cPBuscaAvancada END                AS CODIGO, " +
                    "    CASE WHEN (max(G2.PRG_DESCRICAO) ISNULL OR max(G2.PRG_DESCRICAO) = '') THEN 'VAZIO' ELSE max(G2.PRG_DESCRICAO) END AS DESCRICAO, " +
                    camposPadrao;
            auxCamposTabelas = auxPrincipalTable.concat(" LEFT JOIN GUA_GRUPOS G2 ON (G2.PRG_CODIGO = :cPBuscaAvancada) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G2.PRG_TIPO = :tGBuscaAvancada OR G2.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Fornecedores")) {
              GPBuscaAvancada = "'F'";
              campoBuscaAvancada = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GPBuscaAvancada = "'S'";
              campoBuscaAvancada = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GPBuscaAvancada = "'G'";
              campoBuscaAvancada = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GPBuscaAvancada = "'B'";
              campoBuscaAvancada = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GPBuscaAvancada = "'L'";
              campoBuscaAvancada = "P.PRO_LINHA";
            }

            // Results go back into the main variables, so later levels build on this one; the
            // outer tokens are still left in place.
            auxPrincipalCampos = auxCampos.replace(":cPBuscaAvancada", campoBuscaAvancada);
            auxPrincipalTable = auxCamposTabelas.replace(":cPBuscaAvancada", campoBuscaAvancada);
            auxPrincipalCondicoes = auxCondicoes.replace(":tGBuscaAvancada", GPBuscaAvancada);
          }

          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {

            String GPCliente = "";
            String campoCliente = "";

            // The client-group level joins C and then G2 on the client column. :campoCliente can
            // be replaced here without touching the outer join, because the outer token still
            // pending is :campoProduto.
            auxCampos = " CASE WHEN (:campoCliente ISNULL OR :campoCliente = '') THEN 'VAZIO' ELSE :campoCliente END       AS CODIGO, " +
                    "    CASE WHEN (G2.PRG_DESCRICAO ISNULL OR G2.PRG_DESCRICAO = '') THEN 'VAZIO' ELSE G2.PRG_DESCRICAO END AS DESCRICAO, " +
                    camposPadrao;
            auxCamposTabelas = auxPrincipalTable.concat(" LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE)  " +
                    "LEFT JOIN GUA_GRUPOS G2 ON (G2.PRG_CODIGO = :campoCliente) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G2.PRG_TIPO = :tipoGrupoCliente OR G2.PRG_TIPO ISNULL) AND " + auxValor);


            if (nivelDrillDown.equals("Grupo cliente")) {
              campoCliente = "C.CLI_CODIGOGRUPOCLIENTE";
              GPCliente = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoCliente = "C.CLI_CODRAMO";
              GPCliente = "'R'";
            }


            auxPrincipalCampos = auxCampos.replace(":campoCliente", campoCliente);
            auxPrincipalTable = auxCamposTabelas.replace(":campoCliente", campoCliente);
            auxPrincipalCondicoes = auxCondicoes.replace(":tipoGrupoCliente", GPCliente);

          }

          // P is already joined by the base FROM, so only the select list and the condition
          // change.
          if (nivelDrillDown.equals("Produto")) {
            auxPrincipalCampos = camposProduto;
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat("AND " + auxValor);
          }

          if (nivelDrillDown.equals("Representante")) {
            auxPrincipalCampos = camposRepresentante;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                               AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          if (nivelDrillDown.equals("Preposto")) {
            auxPrincipalCampos = camposPreposto;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                              AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO " +
                    "                            AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          // Binds the value only when this level appended a condition; the snapshot is compared
          // with the updated main conditions.
          if (!valuenData.equals("VAZIO") && !auxPrincipalCondicoes.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      }

      // Resolves the outer tokens once all levels are applied, producing the fragments the final
      // SQL uses.
      camposConsulta = auxPrincipalCampos.replace(":campoProduto", campoNivel);
      camposTabelas = auxPrincipalTable.replace(":campoProduto", campoNivel);
      condicoes = auxPrincipalCondicoes.replace(":tipoGrupo", GP);
    }

    //Agrupamento por grupo ou ramo de cliente
    if ((agrupamento.equals("Grupo cliente")) || agrupamento.equals("Ramo cliente")) {

      // Client-group grouping mirrors the product-group one: :campoCliente and :tipoGrupo stay in
      // the text until after the loop. They then resolve to the agrupamento's column and type
      // letter.
      String auxPrincipalCampos = camposGruposCliente;
      String auxPrincipalCondicoes = " (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + condicoesBase;
      String auxPrincipalTable = " GUA_HISTPEDITENS I " +
              " LEFT JOIN GUA_CLIENTES     C ON (C.CLI_CODIGOCLIENTE = I.HPI_CODIGOCLIENTE) " +
              "                    LEFT JOIN GUA_GRUPOS       G ON (G.PRG_CODIGO        = :campoCliente) " +
              "                  INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP " +
              "                                               AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO" +
              "                                               AND HPI_CODIGOEMPRESA    = HPC_EMPRESA) ";


      String GP = "";
      String campoNivel = "";

      if (agrupamento.equals("Grupo cliente")) {
        campoNivel = "C.CLI_CODIGOGRUPOCLIENTE";
        GP = "'C'";
      }

      if (agrupamento.equals("Ramo cliente")) {
        campoNivel = "C.CLI_CODRAMO";
        GP = "'R'";
      }

      if (niveis.size() > 0) {

        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          String valuenData = valores.get(i);
          // Level values are tested against the agrupamento's client column, e.g. '
          // (C.CLI_CODRAMO= ?) ' for Ramo cliente with a real value.
          String auxValor = " (" + campoNivel + (valuenData.equals("VAZIO") ? " ISNULL OR " + campoNivel + " = '') " : "= ?) ");
          String condicoesNivel = auxPrincipalCondicoes;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";

          if (nivelDrillDown.equals("Cliente")) {
            auxPrincipalCampos = camposCliente;
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          // C is already joined by the base FROM, so only the municipality join is added.
          if (nivelDrillDown.equals("Cidade")) {
            auxPrincipalCampos = camposCidade;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_MUNICIPIOS M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            String GPBuscaAvancada = "";
            String campoBuscaAvancada = "";

            // The base FROM of this branch has no product table, so the nested product-group level
            // joins P as well as G2.
            auxCampos = " CASE WHEN (:cPBuscaAvancada ISNULL OR :cPBuscaAvancada = '') THEN 'VAZIO' ELSE :cPBuscaAvancada END                AS CODIGO, " +
                    "    CASE WHEN (max(G2.PRG_DESCRICAO) ISNULL OR max(G2.PRG_DESCRICAO) = '') THEN 'VAZIO' ELSE max(G2.PRG_DESCRICAO) END AS DESCRICAO, " +
                    camposPadrao;
            auxCamposTabelas = auxPrincipalTable.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)    " +
                    " LEFT JOIN GUA_GRUPOS G2 ON (G2.PRG_CODIGO = :cPBuscaAvancada) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G2.PRG_TIPO = :tGBuscaAvancada OR G2.PRG_TIPO ISNULL) AND " + auxValor);


            if (nivelDrillDown.equals("Fornecedores")) {
              GPBuscaAvancada = "'F'";
              campoBuscaAvancada = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GPBuscaAvancada = "'S'";
              campoBuscaAvancada = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GPBuscaAvancada = "'G'";
              campoBuscaAvancada = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GPBuscaAvancada = "'B'";
              campoBuscaAvancada = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GPBuscaAvancada = "'L'";
              campoBuscaAvancada = "P.PRO_LINHA";
            }


            auxPrincipalCampos = auxCampos.replace(":cPBuscaAvancada", campoBuscaAvancada);
            auxPrincipalTable = auxCamposTabelas.replace(":cPBuscaAvancada", campoBuscaAvancada);
            auxPrincipalCondicoes = auxCondicoes.replace(":tGBuscaAvancada", GPBuscaAvancada);

          }

          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {

            String GPCliente = "";
            String campoCliente = "";

            // The nested client-group level uses the distinct token :campoClienteBuscaAvancada.
            // Replacing :campoCliente here would also rewrite the outer G join, which still
            // carries that token and must receive the agrupamento's column.
            auxCampos = " CASE WHEN (:campoClienteBuscaAvancada ISNULL OR :campoClienteBuscaAvancada = '') THEN 'VAZIO' ELSE :campoClienteBuscaAvancada END       AS CODIGO, " +
                    "    CASE WHEN (G2.PRG_DESCRICAO ISNULL OR G2.PRG_DESCRICAO = '') THEN 'VAZIO' ELSE G2.PRG_DESCRICAO END AS DESCRICAO, " +
                    camposPadrao;
            auxCamposTabelas = auxPrincipalTable.concat(" LEFT JOIN GUA_GRUPOS G2 ON (G2.PRG_CODIGO = :campoClienteBuscaAvancada) ");
            auxCondicoes = auxPrincipalCondicoes.concat(" AND (G2.PRG_TIPO = :tipoGrupoCliente OR G2.PRG_TIPO ISNULL) AND " + auxValor);


            if (nivelDrillDown.equals("Grupo cliente")) {
              campoCliente = "C.CLI_CODIGOGRUPOCLIENTE";
              GPCliente = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoCliente = "C.CLI_CODRAMO";
              GPCliente = "'R'";
            }


            auxPrincipalCampos = auxCampos.replace(":campoClienteBuscaAvancada", campoCliente);
            auxPrincipalTable = auxCamposTabelas.replace(":campoClienteBuscaAvancada", campoCliente);
            auxPrincipalCondicoes = auxCondicoes.replace(":tipoGrupoCliente", GPCliente);

          }

          // The base FROM lacks P, so the product level joins it together with its condition.
          if (nivelDrillDown.equals("Produto")) {
            auxPrincipalCampos = camposProduto;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)    ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          if (nivelDrillDown.equals("Representante")) {
            auxPrincipalCampos = camposRepresentante;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                               AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);

          }

          if (nivelDrillDown.equals("Preposto")) {
            auxPrincipalCampos = camposPreposto;
            auxPrincipalTable = auxPrincipalTable.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                              AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO " +
                    "                            AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            auxPrincipalCondicoes = auxPrincipalCondicoes.concat(" AND " + auxValor);
          }

          if (!valuenData.equals("VAZIO") && !auxPrincipalCondicoes.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      }


      // Resolves the outer tokens once all levels are applied, producing the fragments the final
      // SQL uses.
      camposConsulta = auxPrincipalCampos.replace(":campoCliente", campoNivel);
      camposTabelas = auxPrincipalTable.replace(":campoCliente", campoNivel);
      condicoes = auxPrincipalCondicoes.replace(":tipoGrupo", GP);
    }

    //Agrupamento por produto
    if (agrupamento.equals("Produto")) {

      // Product grouping tests each level value against I.HPI_CODIGOPRODUTO. Its base FROM holds
      // only the item and header tables, so each level adds the joins it needs.
      camposConsulta = camposProduto;
      int niveisDrillDown = niveis.size();
      camposTabelas = " GUA_HISTPEDITENS I " +
              " INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP " +
              "                              AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
              "                              AND HPI_CODIGOEMPRESA    = HPC_EMPRESA) ";
      if (niveisDrillDown > 0) {
        condicoes = condicoesBase;
        camposTabelas = " GUA_HISTPEDITENS I " +
                " INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP " +
                "                              AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
                "                              AND HPI_CODIGOEMPRESA    = HPC_EMPRESA) ";
        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          String valuenData = valores.get(i);
          String auxValor = " (I.HPI_CODIGOPRODUTO " +
                  (valuenData.equals("VAZIO") ? "ISNULL OR I.HPI_CODIGOPRODUTO = '') " : "= ?) ");
          String condicoesNivel = condicoes;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";
          String GP = "";
          String campoNivel = "";


          // The client level adds the C join that camposCliente reads from.
          if (nivelDrillDown.equals("Cliente")) {
            camposConsulta = camposCliente;
            camposTabelas += " LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) ";
            condicoes += " AND " + auxValor;
          }

          if (nivelDrillDown.equals("Cidade")) {
            camposConsulta = camposCidade;
            camposTabelas += " LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) " +
                    " LEFT JOIN GUA_MUNICIPIOS M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) ";
            condicoes += " AND " + auxValor;
          }


          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            // The product-group level joins P and G and fills its tokens at once, since this
            // branch has no outer tokens pending.
            String auxPrincipalCampos2 = camposGruposProduto;
            String auxPrincipalTable2 = camposTabelas;
            String auxPrincipalCondicoes2 = condicoes;

            auxCampos = auxPrincipalCampos2;
            auxCamposTabelas = auxPrincipalTable2.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)    " +
                    " LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = :cPBuscaAvancada) ");
            auxCondicoes = auxPrincipalCondicoes2.concat(" AND (G.PRG_TIPO = :tGBuscaAvancada OR G.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Fornecedores")) {
              GP = "'F'";
              campoNivel = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GP = "'S'";
              campoNivel = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GP = "'G'";
              campoNivel = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GP = "'B'";
              campoNivel = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GP = "'L'";
              campoNivel = "P.PRO_LINHA";
            }

            camposConsulta = auxCampos.replace(":cPBuscaAvancada", campoNivel);
            camposTabelas = auxCamposTabelas.replace(":cPBuscaAvancada", campoNivel);
            condicoes = auxCondicoes.replace(":tGBuscaAvancada", GP);
          }

          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {
            // The client-group level joins C and G and fills its tokens at once, as the
            // product-group level above does.
            String auxPrincipalCampos2 = camposGruposCliente;
            String auxPrincipalTable2 = camposTabelas;
            String auxPrincipalCondicoes2 = condicoes;

            auxCampos = auxPrincipalCampos2;
            auxCamposTabelas = auxPrincipalTable2.concat(" LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE)   " +
                    "LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = :campoCliente) ");
            auxCondicoes = auxPrincipalCondicoes2.concat(" AND (G.PRG_TIPO = :tipoGrupoCliente OR G.PRG_TIPO ISNULL) AND " + auxValor);


            if (nivelDrillDown.equals("Grupo cliente")) {
              campoNivel = "C.CLI_CODIGOGRUPOCLIENTE";
              GP = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoNivel = "C.CLI_CODRAMO";
              GP = "'R'";
            }

            camposConsulta = auxCampos.replace(":campoCliente", campoNivel);
            camposTabelas = auxCamposTabelas.replace(":campoCliente", campoNivel);
            condicoes = auxCondicoes.replace(":tipoGrupoCliente", GP);
          }

          // Adds the P join along with the product-code condition.
          if (nivelDrillDown.equals("Produto")) {
            String auxPrincipalCampos2 = camposProduto;
            String auxPrincipalTable2 = camposTabelas;

            auxCampos = auxPrincipalCampos2;
            auxCamposTabelas = auxPrincipalTable2.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)    ");
            auxCondicoes = condicoes.concat(" AND " + auxValor);

            camposConsulta = auxCampos;
            camposTabelas = auxCamposTabelas;
            condicoes = auxCondicoes;
          }

          if (nivelDrillDown.equals("Representante")) {
            camposConsulta = camposRepresentante;
            camposTabelas = camposTabelas.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                               AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            condicoes += " AND " + auxValor;
          }

          if (nivelDrillDown.equals("Preposto")) {
            camposConsulta = camposPreposto;
            camposTabelas = camposTabelas.concat(" LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                    "                              AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO " +
                    "                            AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) ");
            condicoes += " AND " + auxValor;
          }

          if (!valuenData.equals("VAZIO") && !condicoes.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      } else {
        condicoes = condicoesBase;
      }
    }

    //Agrupamento por Representante
    if (agrupamento.equals("Representante")) {
      // Representative grouping tests each level value against I.HPI_REPRESENTANTE; D is in the
      // base FROM for camposRepresentante.
      camposConsulta = camposRepresentante;
      int niveisDrillDown = niveis.size();
      camposTabelas = " GUA_HISTPEDITENS I " +
              " LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
              "                                                        AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) " +
              "                           INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP     = HPC_NUMPEDIDOEMP " +
              "                                                         AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
              "                                                         AND HPI_CODIGOEMPRESA    = HPC_EMPRESA)        ";
      if (niveisDrillDown > 0) {
        condicoes = condicoesBase;
        camposTabelas = " GUA_HISTPEDITENS I " +
                " LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                "                                                        AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) " +
                "                           INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP     = HPC_NUMPEDIDOEMP " +
                "                                                         AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
                "                                                         AND HPI_CODIGOEMPRESA    = HPC_EMPRESA)        ";
        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          String valuenData = valores.get(i);
          String auxValor = " (I.HPI_REPRESENTANTE " +
                  (valuenData.equals("VAZIO") ? "ISNULL OR I.HPI_REPRESENTANTE = '') " : "= ?) ");
          String condicoesNivel = condicoes;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";
          String GP = "";
          String campoNivel = "";

          if (nivelDrillDown.equals("Cliente")) {
            camposConsulta = camposCliente;
            camposTabelas += " LEFT JOIN GUA_CLIENTES     C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) ";
            condicoes += " AND " + auxValor;
          }

          if (nivelDrillDown.equals("Cidade")) {
            camposConsulta = camposCidade;
            camposTabelas += " LEFT JOIN GUA_CLIENTES   C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) " +
                    "   LEFT JOIN GUA_MUNICIPIOS M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) ";
            condicoes += " AND " + auxValor;
          }

          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            auxCampos = camposGruposProduto;
            auxCamposTabelas = camposTabelas.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)     " +
                    " LEFT JOIN GUA_GRUPOS G   ON (G.PRG_CODIGO        = :campoProduto)          ");
            auxCondicoes = condicoes.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);


            if (nivelDrillDown.equals("Fornecedores")) {
              GP = "'F'";
              campoNivel = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GP = "'S'";
              campoNivel = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GP = "'G'";
              campoNivel = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GP = "'B'";
              campoNivel = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GP = "'L'";
              campoNivel = "P.PRO_LINHA";
            }

            camposConsulta = auxCampos.replace(":campoProduto", campoNivel);
            camposTabelas = auxCamposTabelas.replace(":campoProduto", campoNivel);
            condicoes = auxCondicoes.replace(":tipoGrupo", GP);
          }

          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {

            auxCampos = camposGruposCliente;
            auxCamposTabelas = camposTabelas.concat(" LEFT JOIN GUA_CLIENTES   C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE)  LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = :campoCliente) ");
            auxCondicoes = condicoes.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);


            if (nivelDrillDown.equals("Grupo cliente")) {
              campoNivel = "C.CLI_CODIGOGRUPOCLIENTE";
              GP = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoNivel = "C.CLI_CODRAMO";
              GP = "'R'";
            }

            camposConsulta = auxCampos.replace(":campoCliente", campoNivel);
            camposTabelas = auxCamposTabelas.replace(":campoCliente", campoNivel);
            condicoes = auxCondicoes.replace(":tipoGrupo", GP);
          }

          if (nivelDrillDown.equals("Produto")) {
            camposConsulta = camposProduto;
            condicoes += " AND " + auxValor;
          }

          // No join is added for the preposto level, so PAR_NOME comes from D as the base FROM
          // joins it, on representative and company only.
          if (nivelDrillDown.equals("Preposto")) {
            camposConsulta = camposPreposto;
            condicoes += " AND " + auxValor;
          }
          if (!valuenData.equals("VAZIO") && !condicoes.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      } else {
        condicoes = condicoesBase;
      }
    }


    //Agrupamento por Preposto
    if (agrupamento.equals("Preposto")) {
      // Preposto grouping appends its level conditions to condicoesBase itself, and condicoes is
      // not used. condicoesBase becomes the final WHERE because the else branch below is skipped.
      camposConsulta = camposPreposto;
      int niveisDrillDown = niveis.size();
      camposTabelas = " GUA_HISTPEDITENS I " +
              " LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
              "                                                        AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO" +
              "                                                        AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) " +
              "                           INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP     = HPC_NUMPEDIDOEMP " +
              "                                                         AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
              "                                                         AND HPI_CODIGOEMPRESA    = HPC_EMPRESA)        ";
      if (niveisDrillDown > 0) {
        camposTabelas = " GUA_HISTPEDITENS I " +
                " LEFT JOIN GUA_PARAMETROS D ON (I.HPI_REPRESENTANTE = D.PAR_CODIGO " +
                "                                                        AND I.HPI_PREPOSTO      = D.PAR_PREPOSTO" +
                "                                                        AND I.HPI_CODIGOEMPRESA = D.PAR_EMPRESA) " +
                "                           INNER JOIN GUA_HISTPEDCAB H ON (HPI_NUMPEDIDOEMP     = HPC_NUMPEDIDOEMP " +
                "                                                         AND HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO " +
                "                                                         AND HPI_CODIGOEMPRESA    = HPC_EMPRESA)        ";
        for (int i = 0; i < niveis.size(); i++) {
          String nivelDrillDown = niveis.get(i);
          // The composite 'rep - preposto' code from camposPreposto is cut to the preposto part
          // and then compared with I.HPI_PREPOSTO. For example, '12 - 3' becomes '3'; 'VAZIO'
          // passes through unchanged.
          String valuenData = getCodigoPrepostoSegNiv(valores.get(i));
          String auxValor = " (I.HPI_PREPOSTO " +
                  (valuenData.equals("VAZIO") ? "ISNULL OR I.HPI_PREPOSTO = '') " : "= ?) ");
          // The snapshot is taken of condicoesBase, since that is the string this branch extends.
          String condicoesNivel = condicoesBase;
          String auxCampos = "";
          String auxCamposTabelas = "";
          String auxCondicoes = "";
          String GP = "";
          String campoNivel = "";

          if (nivelDrillDown.equals("Cliente")) {
            camposConsulta = camposCliente;
            camposTabelas += " LEFT JOIN GUA_CLIENTES C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) ";
            condicoesBase += " AND " + auxValor;
          }

          if (nivelDrillDown.equals("Cidade")) {
            camposConsulta = camposCidade;
            camposTabelas += " LEFT JOIN GUA_CLIENTES   C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE) " +
                    "   LEFT JOIN GUA_MUNICIPIOS M ON (C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) ";
            condicoesBase += " AND " + auxValor;
          }

          //Verifica nivel Fornecedor-Segmento-Grupo-SubGruo
          if (nivelDrillDown.equals("Fornecedores") || nivelDrillDown.equals("Segmento") || nivelDrillDown.equals("Grupo") || nivelDrillDown.equals("Subgrupo") || nivelDrillDown.equals("Linha")) {

            auxCampos = camposGruposProduto;
            auxCamposTabelas = camposTabelas.concat(" LEFT JOIN GUA_PRODUTOS P ON (P.PRO_CODIGO        = I.HPI_CODIGOPRODUTO AND " +
                    "                               P.PRO_CODIGOEMPRESA = I.HPI_CODIGOEMPRESA)     " +
                    " LEFT JOIN GUA_GRUPOS G   ON (G.PRG_CODIGO        = :campoProduto)          ");
            auxCondicoes = condicoesBase.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Fornecedores")) {
              GP = "'F'";
              campoNivel = "P.PRO_CODIGOFORNECEDOR";
            }

            if (nivelDrillDown.equals("Segmento")) {
              GP = "'S'";
              campoNivel = "P.PRO_SEGMENTO";
            }

            if (nivelDrillDown.equals("Grupo")) {
              GP = "'G'";
              campoNivel = "P.PRO_CODIGOGRUPO";
            }

            if (nivelDrillDown.equals("Subgrupo")) {
              GP = "'B'";
              campoNivel = "P.PRO_CODIGOSUBGRUPO";
            }

            if (nivelDrillDown.equals("Linha")) {
              GP = "'L'";
              campoNivel = "P.PRO_LINHA";
            }

            camposConsulta = auxCampos.replace(":campoProduto", campoNivel);
            camposTabelas = auxCamposTabelas.replace(":campoProduto", campoNivel);
            condicoesBase = auxCondicoes.replace(":tipoGrupo", GP);
          }

          //Verifica grupo cliente - Ramo Cliente
          if (nivelDrillDown.equals("Grupo cliente") || nivelDrillDown.equals("Ramo cliente")) {

            auxCampos = camposGruposCliente;
            auxCamposTabelas = camposTabelas.concat(" LEFT JOIN GUA_CLIENTES   C ON (I.HPI_CODIGOCLIENTE   = C.CLI_CODIGOCLIENTE)    LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = :campoCliente) ");
            auxCondicoes = condicoesBase.concat(" AND (G.PRG_TIPO = :tipoGrupo OR G.PRG_TIPO ISNULL) AND " + auxValor);

            if (nivelDrillDown.equals("Grupo cliente")) {
              campoNivel = "C.CLI_CODIGOGRUPOCLIENTE";
              GP = "'C'";
            }

            if (nivelDrillDown.equals("Ramo cliente")) {
              campoNivel = "C.CLI_CODRAMO";
              GP = "'R'";
            }

            camposConsulta = auxCampos.replace(":campoCliente", campoNivel);
            camposTabelas = auxCamposTabelas.replace(":campoCliente", campoNivel);
            condicoesBase = auxCondicoes.replace(":tipoGrupo", GP);
          }

          if (nivelDrillDown.equals("Produto")) {
            camposConsulta = camposProduto;
            condicoesBase += " AND " + auxValor;
          }

          if (!valuenData.equals("VAZIO") && !condicoesBase.equals(condicoesNivel)) {
            argsNiveis.add(valuenData);
          }
        }
      }
    } else {
      // Exceto no agrupamento por preposto, o WHERE final é o montado nos agrupamentos acima
      condicoesBase = condicoes;
    }

    // Constrói a string final do SELECT da seguinte maneira a partir da base "selectDados"
    // 1) substituir :tables pela parte da string que representa a parte do FROM
    // 2) substituir o :where pela string que representa o WHERE
    // 3) substituir o dataDe pela data inicial ao qual deseja filtrar - informação que vem através de parâmetro
    // 4) substituir o dataAte pela data final ao qual deseja filtrar - informação que vem através de parâmetro
    sqlData = selectDados.replace(":tables", camposTabelas)
            .replace(":where", condicoesBase)
            .replace(":dataDe", "'" + Utils.enviaData(dataInicial) + "'")
            .replace(":dataAte", "'" + Utils.enviaData(dataFinal) + "'");
    // [IMPORTANTE]
    // Como o SELECT é responsável por montar o resultado dos dados, os nomenclatura dos resultados deve ser igual
    // à nomenclatura do comando SELECT

    // Monta a string dos totais e a string de detalhe, esta com o ordenamento GROUP ORDER ao final
    sqlTotais = sqlData.replace(":campos", camposTotais);
    // Both queries share the same WHERE and therefore the same placeholders; only the select list
    // differs, and only the detail query gets GROUP BY and ORDER BY.
    sqlTudo = sqlData.replace(":campos", camposConsulta).concat(groupOrder);

    // Executa a consulta em busca dos dados com base nos valores filtrados
    Cursor cursor = null;
    try {
      // argsNiveis holds one value per '= ?' appended by the levels, in the order they were
      // appended.
      cursor = getReadDb().rawQuery(sqlTudo, argsNiveis.toArray(new String[0]));
      // Cada linha do resultado vira um ItemCubo adicionado ao Cubo
      while (cursor.moveToNext()) {
        // Only code, description, sales, percentage and positivation are filled, matching the
        // columns the detail select lists produce.
        ItemCubo itemCubo = new ItemCubo();

        itemCubo.setCodigo(getString(cursor, "CODIGO"));
        itemCubo.setDescricao(getString(cursor, "DESCRICAO"));
        itemCubo.setValorVenda(getDouble(cursor, "VALORVENDA"));
        itemCubo.setPercentualMediaComissao(getDouble(cursor, "PERCENTUALMEDIOCOMISSAO"));
        itemCubo.setPositivacaoCliente(getInt(cursor, "POSITIVACAOCLIENTE"));
        cuboResult.addItemCubo(itemCubo);

      }
    } finally {
      close(cursor);
    }
    // A string sqlTotais não contém um GROUP ORDER, isto porque se deseja obter o resultado final
    // através da soma dos valores apenas, então a mesma contem funções que refletem isso. Caso
    // a mesma contenha um GROUP ORDER o resultado será diferente (terá repetições)
    try {
      // Executa a consulta em busca dos totais com base nos valores filtrados
      cursor = getReadDb().rawQuery(sqlTotais, argsNiveis.toArray(new String[0]));
      // caso exista o primeiro resultado será a soma ao qual será capturado e setado na CuboResult em questão
      if (cursor.moveToNext()) {

        // These aliases differ from the detail columns because they come from camposTotais.
        cuboResult.setPercentualMedioGeralComissao(getDouble(cursor, "PERCMEDIOCOMISSAO"));
        cuboResult.setValorTotal(getDouble(cursor, "VALORTOTAL"));
        cuboResult.setTotalPositivacoes(getInt(cursor, "POSITIVACAOTOTAL"));
      }
    } finally {
      close(cursor);
    }
    // Retorna resultado em questão
    return cuboResult;
  }
}
