/*
 * Gives read-only access to the company table GUA_EMPRESAFAT, turning each row into an Empresa
 * with its identity, tax rates and address. getById, getAll, getEmpresaPadrao and
 * getEmpresasPermitidas all read the same COLUMNS projection and pass each row through bind.
 * getEmpresaPadrao picks a single row by sort order. getEmpresasPermitidas limits the rows to the
 * codes listed in a client's companies string. One shared instance holds the application context.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class EmpresaRep extends Repository<Empresa> {

    public static final String TABLE = "GUA_EMPRESAFAT";
    public static final String KEY_CODIGO = "EMP_CODIGO";
    public static final String KEY_NOME = "EMP_NOME";
    public static final String KEY_ESTADO = "EMP_ESTADO";
    public static final String KEY_EMAILSINC = "EMP_EMAILSINC";
    public static final String KEY_EMPRESAPADRAO = "EMP_EMPRESAPADRAO";
    public static final String KEY_DECIMAIS = "EMP_DECIMAIS";
    public static final String KEY_CNPJ = "EMP_CNPJ";
    public static final String KEY_PERCDESCONTO = "EMP_PERCDESCONTO";
    public static final String KEY_IR = "EMP_IR";
    public static final String KEY_CSLL = "EMP_CSLL";
    public static final String KEY_LUCROPRESUMIDOIR = "EMP_LUCROPRESUMIDOIR";
    public static final String KEY_LUCROPRESUMIDOCSLL = "EMP_LUCROPRESUMIDOCSLL";

    public static final String KEY_RAZAOSOCIAL = "EMP_RAZAOSOCIAL";
    public static final String KEY_ENDERECO = "EMP_ENDERECO";
    public static final String KEY_NUMERO = "EMP_NUMERO";
    public static final String KEY_BAIRRO = "EMP_BAIRRO";
    public static final String KEY_CODMUNICIPIO = "EMP_CODIGOMUNICIPIO";
    public static final String KEY_UF = "EMP_UF";
    public static final String KEY_CEP = "EMP_CEP";
    public static final String KEY_TELEFONE = "EMP_TELEFONE";
    public static final String KEY_EMAIL = "EMP_EMAIL";

    /**
     * This is the projection for every query here; bind reads columns by name, so each column bind
     * uses must appear in this list.
     */
    public static final String[] COLUMNS = {
            KEY_CODIGO,
                    KEY_NOME,
                    KEY_ESTADO,
                    KEY_EMAILSINC,
                    KEY_EMPRESAPADRAO,
                    KEY_DECIMAIS,
                    KEY_CNPJ,
                    KEY_PERCDESCONTO,
                                      KEY_IR,
                                      KEY_CSLL,
                                      KEY_LUCROPRESUMIDOIR,
                                      KEY_LUCROPRESUMIDOCSLL,
                KEY_RAZAOSOCIAL,
                    KEY_ENDERECO,
                    KEY_NUMERO,
                    KEY_BAIRRO,
                    KEY_CODMUNICIPIO,
                    KEY_UF,
                    KEY_CEP,
                    KEY_TELEFONE,
                    KEY_EMAIL
    };

    private Context mContext;
    private static EmpresaRep sInstance = null;

    private EmpresaRep(Context context) {
        mContext = context;
    }

    public static synchronized EmpresaRep getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new EmpresaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Empresa object) {
        return false;
    }

    @Override
    public boolean update(Empresa object) {
        return false;
    }

    @Override
    public boolean delete(Empresa object) {
        return false;
    }

    @Override
    public Empresa bind(Cursor cursor) {
        Empresa empresa= new Empresa();
        empresa.setCodigo(getString(cursor, KEY_CODIGO));
        empresa.setNome(getString(cursor, KEY_NOME));
        empresa.setEstado(getString(cursor, KEY_ESTADO));
        empresa.setEmailSincronizador(getString(cursor, KEY_EMAILSINC));
        empresa.setEmpresaPadrao(getString(cursor, KEY_EMPRESAPADRAO));
        empresa.setEmpresaDecimais(getInt(cursor, KEY_DECIMAIS));
        empresa.setCnpj(getString(cursor, KEY_CNPJ));
        // From here on, the rate columns are read with 0 as the default and the address columns
        // with an empty string, while the fields above are read without a default (except
        // EMP_DECIMAIS, read as int).
        empresa.setPercDesconto(getDouble(cursor, KEY_PERCDESCONTO, 0));
        empresa.setIr(getDouble(cursor, KEY_IR, 0));
        empresa.setCsll(getDouble(cursor, KEY_CSLL, 0));
        empresa.setLucroPresumidoIR(getDouble(cursor, KEY_LUCROPRESUMIDOIR, 0));
        empresa.setLucroPresumidoCSLL(getDouble(cursor, KEY_LUCROPRESUMIDOCSLL, 0));
        empresa.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL, ""));
        empresa.setEndereco(getString(cursor, KEY_ENDERECO, ""));
        empresa.setNumero(getString(cursor, KEY_NUMERO, ""));
        empresa.setBairro(getString(cursor, KEY_BAIRRO, ""));
        empresa.setCodMunicipio(getString(cursor, KEY_CODMUNICIPIO, ""));
        empresa.setUf(getString(cursor, KEY_UF, ""));
        empresa.setCep(getString(cursor, KEY_CEP, ""));
        empresa.setTelefone(getString(cursor, KEY_TELEFONE, ""));
        empresa.setEmail(getString(cursor, KEY_EMAIL, ""));
        return  empresa;
    }

    @Override
    public Empresa getById(String id) {
        Empresa empresa = null;
        Cursor cursor = null;
        // A null id skips the query and returns null.
        if(id != null) {
            String query = KEY_CODIGO + " = ?";

            String[] whereArgs = {id};

            try {
                cursor = getReadDb().query(TABLE, COLUMNS, query, whereArgs, null, null, null);

                // Only the first matching row is bound before the break, so if codes repeat, the
                // first row the query yields wins.
                while (cursor.moveToNext()) {
                    empresa = bind(cursor);
                    break;
                }

            } finally {
                close(cursor);
            }
        }
        return empresa;
    }

    @Override
    public List<Empresa> getAll() {
        List<Empresa> empresas = new ArrayList<>();
        Cursor cursor = null;

        try {
            // No selection and no ordering: every company row, in whatever order SQLite returns
            // them.
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Empresa u = bind(cursor);
                empresas.add(u);
            }
        } finally {
            close(cursor);
        }

        return empresas;
    }

    public Empresa getEmpresaPadrao() {
        Cursor cursor = null;

        // order by para deixar a empresa padrão na primeira posição
        String orderBy = KEY_EMPRESAPADRAO + " desc, " + KEY_CODIGO + " asc";
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, orderBy);

            while (cursor.moveToNext()) {
                // The method returns on the first row, so only the top of the sort is used: the
                // highest EMP_EMPRESAPADRAO value, with ties going to the lowest EMP_CODIGO. An
                // empty table gives null.
                return bind(cursor);
            }

            return null;
        } finally {
            close(cursor);
        }
    }

    public boolean existeEmpresa(String codigoEmpresa) {
        // getById returns null for a null code, so a null code gives false here.
        Empresa empresa = getById(codigoEmpresa);
        return empresa != null;
    }

    public List<Empresa> getEmpresasPermitidas(Cliente cliente) {

        List<Empresa> empresas = new ArrayList<>();
        if(cliente == null)  return empresas;
        Cursor cursor = null;
        String strEmpresas = cliente.getEmpresas();
        String delimitadores = "[;,]";
        // Codes may be separated by semicolons or commas, so "01;02,03" splits into three codes.
        String[] empresa = strEmpresas.split(delimitadores);
        String empresasCliente ="";



        // um parâmetro por empresa do cliente
        for(int i=0; i < empresa.length; i++){
            // Builds one placeholder per code, so three codes give "?,?,?" and the split array
            // itself can serve as the bound argument list.
            empresasCliente = empresasCliente.concat("?")
                   .concat(i < empresa.length-1 ? "," : "");
        }

        String clausula = "EMP_CODIGO in ( :empresasCliente ) ";

        // Only the placeholders are written into the SQL text; the company codes themselves are
        // still bound as arguments.
        clausula = clausula.replace(":empresasCliente", empresasCliente);

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, clausula, empresa, null, null, null);

            while (cursor.moveToNext()) {
                Empresa u = bind(cursor);
                empresas.add(u);
            }
        } finally {
            close(cursor);
        }
        return empresas;
    }
}
