/*
 * Stores and reads a client's stock of a product on a given date in GUA_ESTOQUESCLIENTE, through
 * one shared repository instance. gravaEstoque builds an EstoquesCliente from its arguments and
 * passes it to insert, which maps it to column values with bindValues and writes it with
 * replace-on-conflict. getEstoque looks up one row by client, product and date, and binds only its
 * quantity and value.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.EstoquesCliente;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

/**
 * Classe para acessar o banco de dados e obter as informações do estoque dos clientes
 */
public class EstoqueClienteRep extends Repository<EstoquesCliente> {

    public static final String TABLE = "GUA_ESTOQUESCLIENTE";
    public static final String KEY_VALOR = "EST_VALOR";
    public static final String KEY_CODIGOPRODUTO = "EST_CODIGOPRODUTO";
    public static final String KEY_QUANTIDADE = "EST_QUANTIDADE";
    public static final String KEY_CLIENTE = "EST_CLIENTE";
    public static final String KEY_DATA = "EST_DATA";

    public static final String[] COLUMNS = new String[] { KEY_CLIENTE, KEY_DATA, KEY_CODIGOPRODUTO, KEY_QUANTIDADE, KEY_VALOR};
    private static EstoqueClienteRep sInstance;
    private Context mContext;

    /**
     * método para obter a instância única do objeto
     * @param context
     * @return
     */
    public static synchronized EstoqueClienteRep getInstance(Context context){
    	// Created once with the application context; the context passed on later calls is ignored.
    	if(sInstance == null){
    		sInstance = new EstoqueClienteRep(context.getApplicationContext());
    	}
    	return sInstance;
    }

    private EstoqueClienteRep(Context context){
    	mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean delete(EstoquesCliente item) {
        return false;
    }

    @Override
    public boolean insert(EstoquesCliente item) {
        long result = 0;
        try{
            SQLiteDatabase db = getWriteDb();
            // With CONFLICT_REPLACE, a row that conflicts with a table constraint is deleted
            // before the insert, so writing the same key again overwrites that row instead of
            // failing.
            result = db.insertWithOnConflict(TABLE, null, bindValues(item), SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception e){
            MyLog.d("insert error =",e.getMessage());
            return false;
        }
        // insertWithOnConflict returns -1 on failure; any other value is the new row id, which is
        // reported as true.
        return result != -1;
    }

    @Override
    public boolean update(EstoquesCliente item) {
        return false;
    }

    @Override
    protected EstoquesCliente bind(Cursor cursor) {
    	// Only quantity and value are copied, so client, product and date stay unset on the
    	// returned object.
    	EstoquesCliente estoquesCliente = new EstoquesCliente();
    	estoquesCliente.setQuantidade(getDouble(cursor, KEY_QUANTIDADE));
    	estoquesCliente.setValor(getDouble(cursor, KEY_VALOR));
        return estoquesCliente;
    }

    @Override
    public EstoquesCliente getById(String id) {
        return null;
    }

    @Override
    public List<EstoquesCliente> getAll() {
        return null;
    }

    private ContentValues bindValues(EstoquesCliente item) {
        ContentValues values = new ContentValues();
        values.put(KEY_CLIENTE, item.getCodigoCliente());
        values.put(KEY_DATA, item.getData());
        values.put(KEY_CODIGOPRODUTO, item.getCodigoProduto());
        values.put(KEY_QUANTIDADE, item.getQuantidade());
        values.put(KEY_VALOR, item.getValor());
        return values;
    }

    /**
     * método para obter o estoque do cliente para o produto na data passada
     * @param strSql data do estoque
     * @return
     */
    public EstoquesCliente getEstoque(Cliente cliente, Produto produto, String strSql) {
    	// If either argument is null, the method returns null without running a query.
    	if(cliente != null && produto != null){
    		return getEstoque(cliente.getCodigoCliente(), produto.getCodigo(), strSql);
    	}
    	return null;
    }

    /**
     * método para obter o estoque do cliente para o produto na data passada
     * @param strSql data do estoque
     * @return
     */
    private EstoquesCliente getEstoque(String codigoCliente, String codigoProduto, String strSql) {
        Cursor cursor = null;
    	// The date string fills the third placeholder and must match EST_DATA exactly.
    	String[] args = new String[] { codigoCliente, codigoProduto, strSql};
    	EstoquesCliente estoque = null;

        try {
        	cursor = getReadDb().query(TABLE,
        			COLUMNS,
        			KEY_CLIENTE + " = ? and " + KEY_CODIGOPRODUTO + " = ? AND " + KEY_DATA + " = ?",
        			args,
        			null,
        			null,
        			null);

            // The first matching row is used; with no match the result is null.
            if(cursor.moveToNext()){
                estoque = bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return estoque;
    }
   
    public boolean gravaEstoque(Cliente cliente, String dataEstoque, String codigoProduto, double qtd, double valorVendidoTotal){
    	// cliente must not be null, since its code is read directly.
    	EstoquesCliente estoqueCliente = new EstoquesCliente();
    	
    	estoqueCliente.setCodigoCliente(cliente.getCodigoCliente());
    	estoqueCliente.setData(dataEstoque);
    	estoqueCliente.setCodigoProduto(codigoProduto);
    	estoqueCliente.setQuantidade(qtd);
    	estoqueCliente.setValor(valorVendidoTotal);
    	
    	return insert(estoqueCliente);
    }

}
