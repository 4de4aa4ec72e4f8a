/*
 * Stores and removes expense-report items in GUA_RDVDESPESASITENS and deletes the document and
 * image files tied to an item. Items are written with bindValues and read back with bind.
 * getAllItens groups them under a report by matching RDI_DATA to the report's date. delete(rel,
 * item) removes the row first and only then the item's files in the documents and images folders,
 * and it tells ItensEnviarRep to drop those paths. getCodigoDespesa hands out the next item code
 * as the current maximum plus one.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.afv.dados.RelatorioDespesas;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import com.google.common.collect.Collections2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemDespesaRep extends RelationRepository<RelatorioDespesas, ItemDespesa> {

    public static final String TABLE = "GUA_RDVDESPESASITENS";

    public static final String KEY_CODIGO = "RDI_CODIGO";
    public static final String KEY_DATA = "RDI_DATA";
    public static final String KEY_DESCRICAO = "RDI_DESCRICAO";
    public static final String KEY_TIPODESPESA = "RDI_TIPODESPESA";
    public static final String KEY_VALOR = "RDI_VALOR";
    public static final String KEY_NOTA = "RDI_NOTA";
    public static final String KEY_ENVIADO = "RDI_ENVIADO";
    public static final String KEY_REPRESENTANTE = "RDI_REPRESENTANTE";

    /**
     * RDI_REPRESENTANTE is left out, so the seller code written by bindValues is never loaded back
     * by bind.
     */
    public static final String[] COLUMNS = {KEY_CODIGO,
                                             KEY_DATA,
                                             KEY_DESCRICAO,
                                             KEY_TIPODESPESA,
                                             KEY_VALOR,
                                             KEY_NOTA,
                                             KEY_ENVIADO};

    private static ItemDespesaRep sInstance;

    private Context mContext;

    private ItemDespesaRep(Context context) {
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * The seller code comes from the current Param rather than from the item, so each row records
     * whichever seller is active when it is saved.
     */
    private ContentValues bindValues(ItemDespesa item) {
        final ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, item.getCodigo());
        values.put(KEY_DATA, item.getData());
        values.put(KEY_DESCRICAO, getValidString(item.getDescricao()));
        values.put(KEY_TIPODESPESA, item.getTipoDespesa());
        values.put(KEY_VALOR, item.getValor());
        values.put(KEY_NOTA,item.getNota());
        values.put(KEY_ENVIADO,item.getEnviado());
        values.put(KEY_REPRESENTANTE, Param.getParam().getCodigoVendedor());
        return values;
    }

    private ItemDespesa bind(Cursor cursor) {

        final ItemDespesa item = new ItemDespesa();

        item.setCodigo(getInt(cursor, KEY_CODIGO));
        item.setData(getString(cursor, KEY_DATA));
        item.setDescricao(getString(cursor, KEY_DESCRICAO));
        item.setTipoDespesa(getString(cursor, KEY_TIPODESPESA));
        item.setValor(getDouble(cursor, KEY_VALOR));
        item.setNota(getString(cursor, KEY_NOTA));
        item.setEnviado(getString(cursor, KEY_ENVIADO));

        return item;

    }

    public static synchronized ItemDespesaRep getInstance(Context context){
        if(sInstance == null){
            sInstance = new ItemDespesaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or primary key
     * replaces it instead of failing. insertWithOnConflict returns -1 on failure. Any exception is
     * swallowed and reported as false. The report argument is not used.
     */
    @Override
    public boolean insert(RelatorioDespesas itens, ItemDespesa item) {

        boolean resutado = false;

        try {

            resutado = (getWriteDb().insertWithOnConflict(TABLE, null, bindValues(item), SQLiteDatabase.CONFLICT_REPLACE) != -1);

        } catch (Exception ignore) {
        }

        return resutado;
    }

    @Override
    public List<ItemDespesa> getAllItens(RelatorioDespesas entry) {

        final List<ItemDespesa> itemDespesas = new ArrayList<>();

        final String[] args = new String[1];
        // The report date is converted with Utils.enviaData and compared with "=", so it must
        // equal the stored RDI_DATA text exactly.
        args[0] = Utils.enviaData(entry.getData());

        Cursor cursor = null;

        try {

            cursor = getReadDb().query(TABLE, COLUMNS, KEY_DATA + " = ?", args, null, null, null);

            while(cursor.moveToNext()){
                itemDespesas.add(bind(cursor));
            }

        } finally {
            close(cursor);
        }

        return itemDespesas;

    }

    public boolean delete(RelatorioDespesas entry) {
        return false;
    }

    /**
     * Deletes by code alone and leaves the item's files in place. A database error is logged and
     * reported as false.
     */
    public boolean delete(ItemDespesa item) {
        final String[] args = new String[1];
        args[0] = item.getCodigoString();

        try {
            return getWriteDb().delete(TABLE, KEY_CODIGO + "  = ? ", args) > 0;
        } catch (Exception e) {
            MyLog.d("error delete ItemDespesa ?", e.getMessage());
        }

        return false;
    }

    /**
     * Both arguments must be non-null. The row is matched on both the report date and the item
     * code.
     */
    public boolean delete(RelatorioDespesas rel, ItemDespesa item) {

        if(rel == null || item == null) {
            return false;
        }

        final String[] args = new String[2];
        args[0] = Utils.enviaData(rel.getData());
        args[1] = item.getCodigoString();

        try {
            boolean retorno = getWriteDb().delete(TABLE, KEY_DATA + "  = ? and " + KEY_CODIGO + " = ?", args) > 0;
            // Files are removed only after at least one row was deleted, so a call that matches no
            // row leaves the item's files alone.
            if(retorno){
                deletaDocumentos(item);
                deletaImagens(item);
            }
            return retorno;
        } catch (Exception e) {
            MyLog.d("error delete ItemDespesa ?", e.getMessage());
        }
        return false;
    }

    @Override
    public void deleteAll(RelatorioDespesas rel) {
        // Não implementado
    }

    /**
     * Next free item code, computed as the highest RDI_CODIGO plus one. For example, 41 stored
     * gives 42. An empty table or a failed query gives 1.
     */
    public int getCodigoDespesa() {
        Cursor cursor = null;
        try {

            cursor = getReadDb().rawQuery( " SELECT " + KEY_CODIGO +
                    " FROM " + TABLE +
                    " ORDER BY " + KEY_CODIGO +
                    " DESC LIMIT 1;", null);

            // Returns on the first row, which is the only one because of LIMIT 1. With no rows the
            // loop never runs and the method falls through to return 1.
            while(cursor.moveToNext()){
                return  cursor.getInt(cursor.getColumnIndex(KEY_CODIGO)) + 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return 1;
    }

    /**
     * Deletes every file in the expense documents folder whose name starts with the item's prefix.
     * It then passes the deleted paths to ItensEnviarRep so they are not sent later. If the folder
     * is missing or the item has no code or date, it does nothing.
     */
    private void deletaDocumentos(ItemDespesa itemDespesa){

        if(itemDespesa != null && !StringUtils.isNullOrEmpty(itemDespesa.getCodigoString())){

            final String path = ApplicationPath.getInstance().getPathArquivosDespesas();

            File arquivos = new File(path);

            if(!arquivos.exists()){ return; }

            String data = itemDespesa.getData();

            if(data == null || StringUtils.isNullOrEmpty(itemDespesa.getCodigoString())){ return; }

            // The prefix is the converted date with its slashes stripped, then the item code, then
            // "_". The trailing "_" keeps code 7 from matching files whose prefix ends in code 71.
            String prefixo = String.format("%s_",
                    DataUtil.recebeData(data).replace("/", "").concat(itemDespesa.getCodigoString()));

            // File.listFiles returns null when the path is not a readable directory, which is why
            // the result is checked for null below.
            File[] imagensDespesas = arquivos.listFiles((dir, name) -> name != null && name.startsWith(prefixo));

            // Caminhos dos arquivos, usados para limpar a lista de ItensEnviar
            if(imagensDespesas != null && imagensDespesas.length > 0){

                // Paths are taken before the loop deletes the files. Every path is collected,
                // including files the loop skips because they are not regular files.
                ArrayList<String> codigosImagensDespesa = new ArrayList<>(Collections2.transform(
                        Arrays.asList(imagensDespesas),
                        file -> file == null ? "" : file.getPath()
                ));

                for(File file : imagensDespesas){
                    if(file.exists() && file.isFile()){
                        file.delete();
                    }
                }

                ItensEnviarRep.getInstance().clearDocumentosDespesaEnviar(codigosImagensDespesa);
            }

        }

    }

    /**
     * Same steps as deletaDocumentos, but on the expense images folder, and the paths are cleared
     * with clearImagensDespesaEnviar.
     */
    private void deletaImagens(ItemDespesa itemDespesa){

        if(itemDespesa != null && !StringUtils.isNullOrEmpty(itemDespesa.getCodigoString())){

            final String path = ApplicationPath.getInstance().getPathImagensDespesas();

            File arquivos = new File(path);

            if(!arquivos.exists()){ return; }

            String data = itemDespesa.getData();

            if(data == null || StringUtils.isNullOrEmpty(itemDespesa.getCodigoString())){ return; }

            // Uses the same prefix rule as the documents folder, so both file sets for an item
            // share one naming scheme.
            String prefixo = String.format("%s_",
                    DataUtil.recebeData(data).replace("/", "").concat(itemDespesa.getCodigoString()));

            File[] imagensDespesas = arquivos.listFiles((dir, name) -> name != null && name.startsWith(prefixo));

            // Caminhos dos arquivos, usados para limpar a lista de ItensEnviar
            if(imagensDespesas != null && imagensDespesas.length > 0){

                ArrayList<String> codigosImagensDespesa = new ArrayList<>(Collections2.transform(
                        Arrays.asList(imagensDespesas),
                        file -> file == null ? "" : file.getPath()
                ));

                for(File file : imagensDespesas){
                    if(file.exists() && file.isFile()){
                        file.delete();
                    }
                }

                ItensEnviarRep.getInstance().clearImagensDespesaEnviar(codigosImagensDespesa);
            }

        }

    }

}
