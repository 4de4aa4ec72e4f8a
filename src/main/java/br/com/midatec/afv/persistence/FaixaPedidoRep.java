/*
 * Finds the order-value range an order falls into and the range after it, and says whether any
 * range exists at all. Both lookups compute the maximum discount in SQL. They add FPE_PERCDESCAD
 * only when the order's payment condition code appears in FPE_CODCONDPGTODESCAD. Each query method
 * catches any exception, logs it at DEBUG and returns null or false.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.FaixaPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;

import java.util.List;

public class FaixaPedidoRep extends Repository<FaixaPedido> {

    public static final String TABLE = "GUA_FAIXAPEDIDO";

    public static final String KEY_VALORINICIAL  = "FPE_VALORINICIAL";
    public static final String KEY_VALORFINAL = "FPE_VALORFINAL";
    public static final String KEY_GERAPROPOSTA = "FPE_GERAPROPOSTA";
    public static final String KEY_PERCDESCONTOMAX = "FPE_PERCDESCONTOMAX";
    public static final String KEY_PERCDESCAD = "FPE_PERCDESCAD";
    public static final String KEY_CODCONDPGTODESCAD = "FPE_CODCONDPGTODESCAD";

    /**
     * bind looks columns up by these names, which is why the computed discount in the lookups is
     * aliased back to FPE_PERCDESCONTOMAX.
     */
    private static final String[] COLUMNS = new String[]{KEY_VALORINICIAL,  KEY_VALORFINAL,
    KEY_PERCDESCONTOMAX, KEY_PERCDESCAD, KEY_CODCONDPGTODESCAD, KEY_GERAPROPOSTA,};

    private static volatile FaixaPedidoRep sInstance;

    private FaixaPedidoRep() {
        // Exists only to defeat instantiation.
    }

    public static FaixaPedidoRep getInstance() {
        synchronized (FaixaPedidoRep.class) {
            if (sInstance == null) {
                sInstance = new FaixaPedidoRep();
            }
        }
        return sInstance;
    }
    /**
     * The generic insert, delete, update, getById and getAll do no work here and return false or
     * null. Ranges are read only through the queries below.
     */
    @Override
    public boolean insert(FaixaPedido data) {
        return false;
    }

    @Override
    public boolean delete(FaixaPedido data) {
        return false;
    }

    @Override
    public boolean update(FaixaPedido data) {
        return false;
    }

    @Override
    public FaixaPedido getById(String id) {
        return null;
    }

    @Override
    public List<FaixaPedido> getAll() {
        return null;
    }


    /**
     * Busca a faixa em que o valor do pedido se enquadra
     * @return a faixa encontrada ou null
     */
    public FaixaPedido getByPedido(Pedido pedido){
        Cursor cursor = null;
        try{
            double valorUtilizado;
            // A parameter value of 1 tests the order value against the ranges. Any other value
            // tests the gross value.
            if (Param.getParam().getCalcBaseValorFaixa()== 1) {
                valorUtilizado = pedido.getValorPedido();
            }
            else {
                valorUtilizado = pedido.getValorBruto();
            }

            String codigoCondPgto = pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getCodigo() : null;

            // Codes are matched as semicolon-terminated entries. For example, code 03 gives the
            // pattern %03;%, which matches 01;03;, so a max of 10 plus an extra of 2 yields 12. A
            // null extra counts as 0, and a null result becomes 100.
            String[]columns = new String[]{KEY_VALORINICIAL,  KEY_VALORFINAL, "COALESCE((CASE WHEN (FPE_CODCONDPGTODESCAD LIKE ?) THEN (FPE_PERCDESCONTOMAX+COALESCE(FPE_PERCDESCAD,0)) ELSE FPE_PERCDESCONTOMAX END), 100)  AS FPE_PERCDESCONTOMAX",
            KEY_GERAPROPOSTA,};
            String selection = "? BETWEEN FPE_VALORINICIAL AND FPE_VALORFINAL";
            // Placeholders bind in statement order, and the one in the select list comes before
            // the one in WHERE. So the pattern goes first and the amount second. A null condition
            // code becomes the text null inside the pattern.
            String[] selectionargs = new String[] {"%"+codigoCondPgto+";%",String.valueOf(valorUtilizado) };
            // When ranges overlap, the lowest upper bound wins: 1500 checked against 0 to 5000 and
            // 1000 to 2000 returns 1000 to 2000. BETWEEN includes both ends.
            cursor = getReadDb().query(TABLE, columns, selection, selectionargs, null, null,
                    "FPE_VALORFINAL ASC", "1");
            if (cursor.moveToFirst()){
                return bind(cursor);
            }

        }catch (Exception e){
            GeradorLog.InsereLog1(LogFile.DEBUG, "FaixaPedidoRep#getByValor",  e);
        }
        finally {
            close(cursor);
        }
        return null;
    }

    /**
     * Busca se existe políticas de Faixa de pedido
     * @return boolean informando se existe
     */
    public boolean hasPolitica() {
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, new String[]{"COUNT(*)"}, null, null, null,
                    null, null);
            if(cursor.moveToFirst() && cursor.getInt(0) > 0){
                return true;
            }
        } catch (Exception e){
            GeradorLog.InsereLog1(LogFile.DEBUG, "FaixaPedidoRep#getByValor",  e);
        }finally {
            close(cursor);
        }
        return false;
    }

    public FaixaPedido getProximaFaixa(Pedido pedido, FaixaPedido faixaAtual){
        Cursor cursor = null;
        try{
            String[]columns = new String[]{KEY_VALORINICIAL,  KEY_VALORFINAL, "COALESCE((CASE WHEN (FPE_CODCONDPGTODESCAD LIKE ?) THEN (FPE_PERCDESCONTOMAX+COALESCE(FPE_PERCDESCAD,0)) ELSE FPE_PERCDESCONTOMAX END), 100)  AS FPE_PERCDESCONTOMAX",
                   };

            // Picks the range with the smallest start strictly above the current range's end. For
            // example, after a range ending at 2000, ranges starting at 2000.01 and 5000 give the
            // first.
            String condicoes = " FPE_VALORINICIAL > ? ";
            // A null current range fails here inside the try, so the error is logged and null is
            // returned.
            double valorFinal = faixaAtual.getValorFinal();
            String codigoCondPgto = pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getCodigo() : null;

            String[] selectionargs = new String[]{"%"+codigoCondPgto+";%",String.valueOf(valorFinal)};

            cursor = getReadDb().query(TABLE, columns, condicoes, selectionargs, null, null,
                    "FPE_VALORINICIAL ASC", "1");
            if (cursor.moveToFirst()){
                return bind(cursor);
            }

        }catch (Exception e){
            GeradorLog.InsereLog1(LogFile.DEBUG, "FaixaPedidoRep#getProximaFaixa",  e);
        }
        finally {
            close(cursor);
        }
        return null;
    }

    @Override
    protected FaixaPedido bind(Cursor cursor) {
        // 100 is passed as the discount default, the same figure the queries use in COALESCE.
        return new FaixaPedido(getDouble(cursor, KEY_VALORINICIAL), getDouble(cursor, KEY_VALORFINAL),
                getDouble(cursor, KEY_PERCDESCONTOMAX, 100d),getInt(cursor,KEY_GERAPROPOSTA));
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    /**
     * Verifica se existe alguma faixa de pedido cadastrada
     * @return true se existe ao menos um registro
     */
    public boolean hasData(){
        Cursor cursor = null;
        try{
            // Reads at most one row, so it answers the same question as hasPolitica without
            // counting the whole table.
            cursor = getReadDb().rawQuery("SELECT 1 FROM GUA_FAIXAPEDIDO LIMIT 1", null);
            return cursor.moveToFirst();
        }catch (Exception e){
            GeradorLog.InsereLog1(LogFile.DEBUG, "FaixaPedidoRep#hasData",  e);
        }
        finally {
            close(cursor);
        }
        return false;
    }
}
