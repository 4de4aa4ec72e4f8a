/*
 * Stores and reads customer rows of the SQLite table GUA_CLIENTES through one process-wide
 * instance obtained from getInstance. Full saves go through bindValues, which turns a Cliente into
 * ContentValues for insert and update. Single flags (B2B, status, sent flag, coordinates, last
 * purchase, bonus credit limit) are changed by targeted SQL, mostly inside a begin,
 * setTransactionSuccessful, end sequence, so a thrown error leaves the row untouched. Reads
 * assemble SQL text, often joined to municipality, group, route and carrier tables, and map each
 * cursor row with the binder whose expected columns match that query. The full binder, bind, also
 * calls other repositories per row, so every bound customer costs several extra queries.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.cliente.filtro.Filtro;
import br.com.midatec.afv.cliente.filtro.Status;
import br.com.midatec.afv.dados.AdapterClienteCorte;
import br.com.midatec.afv.dados.AgendaVisitas;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ClienteListAdapter;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.dados.IFrete;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogDataBase;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClienteRep extends Repository<Cliente> {

    /**
     * Operation selectors handed to updateLimiteBonificacao; CREDITO makes the generated SQL add
     * the amount to the bonus credit limit, DEBITO makes it subtract it.
     */
    private static final int CREDITO = 0;
    private static final int DEBITO = 1;
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still build
     * only one repository.
     */
    private static ClienteRep sInstance;
    /**
     * Application context kept for the whole process and passed to the other repositories that
     * bind and viewBind consult for related data.
     */
    private Context mContext;
    private List<Cliente> allComPedido;

    /**
     * Private so that instances come only from getInstance.
     */
    private ClienteRep(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * The first call fixes the context for good, and later calls ignore their argument. Keeping
     * the application context rather than the caller's means the singleton does not hold on to a
     * short-lived activity.
     */
    public static synchronized ClienteRep getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ClienteRep(ctx.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Writes the given B2B flag for one customer code. Any exception is only logged, so the caller
     * cannot tell a failure from success; in that case setTransactionSuccessful is skipped and
     * endTransaction discards the update.
     */
    public void atualizaCampoB2B(Cliente cliente, String temB2B) {
        String[] args = {temB2B, cliente.getCodigoCliente()};
        getWriteDb().beginTransaction();
        try {
            getWriteDb().execSQL(" update GUA_CLIENTES set CLI_TEMB2B = ?  where CLI_CODIGOCLIENTE = ?", args);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("atualizaCampoB2B : ", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    /**
     * Marks with 'S' every row whose CGC/CPF, once '.', '/' and '-' are removed in SQL, equals the
     * argument, so callers pass the document as bare digits. A stored value like
     * 11.222.333/0001-44 matches the argument 11222333000144. Returns false when any exception is
     * thrown, true otherwise, even when no row matched.
     */
    public boolean atualizaCampoB2BCliente(String CliCgccpf) {
        boolean atualizou;

        getWriteDb().beginTransaction();
        try {
            String sqllClientesB2B = "UPDATE GUA_CLIENTES SET CLI_TEMB2B = 'S' WHERE REPLACE(REPLACE(REPLACE(CLI_CGCCPF, '.', ''), '/', ''), '-', '') = ?";
            getWriteDb().execSQL(sqllClientesB2B, new Object[]{CliCgccpf});
            getWriteDb().setTransactionSuccessful();
            atualizou = true;
        } catch (SQLException e) {
            atualizou = false;
            Log.i("SQL Error updating", e.toString());
        } catch (Exception e) {
            atualizou = false;
            Log.i("Error updating database", e.toString());
        } finally {
            getWriteDb().endTransaction();
        }
        return atualizou;
    }

    public boolean atualizaDataExpiracaoB2BCliente(String CliCgccpf, String dataExpira) {
        boolean atualizou;

        // The incoming date goes through DataUtil.brToDate before storage;
        // getAllClientesLinkB2BExpirado later compares this column with SQLite DATE(), which only
        // understands ISO-style text.
        dataExpira = DataUtil.brToDate(dataExpira);

        getWriteDb().beginTransaction();
        try {
            // Here the document is compared with CLI_CGCCPF exactly as stored, without stripping
            // punctuation, unlike atualizaCampoB2BCliente, so the caller must pass it in the
            // stored formatting.
            String sqllClientesB2B = "UPDATE GUA_CLIENTES SET CLI_DATAEXPIRAB2B = ? WHERE CLI_CGCCPF = ?";
            getWriteDb().execSQL(sqllClientesB2B, new Object[]{dataExpira, CliCgccpf});
            getWriteDb().setTransactionSuccessful();
            atualizou = true;
        } catch (SQLException e) {
            atualizou = false;
            Log.i("SQL Error updating", e.toString());
        } catch (Exception e) {
            atualizou = false;
            Log.i("Error updating database", e.toString());
        } finally {
            getWriteDb().endTransaction();
        }
        return atualizou;
    }

    /**
     * Clears the B2B expiration date for each digits-only document in the list, inside one
     * transaction. If any update throws, none of them is kept and false is returned. An empty list
     * runs no update and returns true.
     */
    public boolean limparDataExpiraB2B(List<String> itens) {
        boolean atualizou;

        getWriteDb().beginTransaction();
        try {
            for (String itemId : itens) {
                String sqllClientesB2B = "UPDATE GUA_CLIENTES SET CLI_DATAEXPIRAB2B = null WHERE REPLACE(REPLACE(REPLACE(CLI_CGCCPF, '.', ''), '/', ''), '-', '') = ?";
                getWriteDb().execSQL(sqllClientesB2B, new Object[]{itemId});
            }
            getWriteDb().setTransactionSuccessful();
            atualizou = true;
        } catch (SQLException e) {
            atualizou = false;
            Log.e("SQL Error updating", e.toString());
        } catch (Exception e) {
            atualizou = false;
            Log.e("Error updating database", e.toString());
        } finally {
            getWriteDb().endTransaction();
        }
        return atualizou;
    }

    /**
     * Resets CLI_TEMB2B to NULL on every customer row at once. A row is treated as B2B again only
     * when atualizaCampoB2B or atualizaCampoB2BCliente sets it.
     */
    public boolean limpaCampoB2BClientes() {
        boolean atualizou;

        getWriteDb().beginTransaction();
        try {
            String sqllClientesB2B = "UPDATE GUA_CLIENTES SET CLI_TEMB2B = null";
            getWriteDb().execSQL(sqllClientesB2B);
            getWriteDb().setTransactionSuccessful();

            atualizou = true;
        } catch (SQLException e) {
            atualizou = false;
            Log.i("SQL Error updating", e.toString());
        } catch (Exception e) {
            atualizou = false;
            Log.i("Error updating database", e.toString());
        } finally {
            getWriteDb().endTransaction();
        }
        return atualizou;
    }

    /**
     * Column names of GUA_CLIENTES. Every query, binder and ContentValues map in this class refers
     * to columns through these constants, so renaming a column means changing it here and in any
     * raw SQL text that spells the name out.
     */
    public static final String KEY_CODIGOCLIENTE = "CLI_CODIGOCLIENTE";

    public static final String KEY_RAZAOSOCIAL = "CLI_RAZAOSOCIAL";

    public static final String KEY_CGCCPF = "CLI_CGCCPF";

    public static final String KEY_INSCRESTADUAL = "CLI_INSCRESTADUAL";

    public static final String KEY_ENDERECO = "CLI_ENDERECO";

    public static final String KEY_NUMERO = "CLI_NUMERO";

    public static final String KEY_COMPLEMENTO = "CLI_COMPLEMENTO";

    public static final String KEY_BAIRRO = "CLI_BAIRRO";

    public static final String KEY_CODIGOMUNICIPIO = "CLI_CODIGOMUNICIPIO";

    public static final String KEY_TELEFONE = "CLI_TELEFONE";

    public static final String KEY_FAX = "CLI_FAX";

    public static final String KEY_CEP = "CLI_CEP";

    public static final String KEY_STATUS = "CLI_STATUS";

    public static final String KEY_NOMEFANTASIA = "CLI_NOMEFANTASIA";

    public static final String KEY_ALTTABPRECO = "CLI_ALTTABPRECO";

    public static final String KEY_DATACADASTRO = "CLI_DATACADASTRO";

    public static final String KEY_CODREGIAO = "CLI_CODREGIAO";

    public static final String KEY_CONDICAOENTREGA = "CLI_CONDICAOENTREGA";

    public static final String KEY_PERCFRETE = "CLI_PERCFRETE";

    public static final String KEY_VRMETROCUBICOFRETE = "CLI_VRMETROCUBICOFRETE";

    public static final String KEY_CODRAMO = "CLI_CODRAMO";

    public static final String KEY_CODTABPRECO = "CLI_CODTABPRECO";

    public static final String KEY_ULTIMACOMPRA = "CLI_ULTIMACOMPRA";

    public static final String KEY_ULTIMAVISITA = "CLI_ULTIMAVISITA";

    public static final String KEY_OBSCREDITO = "CLI_OBSCREDITO";

    public static final String KEY_OBSGERAL = "CLI_OBSGERAL";

    public static final String KEY_EMAIL = "CLI_EMAIL";

    public static final String KEY_PRAZOMAXIMO = "CLI_PRAZOMAXIMO";

    public static final String KEY_CODIGOFORMAPGTO = "CLI_CODIGOFORMAPGTO";

    public static final String KEY_FORMASPAGAMENTOS = "CLI_FORMASPAGAMENTOS";

    public static final String KEY_DESCFIDELIDADE = "CLI_DESCFIDELIDADE";

    public static final String KEY_ALTFIDELIDADE = "CLI_ALTFIDELIDADE";

    public static final String KEY_BLOQUEADO = "CLI_BLOQUEADO";

    public static final String KEY_CODIGOCONDPGTO = "CLI_CODIGOCONDPGTO";

    public static final String KEY_FINANCEIRO = "CLI_FINANCEIRO";

    public static final String KEY_PRAZOMINIMOENT = "CLI_PRAZOMINIMOENT";

    public static final String KEY_PRAZOMAXIMOFAT = "CLI_PRAZOMAXIMOFAT";

    public static final String KEY_OBRIGARMULTIPLOEMB = "CLI_OBRIGARMULTIPLOEMB";

    public static final String KEY_CLIENTEVIP = "CLI_CLIENTEVIP";

    public static final String KEY_MOTIVOBLOQUEIO = "CLI_MOTIVOBLOQUEIO";

    public static final String KEY_TIPOPESSOA = "CLI_TIPOPESSOA";

    public static final String KEY_TRANSPORTADORA = "CLI_TRANSPORTADORA";

    public static final String KEY_DESCONTO = "CLI_DESCONTO";

    public static final String KEY_TRATARLIMITECRED = "CLI_TRATARLIMITECRED";

    public static final String KEY_TRATARLIMITECREDBONIF = "CLI_TRATARLIMITECREDBONIF";

    public static final String KEY_TOLERANCIALIMITECRED = "CLI_TOLERANCIALIMITECRED";

    public static final String KEY_EMPRESAS = "CLI_EMPRESAS";

    public static final String KEY_PRACA = "CLI_PRACA";

    public static final String KEY_PESSOA = "CLI_PESSOA";

    public static final String KEY_LATITUDE = "CLI_LATITUDE";

    public static final String KEY_LONGITUDE = "CLI_LONGITUDE";

    public static final String KEY_ENDERECOENTREGA = "CLI_ENDERECOENTREGA";

    public static final String KEY_NUMEROENTREGA = "CLI_NUMEROENTREGA";

    public static final String KEY_COMPLEMENTOENTREGA = "CLI_COMPLEMENTOENTREGA";

    public static final String KEY_BAIRROENTREGA = "CLI_BAIRROENTREGA";

    public static final String KEY_CODMUNICIPIOENTREGA = "CLI_CODMUNICIPIOENTREGA";

    public static final String KEY_CEPENTREGA = "CLI_CEPENTREGA";

    public static final String KEY_ENDERECOCOBRANCA = "CLI_ENDERECOCOBRANCA";

    public static final String KEY_NUMEROCOBRANCA = "CLI_NUMEROCOBRANCA";

    public static final String KEY_COMPLEMENTOCOBRANCA = "CLI_COMPLEMENTOCOBRANCA";

    public static final String KEY_BAIRROCOBRANCA = "CLI_BAIRROCOBRANCA";

    public static final String KEY_CODMUNICIPIOCOBRANCA = "CLI_CODMUNICIPIOCOBRANCA";

    public static final String KEY_CEPCOBRANCA = "CLI_CEPCOBRANCA";

    public static final String KEY_EMAILSECUNDARIO = "CLI_EMAILSECUNDARIO";

    public static final String KEY_EMAILNF = "CLI_EMAILNF";

    public static final String KEY_CODIGOGRUPOCLIENTE = "CLI_CODIGOGRUPOCLIENTE";

    public static final String KEY_PAGADORFRETEPADRAO = "CLI_PAGADORFRETEPADRAO";

    public static final String KEY_EMPRESAPADRAO = "CLI_EMPRESAPADRAO";

    public static final String KEY_PEDIDOMINIMO = "CLI_PEDIDOMINIMO";

    public static final String KEY_PARCELAMINIMA = "CLI_PARCELAMINIMA";

    public static final String KEY_REPRESENTANTE = "CLI_REPRESENTANTE";

    public static final String KEY_ENVIADO = "CLI_ENVIADO";

    public static final String KEY_FINANCEIROISENTO = "CLI_FINANCEIROISENTO";

    public static final String KEY_DATAFUNDACAO = "CLI_DATAFUNDACAO";

    public static final String KEY_SUFRAMA = "CLI_SUFRAMA";

    public static final String KEY_SUFRAMAPIS = "CLI_SUFRAMAPIS";

    public static final String KEY_SUFRAMACOFINS = "CLI_SUFRAMACOFINS";

    public static final String KEY_SUFRAMAICMS = "CLI_SUFRAMAICMS";

    public static final String KEY_REFERENCIACOMERCIAL1 = "CLI_REFERENCIACOMERCIAL1";

    public static final String KEY_REFERENCIACOMERCIAL2 = "CLI_REFERENCIACOMERCIAL2";

    public static final String KEY_REFERENCIACOMERCIAL3 = "CLI_REFERENCIACOMERCIAL3";

    public static final String KEY_TELEFONEREFERENCIACOMERCIAL1 = "CLI_TELEFONEREFERENCIACOMERCIAL1";

    public static final String KEY_TELEFONEREFERENCIACOMERCIAL2 = "CLI_TELEFONEREFERENCIACOMERCIAL2";

    public static final String KEY_TELEFONEREFERENCIACOMERCIAL3 = "CLI_TELEFONEREFERENCIACOMERCIAL3";

    public static final String KEY_AREACOMERCIAL = "CLI_AREACOMERCIAL";

    public static final String KEY_TELEFONEREFERENCIABANCARIA = "CLI_TELEFONEREFERENCIABANCARIA";

    public static final String KEY_CODIGOFAIXAFATURAMENTO = "CLI_CODIGOFAIXAFATURAMENTO";

    public static final String KEY_PREDIOPROPRIO = "CLI_PREDIOPROPRIO";

    public static final String KEY_POSSUIREDE = "CLI_POSSUIREDE";

    public static final String KEY_NUMEROCHECKOUTS = "CLI_NUMEROCHECKOUTS";

    public static final String KEY_NUMEROLOJAS = "CLI_NUMEROLOJAS";

    public static final String KEY_QTDEFUNCIONARIOS = "CLI_QTDEFUNCIONARIOS";

    public static final String KEY_FINANCEIRO_APLICA_TABELA = "CLI_FINANCEIRO_APLICA_TABELA";

    public static final String KEY_REGIMEESPECIAL = "CLI_REGIMEESPECIAL";

    public static final String KEY_VALIDADESIVISA = "CLI_VALIDADESIVISA";

    public static final String KEY_VALIDADECRF = "CLI_VALIDADECRF";

    public static final String KEY_NUMEROSIVISA = "CLI_NUMEROSIVISA";

    public static final String KEY_NUMEROCRF = "CLI_NUMEROCRF";

    public static final String KEY_REGIMETRIBUTARIO = "CLI_REGIMETRIBUTARIO";

    public static final String KEY_TIPOCALCULOFRETE = "CLI_TIPOCALCULOFRETE";

    public static final String KEY_DESCONTACOMISSAO = "CLI_DESCONTACOMISSAO";

    public static final String KEY_ALERTA = "CLI_ALERTA";

    public static final String KEY_PARCELAMINIMAENTRADAFUTURA = "CLI_PARCELAMINIMAENTRADAFUTURA";

    public static final String KEY_DATAEXPIRAB2B = "CLI_DATAEXPIRAB2B";

    public static final String KEY_TEMB2B = "CLI_TEMB2B";

    public static final String KEY_PEDIDOMINIMOENTRADAFUTURA = "CLI_PEDIDOMINIMOENTRADAFUTURA";

    public static final String KEY_LIMITECREDBONIF = "CLI_LIMITECREDBONIF";

    public static final String KEY_PERCVERBABONIFICADA = "CLI_PERCVERBABONIFICADA";

    public static final String KEY_VALIDADESUFRAMA = "CLI_VALIDADESUFRAMA";

    public static final String KEY_PERCENTADICIONALCOMISSAO = "CLI_PERCENTADICIONALCOMISSAO";

    public static final String KEY_CNAE = "CLI_CNAE";

    public static final String KEY_MARGEMIDEAL = "CLI_MARGEMIDEAL";

    public static final String KEY_CODCOMISSAO = "CLI_CODCOMISSAO";

    public static final String KEY_CONSIDERAZERONAMARGEM = "CLI_CONSIDERAZERONAMARGEM";

    public static final String KEY_BASECALCULOCONTRATO = "CLI_BASECALCULOCONTRATO";

    public static final String KEY_TIPODESCONTOCONTRATO = "CLI_TIPODESCONTOCONTRATO";

    public static final String KEY_COMISSAOREPADICIONAL = "CLI_COMISSAOREPADICIONAL";

    public static final String KEY_TIPOPESSOAENTREGA = "CLI_TIPOPESSOAENTREGA";

    public static final String KEY_DOCUMENTOENTREGA = "CLI_DOCUMENTOENTREGA";

    public static final String KEY_RAZAOSOCIALENTREGA = "CLI_RAZAOENTREGA";

    public static final String KEY_INSCRICAOESTADUALENTREGA = "CLI_INSCRICAOESTADUALENTREGA";

    public static final String KEY_MARGEMCONTRIBUICAOMINIMA = "CLI_MARGEMCONTRIBUICAOMINIMA";

    public static final String KEY_PERMITEENTREGAPARCIAL = "CLI_PERMITEENTREGAPARCIAL";

    /**
     * Table written by bindValues, insert, update, the flag updates and both delete paths.
     */
    public static final String TABLE = "GUA_CLIENTES";

    /**
     * Projection of the full customer record, used by getAll and, through getSelection, by
     * getByParam and getRand, whose results feed bind.
     */
    public static final String[] COLUMNS = {KEY_CODIGOCLIENTE,
            KEY_RAZAOSOCIAL,
            KEY_CGCCPF,
            KEY_INSCRESTADUAL,
            KEY_ENDERECO,
            KEY_NUMERO,
            KEY_COMPLEMENTO,
            KEY_BAIRRO,
            KEY_CODIGOMUNICIPIO,
            KEY_TELEFONE,
            KEY_FAX,
            KEY_CEP,
            KEY_STATUS,
            KEY_NOMEFANTASIA,
            KEY_DATACADASTRO,
            KEY_CODREGIAO,
            KEY_CONDICAOENTREGA,
            KEY_CODRAMO,
            KEY_CODTABPRECO,
            KEY_ULTIMACOMPRA,
            KEY_ULTIMAVISITA,
            KEY_OBSCREDITO,
            KEY_OBSGERAL,
            KEY_EMAIL,
            KEY_PRAZOMAXIMO,
            KEY_CODIGOFORMAPGTO,
            KEY_FORMASPAGAMENTOS,
            KEY_DESCFIDELIDADE,
            KEY_BLOQUEADO,
            KEY_ALTTABPRECO,
            KEY_CODIGOCONDPGTO,
            KEY_FINANCEIRO,
            KEY_PRAZOMINIMOENT,
            KEY_PRAZOMAXIMOFAT,
            KEY_OBRIGARMULTIPLOEMB,
            KEY_CLIENTEVIP,
            KEY_MOTIVOBLOQUEIO,
            KEY_TIPOPESSOA,
            KEY_TRANSPORTADORA,
            KEY_DESCONTO,
            KEY_TRATARLIMITECRED,
            KEY_TOLERANCIALIMITECRED,
            KEY_EMPRESAS,
            KEY_PRACA,
            KEY_LATITUDE,
            KEY_LONGITUDE,
            KEY_PESSOA,
            KEY_ENDERECOENTREGA,
            KEY_NUMEROENTREGA,
            KEY_COMPLEMENTOENTREGA,
            KEY_BAIRROENTREGA,
            KEY_CODMUNICIPIOENTREGA,
            KEY_CEPENTREGA,
            KEY_ENDERECOCOBRANCA,
            KEY_NUMEROCOBRANCA,
            KEY_COMPLEMENTOCOBRANCA,
            KEY_BAIRROCOBRANCA,
            KEY_CODMUNICIPIOCOBRANCA,
            KEY_CEPCOBRANCA,
            KEY_EMAILSECUNDARIO,
            KEY_EMAILNF,
            KEY_CODIGOGRUPOCLIENTE,
            KEY_PERCFRETE,
            KEY_EMPRESAPADRAO,
            KEY_PEDIDOMINIMO,
            KEY_PARCELAMINIMA,
            KEY_REPRESENTANTE,
            KEY_ENVIADO,
            KEY_FINANCEIROISENTO,
            KEY_DATAFUNDACAO,
            KEY_SUFRAMA,
            KEY_REFERENCIACOMERCIAL1,
            KEY_REFERENCIACOMERCIAL2,
            KEY_REFERENCIACOMERCIAL3,
            KEY_TELEFONEREFERENCIACOMERCIAL1,
            KEY_TELEFONEREFERENCIACOMERCIAL2,
            KEY_TELEFONEREFERENCIACOMERCIAL3,
            KEY_AREACOMERCIAL,
            KEY_CODIGOFAIXAFATURAMENTO,
            KEY_TELEFONEREFERENCIABANCARIA,
            KEY_PREDIOPROPRIO,
            KEY_FINANCEIRO_APLICA_TABELA,
            KEY_POSSUIREDE,
            KEY_NUMEROLOJAS,
            KEY_NUMEROCHECKOUTS,
            KEY_QTDEFUNCIONARIOS,
            KEY_LIMITECREDBONIF,
            KEY_REGIMEESPECIAL,
            KEY_VALIDADESIVISA,
            KEY_VALIDADECRF,
            KEY_NUMEROSIVISA,
            KEY_NUMEROCRF,
            KEY_MARGEMCONTRIBUICAOMINIMA,
            KEY_REGIMETRIBUTARIO,
            KEY_TIPOCALCULOFRETE,
            KEY_PAGADORFRETEPADRAO,
            KEY_DESCONTACOMISSAO,
            KEY_ALERTA,
            KEY_TRATARLIMITECREDBONIF,
            KEY_PERCVERBABONIFICADA,
            KEY_VALIDADESUFRAMA,
            KEY_VRMETROCUBICOFRETE,
            KEY_PERCENTADICIONALCOMISSAO,
            KEY_ALTFIDELIDADE,
            KEY_CNAE,
            KEY_PEDIDOMINIMOENTRADAFUTURA,
            KEY_PARCELAMINIMAENTRADAFUTURA,
            KEY_TEMB2B,
            KEY_DATAEXPIRAB2B,
            KEY_TRATARLIMITECREDBONIF,
            KEY_PERCVERBABONIFICADA,
            KEY_VALIDADESUFRAMA,
            KEY_VRMETROCUBICOFRETE,
            KEY_PERCENTADICIONALCOMISSAO,
            KEY_ALTFIDELIDADE,
            KEY_CNAE,
            KEY_MARGEMIDEAL,
            KEY_CODCOMISSAO,
            KEY_CONSIDERAZERONAMARGEM,
            KEY_BASECALCULOCONTRATO,
            KEY_TIPODESCONTOCONTRATO,
            KEY_COMISSAOREPADICIONAL,
            KEY_TIPOPESSOAENTREGA,
            KEY_DOCUMENTOENTREGA,
            KEY_RAZAOSOCIALENTREGA,
            KEY_INSCRICAOESTADUALENTREGA,
            KEY_PERMITEENTREGAPARCIAL,
            KEY_INSCRICAOESTADUALENTREGA,
            KEY_SUFRAMAICMS,
            KEY_SUFRAMAPIS,
            KEY_SUFRAMACOFINS};

    /**
     * Reduced projection for list-style reads such as getAllByGrupo and the free-text getByParam.
     */
    public static final String[] COLUMNS_SHOW = {KEY_CODIGOCLIENTE,
            KEY_RAZAOSOCIAL,
            KEY_NOMEFANTASIA,
            KEY_CGCCPF,
            KEY_STATUS,
            KEY_ENVIADO,
            KEY_LATITUDE,
            KEY_LONGITUDE,
            KEY_ENDERECO,
            KEY_NUMERO,
            KEY_CODIGOMUNICIPIO,
            KEY_TELEFONE,
            KEY_ULTIMACOMPRA,
            KEY_ULTIMAVISITA,
            KEY_BAIRRO,
            KEY_TOLERANCIALIMITECRED,
            KEY_INSCRESTADUAL,
            KEY_TIPOPESSOA,
            KEY_EMAIL,
            KEY_PERCENTADICIONALCOMISSAO,
            KEY_COMISSAOREPADICIONAL,
            KEY_TIPOPESSOAENTREGA,
            KEY_DOCUMENTOENTREGA,
            KEY_RAZAOSOCIALENTREGA,
            KEY_INSCRICAOESTADUALENTREGA,
            KEY_SUFRAMAICMS,
            KEY_SUFRAMAPIS,
            KEY_SUFRAMACOFINS};

    /**
     * Search codes that choose the branch of buscaClientes; getByParam(int, String) understands
     * only SEARCH_CODIGO and SEARCH_CNPJ. A negative code passed to buscaClientes selects the
     * free-text search instead of any of these.
     */
    public static final int SEARCH_CODIGO = 0;
    public static final int SEARCH_RAZAO = 1;
    public static final int SEARCH_FANTASIA = 2;
    public static final int SEARCH_CIDADE = 3;
    public static final int SEARCH_ESTADO = 4;
    public static final int SEARCH_CNPJ = 5;
    public static final int SEARCH_EMAIL = 6;
    public static final int SEARCH_TELEFONE = 7;
    public static final int SEARCH_COM_PEDIDO = 8;
    public static final int SEARCH_COM_PEDIDO_SEMANA = 9;
    public static final int SEARCH_NOVOS = 10;
    public static final int SEARCH_RASCUNHO = 11;
    public static final int SEARCH_TODOS = 12;
    public static final int SEARCH_BAIRRO = 13;
    public static final int SEARCH_BLOQUEADOS = 48;
    public static final int SEARCH_CODIGO_GRUPO = 47;
    public static final int SEARCH_GRUPO = 46;
    public static final int SEARCH_INADIMPLENTE = 45;
    public static final int SEARCH_TOP_10 = 44;
    public static final int SEARCH_CLIENTE_LOJA_B2B = 49;

    /**
     * Builds the full column map for insert and update. Related objects are stored by their code,
     * with an empty string when the object is null, and the representative column is filled from
     * the current parameters rather than from the customer.
     */
    private ContentValues bindValues(Cliente cliente) {
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGOCLIENTE, cliente.getCodigoCliente());
        values.put(KEY_RAZAOSOCIAL, cliente.getRazaoSocial());
        values.put(KEY_CGCCPF, cliente.getCgccpf());
        values.put(KEY_INSCRESTADUAL, cliente.getInscricaoestadual());
        values.put(KEY_ENDERECO, cliente.getEndereco());
        values.put(KEY_NUMERO, cliente.getNumero());
        values.put(KEY_COMPLEMENTO, cliente.getComplemento());
        values.put(KEY_BAIRRO, cliente.getBairro());
        values.put(KEY_CODIGOMUNICIPIO, cliente.getMunicipio() == null ? "" : cliente.getMunicipio().getCodigo());
        values.put(KEY_TELEFONE, cliente.getTelefone());
        values.put(KEY_FAX, cliente.getFax());
        values.put(KEY_CEP, cliente.getCep());
        values.put(KEY_STATUS, cliente.getStatus());
        values.put(KEY_NOMEFANTASIA, cliente.getNomeFantasia());
        values.put(KEY_DATACADASTRO, cliente.getDataCadastro());
        values.put(KEY_CODREGIAO, cliente.getRoteiroEntrega() == null ? "" : cliente.getRoteiroEntrega().getCodigo());
        values.put(KEY_CONDICAOENTREGA, cliente.getCondicaoEntrega());
        values.put(KEY_CODRAMO, cliente.getRamoAtividade() == null ? "" : cliente.getRamoAtividade().getCodigo());
        values.put(KEY_CODTABPRECO, cliente.getCodigoTabPreco());
        values.put(KEY_ULTIMACOMPRA, cliente.getUltimaCompra());
        values.put(KEY_ULTIMAVISITA, cliente.getUltimaVisita());
        values.put(KEY_OBSCREDITO, cliente.getObsCredito());
        values.put(KEY_OBSGERAL, cliente.getObsGeral());
        values.put(KEY_EMAIL, cliente.getEmail());
        values.put(KEY_PRAZOMAXIMO, cliente.getPrazoMaximo());
        values.put(KEY_CODIGOFORMAPGTO, cliente.getCodigoFormaPgto());
        values.put(KEY_FORMASPAGAMENTOS, cliente.getFormasPagamentos());

        // Side effect on the caller's object: when the parameters do not allow entering a loyalty
        // discount, the Cliente itself is set to 100 before the value is copied, which is also the
        // fallback bind uses when the column is empty.
        if (!Param.getParam().isPermiteInformarFidelidadeCli())
            cliente.setDescFidelidade(100);

        values.put(KEY_DESCFIDELIDADE, cliente.getDescFidelidade());
        values.put(KEY_BLOQUEADO, cliente.getBloqueado());
        values.put(KEY_ALTTABPRECO, getDefaultBoolean(cliente.getAltTabPreco()));
        values.put(KEY_CODIGOCONDPGTO, cliente.getCodigoCondPgto());
        values.put(KEY_FINANCEIRO, cliente.getFinanceiro());
        values.put(KEY_PRAZOMINIMOENT, cliente.getPrazoMinimoEnt());
        values.put(KEY_PRAZOMAXIMOFAT, cliente.getPrazoMaxFat());
        values.put(KEY_OBRIGARMULTIPLOEMB, getDefaultBoolean(cliente.getObrigarMultploEmb()));
        values.put(KEY_CLIENTEVIP, getDefaultBoolean(cliente.getClienteVip()));
        values.put(KEY_MOTIVOBLOQUEIO, cliente.getMotivoBloqueio());
        values.put(KEY_TIPOPESSOA, cliente.getTipoPessoa());
        values.put(KEY_TRANSPORTADORA, cliente.getTransportadora() == null ? "" : cliente.getTransportadora().getCodigo());
        values.put(KEY_DESCONTO, cliente.getDesconto());
        values.put(KEY_TRATARLIMITECRED, cliente.getTratarLimiteCred());
        values.put(KEY_TRATARLIMITECREDBONIF, cliente.getTratarLimiteCredBonif());
        values.put(KEY_TOLERANCIALIMITECRED, cliente.getToleranciaLimiteCred());
        values.put(KEY_EMPRESAS, cliente.getEmpresas());
        values.put(KEY_PRACA, cliente.getPraca());
        values.put(KEY_LATITUDE, cliente.getLatitude());
        values.put(KEY_LONGITUDE, cliente.getLongitude());
        values.put(KEY_NUMEROCHECKOUTS, cliente.getNumeroCheckouts());
        values.put(KEY_NUMEROLOJAS, cliente.getNumeroLojas());
        values.put(KEY_QTDEFUNCIONARIOS, cliente.getQtdeFuncionario());
        values.put(KEY_POSSUIREDE, FormatUtil.getBool(cliente.getPossuiRede()));
        values.put(KEY_PESSOA, cliente.getPessoa());
        values.put(KEY_ENDERECOENTREGA, cliente.getEnderecoEntrega());
        values.put(KEY_NUMEROENTREGA, cliente.getNumeroEntrega());
        values.put(KEY_COMPLEMENTOENTREGA, cliente.getComplementoEntrega());
        values.put(KEY_BAIRROENTREGA, cliente.getBairroEntrega());
        values.put(KEY_CODMUNICIPIOENTREGA, cliente.getMunicipioEntrega() == null ? "" : cliente.getMunicipioEntrega().getCodigo());
        values.put(KEY_DESCONTACOMISSAO, cliente.getDescontaComissao());
        values.put(KEY_CEPENTREGA, cliente.getCepEntrega());
        values.put(KEY_ENDERECOCOBRANCA, cliente.getEnderecoCobranca());
        values.put(KEY_NUMEROCOBRANCA, cliente.getNumeroCobranca());
        values.put(KEY_COMPLEMENTOCOBRANCA, cliente.getComplementoCobranca());
        values.put(KEY_BAIRROCOBRANCA, cliente.getBairroCobranca());
        values.put(KEY_CODMUNICIPIOCOBRANCA, cliente.getMunicipioCobranca() == null ? "" : cliente.getMunicipioCobranca().getCodigo());
        values.put(KEY_CEPCOBRANCA, cliente.getCepCobranca());
        values.put(KEY_EMAILSECUNDARIO, cliente.getEmailSecundario());
        values.put(KEY_EMAILNF, cliente.getEmailNf());
        values.put(KEY_PERCFRETE, cliente.getPercentualFrete());
        values.put(KEY_VRMETROCUBICOFRETE, cliente.getVrMetroCubicoFrete());
        values.put(KEY_CODIGOGRUPOCLIENTE, cliente.getCodigoGrupoCliente());
        values.put(KEY_EMPRESAPADRAO, cliente.getEmpresaPadrao());
        values.put(KEY_PEDIDOMINIMO, cliente.getValorMinimoPedido());
        values.put(KEY_PARCELAMINIMA, cliente.getValorMinimoParcela());
        // The representative code comes from Param.getParam().getCodigoVendedor(), so saving a
        // customer stamps it with the currently configured seller whatever the Cliente held.
        values.put(KEY_REPRESENTANTE, Param.getParam().getCodigoVendedor());
        values.put(KEY_ENVIADO, cliente.getEnviado());
        values.put(KEY_FINANCEIROISENTO, cliente.getFinanceiroIsento());
        values.put(KEY_DATAFUNDACAO, cliente.getDataFundacao());
        values.put(KEY_SUFRAMA, cliente.getSuframa());
        values.put(KEY_REFERENCIACOMERCIAL1, cliente.getReferenciaComercial1());
        values.put(KEY_REFERENCIACOMERCIAL2, cliente.getReferenciaComercial2());
        values.put(KEY_REFERENCIACOMERCIAL3, cliente.getReferenciaComercial3());
        values.put(KEY_TELEFONEREFERENCIACOMERCIAL1, cliente.getTelefoneReferenciaComercial1());
        values.put(KEY_TELEFONEREFERENCIACOMERCIAL2, cliente.getTelefoneReferenciaComercial2());
        values.put(KEY_TELEFONEREFERENCIACOMERCIAL3, cliente.getTelefoneReferenciaComercial3());
        values.put(KEY_AREACOMERCIAL, cliente.getAreaComercial());
        values.put(KEY_CODIGOFAIXAFATURAMENTO, cliente.getFaixaFaturamento() != null ? cliente.getFaixaFaturamento().getCodigo() : "");
        values.put(KEY_TELEFONEREFERENCIABANCARIA, cliente.getReferenciaBancaria());
        values.put(KEY_PREDIOPROPRIO, FormatUtil.getBool(cliente.getPredioProprio()));
        values.put(KEY_REGIMEESPECIAL, FormatUtil.getBool(cliente.getRegimeEspecial()));
        values.put(KEY_FINANCEIRO_APLICA_TABELA, cliente.getAplicaPercentualTabela());
        values.put(KEY_VALIDADESIVISA, cliente.getDataSivisa());
        values.put(KEY_VALIDADESUFRAMA, cliente.getValidadeSuframa());
        values.put(KEY_VALIDADECRF, cliente.getDataCRF());
        values.put(KEY_NUMEROSIVISA, cliente.getNumeroSivisa());
        values.put(KEY_NUMEROCRF, cliente.getNumeroCRF());
        values.put(KEY_REGIMETRIBUTARIO, cliente.getRegimeTributario());
        values.put(KEY_LIMITECREDBONIF, cliente.getLimiteCreditoBonificacao());
        values.put(KEY_ALERTA, cliente.getAlerta());
        values.put(KEY_PERCENTADICIONALCOMISSAO, cliente.getPercAdicionalComissao());
        values.put(KEY_ALTFIDELIDADE, cliente.getAltFidelidade());
        values.put(KEY_CNAE, cliente.getcNAE());
        values.put(KEY_PEDIDOMINIMOENTRADAFUTURA, cliente.getValorMinimoEntradaFutura());
        values.put(KEY_PARCELAMINIMAENTRADAFUTURA, cliente.getValorMinimoParcelaEntradaFutura());
        values.put(KEY_MARGEMIDEAL, cliente.getMargemIdeal());
        values.put(KEY_CODCOMISSAO, cliente.getCodComissao());
        values.put(KEY_CONSIDERAZERONAMARGEM, cliente.getConsideraValorIdealZero());
        values.put(KEY_BASECALCULOCONTRATO, cliente.getBaseCalculoContrato());
        values.put(KEY_TIPODESCONTOCONTRATO, cliente.getTipoDescontroContrato());
        values.put(KEY_COMISSAOREPADICIONAL, cliente.getComissaoRepAdicional());
        values.put(KEY_TIPOPESSOAENTREGA, cliente.getTipoPessoaEntrega());
        values.put(KEY_DOCUMENTOENTREGA, cliente.getDocumentoEntrega());
        values.put(KEY_RAZAOSOCIALENTREGA, cliente.getRazaoSocialEntrega());
        values.put(KEY_INSCRICAOESTADUALENTREGA, cliente.getInscricaoEstadualEntrega());
        values.put(KEY_PERMITEENTREGAPARCIAL, cliente.getPermiteEntregaParcial());
        values.put(KEY_SUFRAMAICMS, cliente.getSuframaIcms());
        values.put(KEY_SUFRAMAPIS, cliente.getSuframaPis());
        values.put(KEY_SUFRAMACOFINS, cliente.getSuframaCofins());
        return values;
    }

    /**
     * Moves the sent flag from 'N' to 'S' for one customer. Rows already 'S' or holding another
     * value are left alone, and the method still returns true because execSQL does not report how
     * many rows changed. Only SQLException is caught and logged; other exceptions propagate after
     * endTransaction discards the change.
     */
    public boolean atualizaStatusEnviadoCliente(String codCliente) {
        boolean atualizou;
        getWriteDb().beginTransaction();
        try {
            String sql = "update GUA_CLIENTES SET CLI_ENVIADO = 'S' WHERE CLI_ENVIADO = 'N' AND CLI_CODIGOCLIENTE=?";
            getWriteDb().execSQL(sql, new String[]{codCliente});
            getWriteDb().setTransactionSuccessful();
            atualizou = true;
        } catch (SQLException e) {
            atualizou = false;
            GeradorLog.InsereLog(null, "ERRO- CLASSE: ClienteRep - METODO: atualizaStatusEnviadoCliente()", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
        return atualizou;
    }

    /**
     * Writes a new CLI_STATUS for one code; false on any exception, true otherwise, also when the
     * code matched no row.
     */
    private boolean updateStatus(String codCliente, String status) {
        String[] args = {codCliente};
        getWriteDb().beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_STATUS, status);
            getWriteDb().update(TABLE, values, KEY_CODIGOCLIENTE + " = ?", args);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    /**
     * A null customer returns false without touching the database.
     */
    public boolean updateStatus(Cliente cliente, String novoStatus) {
        if (cliente == null)
            return false;
        return updateStatus(cliente.getCodigoCliente(), novoStatus);
    }

    /**
     * Status 'A' is written through the same path as updateStatus.
     */
    public boolean setAtivo(Cliente cliente) {
        return updateStatus(cliente, "A");
    }

    /**
     * Same as limpaCampoB2BClientes, with the boolean result dropped.
     */
    public void limpaTemB2BClientes() {
        limpaCampoB2BClientes();
    }

    /**
     * Sets the sent flag to 'N' without an explicit transaction. SQLiteDatabase.update returns the
     * number of affected rows, so an unknown code (0 rows) still yields true; only a thrown
     * exception gives false.
     */
    public boolean setNaoEnviado(String codigo) {
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ENVIADO, "N");
            result = getWriteDb().update(TABLE, values, KEY_CODIGOCLIENTE + " = ?", new String[]{codigo});
        } catch (Exception e) {
            MyLog.e("Erro ao salvar cliente", e);
            return false;
        }
        return result != -1;
    }

    /**
     * Soft delete: the row stays, with status 'E' and sent flag 'N', and the customer's image and
     * document files are removed. Because setTransactionSuccessful runs before the file removal,
     * an exception while deleting files still commits the status change but makes the method
     * return false.
     */
    @Override
    public boolean delete(Cliente c) {
        getWriteDb().beginTransaction();
        String[] args = {c.getCodigoCliente()};
        try {
            String sql = "UPDATE GUA_CLIENTES SET CLI_STATUS = 'E', CLI_ENVIADO = 'N'"
                    + "   WHERE CLI_CODIGOCLIENTE = ?";
            getWriteDb().execSQL(sql, args);
            getWriteDb().setTransactionSuccessful();
            deletaImagens(c);
            deletaDocumentos(c);
        } catch (Exception e) {
            MyLog.e("err delete clietne: ", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    /**
     * Removes files in the customer image folder whose name starts with the CGC/CPF reduced by
     * StringUtils.justAlphanumeric and ends with "jpg". Nothing happens when the customer or its
     * document is missing or the folder does not exist.
     */
    private void deletaImagens(Cliente c) {
        if (c != null && !StringUtils.isNullOrEmpty(c.getCgccpf())) {
            String caminho = ApplicationPath.getInstance().getPathImagensClientes();
            final String cgc = StringUtils.justAlphanumeric(c.getCgccpf());
            File folder = new File(caminho);
            if (folder.exists() && folder.isDirectory()) {
                File[] arquivos = folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith("jpg")
                                && filename.startsWith(cgc);
                    }
                });

                if (arquivos != null && arquivos.length > 0) {
                    // Guava's Collections2.transform returns a lazy view, so paths are computed
                    // only when the ArrayList copy is made after deletion; File.getPath does not
                    // depend on the file still existing, so the deleted paths are still reported.
                    Collection<String> caminhosArquivos = Collections2
                            .transform(Arrays.asList(arquivos), new Function<File, String>() {
                                @Override
                                public String apply(File input) {
                                    if (input == null)
                                        return "";
                                    return input.getPath();
                                }
                            });

                    for (File arquivo : arquivos) {
                        if (arquivo.exists() && arquivo.isFile()) {
                            arquivo.delete();
                        }
                    }
                    // Hands the removed paths to ItensEnviarRep so pending-upload entries for
                    // those images are cleared along with the files.
                    ItensEnviarRep.getInstance().clearImagensClientesEnviar(new ArrayList<>(caminhosArquivos));
                }
            }
        }
    }

    /**
     * Same procedure as deletaImagens for files ending in ".pdf" in the customer documents folder,
     * clearing their pending-upload entries through clearDocumentosClienteEnviar.
     */
    private void deletaDocumentos(Cliente c) {
        if (c != null && !StringUtils.isNullOrEmpty(c.getCgccpf())) {
            String caminho = ApplicationPath.getInstance().getPathDocumentosClientes();
            String cpfCnpj = StringUtils.justAlphanumeric(c.getCgccpf());
            File folder = new File(caminho);
            if (folder.exists() && folder.isDirectory()) {
                File[] arquivos = folder.listFiles((dir, filename) -> filename.endsWith(".pdf") && filename.startsWith(cpfCnpj));

                if (arquivos != null && arquivos.length > 0) {
                    Collection<String> caminhosArquivos = Collections2
                            .transform(Arrays.asList(arquivos), input -> {
                                if (input == null) return "";
                                return input.getPath();
                            });

                    for (File arquivo : arquivos) {
                        if (arquivo.exists() && arquivo.isFile()) {
                            arquivo.delete();
                        }
                    }
                    ItensEnviarRep.getInstance().clearDocumentosClienteEnviar(new ArrayList<>(caminhosArquivos));
                }
            }
        }
    }

    /**
     * Hard delete of the row followed by the same file cleanup as delete. As there, the row
     * removal is already marked successful before the files are touched, so a file error commits
     * the deletion yet returns false.
     */
    public boolean deletePhysical(Cliente c) {
        getWriteDb().beginTransaction();
        String[] args = {c.getCodigoCliente()};
        try {
            String sql = "DELETE FROM GUA_CLIENTES where CLI_CODIGOCLIENTE = ?";
            getWriteDb().execSQL(sql, args);
            getWriteDb().setTransactionSuccessful();
            deletaImagens(c);
            deletaDocumentos(c);
        } catch (Exception e) {
            MyLog.e("err delete fisico cliente: ", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    private String getSelectedStatus(List<Status> statusList) {
        StringBuilder builder = new StringBuilder();
        int selecionados = 0;
        for (Status status : statusList) {
            if (status.isSeleted()) {
                selecionados++;
            }
        }
        if (selecionados <= 0) {
            return "";
        }
        builder.append("(");
        for (Status status : statusList) {
            if (status.isSeleted()) {
                builder.append("'");
                builder.append(status.getStatus());
                builder.append("'");
                selecionados--;
            }
            if (status.isSeleted() && selecionados > 0) {
                builder.append(",");
            }
        }
        return builder.append(")").toString();
    }

    /**
     * Paged customer search used by the list screen. It returns up to 15 rows starting at offset
     * (10 rows for SEARCH_TOP_10, all matches for the free-text search). The SQL is assembled from
     * a fixed column list, a filter-specific join, and a WHERE template whose :status, :inativos
     * and :order placeholders are replaced as text before the query runs.
     */
    public List<Cliente> buscaClientes(int searchFilter, String param, int offset, Filtro filtro) {

        // Filters whose WHERE clause is appended to the query inside the switch. For them the
        // template has no trailing AND, because their own text continues with " AND ..." or GROUP
        // BY, and the generic append further down is skipped.
        List<Integer> filtersNoStatus = new ArrayList<>();
        filtersNoStatus.add(SEARCH_COM_PEDIDO);
        filtersNoStatus.add(SEARCH_COM_PEDIDO_SEMANA);
        filtersNoStatus.add(SEARCH_TOP_10);
        filtersNoStatus.add(SEARCH_INADIMPLENTE);

        List<Cliente> clientes = new ArrayList<>();
        String[] args = null;

        StringBuilder sql = new StringBuilder();

        // DISTINCT removes the duplicate customer rows produced when a join below matches several
        // orders, titles or groups.
        sql.append(" SELECT DISTINCT ");
        sql.append(" CLI_CODIGOCLIENTE, ");
        sql.append(" CLI_RAZAOSOCIAL, ");
        sql.append(" CLI_CGCCPF, ");
        sql.append(" CLI_TELEFONE, ");
        sql.append(" CLI_ENVIADO, ");
        sql.append(" CLI_STATUS, ");
        sql.append(" CLI_NOMEFANTASIA, ");
        sql.append(" CLI_CODIGOMUNICIPIO, ");
        sql.append(" CLI_PESSOA, ");
        sql.append(" CLI_ENDERECO, ");
        sql.append(" CLI_NUMERO, ");
        sql.append(" CLI_COMPLEMENTO, ");
        sql.append(" CLI_BAIRRO, ");
        sql.append(" CLI_LATITUDE, ");
        sql.append(" CLI_LONGITUDE, ");
        sql.append(" CLI_ULTIMAVISITA, ");
        sql.append(" CLI_CODIGOGRUPOCLIENTE, ");
        sql.append(" CLI_TEMB2B, ");
        sql.append(" CLI_DATAEXPIRAB2B, ");
        sql.append(" CLI_EMAIL, ");
        sql.append(" M1.MUN_NOME, ");
        sql.append(" M1.MUN_ESTADO, ");
        sql.append(" CLI_ULTIMACOMPRA, ");
        sql.append(" CLI_TOLERANCIALIMITECRED ");
        sql.append(" FROM GUA_CLIENTES C ");
        sql.append(" LEFT JOIN GUA_MUNICIPIOS M1 ON (CLI_CODIGOMUNICIPIO = M1.MUN_CODIGOMUNICIPIO) ");

        // Joins needed by specific filters: order history for the order-based filters, titles for
        // overdue customers, and customer-type groups ('C') for the group filters. The other
        // filters read only customers and municipalities.
        switch (searchFilter) {
            case ClienteRep.SEARCH_COM_PEDIDO:
            case ClienteRep.SEARCH_COM_PEDIDO_SEMANA:
                sql.append(" INNER JOIN GUA_HISTPEDCAB ON CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE ");
                break;
            case ClienteRep.SEARCH_TOP_10:
                sql.append(" INNER JOIN GUA_HISTPEDCAB on CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE ");
                break;
            case ClienteRep.SEARCH_INADIMPLENTE:
                sql.append(" INNER JOIN GUA_TITULOS ON CLI_CODIGOCLIENTE = TIT_CODIGOCLIENTE ");
                break;
            case ClienteRep.SEARCH_GRUPO:
                sql.append(" INNER JOIN GUA_GRUPOS ON CLI_CODIGOGRUPOCLIENTE = PRG_CODIGO AND PRG_TIPO= 'C' ");
                break;
            case ClienteRep.SEARCH_CODIGO_GRUPO:
                sql.append(" INNER JOIN GUA_GRUPOS ON CLI_CODIGOGRUPOCLIENTE = PRG_CODIGO AND PRG_TIPO= 'C' ");
                break;
        }


        String sqlFilters;

        if (filtersNoStatus.contains(searchFilter)) {
            sqlFilters = " WHERE :status AND :inativos ";
        } else {
            sqlFilters = " WHERE :status AND :inativos AND ";
        }

        // With a status list holding at least one selected entry the condition becomes CLI_STATUS
        // IN (...); an empty or all-unselected list falls back to the always-true (1 = 1).
        if (filtro != null) {
            if (filtro.getStatusList() != null &&
                    !filtro.getStatusList().isEmpty() &&
                    !getSelectedStatus(filtro.getStatusList()).isEmpty()) {

                sqlFilters = sqlFilters.replace(":status", " CLI_STATUS IN " + getSelectedStatus(filtro.getStatusList()));
            } else {
                sqlFilters = sqlFilters.replace(":status", "(1 = 1)");
            }

            if (filtro.getInativos() != null) {

                // Inactivity filter in months. Zero covers the current month, one goes back to the
                // first day of the previous month, and n ≥ 2 starts n−1 months back; the range
                // always ends on the first day of next month. Calendar is lenient, so a negative
                // month rolls into the previous year.
                int month = filtro.getInativos().getValor();

                if (month >= 0) {

                    Calendar start = DataUtil.zeroTimeCalendar();
                    Calendar end = DataUtil.zeroTimeCalendar();
                    Calendar hoje = Calendar.getInstance();

                    if (month < 0) {
                        sqlFilters = sqlFilters.replace(":inativos", "(1 = 1)");
                    } else if (month == 0) {
                        // For month 0 in May: start is May 1 and end is June 1, so customers whose
                        // last purchase falls inside that range are excluded.
                        start.set(Calendar.MONTH, hoje.get(Calendar.MONTH));
                        start.set(Calendar.DAY_OF_MONTH, 1);
                        end.set(Calendar.DAY_OF_MONTH, 1);
                        end.set(Calendar.MONTH, hoje.get(Calendar.MONTH) + 1);
                    } else if (month == 1) {
                        start.set(Calendar.MONTH, hoje.get(Calendar.MONTH) - month);
                        start.set(Calendar.DAY_OF_MONTH, 1);
                        end.set(Calendar.DAY_OF_MONTH, 1);
                        end.set(Calendar.MONTH, hoje.get(Calendar.MONTH) + 1);
                    } else {
                        // For month 3 in May: start month is May − 2 = March, so the range runs
                        // from March 1 to June 1.
                        start.set(Calendar.MONTH, hoje.get(Calendar.MONTH) - (month - 1));
                        start.set(Calendar.DAY_OF_MONTH, 1);
                        end.set(Calendar.DAY_OF_MONTH, 1);
                        end.set(Calendar.MONTH, hoje.get(Calendar.MONTH) + 1);
                    }

                    // NOT BETWEEN keeps customers whose last purchase lies outside the range, that
                    // is the ones inactive during it. Dates are built with DataUtil.getDate and
                    // brToDate and written into the SQL as literals rather than bound arguments.
                    sqlFilters = sqlFilters.replace(":inativos",
                            " DATE(CLI_ULTIMACOMPRA) NOT BETWEEN  DATE('" + DataUtil.brToDate(DataUtil.getDate(start.getTime())) + "') " +
                                    "AND DATE('" + DataUtil.brToDate(DataUtil.getDate(end.getTime())) + "')");
                } else {
                    // A negative inactivity value places no restriction on last purchase.
                    sqlFilters = sqlFilters.replace(":inativos", "(1=1)");
                }
            } else {
                sqlFilters = sqlFilters.replace(":inativos", "(1 = 1)");
            }
        } else {
            // Without a filter object both placeholders become the neutral (1 = 1).
            sqlFilters = sqlFilters.replace(":status", "(1 = 1)").replace(":inativos", "(1 = 1)");
        }

        // Free-text mode replaces the whole filter text, dropping the status and inactivity
        // conditions. Municipality, state, company name, code, trade name and the document, with
        // and without punctuation, are joined into one lowercased string and matched with LIKE
        // %param%, so letters in param only match in lowercase. No :order or LIMIT is added, so
        // every match is returned.
        if (searchFilter < 0) {
            sqlFilters = " lower(coalesce(MUN_NOME, '') || ' | ' || coalesce(MUN_ESTADO, '') || ' | ' || coalesce(CLI_RAZAOSOCIAL, '') || ' | ' ||  coalesce(CLI_CODIGOCLIENTE, '') || ' | ' || coalesce(CLI_NOMEFANTASIA, '') || ' | ' || replace(replace(replace(CLI_CGCCPF,'.',''),'-',''),'/','') || '|' || CLI_CGCCPF) like ? GROUP BY C.CLI_CODIGOCLIENTE";
            args = new String[]{"%" + param + "%"};
        } else {
            switch (searchFilter) {
                // Customers having any historic order, grouped by company name so each name
                // appears once per page of 15.
                case SEARCH_COM_PEDIDO:
                    sql.append(sqlFilters);
                    sql.append(" GROUP BY CLI_RAZAOSOCIAL :order limit ");
                    sql.append(offset);
                    sql.append(",  15 ;");
                    break;

                case SEARCH_COM_PEDIDO_SEMANA:
                    sql.append(sqlFilters);
                    // Only orders dated within the last seven days, computed by SQLite from the
                    // current date.
                    sql.append(" AND HPC_DTPEDIDO > DATE('NOW','-7 DAYS') :order limit ");
                    sql.append(offset);
                    sql.append(",  15 ;");
                    break;

                // Exact code match, bound as an argument.
                case SEARCH_CODIGO:
                    sqlFilters += " CLI_CODIGOCLIENTE = ? :order limit " + offset + ",  15 ;";
                    args = new String[]{param};
                    break;
                // SQLite's LIKE ignores case for ASCII letters, so "silva" also finds "SILVA".
                case SEARCH_RAZAO:
                    sqlFilters += " CLI_RAZAOSOCIAL LIKE ? :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%"};
                    break;
                case SEARCH_EMAIL:
                    // One term searched in all three email columns; the argument array holds three
                    // copies because each ? is bound in order.
                    sqlFilters += " ((CLI_EMAIL LIKE ?) OR (CLI_EMAILSECUNDARIO LIKE ?)  OR (CLI_EMAILNF LIKE ?)) :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%", "%" + param + "%", "%" + param + "%"};
                    break;
                case SEARCH_TELEFONE:
                    sqlFilters += " CLI_TELEFONE LIKE ? :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%"};
                    break;
                case SEARCH_FANTASIA:
                    sqlFilters += " CLI_NOMEFANTASIA LIKE ? :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%"};
                    break;
                case SEARCH_CIDADE:
                    // The city column is lowercased in SQL while param is not, so callers pass a
                    // lowercase term.
                    sqlFilters += " lower(MUN_NOME) LIKE ? :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%"};
                    break;
                case SEARCH_ESTADO:
                    // State codes are compared exactly, with param upper-cased first.
                    sqlFilters += " MUN_ESTADO = ? :order limit " + offset + ",  15 ;";
                    args = new String[]{param.toUpperCase()};
                    break;
                case SEARCH_BAIRRO:
                    sqlFilters += " lower(CLI_BAIRRO) LIKE ? :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%"};
                    break;
                case SEARCH_CNPJ:
                    // Exact comparison with the stored document, punctuation included.
                    sqlFilters += " CLI_CGCCPF = ? :order limit " + offset + ",  15 ;";
                    args = new String[]{param};
                    break;
                case SEARCH_NOVOS:
                    // New or pending customers, status 'N' or 'P'; no argument is bound.
                    sqlFilters += " (CLI_STATUS = 'N' OR CLI_STATUS = 'P') :order limit " + offset + ",  15 ;";
                    break;
                case SEARCH_RASCUNHO:
                    sqlFilters += " CLI_CODIGOCLIENTE in (:clientesRascunhos) ";
                    sqlFilters = sqlFilters.replace(":clientesRascunhos", param);
                    break;
                case SEARCH_TODOS:
                    // No extra condition beyond status and inactivity, paged like the others.
                    sqlFilters += " (1=1) :order limit " + offset + ",  15 ;";
                    break;
                case SEARCH_CODIGO_GRUPO:
                    // Group code compared case-insensitively on both sides.
                    sqlFilters += " lower(PRG_CODIGO) = lower(?) :order limit " + offset + ",  15 ;";
                    args = new String[]{param};
                    break;
                case SEARCH_GRUPO:
                    // Term matched against both group code and group description, hence two
                    // copies.
                    sqlFilters += " (PRG_CODIGO LIKE ? OR PRG_DESCRICAO LIKE ?) :order limit " + offset + ",  15 ;";
                    args = new String[]{"%" + param + "%", "%" + param + "%"};
                    break;
                case SEARCH_TOP_10:
                    sql.append(sqlFilters);
                    // Grouped by customer code and limited to 10 rows with no offset; which ten
                    // depends on the chosen order, by default most recent purchase first.
                    sql.append(" group by CLI_CODIGOCLIENTE :order limit 10");
                    break;
                case SEARCH_INADIMPLENTE:
                    sql.append(sqlFilters);
                    sql.append(" AND ");
                    // Overdue titles are those due before today minus the configured grace days;
                    // with 5 grace days the text becomes DATE('now','-5 days').
                    sql.append(" TIT_DTVENCIMENTO < DATE('now','-");
                    sql.append(Param.getParam().getDiasCarencia());
                    sql.append(" days') :order limit ");
                    sql.append(offset);
                    sql.append(",  15 ;");
                    break;
                case SEARCH_BLOQUEADOS:
                    sqlFilters += " CLI_BLOQUEADO = 'S' :order limit " + offset + ",  15 ;";
                    break;
                case SEARCH_CLIENTE_LOJA_B2B:
                    sqlFilters += " CLI_TEMB2B = 'S' :order limit " + offset + ",  15 ;";
                    break;
            }
        }

        // Filters not already appended get their text added here. Every template except the
        // free-text one already starts with WHERE, so " where " is prepended only in free-text
        // mode.
        if (sqlFilters != null && !filtersNoStatus.contains(searchFilter)) {
            sql.append(!sqlFilters.toLowerCase().contains("where") ? " where " : " ");
            sql.append(sqlFilters);
        }

        // Without a filter or sort, results are ordered by last purchase, newest first, then by
        // company name. Sort values 0 to 5 select company name, trade name or last purchase, each
        // ascending or descending.
        if (filtro == null || filtro.getSort() == null) {
            sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_ULTIMACOMPRA desc, CLI_RAZAOSOCIAL asc"));
        } else {
            switch (filtro.getSort().getValue()) {
                case 0:
                    sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_RAZAOSOCIAL"));
                    break;
                case 1:
                    sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_RAZAOSOCIAL desc"));
                    break;
                case 2:
                    sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_NOMEFANTASIA"));
                    break;
                case 3:
                    sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_NOMEFANTASIA desc"));
                    break;
                case 4:
                    sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_ULTIMACOMPRA"));
                    break;
                case 5:
                    sql = new StringBuilder(sql.toString().replace(":order", "order by CLI_ULTIMACOMPRA desc"));
                    break;
            }
        }

        Cursor query = null;

        // Each row goes through viewBind, which issues four more queries per customer; the cursor
        // is closed in finally even when binding throws.
        try {
            query = getReadDb().rawQuery(sql.toString(), args);

            while (query.moveToNext()) {
                clientes.add(viewBind(query));
            }
        } finally {
            close(query);
        }


        return clientes;
    }

    /**
     * Maps the column list produced by buscaClientes, including municipality name and state from
     * the join, and fills financial totals by asking TituloRep and PedidoRep for overdue titles,
     * open titles, total sales and cancelled orders of the customer.
     */
    private Cliente viewBind(Cursor query) {
        Cliente cli = new Cliente();

        cli.setCodigoCliente(getString(query, KEY_CODIGOCLIENTE));
        cli.setRazaoSocial(getString(query, KEY_RAZAOSOCIAL));
        cli.setNomeFantasia(getString(query, KEY_NOMEFANTASIA));
        cli.setCgccpf(getString(query, KEY_CGCCPF));
        cli.setStatus(getString(query, KEY_STATUS));
        cli.setPessoa(getString(query, KEY_PESSOA));
        cli.setCodigoGrupoCliente(getString(query, KEY_CODIGOGRUPOCLIENTE));
        cli.setTemB2B(getString(query, KEY_TEMB2B));
        cli.setDataExpiraB2B(getString(query, KEY_DATAEXPIRAB2B));
        cli.setEnviado(getString(query, KEY_ENVIADO));
        cli.setTelefone(getString(query, KEY_TELEFONE));
        cli.setEndereco(getString(query, KEY_ENDERECO));
        cli.setNumero(getString(query, KEY_NUMERO));
        cli.setComplemento(getString(query, KEY_COMPLEMENTO));
        cli.setBairro(getString(query, KEY_BAIRRO));
        cli.setEmail(getString(query, KEY_EMAIL));
        cli.setUltimaCompra(getString(query, KEY_ULTIMACOMPRA));
        cli.setUltimaVisita(getString(query, KEY_ULTIMAVISITA));
        cli.setLatitude(getDouble(query, KEY_LATITUDE));
        cli.setLongitude(getDouble(query, KEY_LONGITUDE));
        cli.setMunicipio(getString(query, KEY_CODIGOMUNICIPIO), getString(query, "MUN_NOME"), getString(query, "MUN_ESTADO"));

        // Overdue titles use the configured grace days, the same value the SEARCH_INADIMPLENTE
        // filter uses.
        double totalTitulosAtrasadosCliente = TituloRep.getInstance(mContext).getTotalTitulosAtrasadosCliente(cli, Param.getParam().getDiasCarencia());
        double totalTitulosAbertoPorCliente = TituloRep.getInstance(mContext).getTotalTitulosAbertoPorCliente(cli);
        double totalVendas = PedidoRep.getInstance(mContext).getTotalVenda(cli);
        double totalPedidosCancelados = PedidoRep.getInstance(mContext).getTotalCancelado(cli);

        cli.setValorTitulosVencidos(totalTitulosAtrasadosCliente);
        cli.setValorTitulosAvencer(totalTitulosAbertoPorCliente);
        cli.setValorTotalVendas(totalVendas);
        cli.setValorTotalPedidosCancelados(totalPedidosCancelados);
        cli.setToleranciaLimiteCred(getDouble(query, KEY_TOLERANCIALIMITECRED));
        cli.setPercAdicionalComissao(getDouble(query, KEY_PERCENTADICIONALCOMISSAO));
        cli.setAltFidelidade(getString(query, KEY_ALTFIDELIDADE));

        return cli;
    }

    /**
     * Returns null for a row with no customer code, so callers can skip blank rows instead of
     * receiving an empty Cliente.
     */
    public Cliente bindBasicToShow(Cursor cursor) {
        String codigo = getString(cursor, KEY_CODIGOCLIENTE);
        if (StringUtils.isNullOrEmpty(codigo))
            return null;

        Cliente cliente = new Cliente();
        cliente.setCodigoCliente(codigo);
        cliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
        cliente.setNomeFantasia(getString(cursor, KEY_NOMEFANTASIA));
        cliente.setCgccpf(getString(cursor, KEY_CGCCPF));
        cliente.setTipoPessoa(getString(cursor, KEY_TIPOPESSOA));
        return cliente;
    }

    /**
     * Binder for rows holding the COLUMNS_SHOW fields. The municipality is looked up through
     * MunicipioRep by code, and overdue and open title totals through TituloRep, so each row costs
     * three extra queries.
     */
    public Cliente bindToShow(Cursor cursor) {
        Cliente cliente = new Cliente();
        cliente.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        cliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
        cliente.setCgccpf(getString(cursor, KEY_CGCCPF));
        cliente.setNomeFantasia(getString(cursor, KEY_NOMEFANTASIA));
        cliente.setStatus(getString(cursor, KEY_STATUS));
        cliente.setLatitude(getDouble(cursor, KEY_LATITUDE));
        cliente.setLongitude(getDouble(cursor, KEY_LONGITUDE));
        cliente.setEndereco(getString(cursor, KEY_ENDERECO));
        cliente.setNumero(getString(cursor, KEY_NUMERO));
        cliente.setTelefone(getString(cursor, KEY_TELEFONE));
        cliente.setUltimaCompra(getString(cursor, KEY_ULTIMACOMPRA));
        cliente.setUltimaVisita(getString(cursor, KEY_ULTIMAVISITA));
        cliente.setBairro(getString(cursor, KEY_BAIRRO));
        cliente.setCodigoGrupoCliente(getString(cursor, KEY_CODIGOGRUPOCLIENTE));
        // Read directly by column index, so the municipality code column must be present in the
        // cursor.
        cliente.setMunicipio(MunicipioRep.getInstance(mContext).getById(cursor.getString(cursor.getColumnIndex(KEY_CODIGOMUNICIPIO))));

        double totalTitulosAtrasadosCliente = TituloRep.getInstance(mContext).getTotalTitulosAtrasadosCliente(cliente, Param.getParam().getDiasCarencia());
        double totalTitulosAbertoPorCliente = TituloRep.getInstance(mContext).getTotalTitulosAbertoPorCliente(cliente);

        cliente.setValorTitulosVencidos(totalTitulosAtrasadosCliente);
        cliente.setValorTitulosAvencer(totalTitulosAbertoPorCliente);
        cliente.setToleranciaLimiteCred(getDouble(cursor, KEY_TOLERANCIALIMITECRED));
        cliente.setPercAdicionalComissao(getDouble(cursor, KEY_PERCENTADICIONALCOMISSAO));
        return cliente;
    }

    /**
     * Upsert: an UPDATE by code is tried first and, when it touches no row, the values are
     * inserted with CONFLICT_REPLACE. Contacts are then saved through ContatoRep; any exception
     * skips setTransactionSuccessful, so the customer write is discarded too and false is
     * returned. The values are also passed to LogDataBase before writing.
     */
    @Override
    public boolean insert(Cliente c) {
        getWriteDb().beginTransaction();
        try {
            ContentValues values = bindValues(c);
            LogDataBase.getsInstance(getContext()).add(values);
            if (getWriteDb().update(TABLE, values, KEY_CODIGOCLIENTE + " = ?", new String[]{c.getCodigoCliente()}) == 0)
                getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            for (Contato contato : c.getContatos()) {
                ContatoRep.getInstance(mContext).insert(c, contato);
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.d("Cliente insert error =", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    @Override
    public boolean update(Cliente c) {
        String[] args = {c.getCodigoCliente()};
        return getWriteDb().update(TABLE, bindValues(c), KEY_CODIGOCLIENTE + " = ?", args) != -1;
    }

    @Override
    public Cliente getById(String value) {
        return getByParam(0, value);
    }


    @Override
    public List<Cliente> getAll() {
        List<Cliente> clientes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                clientes.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    public List<ClienteListAdapter> getAll(String[] columns, int offset, int limite) {
        List<ClienteListAdapter> clientes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, columns, null, null, null, null, null, offset + "," + limite);
            while (cursor.moveToNext()) {
                clientes.add(bindListAdapter(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    private ClienteListAdapter bindListAdapter(Cursor cursor) {
        return null;
    }

    /**
     * An empty or null group code returns an empty list without querying. Each row goes through
     * the full bind, with its extra per-customer queries.
     */
    public List<Cliente> getAllByGrupo(String codigo) {
        List<Cliente> clientes = new ArrayList<>();

        if (StringUtils.isNullOrEmpty(codigo))
            return clientes;

        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS_SHOW, KEY_CODIGOGRUPOCLIENTE + " = ? ", new String[]{codigo}, null, null, null);

            while (cursor.moveToNext()) {
                clientes.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    /**
     * Counts by reading only the code column and taking the cursor row count; an empty code yields
     * 0 without querying.
     */
    public int getCountClientesByGrupo(String codigo) {
        if (StringUtils.isNullOrEmpty(codigo))
            return 0;

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(" SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES WHERE CLI_CODIGOGRUPOCLIENTE = ? ", new String[]{codigo});
            return cursor.getCount();
        } finally {
            close(cursor);
        }
    }

    /**
     * Documents of customers still marked not sent, reduced to digits so they match the digit-only
     * form the B2B updates compare against. On an exception the list gathered so far is returned.
     */
    public List<String> getAllCgccpfClientesNaoEnviados() {
        List<String> cgccpfs = new ArrayList<>();
        getReadDb().beginTransaction();
        try {
            Cursor cursor = getReadDb().rawQuery(" SELECT CLI_CGCCPF FROM GUA_CLIENTES WHERE CLI_ENVIADO = 'N';", null);
            while (cursor.moveToNext()) {
                String cgccpf = getString(cursor, KEY_CGCCPF);
                if (!StringUtils.isNullOrEmpty(cgccpf)) {
                    cgccpfs.add(cgccpf.replaceAll("[^0-9]", ""));
                }
            }
        } catch (Exception e) {
            MyLog.e("err getAllCodigosClientesNaoEnviados: ", e);
            return cgccpfs;
        } finally {
            getReadDb().endTransaction();
        }
        return cgccpfs;
    }

    public List<String> getAllClientesLinkB2BExpirado() {
        List<String> cgccpfs = new ArrayList<>();
        Calendar hoje = Calendar.getInstance();
        hoje.add(Calendar.DAY_OF_YEAR, 0);
        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(hoje.getTime());
        Cursor cursor = null;
        try {
            // DATE() of a NULL or unparsable value is NULL, so only rows with an ISO-style
            // expiration strictly before today are returned, as digit-only documents.
            cursor = getReadDb().rawQuery("SELECT *  FROM GUA_CLIENTES  WHERE DATE(CLI_DATAEXPIRAB2B) < DATE('now')", null);
            while (cursor.moveToNext()) {
                cgccpfs.add(cursor.getString(cursor.getColumnIndex(KEY_CGCCPF)).replaceAll("[^0-9]", ""));
            }
        } finally {
            close(cursor);
        }
        return cgccpfs;
    }

    /**
     * Full mapping used by getById, getAll, getAllByGrupo and getRand. Beyond the row itself it
     * loads route, municipality, billing range, contacts and freight entries from other
     * repositories, so binding one customer runs several queries.
     */
    @Override
    protected Cliente bind(Cursor cursor) {
        Cliente cliente = new Cliente();
        cliente.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        cliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
        cliente.setCgccpf(getString(cursor, KEY_CGCCPF));
        cliente.setInscricaoestadual(getString(cursor, KEY_INSCRESTADUAL));
        cliente.setEndereco(getString(cursor, KEY_ENDERECO));
        cliente.setNumero(getString(cursor, KEY_NUMERO));
        cliente.setComplemento(getString(cursor, KEY_COMPLEMENTO));
        cliente.setBairro(getString(cursor, KEY_BAIRRO));
        cliente.setTelefone(getString(cursor, KEY_TELEFONE));
        cliente.setFax(getString(cursor, KEY_FAX));
        cliente.setCep(getString(cursor, KEY_CEP));
        cliente.setStatus(getString(cursor, KEY_STATUS));
        cliente.setNomeFantasia(getString(cursor, KEY_NOMEFANTASIA));
        cliente.setAltTabPreco(getString(cursor, KEY_ALTTABPRECO));
        cliente.setDataCadastro(getString(cursor, KEY_DATACADASTRO));
        cliente.setCondicaoEntrega(getString(cursor, KEY_CONDICAOENTREGA));
        cliente.setPercentualFrete(getDouble(cursor, KEY_PERCFRETE));
        cliente.setVrMetroCubicoFrete(getDouble(cursor, KEY_VRMETROCUBICOFRETE));
        cliente.setCodigoTabPreco(getString(cursor, KEY_CODTABPRECO));
        cliente.setUltimaCompra(getString(cursor, KEY_ULTIMACOMPRA));
        cliente.setUltimaVisita(getString(cursor, KEY_ULTIMAVISITA));
        cliente.setObsCredito(getString(cursor, KEY_OBSCREDITO));
        cliente.setObsGeral(getString(cursor, KEY_OBSGERAL));
        cliente.setEmail(getString(cursor, KEY_EMAIL));
        cliente.setPrazoMaximo(getInt(cursor, KEY_PRAZOMAXIMO));
        cliente.setCodigoFormaPgto(getString(cursor, KEY_CODIGOFORMAPGTO));
        cliente.setFormasPagamentos(getString(cursor, KEY_FORMASPAGAMENTOS));
        // An empty loyalty discount reads as 100, matching the value bindValues stores when
        // entering a discount is not allowed.
        cliente.setDescFidelidade(getDouble(cursor, KEY_DESCFIDELIDADE, 100));
        cliente.setBloqueado(getString(cursor, KEY_BLOQUEADO));
        cliente.setAltTabPreco(getString(cursor, KEY_ALTTABPRECO));
        cliente.setCodigoCondPgto(getString(cursor, KEY_CODIGOCONDPGTO));

        // The same stored financial value fills both the financial field and the table percentage.
        double finance = getDouble(cursor, KEY_FINANCEIRO);
        cliente.setFinanceiro(finance);
        cliente.setPercentualTabela(finance);

        // Minimum delivery days fall back to 999 when the column is empty.
        cliente.setPrazoMinimoEnt(getInt(cursor, KEY_PRAZOMINIMOENT, 999));
        cliente.setObrigarMultploEmb(getString(cursor, KEY_OBRIGARMULTIPLOEMB));
        cliente.setClienteVip(getString(cursor, KEY_CLIENTEVIP));
        cliente.setMotivoBloqueio(getString(cursor, KEY_MOTIVOBLOQUEIO));
        cliente.setDesconto(getDouble(cursor, KEY_DESCONTO));
        cliente.setTratarLimiteCred(getInt(cursor, KEY_TRATARLIMITECRED));
        cliente.setTratarLimiteCredBonif(getInt(cursor, KEY_TRATARLIMITECREDBONIF));
        cliente.setToleranciaLimiteCred(getDouble(cursor, KEY_TOLERANCIALIMITECRED));
        cliente.setEmpresas(getString(cursor, KEY_EMPRESAS));
        cliente.setPraca(getString(cursor, KEY_PRACA));
        cliente.setPessoa(getString(cursor, KEY_PESSOA));
        cliente.setLatitude(getDouble(cursor, KEY_LATITUDE));
        cliente.setLongitude(getDouble(cursor, KEY_LONGITUDE));
        cliente.setNumeroCheckouts(getInt(cursor, KEY_NUMEROCHECKOUTS));
        cliente.setNumeroLojas(getInt(cursor, KEY_NUMEROLOJAS));
        cliente.setQtdeFuncionario(getInt(cursor, KEY_QTDEFUNCIONARIOS));
        cliente.setPossuiRede(getBoolean(cursor, KEY_POSSUIREDE));
        cliente.setEnderecoEntrega(getString(cursor, KEY_ENDERECOENTREGA));
        cliente.setNumeroEntrega(getString(cursor, KEY_NUMEROENTREGA));
        cliente.setComplementoEntrega(getString(cursor, KEY_COMPLEMENTOENTREGA));
        cliente.setBairroEntrega(getString(cursor, KEY_BAIRROENTREGA));
        cliente.setCepEntrega(getString(cursor, KEY_CEPENTREGA));
        cliente.setEnderecoCobranca(getString(cursor, KEY_ENDERECOCOBRANCA));
        cliente.setNumeroCobranca(getString(cursor, KEY_NUMEROCOBRANCA));
        cliente.setComplementoCobranca(getString(cursor, KEY_COMPLEMENTOCOBRANCA));
        cliente.setBairroCobranca(getString(cursor, KEY_BAIRROCOBRANCA));
        cliente.setCepCobranca(getString(cursor, KEY_CEPCOBRANCA));
        cliente.setEmailSecundario(getString(cursor, KEY_EMAILSECUNDARIO));
        cliente.setEmailNf(getString(cursor, KEY_EMAILNF));
        cliente.setCodigoGrupoCliente(getString(cursor, KEY_CODIGOGRUPOCLIENTE));
        cliente.setTipoPessoa(getString(cursor, KEY_TIPOPESSOA));
        cliente.setStatus(getString(cursor, KEY_STATUS));
        cliente.setEmpresaPadrao(getString(cursor, KEY_EMPRESAPADRAO));
        cliente.setValorMinimoPedido(getDouble(cursor, KEY_PEDIDOMINIMO));
        cliente.setValorMinimoParcela(getDouble(cursor, KEY_PARCELAMINIMA));
        cliente.setEnviado(getString(cursor, KEY_ENVIADO));
        cliente.setFinanceiroIsento(getString(cursor, KEY_FINANCEIROISENTO));
        cliente.setDataFundacao(getString(cursor, KEY_DATAFUNDACAO));
        cliente.setSuframa(getString(cursor, KEY_SUFRAMA));
        cliente.setReferenciaComercial1(getString(cursor, KEY_REFERENCIACOMERCIAL1));
        cliente.setReferenciaComercial2(getString(cursor, KEY_REFERENCIACOMERCIAL2));
        cliente.setReferenciaComercial3(getString(cursor, KEY_REFERENCIACOMERCIAL3));
        cliente.setTelefoneReferenciaComercial1(getString(cursor, KEY_TELEFONEREFERENCIACOMERCIAL1));
        cliente.setTelefoneReferenciaComercial2(getString(cursor, KEY_TELEFONEREFERENCIACOMERCIAL2));
        cliente.setTelefoneReferenciaComercial3(getString(cursor, KEY_TELEFONEREFERENCIACOMERCIAL3));
        cliente.setAreaComercial(getString(cursor, KEY_AREACOMERCIAL));
        cliente.setReferenciaBancaria(getString(cursor, KEY_TELEFONEREFERENCIABANCARIA));
        cliente.setPredioProprio(getBoolean(cursor, KEY_PREDIOPROPRIO));
        cliente.setAplicaPercentualTabela(getString(cursor, KEY_FINANCEIRO_APLICA_TABELA));
        cliente.setRegimeEspecial(getBoolean(cursor, KEY_REGIMEESPECIAL));
        cliente.setDataSivisa(getString(cursor, KEY_VALIDADESIVISA));
        cliente.setDataCRF(getString(cursor, KEY_VALIDADECRF));
        cliente.setNumeroSivisa(getString(cursor, KEY_NUMEROSIVISA));
        cliente.setNumeroCRF(getString(cursor, KEY_NUMEROCRF));
        cliente.setMargemContribuicaoMinima(getDouble(cursor, KEY_MARGEMCONTRIBUICAOMINIMA));
        cliente.setMargemIdeal(getDouble(cursor, KEY_MARGEMIDEAL));
        cliente.setRegimeTributario(getString(cursor, KEY_REGIMETRIBUTARIO));
        cliente.setDescontaComissao(getString(cursor, KEY_DESCONTACOMISSAO));
        cliente.setAlerta(getString(cursor, KEY_ALERTA));
        cliente.setPercentualVerbaBonificada(getDouble(cursor, KEY_PERCVERBABONIFICADA, 0d));
        cliente.setValidadeSuframa(getString(cursor, KEY_VALIDADESUFRAMA));
        cliente.setPercAdicionalComissao(getDouble(cursor, KEY_PERCENTADICIONALCOMISSAO, 0d));
        cliente.setAltFidelidade(getString(cursor, KEY_ALTFIDELIDADE));
        cliente.setcNAE(getString(cursor, KEY_CNAE));
        cliente.setValorMinimoEntradaFutura(getDouble(cursor, KEY_PEDIDOMINIMOENTRADAFUTURA));
        cliente.setValorMinimoParcelaEntradaFutura(getDouble(cursor, KEY_PARCELAMINIMAENTRADAFUTURA));
        cliente.setTemB2B(getString(cursor, KEY_TEMB2B));
        cliente.setDataExpiraB2B(getString(cursor, KEY_DATAEXPIRAB2B));
        cliente.setPermiteEntregaParcial(getString(cursor, KEY_PERMITEENTREGAPARCIAL));
        // When the default freight payer column equals 2 the calculation type is forced to
        // IFrete.TIPOFRETE_EMBUTE; otherwise the stored type is used, with −1 when it is empty.
        Integer tipoFrete = getInt(cursor, KEY_PAGADORFRETEPADRAO);
        Integer tipoDB = getInt(cursor, KEY_TIPOCALCULOFRETE, -1);

        cliente.setTipoCalculoFrete(tipoFrete == 2 ? IFrete.TIPOFRETE_EMBUTE : tipoDB);

        // Visit agenda columns exist only when the query joined GUA_AGENDAVISITAS, as getByParam
        // does; any exception here leaves the agenda unset instead of failing the whole bind.
        try {
            AgendaVisitas agenda = new AgendaVisitas();
            agenda.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
            agenda.setPeriodicidade(getString(cursor, "AGV_PERIODICIDADE"));
            agenda.setDataBase(getDate(cursor, "AGV_DATABASE"));
            agenda.setHorario(getString(cursor, "AGV_HORARIO"));
            agenda.setObservacao(getString(cursor, "AGV_OBSERVACAO"));
            agenda.setEnviado(getString(cursor, "AGV_ENVIADO"));
            cliente.setAgendaVisitas(agenda);
        } catch (Exception e) {
        }

        // Reads names from the aliased joins that getByParam builds (M1/M2/M3 municipality names,
        // the two group descriptions, carrier). cursor.getColumnIndex returns −1 for an absent
        // column and getString then throws, so the block stops at the first missing column and the
        // remaining setters in it are skipped.
        try {
            cliente.setMunicipio(cursor.getString(cursor.getColumnIndex(KEY_CODIGOMUNICIPIO)), cursor.getString(cursor.getColumnIndex("M1MUN_NOME")), cursor.getString(cursor.getColumnIndex("M1MUN_ESTADO")));
            cliente.setMunicipioEntrega(cursor.getString(cursor.getColumnIndex(KEY_CODMUNICIPIOENTREGA)), cursor.getString(cursor.getColumnIndex("M2MUN_NOME")), cursor.getString(cursor.getColumnIndex("M2MUN_ESTADO")));
            cliente.setMunicipioCobranca(cursor.getString(cursor.getColumnIndex(KEY_CODMUNICIPIOCOBRANCA)), cursor.getString(cursor.getColumnIndex("M3MUN_NOME")), cursor.getString(cursor.getColumnIndex("M3MUN_ESTADO")));
            cliente.setRamoAtividade(cursor.getString(cursor.getColumnIndex(KEY_CODRAMO)), cursor.getString(cursor.getColumnIndex("PRG_DESCRICAO")));
            cliente.setGrupoEconomico(cursor.getString(cursor.getColumnIndex(KEY_CODIGOGRUPOCLIENTE)), cursor.getString(cursor.getColumnIndex("PRG_DESCRICAO2")));
            cliente.setTransportadora(cursor.getString(cursor.getColumnIndex(KEY_TRANSPORTADORA)), cursor.getString(cursor.getColumnIndex("TRA_NOME")), cursor.getString(cursor.getColumnIndex("TRA_TIPOFRETE")));

        } catch (Exception e) {

        }
        // Route and municipality are fetched by code from their repositories; the municipality set
        // from the joined columns above is replaced by this lookup.
        cliente.setRoteiroEntrega(RoteiroEntregaRep.getInstance(mContext).getById(getString(cursor, KEY_CODREGIAO)));
        cliente.setMunicipio(MunicipioRep.getInstance(mContext).getById(getString(cursor, KEY_CODIGOMUNICIPIO)));

        cliente.setFaixaFaturamento(FaixaFaturamentoRep.getInstance(mContext).getById(getString(cursor, KEY_CODIGOFAIXAFATURAMENTO)));

        cliente.setLimiteCreditoBonificacao(getDouble(cursor, KEY_LIMITECREDBONIF));

        // Contacts and freight entries are loaded per customer, two more queries per bound row.
        cliente.setContatos(ContatoRep.getInstance(mContext).getPorCliente(cliente));
        cliente.setFreteList(FreteRep.getInstance(mContext).getPorCliente(cliente));

        // Cliente novo ou pré-cliente sem CLI_CONSIDERAZERONAMARGEM não considera margem zero
        if (!cliente.isNovo() && !cliente.isPreCliente()
                || !isNullOrEmpty(getString(cursor, KEY_CONSIDERAZERONAMARGEM))) {
            // Result is "N" when margin and flag are both empty, or both filled with flag "N";
            // anything else gives "S" and copies the margin. Margin "10" with empty flag gives
            // "S"; margin "5" with flag "N" gives "N"; empty margin with flag "S" gives "S".
            if ((isNullOrEmpty(getString(cursor, KEY_MARGEMIDEAL)) && isNullOrEmpty(getString(cursor, KEY_CONSIDERAZERONAMARGEM)))
                    || (!isNullOrEmpty(getString(cursor, KEY_MARGEMIDEAL)) && !isNullOrEmpty(getString(cursor, KEY_CONSIDERAZERONAMARGEM))
                    && getString(cursor, KEY_CONSIDERAZERONAMARGEM).equals("N"))) {
                cliente.setConsideraValorIdealZero("N");
            } else {
                cliente.setConsideraValorIdealZero("S");
                cliente.setMargemIdeal(getDouble(cursor, KEY_MARGEMIDEAL));
            }

            // The same decision as for the ideal margin, applied to the minimum contribution
            // margin, without touching the margin value itself.
            if ((isNullOrEmpty(getString(cursor, KEY_MARGEMCONTRIBUICAOMINIMA)) && isNullOrEmpty(getString(cursor, KEY_CONSIDERAZERONAMARGEM)))
                    || (!isNullOrEmpty(getString(cursor, KEY_MARGEMCONTRIBUICAOMINIMA)) && !isNullOrEmpty(getString(cursor, KEY_CONSIDERAZERONAMARGEM))
                    && getString(cursor, KEY_CONSIDERAZERONAMARGEM).equals("N"))) {
                cliente.setConsideraValorContribuicaoMinZero("N");
            } else {
                cliente.setConsideraValorContribuicaoMinZero("S");
            }
        } else {
            cliente.setConsideraValorIdealZero("N");
            cliente.setConsideraValorContribuicaoMinZero("N");
        }

        // Missing text columns fall back to a single space and the three SUFRAMA tax flags to "N".
        cliente.setCodComissao(getString(cursor, KEY_CODCOMISSAO, " "));
        cliente.setBaseCalculoContrato(getString(cursor, KEY_BASECALCULOCONTRATO, " "));
        cliente.setTipoDescontroContrato(getString(cursor, KEY_TIPODESCONTOCONTRATO, " "));
        cliente.setComissaoRepAdicional(getDouble(cursor, KEY_COMISSAOREPADICIONAL, 0d));
        cliente.setTipoPessoaEntrega(getString(cursor, KEY_TIPOPESSOAENTREGA, " "));
        cliente.setDocumentoEntrega(getString(cursor, KEY_DOCUMENTOENTREGA, " "));
        cliente.setRazaoSocialEntrega(getString(cursor, KEY_RAZAOSOCIALENTREGA, " "));
        cliente.setInscricaoEstadualEntrega(getString(cursor, KEY_INSCRICAOESTADUALENTREGA, " "));
        cliente.setSuframaIcms(getString(cursor, KEY_SUFRAMAICMS,"N"));
        cliente.setSuframaPis(getString(cursor, KEY_SUFRAMAPIS,"N"));
        cliente.setSuframaCofins(getString(cursor, KEY_SUFRAMACOFINS,"N"));


        return cliente;
    }

    /**
     * Binder for getClientesAgenda rows: municipality and group names come from that query's
     * aliases (M1MUN_NOME, PRG_DESCRICAO2), and the visit agenda is always built from its AGV_
     * columns, with no extra queries.
     */
    private Cliente bindAgenda(Cursor cursor) {
        Cliente cliente = new Cliente();
        cliente.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        cliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
        cliente.setCgccpf(getString(cursor, KEY_CGCCPF));
        cliente.setInscricaoestadual(getString(cursor, KEY_INSCRESTADUAL));
        cliente.setEndereco(getString(cursor, KEY_ENDERECO));
        cliente.setNumero(getString(cursor, KEY_NUMERO));
        cliente.setComplemento(getString(cursor, KEY_COMPLEMENTO));
        cliente.setBairro(getString(cursor, KEY_BAIRRO));
        cliente.setMunicipio(getString(cursor, KEY_CODIGOMUNICIPIO), getString(cursor, "M1MUN_NOME"), getString(cursor, "M1MUN_ESTADO"));
        cliente.setTelefone(getString(cursor, KEY_TELEFONE));
        cliente.setFax(getString(cursor, KEY_FAX));
        cliente.setCep(getString(cursor, KEY_CEP));
        cliente.setNomeFantasia(getString(cursor, KEY_NOMEFANTASIA));
        cliente.setDataCadastro(getString(cursor, KEY_DATACADASTRO));
        cliente.setRamoAtividade(getString(cursor, KEY_CODRAMO), getString(cursor, "PRG_DESCRICAO"));
        cliente.setGrupoEconomico(getString(cursor, KEY_CODIGOGRUPOCLIENTE), getString(cursor, "PRG_DESCRICAO2"));
        cliente.setCodigoGrupoCliente(getString(cursor, KEY_CODIGOGRUPOCLIENTE));
        cliente.setObsGeral(getString(cursor, KEY_OBSGERAL));
        cliente.setEmail(getString(cursor, KEY_EMAIL));
        cliente.setPessoa(getString(cursor, KEY_PESSOA));
        cliente.setStatus(getString(cursor, KEY_STATUS));
        cliente.setUltimaCompra(getString(cursor, KEY_ULTIMACOMPRA));
        cliente.setLatitude(getDouble(cursor, KEY_LATITUDE));
        cliente.setLongitude(getDouble(cursor, KEY_LONGITUDE));
        cliente.setBloqueado(getString(cursor, KEY_BLOQUEADO));

        AgendaVisitas agenda = new AgendaVisitas();
        agenda.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        agenda.setPeriodicidade(getString(cursor, "AGV_PERIODICIDADE"));
        agenda.setDataBase(getDate(cursor, "AGV_DATABASE"));
        agenda.setHorario(getString(cursor, "AGV_HORARIO"));
        agenda.setObservacao(getString(cursor, "AGV_OBSERVACAO"));
        agenda.setEnviado(getString(cursor, "AGV_ENVIADO"));
        cliente.setAgendaVisitas(agenda);
        return cliente;
    }

    /**
     * Binder for getClientesRDV rows, reading only the columns that query selects and issuing no
     * extra queries.
     */
    private Cliente bindRDI(Cursor cursor) {
        Cliente cliente = new Cliente();
        cliente.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        cliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
        cliente.setCgccpf(getString(cursor, KEY_CGCCPF));
        cliente.setEndereco(getString(cursor, KEY_ENDERECO));
        cliente.setNumero(getString(cursor, KEY_NUMERO));
        cliente.setComplemento(getString(cursor, KEY_COMPLEMENTO));
        cliente.setBairro(getString(cursor, KEY_BAIRRO));
        cliente.setTelefone(getString(cursor, KEY_TELEFONE));
        cliente.setCep(getString(cursor, KEY_CEP));
        cliente.setNomeFantasia(getString(cursor, KEY_NOMEFANTASIA));
        cliente.setEmail(getString(cursor, KEY_EMAIL));
        cliente.setEmailSecundario(getString(cursor, KEY_EMAILSECUNDARIO));
        cliente.setLatitude(getDouble(cursor, KEY_LATITUDE));
        cliente.setLongitude(getDouble(cursor, KEY_LONGITUDE));
        cliente.setStatus(getString(cursor, KEY_STATUS));
        return cliente;
    }

    public List<Cliente> getByParam(String param) {
        List<Cliente> clientes = new ArrayList<>();
        // Same concatenated text search as the free-text mode of buscaClientes, but with an inner
        // join, so customers without a matching municipality are left out; rows go through
        // viewBind and its per-row totals.
        String sql = "select " + getSelection(COLUMNS_SHOW) +
                " from gua_clientes " +
                " join GUA_MUNICIPIOS on ( CLI_CODIGOMUNICIPIO = MUN_CODIGOMUNICIPIO) " +
                " where lower(coalesce(MUN_NOME, '') || ' | ' || coalesce(MUN_ESTADO, '') || ' | ' || coalesce(CLI_RAZAOSOCIAL, '') || ' | ' ||  coalesce(CLI_CODIGOCLIENTE, '') || ' | ' || coalesce(CLI_NOMEFANTASIA, '') || ' | ' || replace(replace(replace(CLI_CGCCPF,'.',''),'-',''),'/','') || '|' || CLI_CGCCPF) like ?";
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, new String[]{"%" + param + "%"});
            while (cursor.moveToNext()) {
                clientes.add(viewBind(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    /**
     * Customers with no order in the last inativosDesde days. ULTIMACOMPRA here is computed from
     * the order history by a subquery, not read from CLI_ULTIMACOMPRA, and customers without any
     * order (NULL) are included. VALORPEDIDO totals every historic order of the customer.
     */
    public List<Cliente> getAllInativos(int inativosDesde) {
        List<Cliente> inativos = new ArrayList<>();

        String sql =
                "SELECT " +
                        "C." + KEY_CODIGOCLIENTE + ", " +
                        "C." + KEY_RAZAOSOCIAL + ", " +
                        "M.MUN_NOME, " +
                        "M.MUN_ESTADO, " +
                        "C." + KEY_TELEFONE + ",  " +
                        "M.MUN_CODIGOMUNICIPIO, " +
                        "(select MAX(H.HPC_DTPEDIDO) " +
                        "FROM GUA_HISTPEDCAB H " +
                        "WHERE H.HPC_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE) AS ULTIMACOMPRA, " +
                        "(SELECT SUM(H.HPC_VALORPEDIDO) " +
                        "FROM GUA_HISTPEDCAB H " +
                        "WHERE H.HPC_CODIGOCLIENTE = C.CLI_CODIGOCLIENTE) AS VALORPEDIDO " +
                        "FROM GUA_CLIENTES C " +
                        "LEFT JOIN GUA_MUNICIPIOS M ON " +
                        "(C.CLI_CODIGOMUNICIPIO = M.MUN_CODIGOMUNICIPIO) " +
                        "WHERE ((ULTIMACOMPRA IS NULL) OR " +
                        "(ULTIMACOMPRA <= date('now', ? ) )) " +
                        "ORDER BY ULTIMACOMPRA desc, C.CLI_RAZAOSOCIAL" +
                        "                                  ";


        // For 30 days the bound modifier is "-30 days", so the condition becomes ULTIMACOMPRA <=
        // date('now', '-30 days').
        String[] selectionArgs = new String[]{"-" + inativosDesde + " days"};

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                Cliente cliente = new Cliente();
                cliente.setCodigoCliente(cursor.getString(cursor.getColumnIndex(KEY_CODIGOCLIENTE)));
                cliente.setRazaoSocial(cursor.getString(cursor.getColumnIndex(KEY_RAZAOSOCIAL)));
                cliente.setMunicipio(cursor.getString(cursor.getColumnIndex("MUN_CODIGOMUNICIPIO")), cursor.getString(cursor.getColumnIndex("MUN_NOME")), cursor.getString(cursor.getColumnIndex("MUN_ESTADO")));
                cliente.setTelefone(cursor.getString(cursor.getColumnIndex(KEY_TELEFONE)));
                cliente.setUltimaCompra(cursor.getString(cursor.getColumnIndex("ULTIMACOMPRA")));
                cliente.setValorUltimaCompra(cursor.getDouble(cursor.getColumnIndex("VALORPEDIDO")));
                inativos.add(cliente);
            }
        } finally {
            close(cursor);
        }

        return inativos;
    }

    private String getFilterStatus(String status) {
        String result;

        switch (status) {
            case "Ativos":
                result = "A";
                break;
            case "Semi ativos":
                result = "S";
                break;
            case "Inativos":
                result = "I";
                break;
            default:
                result = "N";
                break;
        }
        return result;
    }

    public List<Cliente> getClientesRDV(Character order, Date data) {
        // The date is formatted as yyyy-MM-dd so that it compares with the date(?) the query
        // applies to it.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(data);
        List<Cliente> clientes = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT C.CLI_CODIGOCLIENTE,\n");
        sql.append("       C.CLI_RAZAOSOCIAL,\n");
        sql.append("       C.CLI_CGCCPF,\n");
        sql.append("       C.CLI_ENDERECO,\n");
        sql.append("       C.CLI_NUMERO,\n");
        sql.append("       C.CLI_COMPLEMENTO,\n");
        sql.append("       C.CLI_BAIRRO,\n");
        sql.append("       C.CLI_TELEFONE,\n");
        sql.append("       C.CLI_CEP,\n");
        sql.append("       C.CLI_NOMEFANTASIA,\n");
        sql.append("       C.CLI_CODREGIAO,\n");
        sql.append("       C.CLI_EMAIL,\n");
        sql.append("       C.CLI_EMAILSECUNDARIO,\n");
        sql.append("       C.CLI_LATITUDE,\n");
        sql.append("       C.CLI_LONGITUDE,\n");
        sql.append("       C.CLI_STATUS\n");
        sql.append("  FROM GUA_CLIENTES C\n");
        sql.append("       INNER JOIN\n");
        sql.append("       GUA_RDVITENS V ON (C.CLI_CODIGOCLIENTE = V.RDI_CLIENTE) \n");
        sql.append(" WHERE V.RDI_DATA = date(?)\n\n");

        // 'R' orders by company name, 'F' by trade name and 'H' by the item start time; any other
        // character leaves the order to SQLite.
        switch (order) {
            case 'R':
                sql.append("order by " + KEY_RAZAOSOCIAL);
                break;
            case 'F':
                sql.append("order by " + KEY_NOMEFANTASIA);
                break;
            case 'H':
                sql.append("order by RDI_HORAINICIAL");
                break;
            default:
                break;
        }

        String[] selectionArgs = new String[]{date};

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                clientes.add(bindRDI(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    public List<Cliente> getClientesAgenda(Character order, Date data) {
        // Formats the date as yyyy-MM-dd and delegates to the String overload.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(data);

        return getClientesAgenda(order, date);
    }


    /**
     * Customers with a visit due on the given date. Only agenda entries whose base date is on or
     * before the date qualify; 'A' repeats on the same month and day every year, 'M' on the same
     * day of every month, '0', NULL or empty only on the exact base date, and a number means every
     * that many weeks. With periodicity "2" the day difference must be a multiple of 14, so 14 or
     * 28 days after the base match while 7 does not.
     */
    public List<Cliente> getClientesAgenda(Character order, String date) {
        List<Cliente> clientes = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("select C.CLI_CODIGOCLIENTE,        C.CLI_RAZAOSOCIAL,           C.CLI_CGCCPF,        C.CLI_INSCRESTADUAL,     C.CLI_ENDERECO,              C.CLI_NUMERO,               C.CLI_COMPLEMENTO,           C.CLI_BAIRRO,        C.CLI_CODIGOMUNICIPIO,   C.CLI_TELEFONE,              C.CLI_FAX,                  C.CLI_CEP,                   C.CLI_NOMEFANTASIA,  C.CLI_DATACADASTRO,      C.CLI_CODREGIAO,             C.CLI_CODRAMO,              C.CLI_OBSGERAL,              C.CLI_EMAIL,         C.CLI_CEPCOBRANCA,       C.CLI_EMAILSECUNDARIO,       C.CLI_LATITUDE,             C.CLI_CODIGOGRUPOCLIENTE,    C.CLI_TEMB2B,        C.CLI_DATAEXPIRAB2B,                                                              C.CLI_EMAILNF,C.CLI_BLOQUEADO,CLI_PESSOA,                C.CLI_LONGITUDE,     C.CLI_STATUS,            C.CLI_ULTIMACOMPRA,          M1.MUN_NOME as M1MUN_NOME,  M1.MUN_ESTADO M1MUN_ESTADO,  G.PRG_DESCRICAO,    G2.PRG_DESCRICAO AS PRG_DESCRICAO2,     V.AGV_PERIODICIDADE,                                  V.AGV_DATABASE,             V.AGV_HORARIO,       V.AGV_OBSERVACAO,V.AGV_ENVIADO                                                from GUA_CLIENTES C                                                                                                                INNER JOIN GUA_AGENDAVISITAS V  ON (C.CLI_CODIGOCLIENTE    = V.AGV_CODIGOCLIENTE)                                                    LEFT JOIN GUA_MUNICIPIOS    M1 ON (M1.MUN_CODIGOMUNICIPIO = C.CLI_CODIGOMUNICIPIO)                                                  LEFT JOIN GUA_GRUPOS        G  ON (G.PRG_CODIGO           = C.CLI_CODRAMO AND G.PRG_TIPO = 'R')                                     LEFT JOIN GUA_GRUPOS        G2  ON (G2.PRG_CODIGO           = C.CLI_CODIGOGRUPOCLIENTE  AND G2.PRG_TIPO = 'C')                                    WHERE AGV_DATABASE <= date( ? )   AND                                                                                                  CASE                                                                                                                                    WHEN AGV_PERIODICIDADE = 'A' THEN                                                                                                           (strftime('%m-%d', AGV_DATABASE) = strftime('%m-%d', date( ? )))  OR (AGV_DATABASE == date( ? ))                                                  WHEN AGV_PERIODICIDADE = 'M' THEN                                                                                                           (strftime('%d', AGV_DATABASE) = strftime('%d', date( ? )))                                                  WHEN (AGV_PERIODICIDADE = '0' OR AGV_PERIODICIDADE IS NULL OR AGV_PERIODICIDADE = '') THEN                                                                                                       ((julianday(AGV_DATABASE) - julianday(date( ? ))) == 0)                                                                         ELSE                                                                                                                                    (((julianday(AGV_DATABASE) - julianday(date( ? ))) % (AGV_PERIODICIDADE * 7)) == 0)                                             END ");

        switch (order) {
            case 'R':
                sql.append("order by " + KEY_RAZAOSOCIAL);
                break;
            case 'F':
                sql.append("order by " + KEY_NOMEFANTASIA);
                break;
            case 'H':
                sql.append("order by ").append("AGV_HORARIO");
                break;
            default:
                break;
        }

        // The query has six ? placeholders, all receiving the same date, bound in the order they
        // appear.
        String[] selectionArgs = new String[]{date, date, date, date, date, date};

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                clientes.add(bindAgenda(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    /**
     * Stores new coordinates for one customer and, only when the parameters allow editing
     * customers, also marks it not sent. Failures are logged and the update discarded.
     */
    public void updateLatLng(String codigoCliente, double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put(ClienteRep.KEY_LATITUDE, lat);
        values.put(ClienteRep.KEY_LONGITUDE, lng);
        if (Param.getParam().isEditaCliente())
            values.put(ClienteRep.KEY_ENVIADO, "N");
        try {
            getWriteDb().beginTransaction();
            getWriteDb().update(ClienteRep.TABLE, values, getWhereClause(ClienteRep.KEY_CODIGOCLIENTE), new String[]{codigoCliente});
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("updateLatLng : ", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    /**
     * True only when a row with that code has CLI_BLOQUEADO = 'S'; an unknown code gives false.
     */
    public boolean isBloqueado(String codigoCliente) {
        String sql = " SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE = ? AND CLI_BLOQUEADO = 'S' ";
        String[] selectionArgs = new String[]{codigoCliente};

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, selectionArgs);
            int count = cursor.getCount();
            return count > 0;
        } finally {
            close(cursor);
        }
    }

    public int getQuantidadeClientes() {
        Cursor cursor = null;
        try {
            // Reads the count(*) column; 0 is returned when no row comes back.
            cursor = getReadDb().query(TABLE, new String[]{"count(*)"}, null, null, null, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            close(cursor);
        }
        return 0;
    }

    /**
     * Loads only name, code and trade name; null when the code is not found, and with several
     * matches the last row wins.
     */
    public Cliente getToShow(String codigoCliente) {
        String[] columns = {KEY_RAZAOSOCIAL, KEY_CODIGOCLIENTE, KEY_NOMEFANTASIA};
        String[] selectionArgs = {codigoCliente};
        Cursor cursor = getReadDb().query(TABLE, columns, KEY_CODIGOCLIENTE + " = ?", selectionArgs, null, null, null);
        Cliente cliente = null;
        while (cursor.moveToNext()) {
            cliente = new Cliente();
            cliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
            cliente.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
            cliente.setNomeFantasia(getString(cursor, KEY_NOMEFANTASIA));
        }
        cursor.close();
        return cliente;
    }

    /**
     * Value of the customer's most recent historic order by order date; 0 when the code is null or
     * there is no order.
     */
    public Double getValorUltimaCompra(String codigoCliente) {
        if (codigoCliente != null) {
            String sql = " select HPC_VALORPEDIDO from GUA_HISTPEDCAB where HPC_CODIGOCLIENTE = ? order by HPC_DTPEDIDO desc limit 1";
            Cursor cursor = null;
            try {
                cursor = getReadDb().rawQuery(sql, new String[]{codigoCliente});
                if (cursor.moveToNext()) {
                    return cursor.getDouble(0);
                }
            } finally {
                close(cursor);
            }
        }
        return 0d;
    }

    /**
     * Recomputes the last purchase from the order history rather than using today's date.
     */
    public void updateUltimaCompra(Cliente cliente) {
        updateUltimaCompra(cliente, false);
    }

    public void updateUltimaCompra(Cliente cliente, boolean isDataAtual) {
        // With isDataAtual the column becomes today's date and one argument is bound; otherwise it
        // becomes the latest historic order date, or an empty string when there is none, and the
        // code is bound twice, first for the subquery and then for the WHERE.
        String sql = " update GUA_CLIENTEs set CLI_ULTIMACOMPRA = "
                + (isDataAtual ? "DATE('NOW')" : "(SELECT coalesce(max(HPC_DTPEDIDO), '') FROM GUA_HISTPEDCAB WHERE HPC_CODIGOCLIENTE =  ?) ")
                + " where CLI_CODIGOCLIENTE = ?";

        String[] args = (isDataAtual) ? new String[]{cliente.getCodigoCliente()} : new String[]{cliente.getCodigoCliente(), cliente.getCodigoCliente()};
        getWriteDb().beginTransaction();
        try {
            getWriteDb().execSQL(sql, args);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("updateUltimaCompra : ", e);
        } finally {
            getWriteDb().endTransaction();
        }

    }

    /**
     * Cut items per customer in the date range, summing quantity and value. BETWEEN is inclusive
     * and compares raw text, so both bounds must use the stored COR_DATACORTE format.
     */
    public List<AdapterClienteCorte> getClientesItensCortados(String dataInicial, String dataFinal) {
        List<AdapterClienteCorte> clientes = new ArrayList<>();
        String[] selectionArgs = {dataInicial, dataFinal};
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(" SELECT CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA,                 CLI_TELEFONE,      SUM(O.COR_QUANTIDADE) AS QTDE_CORTADA,       SUM(COR_VRUNIT * COR_QUANTIDADE) AS   VALOR_TOTAL                      FROM GUA_CORTES O                                                          INNER JOIN GUA_CLIENTES  ON O.COR_CLIENTE = CLI_CODIGOCLIENTE   WHERE O.COR_DATACORTE BETWEEN ? AND ?                                 GROUP BY CLI_CODIGOCLIENTE                                          ",
                    selectionArgs);
            while (cursor.moveToNext()) {
                clientes.add(bindAdapterCorte(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }

    /**
     * Filter-driven variant: one term searched across customer code, names, digit-only document
     * and order number; the date range is added only when the filter has one. Parameters are
     * gathered in placeholder order (term first, then the two dates). Exceptions are printed and
     * whatever list exists is returned.
     */
    public List<AdapterClienteCorte> getClientesItensCortados(br.com.midatec.afv.cortes.filtro.Filtro filtro) {
        List<AdapterClienteCorte> clientes = new ArrayList<>();
        List<String> parames = new ArrayList<>();

        String SQL_BASE =
                " SELECT CLI_CODIGOCLIENTE, " +
                        " CLI_RAZAOSOCIAL, " +
                        " CLI_NOMEFANTASIA, " +
                        " CLI_TELEFONE, " +
                        " SUM(O.COR_QUANTIDADE) AS QTDE_CORTADA, " +
                        " SUM(COR_VRUNIT * COR_QUANTIDADE) AS " +
                        " VALOR_TOTAL " +
                        " FROM GUA_CORTES O " +
                        " INNER JOIN GUA_CLIENTES " +
                        " ON O.COR_CLIENTE = CLI_CODIGOCLIENTE " +
                        " WHERE lower(CLI_CODIGOCLIENTE || ' | ' || CLI_RAZAOSOCIAL " +
                        "  || ' | ' || CLI_NOMEFANTASIA " +
                        " || ' | ' || REPLACE(REPLACE(REPLACE(CLI_CGCCPF,'.',''),'/',''),'-','') " +
                        " || ' | ' || COR_PEDIDO)" +
                        " LIKE ? " +
                        " :periodo GROUP BY CLI_CODIGOCLIENTE;";

        String SQL = SQL_BASE;
        parames.add("%" + filtro.getQuery() + "%");

        if (filtro.hasPeriod()) {
            SQL = SQL.replace(":periodo",
                    "AND DATE(COR_DATACORTE) BETWEEN DATE(?) " +
                            "AND DATE(?)");
            parames.add(DataUtil.toString(filtro.getDataInicial()));
            parames.add(DataUtil.toString(filtro.getDataFinal()));
        } else {
            SQL = SQL.replace(":periodo", "");
        }

        try {
            String[] sparams = new String[parames.size()];
            parames.toArray(sparams);
            Cursor c = getReadDb().rawQuery(SQL, sparams);
            clientes = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                clientes.add(bindAdapterCorte(c));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return clientes;
    }

    /**
     * The cut quantity is read as text and the total value as a double, matching the
     * AdapterClienteCorte constructor.
     */
    private AdapterClienteCorte bindAdapterCorte(Cursor c) {
        return new AdapterClienteCorte(
                getString(c, KEY_CODIGOCLIENTE),
                getString(c, KEY_RAZAOSOCIAL),
                getString(c, KEY_NOMEFANTASIA),
                getString(c, KEY_TELEFONE),
                getString(c, "QTDE_CORTADA"),
                getDouble(c, "VALOR_TOTAL"));
    }

    public List<Cliente> getProjection(String[] columns, int offset, int limite) {
        List<Cliente> clientes = new ArrayList<>();
        Cursor cursor = null;
        try {
            String select = " select * from gua_clientes where cli_cep = '13566-540' ";
            cursor = getReadDb().rawQuery(select, null);
            while (cursor.moveToNext()) {
                clientes.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return clientes;
    }


    /**
     * Returns one customer starting at a pseudo-random rowid: abs(random()) modulo the largest
     * rowid gives a start point, and the first row at or above it is bound with the full binder,
     * or null when none exists.
     */
    @Deprecated
    public Cliente getRand() {
        StringBuilder sql = new StringBuilder();

        sql.append(" select ").append(getSelection(COLUMNS)).append(" ").append(" ,M1.MUN_NOME as M1MUN_NOME, ").append(" M1.MUN_ESTADO M1MUN_ESTADO, ").append("   M2.MUN_NOME as M2MUN_NOME, ").append("   M2.MUN_ESTADO as M2MUN_ESTADO, ").append("   M3.MUN_NOME as M3MUN_NOME, ").append(" M3.MUN_ESTADO as M3MUN_ESTADO, ").append("   G.PRG_DESCRICAO, ").append("      RT.REG_DESCRICAO, ").append("      T.TRA_NOME, ").append("   T.TRA_TIPOFRETE ").append("   from GUA_CLIENTES C ").append("   LEFT JOIN GUA_AGENDAVISITAS    V  ON (CLI_CODIGOCLIENTE        = V.AGV_CODIGOCLIENTE) ").append("                 LEFT JOIN GUA_MUNICIPIOS       M1 ON (M1.MUN_CODIGOMUNICIPIO     = CLI_CODIGOMUNICIPIO) ").append("               LEFT JOIN GUA_MUNICIPIOS       M2 ON (CLI_CODMUNICIPIOENTREGA  = M2.MUN_CODIGOMUNICIPIO) ").append("              LEFT JOIN GUA_MUNICIPIOS       M3 ON (CLI_CODMUNICIPIOCOBRANCA = M3.MUN_CODIGOMUNICIPIO) ").append("              LEFT JOIN GUA_GRUPOS           G  ON (G.PRG_CODIGO               = CLI_CODRAMO AND G.PRG_TIPO = 'R') ").append("  LEFT JOIN GUA_GRUPOS           G2  ON (G2.PRG_CODIGO               = CLI_CODIGOGRUPOCLIENTE AND G2.PRG_TIPO = 'C') ").append("  LEFT JOIN GUA_ROTEIRODEENTREGA RT ON (RT.REG_CODIGO              = CLI_CODREGIAO) ").append("      LEFT JOIN GUA_TRANSPORTADORA   T  ON (T.TRA_CODIGO               = CLI_TRANSPORTADORA) ").append("               WHERE C.rowid >= (abs(random()) % (SELECT max(c.rowid) FROM gua_clientes c )) LIMIT 1;");
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), null);
            if (cursor.moveToNext())
                return bind(cursor);
            return null;
        } finally {
            close(cursor);
        }
    }


    /**
     * Full record lookup with every join and alias bind reads (M1/M2/M3 names, both group
     * descriptions, route, carrier and agenda). SEARCH_CODIGO filters by code and SEARCH_CNPJ by
     * document as stored; the first matching row is bound, or null is returned.
     */
    public Cliente getByParam(int searchFilter, String param) {
        StringBuilder sql = new StringBuilder();

        sql.append(" select ").append(getSelection(COLUMNS)).append(" ").append(" ,M1.MUN_NOME as M1MUN_NOME, ").append(" M1.MUN_ESTADO M1MUN_ESTADO, ").append("   M2.MUN_NOME as M2MUN_NOME, ").append("   M2.MUN_ESTADO as M2MUN_ESTADO, ").append("   M3.MUN_NOME as M3MUN_NOME, ").append(" M3.MUN_ESTADO as M3MUN_ESTADO, ").append("   G.PRG_DESCRICAO, ").append("   G2.PRG_DESCRICAO as PRG_DESCRICAO2, ").append("      RT.REG_DESCRICAO, ").append("      T.TRA_NOME, ").append("   T.TRA_TIPOFRETE, ").append("   V.AGV_PERIODICIDADE, ").append(" V.AGV_DATABASE, ").append("   V.AGV_HORARIO, ").append("   V.AGV_OBSERVACAO, ").append("V.AGV_ENVIADO ").append("   from GUA_CLIENTES C ").append("   LEFT JOIN GUA_AGENDAVISITAS    V  ON (CLI_CODIGOCLIENTE        = V.AGV_CODIGOCLIENTE) ").append("                 LEFT JOIN GUA_MUNICIPIOS       M1 ON (M1.MUN_CODIGOMUNICIPIO     = CLI_CODIGOMUNICIPIO) ").append("               LEFT JOIN GUA_MUNICIPIOS       M2 ON (CLI_CODMUNICIPIOENTREGA  = M2.MUN_CODIGOMUNICIPIO) ").append("              LEFT JOIN GUA_MUNICIPIOS       M3 ON (CLI_CODMUNICIPIOCOBRANCA = M3.MUN_CODIGOMUNICIPIO) ").append("              LEFT JOIN GUA_GRUPOS           G  ON (G.PRG_CODIGO               = CLI_CODRAMO AND G.PRG_TIPO = 'R') ").append("  LEFT JOIN GUA_GRUPOS           G2  ON (G2.PRG_CODIGO               = CLI_CODIGOGRUPOCLIENTE AND G2.PRG_TIPO = 'C') ").append("  LEFT JOIN GUA_ROTEIRODEENTREGA RT ON (RT.REG_CODIGO              = CLI_CODREGIAO) ").append("  LEFT JOIN GUA_TRANSPORTADORA   T  ON (T.TRA_CODIGO               = CLI_TRANSPORTADORA) ");

        String[] selectionArgs = new String[]{param};
        String selection = null;

        switch (searchFilter) {
            case SEARCH_CODIGO:
                selection = KEY_CODIGOCLIENTE + " = ?";
                break;
            case SEARCH_CNPJ:
                selection = KEY_CGCCPF + " = ?";
                break;
        }

        if (selection != null)
            sql.append(" where ").append(selection);

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), selectionArgs);
            if (cursor.moveToNext()) {
                Cliente cli = bind(cursor);
                return cli;
            }

            return null;
        } finally {
            close(cursor);
        }
    }

    /**
     * Adds the amount to the customer's bonus credit limit directly in SQL.
     */
    public boolean creditaLimiteBonificacao(Cliente cliente, double valor) {
        return updateLimiteBonificacao(cliente, valor, CREDITO);
    }

    /**
     * Subtracts the amount from the customer's bonus credit limit directly in SQL.
     */
    public boolean debitaLimiteBonificacao(Cliente cliente, double valor) {
        return updateLimiteBonificacao(cliente, valor, DEBITO);
    }

    /**
     * A zero amount returns true without writing. Otherwise the column is changed in place, so
     * concurrent reads of the Cliente object do not see the new limit until it is reloaded.
     * Exceptions are not caught: endTransaction discards the change and the exception reaches the
     * caller.
     */
    private boolean updateLimiteBonificacao(Cliente cliente, double valor, int operacao) {
        if (valor == 0)
            return true;

        String query = "update GUA_CLIENTES set " +
                KEY_LIMITECREDBONIF +
                " = " +
                KEY_LIMITECREDBONIF +
                (operacao == CREDITO ? " + " : " - ") +
                " ?  where " +
                KEY_CODIGOCLIENTE + " = ?";

        // The amount is bound as text; SQLite converts it to a number in the arithmetic, so a
        // limit of 100 debited by 30 becomes 70.
        String[] args = {String.valueOf(valor), cliente.getCodigoCliente()};

        getWriteDb().beginTransaction();
        try {
            getWriteDb().execSQL(query, args);
            getWriteDb().setTransactionSuccessful();
        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }
}
