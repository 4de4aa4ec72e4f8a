/*
 * Decides whether a client, found by its CGC/CPF value in GUA_CLIREPPREP, is linked to a different
 * representative, or to a different preposto of the current representative. The current
 * representative and preposto come from Param. Formatting is removed on both sides so that
 * formatted and digit-only values compare equal. Only the row count matters; bind maps a row to a
 * Representante with the representative code, the preposto read as an int, and an empty third
 * argument.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class ClienteRepresentantePrepostoRep extends Repository<Representante> {

    /**
     * The field is volatile, and getInstance reads and sets it inside a synchronized block on the
     * class.
     */
    private static volatile ClienteRepresentantePrepostoRep sInstance;

    public static final String TABLE                 = "GUA_CLIREPPREP";

    public static final String KEY_CGCCPFCLIENTE                      = "CRP_CGCCPFCLIENTE";
    public static final String KEY_CODIGOREPRESENTANTE                = "CRP_CODIGOREPRESENTANTE";
    public static final String KEY_CODIGOPREPOSTO           = "CRP_CODIGOPREPOSTO";

    public static final String[] COLUMNS = new String[] {
            KEY_CGCCPFCLIENTE,
            KEY_CODIGOREPRESENTANTE,
            KEY_CODIGOPREPOSTO
    };


    private ClienteRepresentantePrepostoRep() {}

    public static ClienteRepresentantePrepostoRep getInstance() {
        synchronized (ClienteRepresentantePrepostoRep.class) {
            if (sInstance == null) {
                sInstance = new ClienteRepresentantePrepostoRep();
            }
            return sInstance;
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    @Override
    public boolean insert(Representante entity) {
        return false;
    }

    @Override
    public boolean update(Representante entity) {
        return false;
    }

    @Override
    protected Representante bind(Cursor cursor) {

        return new Representante(
                this.getString(cursor, KEY_CODIGOREPRESENTANTE),
                this.getInt(cursor, KEY_CODIGOPREPOSTO),
                ""
        );
    }

    @Override
    public List<Representante> getAll() {
        return null;
    }

    @Override
    public Representante getById(String codigo) {
        return null;
    }

    @Override
    public boolean delete(Representante entity) {
        return false;
    }

    /**
     * Verifica se um cliente pertence a outro representante ou outro preposto do mesmo representante.
     */
    public boolean pertenceAOutroRepresentante(String cgcCpfCliente) {

        if (StringUtils.isNullOrEmpty(cgcCpfCliente))
            return false; // Em caso de erro permitir
        // Only digits are kept, so for example "12.345.678/0001-90" becomes "12345678000190"
        // before it is compared.
        cgcCpfCliente = cgcCpfCliente.replaceAll("[^0-9]", "");

        Cursor cursor = null;

        try {
            String codigoRepresentante = Param.getParam().getCodigoVendedor();
            // The preposto is turned into a string so it can go in the String[] of bind arguments;
            // for example, 2 becomes "2".
            String codigoPreposto = String.valueOf(Param.getParam().getPreposto());

            // Removes '.', '-' and '/' from the stored column so that it can match the digit-only
            // argument.
            String replace = " replace(replace(replace(CRP_CGCCPFCLIENTE,'.',''),'-',''),'/','') = ? ";

            // A row matches when its representative differs, or when the representative is the
            // same and the row has a non-empty preposto different from the current one. With
            // current representative "10" and preposto 2: a row (10, 3) matches, (10, '') does
            // not, and (11, any value) matches.
            String where = replace + "AND (" +
                    "CRP_CODIGOREPRESENTANTE <> ? OR (" +
                    "CRP_CODIGOREPRESENTANTE = ? AND (CRP_CODIGOPREPOSTO is not null AND CRP_CODIGOPREPOSTO <> '' AND CRP_CODIGOPREPOSTO <> ?))) ";

            // The four arguments bind in order: document, representative code twice, then
            // preposto.
            cursor = this.getReadDb().query(ClienteRepresentantePrepostoRep.TABLE, ClienteRepresentantePrepostoRep.COLUMNS,
                    where,
                    new String[]{cgcCpfCliente, codigoRepresentante, codigoRepresentante, codigoPreposto}, null, null, null);
            // Any matching row gives true.
            return cursor.getCount() > 0;

        } catch (Exception ex) {
            // On an exception the stack trace is printed and false is returned, the same as when
            // no other owner exists.
            ex.printStackTrace();
        } finally {
            this.close(cursor);
        }
        return false;
    }

}
