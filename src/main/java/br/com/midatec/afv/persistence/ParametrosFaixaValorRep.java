/*
 * Reads value-range parameters from GUA_FAIXAVALOR. Each row is copied into a ParametrosFaixaValor
 * through its setters: code, supplier, initial and final values, paired initial and final discount
 * and commission figures, and a text ordering flag. Rows can be listed in full, tested for
 * existence, or filtered to the ranges linked to one client through GUA_CLIENTEFAIXAVALOR. Every
 * path maps cursor rows through bind and closes the cursor in finally. A lazily created instance
 * bound to the application context is shared.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ParametrosFaixaValor;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class ParametrosFaixaValorRep extends Repository<ParametrosFaixaValor>{            

    public static final String TABLE = "GUA_FAIXAVALOR",
                                KEY_CODIGO = "FAV_CODIGO",
                                KEY_FORNECEDOR = "FAV_FORNECEDOR",
                                KEY_VRINICIAL = "FAV_VRINICIAL",
                                KEY_VRFINAL = "FAV_VRFINAL",
                                KEY_DESCINICIAL = "FAV_DESCINICIAL",
                                KEY_DESCFINAL = "FAV_DESCFINAL",
                                KEY_COMISSAO_INI = "FAV_COMISSAO_INI",
                                KEY_COMISSAO_FINAL = "FAV_COMISSAO_FINAL",
                                KEY_DSC_ADC_INICIAL = "FAV_DSC_ADC_INICIAL",
                                KEY_DSC_ADC_FINAL =  "FAV_DSC_ADC_FINAL",
                                KEY_COMISSAO_ADC_INICIAL = "FAV_COMISSAO_ADC_INICIAL",
                                KEY_COMISSAO_ADC_FINAL = "FAV_COMISSAO_ADC_FINAL",
                                KEY_APLICA_ORDEM_AFV = "FAV_APLICA_ORDEM_AFV";

    /**
     * Static projection shared by getAll and getParametrosClienteFaixaValor; bind reads each of
     * these names, so both queries must select them all.
     */
    public  static final String[] COLUMNS = {KEY_CODIGO,
                                             KEY_FORNECEDOR,
                                             KEY_VRINICIAL,
                                             KEY_VRFINAL,
                                             KEY_DESCINICIAL,
                                             KEY_DESCFINAL,
                                             KEY_COMISSAO_INI,
                                             KEY_COMISSAO_FINAL,
                                             KEY_DSC_ADC_INICIAL,
                                             KEY_DSC_ADC_FINAL,
                                             KEY_COMISSAO_ADC_INICIAL,
                                             KEY_COMISSAO_ADC_FINAL,
                                             KEY_APLICA_ORDEM_AFV};
    
    private Context mContext;
    private static ParametrosFaixaValorRep sInstance;

    /**
     * Trata do singleton ensures of only instance
     * @param context
     * @return ParametrosFaixaValorRep
     */
    public static synchronized ParametrosFaixaValorRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ParametrosFaixaValorRep(context.getApplicationContext());
        }
        return sInstance;
    }

    private ParametrosFaixaValorRep(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
    
    @Override
    public boolean insert(ParametrosFaixaValor instance) {
        return false;
    }

    @Override
    public boolean delete(ParametrosFaixaValor instance) {
        return false;
    }

    @Override
    public boolean update(ParametrosFaixaValor instance) {
        return false;
    }

    @Override
    public List<ParametrosFaixaValor> getAll() {
        List<ParametrosFaixaValor> retorno = new ArrayList<ParametrosFaixaValor>();
        Cursor cursor = null;

        try {
            // No filter; rows come back ordered by FAV_VRFINAL ascending, and an empty table gives
            // an empty list.
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, KEY_VRFINAL);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }

        return retorno;
    }

    @Override
    protected ParametrosFaixaValor bind(Cursor cursor) {

        // Every column is copied through its own setter; the order of the calls does not matter,
        // but each name must be present in the cursor.
        final ParametrosFaixaValor parametrosFaixaValor = new ParametrosFaixaValor();

        parametrosFaixaValor.setCodigo(getInt(cursor, KEY_CODIGO));
        parametrosFaixaValor.setFornecedor(getInt(cursor, KEY_FORNECEDOR));
        parametrosFaixaValor.setVrInicial(getDouble(cursor, KEY_VRINICIAL));
        parametrosFaixaValor.setVrFinal(getDouble(cursor, KEY_VRFINAL));
        parametrosFaixaValor.setDescInicial(getDouble(cursor, KEY_DESCINICIAL));
        parametrosFaixaValor.setDescFinal(getDouble(cursor, KEY_DESCFINAL));
        parametrosFaixaValor.setComissaoInicial(getDouble(cursor, KEY_COMISSAO_INI));
        parametrosFaixaValor.setComissaoFinal(getDouble(cursor, KEY_COMISSAO_FINAL));
        parametrosFaixaValor.setDescAdicionalInicial(getDouble(cursor, KEY_DSC_ADC_INICIAL));
        parametrosFaixaValor.setDescAdicionalFinal(getDouble(cursor, KEY_DSC_ADC_FINAL));
        parametrosFaixaValor.setComissaoAdicionalInicial(getDouble(cursor, KEY_COMISSAO_ADC_INICIAL));
        parametrosFaixaValor.setComissaoAdicionalFinal(getDouble(cursor, KEY_COMISSAO_ADC_FINAL));
        // The ordering flag is kept as the stored text, not converted to a boolean.
        parametrosFaixaValor.setAplicaOrdem(getString(cursor, KEY_APLICA_ORDEM_AFV));

        return parametrosFaixaValor;
    }


    public boolean hasFaixaValor() {
        // True when the table holds at least one range; it decides this by loading and binding
        // every row through getAll.
        List<ParametrosFaixaValor> faixaValores = getAll();
        return (faixaValores != null && !faixaValores.isEmpty());
    }

    /**
     * Busca todas as faixas vinculadas ao cliente.
     * @param codigoCliente
     * @return
     */
    public List<ParametrosFaixaValor> getParametrosClienteFaixaValor(String codigoCliente) {
        final List<ParametrosFaixaValor> retorno = new ArrayList<>();
        Cursor cursor = null;
        // The select list comes from getSelection over the same COLUMNS, so bind sees the names it
        // expects even though a second table is joined.
        StringBuilder sql = new StringBuilder("select "+ getSelection(ParametrosFaixaValorRep.COLUMNS)+" from "+TABLE);
        // Only ranges linked to the client by CFV_FAIXAVALOR = FAV_CODIGO are kept, sorted by
        // FAV_VRINICIAL unlike getAll; without DISTINCT a range linked twice to the client appears
        // twice, and a client with no links gets an empty list.
        sql.append(" INNER JOIN GUA_CLIENTEFAIXAVALOR ON CFV_FAIXAVALOR")
                .append(" = ").append(KEY_CODIGO).append(" ")
                .append(" WHERE CFV_CLIENTE = ? ")
                .append(" ORDER BY ").append(KEY_VRINICIAL).append("; ");
        // The client code is bound as an argument, never spliced into the SQL.
        String[] argumentos = new String[]{codigoCliente};

        try {
            cursor = getReadDb().rawQuery(sql.toString(), argumentos);

            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return retorno;
    }

    @Override
    public ParametrosFaixaValor getById(String id) {
        return null;
    }
}
