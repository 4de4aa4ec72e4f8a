/*
 * Reads the product lines of an invoice from GUA_ITEMFATURAMENTO, joined with GUA_PRODUTOS to add
 * each product's description. getByFaturamento is the only method that queries. The insert,
 * update, delete, getById and getAll overrides return false or null without touching the database.
 * Each row becomes an ItemFaturamento through bind. The one shared instance comes from getInstance
 * and gets its context from GuaApp, so callers pass no Context.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.ItemFaturamento;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemFaturamentoRep extends Repository<ItemFaturamento> {

    public static final String TABLE = "GUA_ITEMFATURAMENTO";

    public static final String KEY_NOTAFISCAL = "IFA_NOTAFISCAL";
    public static final String KEY_EMPRESA = "IFA_EMPRESA";
    public static final String KEY_PEDIDO = "IFA_PEDIDO";
    public static final String KEY_CLIENTE = "IFA_CLIENTE";
    public static final String KEY_CODIGOPRODUTO = "IFA_CODIGOPRODUTO";
    public static final String KEY_QUANTIDADEVENDIDA = "IFA_QUANTIDADEVENDIDA";
    public static final String KEY_VRMERCUNIT = "IFA_VRMERCUNIT";
    public static final String KEY_VRMERCTOTAL = "IFA_VRMERCTOTAL";
    public static final String KEY_VRIPI = "IFA_VRIPI";
    public static final String KEY_VRST = "IFA_VRST";
    public static final String KEY_VRTOTAL = "IFA_VRTOTAL";
    public static final String KEY_PERCCOMISSAO = "IFA_PERCCOMISSAO";
    public static final String KEY_VRCOMISSAO = "IFA_VRCOMISSAO";

    /**
     * Used as the projection in getByFaturamento. bind reads each of these columns by name.
     */
    public static final String[] COLUMNS = {   KEY_NOTAFISCAL,
                                                KEY_EMPRESA,
                                                KEY_PEDIDO,
                                                KEY_CLIENTE,
                                                KEY_CODIGOPRODUTO,
                                                KEY_QUANTIDADEVENDIDA,
                                                KEY_VRMERCUNIT,
                                                KEY_VRMERCTOTAL,
                                                KEY_VRIPI,
                                                KEY_VRST,
                                                KEY_VRTOTAL,
                                                KEY_PERCCOMISSAO,
                                                KEY_VRCOMISSAO};

    /**
     * These four columns together identify the invoice an item belongs to. getByFaturamento builds
     * its args array in this same order: nota fiscal, empresa, pedido, cliente.
     */
    public static final String[] KEYS = {KEY_NOTAFISCAL, KEY_EMPRESA, KEY_PEDIDO, KEY_CLIENTE};

    /**
     * The field is volatile and getInstance writes it under the class lock, so any thread that
     * sees it non-null sees a fully built object.
     */
    private static volatile ItemFaturamentoRep sInstance;

    private ItemFaturamentoRep(){
    }

    /**
     * Takes the class lock on every call, not only the first. The instance is created on first
     * use.
     */
    public static ItemFaturamentoRep getInstance(){

        synchronized (ItemFaturamentoRep.class){

            if(sInstance == null){
                sInstance = new ItemFaturamentoRep();
            }

        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    /**
     * PRO_DESCRICAO is not in COLUMNS. It comes from the product join, so it is present only in
     * cursors produced by getByFaturamento.
     */
    @Override
    protected ItemFaturamento bind(Cursor cursor) {

        ItemFaturamento item = new ItemFaturamento();

        item.setCodigoCliente(getString(cursor, KEY_CLIENTE));
        item.setCodigoEmpresa(getString(cursor, KEY_EMPRESA));
        item.setNumeroPedido(getString(cursor, KEY_PEDIDO));

        item.setNotaFiscal(getString(cursor, KEY_NOTAFISCAL));
        item.setVrTotal(getDouble(cursor, KEY_VRTOTAL));

        item.setCodigoProduto(getString(cursor, KEY_CODIGOPRODUTO));
        item.setQuantidadeVendida(getDouble(cursor, KEY_QUANTIDADEVENDIDA));
        item.setVrMercUnit(getDouble(cursor, KEY_VRMERCUNIT));
        item.setVrMercTotal(getDouble(cursor, KEY_VRMERCTOTAL));
        item.setVrIpi(getDouble(cursor, KEY_VRIPI));
        item.setVrSt(getDouble(cursor, KEY_VRST));
        item.setPercComissao(getDouble(cursor, KEY_PERCCOMISSAO));
        item.setVrComissao(getDouble(cursor, KEY_VRCOMISSAO));

        item.setDescricaoProduto(getString(cursor, "PRO_DESCRICAO"));

        return item;

    }

    @Override
    public boolean insert(ItemFaturamento entry) {
        return false;
    }

    @Override
    public boolean update(ItemFaturamento entry) {
        return false;
    }

    @Override
    public boolean delete(ItemFaturamento entry) {
        return false;
    }

    @Override
    public ItemFaturamento getById(String code) {
        return null;
    }

    @Override
    public List<ItemFaturamento> getAll() {
        return null;
    }

    /**
     * All four invoice keys must be non-empty. If any is null or empty, the method returns an
     * empty list without querying, because a partial key would match items from other invoices.
     */
    public List<ItemFaturamento> getByFaturamento(Faturamento faturamento){

        final List<ItemFaturamento> itemFaturamentoList = new ArrayList<>();

        if(faturamento == null
                || StringUtils.isNullOrEmpty(faturamento.getNotaFiscal())
                || StringUtils.isNullOrEmpty(faturamento.getCodigoCliente())
                || StringUtils.isNullOrEmpty(faturamento.getCodigoEmpresa())
                || StringUtils.isNullOrEmpty(faturamento.getNumeroPedido())){ return itemFaturamentoList; }

        Cursor cursor = null;

        // Placeholders are filled by position, so this order must match KEYS. Swapping two entries
        // would compare, for example, the order number against IFA_EMPRESA.
        final String[] args = {faturamento.getNotaFiscal(),
                faturamento.getCodigoEmpresa(),
                faturamento.getNumeroPedido(),
                faturamento.getCodigoCliente()
         };

            // The LEFT JOIN keeps items whose product has no row in GUA_PRODUTOS, and their
            // description is then null. The join matches both code and company, because a product
            // code alone is not used as the key.
            final String sql = " SELECT " + getSelection(COLUMNS) + ", PRO_DESCRICAO" +
                                " FROM " + TABLE +
                                " LEFT JOIN GUA_PRODUTOS" +
                                " ON (PRO_CODIGO = " + KEY_CODIGOPRODUTO +
                                " AND PRO_CODIGOEMPRESA = " + KEY_EMPRESA + ") " +
                                " WHERE " + getWhereClause(KEYS) + ";";


        try {

            cursor = getReadDb().rawQuery(sql, args);

            while(cursor.moveToNext()){
                itemFaturamentoList.add(bind(cursor));
            }

        } finally {
            // Runs even if the query or bind throws, so the cursor is always closed before the
            // list is returned.
            close(cursor);
        }

        return itemFaturamentoList;

    }

}
