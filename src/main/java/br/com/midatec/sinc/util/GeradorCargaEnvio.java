package br.com.midatec.sinc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.afv.persistence.ParecerRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.RelatorioDespesaRep;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioAcao;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincBasico;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincCliente;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincPedido;
import br.com.midatec.sinc.preposto.GeradorCarga;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.collect.Collections2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Single shared exporter for the sync step, reached through getInstance. The database handles,
 * mRelatorioSinc and the formatting helpers such as verificaVazio, doubleFormat and formataDataBR
 * come from GeradorCarga.
 */
public class GeradorCargaEnvio extends GeradorCarga {

    /**
     * Created on the first getInstance call and kept for the life of the process, so the zip lists
     * below carry over from one call to the next.
     */
    private static GeradorCargaEnvio sInstance;
    /**
     * Application context taken in getInstance, returned by getContext and handed to the
     * repositories that need one.
     */
    private Context mContext;

    /**
     * Full paths of the coleta photos, appended while photo records 19 and 21 are written.
     * geraArquivoFotos zips the list and then empties it.
     */
    private List<String> mFotosColeta = new ArrayList<>();
    /**
     * Zip paths built by gerarArquivoImagensCheckin; atualizaStatusImagensCheckin passes them on
     * to the inherited helper of the same name.
     */
    private List<String> mFotosCheckin = new ArrayList<>();
    /**
     * Zip paths built by gerarArquivoImagensClientes and read by atualizaStatusImagensClientes.
     */
    private List<String> mFotosClientes = new ArrayList<>();
    /**
     * Zip paths built by gerarArquivoDocumentosParecerClientes and read by
     * atualizaStatusDocumentosParecerClientes.
     */
    private List<String> mDocumentosClientes = new ArrayList<>();
    /**
     * Zip paths built by gerarArquivoImagensDespesas. Each gerar method replaces its list's
     * contents only when matching files were found and zipped.
     */
    private List<String> mImagensDespesas = new ArrayList<>();
    /**
     * Zip paths built by gerarArquivoDocumentosDespesas, replaced on the same terms as the other
     * lists.
     */
    private List<String> mDocumentosDespesas = new ArrayList<>();

    /**
     * Private so that getInstance is the only way to build the object.
     */
    private GeradorCargaEnvio(Context context) {
        mContext = context;
    }

    /**
     * The synchronized lock makes concurrent first calls share one object. Keeping the application
     * context rather than the caller's means the singleton never holds on to an Activity, and once
     * the instance exists any later context argument is ignored.
     */
    public static synchronized GeradorCargaEnvio getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeradorCargaEnvio(context.getApplicationContext());
        }

        return sInstance;
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_TITULOS
    public void atualizaTitulos(){
        // Marks as sent the titles still at 'N' that geraArquivoTitulos exports, those already past
        // due. Any exception rolls the update back and is only logged, and the caller gets no
        // result.
        getWriteDb().beginTransaction();

        // The update runs between beginTransaction and endTransaction so that it commits as one
        // unit.
        try{
            getWriteDb().execSQL("update GUA_TITULOS SET TIT_ENVIADO = 'S' WHERE TIT_ENVIADO   = 'N' AND TIT_DTVENCIMENTO < date('now') ");
            getWriteDb().setTransactionSuccessful();
        }catch(Exception e){
            GuaLog.getInstance().e("atualizaTitulos", e);
            e.printStackTrace();
        }finally{
            getWriteDb().endTransaction();
        }
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_AGENDAVISITAS
    public boolean atualizaStatusAgenda() {

        // The true returned from inside the try still passes through finally, and endTransaction
        // there commits, because setTransactionSuccessful has already run. If execSQL throws, that
        // flag is never set, the update rolls back and the method falls through to return false.
        getWriteDb().beginTransaction();
        try {
            // Uses the same AGV_ENVIADO = 'N' filter as geraArquivoAgendaVisitas(String), so any
            // agenda row inserted between the export and this call is flagged too; the two calls
            // should run with no agenda edits in between.
            getWriteDb().execSQL("update GUA_AGENDAVISITAS SET AGV_ENVIADO = 'S' WHERE AGV_ENVIADO = 'N'");
            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusAgenda()", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
        return false;
    }

    //Limpa a tabela GUA_ESTOQUESCLIENTE
    public boolean atualizaTabelaEstoquesCliente() {

        // Empties the client stock table inside a transaction; a failing DELETE is rolled back and
        // only logged.
        getWriteDb().beginTransaction();
        try {
            // Every row is removed because geraArquivoEstoquesCliente exports the whole table with
            // no sent flag. Calling this before that file has been written drops the rows without
            // exporting them.
            getWriteDb().execSQL("DELETE FROM GUA_ESTOQUESCLIENTE");
            getWriteDb().setTransactionSuccessful();
        } catch (SQLException e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaTabelaEstoquesCliente()", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
        return false;
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_MOVIMENTACAOVERBA
    public boolean atualizaStatusMovimentacoes() {

        getWriteDb().beginTransaction();
        try {
            // Matches the filter of gerarArquivoMovimentacoes, so each movement written to file 26
            // is flagged here.
            getWriteDb().execSQL("UPDATE GUA_MOVIMENTACAOVERBA SET MOV_ENVIADO = 'S' WHERE MOV_ENVIADO = 'N'");
            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusMovimentacoes()", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
        return false;
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_RDVITENS
    public boolean atualizaStatusRdvGrade() {

        getWriteDb().beginTransaction();
        try {
            // Matches the filter of geraArquivoRdvItens, which writes one record 07 per row still
            // at 'N'.
            getWriteDb().execSQL("update GUA_RDVITENS SET RDI_ENVIADO = 'S' WHERE RDI_ENVIADO = 'N'");
            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusRdvGrade()", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
        return false;
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente as tabelas GUA_RDVDESPESA e GUA_RDVDESPESASITENS
    public boolean atualizaStatusRdvDespesa() {

        getWriteDb().beginTransaction();
        try {
            // The items are flagged first because their subquery picks the dates of headers still
            // at RDD_ENVIADO = 'N'. If the header update ran first, the subquery would find no
            // dates and the items would stay at 'N'. Both statements mirror geraArquivoRDVDespesa,
            // which exports only finalized unsent headers and their unsent items.
            getWriteDb().execSQL("update GUA_RDVDESPESASITENS SET RDI_ENVIADO = 'S' WHERE RDI_ENVIADO = 'N' AND RDI_DATA IN " +
                    "(SELECT RDD_DATA FROM GUA_RDVDESPESA WHERE RDD_ENVIADO = 'N' AND RDD_FINALIZADO = 'S')");
            getWriteDb().execSQL("update GUA_RDVDESPESA SET RDD_ENVIADO = 'S' WHERE RDD_ENVIADO = 'N' AND RDD_FINALIZADO = 'S'");
            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusRdvDespesa()", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
        return false;
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_COLETA
    public boolean atualizaStatusColeta(){
        // Flags coleta headers only. Items, photos and competitors carry no flag of their own and
        // reach the file solely through an unsent header.
        getWriteDb().beginTransaction();
        try {
            getWriteDb().execSQL("update GUA_COLETA SET COL_ENVIADO = 'S' WHERE COL_ENVIADO = 'N'");
            getWriteDb().setTransactionSuccessful();

        }catch (SQLException e){
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusColeta()",e);
            e.printStackTrace();
        }finally {
            getWriteDb().endTransaction();
        }

        return false;
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_QUIZITEM
    public void atualizaStatusQuestionario(){
        // Flags every quiz answer still at 'N', the same set that geraArquivoItemQuiz writes as
        // record 22.
        getWriteDb().beginTransaction();

        try{
            getWriteDb().execSQL("update GUA_QUIZITEM SET QZI_ENVIADO = 'S' WHERE QZI_ENVIADO   = 'N' ");
            getWriteDb().setTransactionSuccessful();
        }catch(Exception e){
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusPedido()",e);
            e.printStackTrace();
        }finally{
            getWriteDb().endTransaction();
        }
    }

    //Atualiza o STATUS dos registros ENVIADOS, referente a tabela GUA_HISTPEDITENSESTOQUEFUT
    public boolean atualizaStatusEstoqueEmpresaFuturo(){
        getWriteDb().beginTransaction();
    try {
        // Unlike the export in gerarArquivoEstoqueEmpresaFuturo, this update has no join to
        // GUA_HISTPEDCAB, so it flags every future-stock row still at 'N' whatever the state of
        // its order header.
        getWriteDb().execSQL("UPDATE GUA_HISTPEDITENSESTOQUEFUT SET HPF_ENVIADO = 'S' WHERE HPF_ENVIADO = 'N'");
        getWriteDb().setTransactionSuccessful();

    } catch (SQLException e) {
        GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusEstoqueEmpresaFuturo()", e);
        e.printStackTrace();
    } finally {
        getWriteDb().endTransaction();
        }
    return false;
    }

    //Atualiza o STATUS dos documentos de parecer de clientes enviados
    public boolean atualizaStatusDocumentosParecerClientes() {
        // Hands the zip paths built by gerarArquivoDocumentosParecerClientes to the inherited
        // status helper; before that call the list holds either nothing or the paths of an earlier
        // run.
        return atualizaStatusDocumentosEnviados(mDocumentosClientes);
    }

    //Atualiza o STATUS das imagens de clientes enviadas
    public boolean atualizaStatusImagensClientes() {
        // Passes the client image zips built by gerarArquivoImagensClientes, with the same
        // dependence on call order.
        return atualizaStatusDocumentosEnviados(mFotosClientes);
    }

    //Atualiza o STATUS das imagens de checkin enviadas
    public boolean atualizaStatusImagensCheckin() {
        // Delegates to the inherited overload that takes the list of check-in zip paths.
        return atualizaStatusImagensCheckin(mFotosCheckin);
    }

    public boolean geraArquivoCliente(String pathArquivo) {
        // Stays true unless one of the catch blocks runs.
        boolean ret = true;
        PrintWriter outFile = null;

        Cursor cursor = null;
        try {
            // Opens the output before querying, so a failure to open skips the query and lands in
            // a catch block.
            outFile = FileUtil.openFile(pathArquivo);

            // The first branch takes every client still unsent. The second takes clients already
            // sent with CLI_STATUS 'N' that have an unsent order which is not a budget
            // (HPC_ORCAMENTO != 'S'). The CLI_ENVIADO = 'N' and != 'N' tests make the branches
            // disjoint, and the GROUP BY belongs to the second SELECT only, collapsing a client
            // with three pending orders to a single row.
            cursor = getReadDb().rawQuery
                    (" SELECT C.*, MUN_NOME, MUN_ESTADO FROM GUA_CLIENTES C                                                           LEFT JOIN GUA_MUNICIPIOS ON ( MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO )                            WHERE CLI_ENVIADO = 'N'                                                                                                                                                                         UNION ALL                                                                                                                                                                                                 SELECT C.*, MUN_NOME, MUN_ESTADO FROM GUA_CLIENTES C                                                    INNER JOIN GUA_HISTPEDCAB ON (HPC_CODIGOCLIENTE = CLI_CODIGOCLIENTE)                                        LEFT JOIN GUA_MUNICIPIOS ON ( MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO )                    WHERE HPC_ENVIADO = 'N' AND CLI_ENVIADO != 'N' AND CLI_STATUS = 'N' AND HPC_ORCAMENTO != 'S'        GROUP BY CLI_CODIGOCLIENTE                                                                         "
                            , null);

            // One record 01 is written per row, followed by one report entry when a report is
            // attached.
            while (cursor.moveToNext()){

                String codigoRegiao = cursor.getString(cursor.getColumnIndex("CLI_CODREGIAO"));
                String codigoMunicipio = cursor.getString(cursor.getColumnIndex("CLI_CODIGOMUNICIPIO"));
                String codigoMunicipioEntrega = cursor.getString(cursor.getColumnIndex("CLI_CODMUNICIPIOENTREGA"));
                String codigoMunicipioCobranca = cursor.getString(cursor.getColumnIndex("CLI_CODMUNICIPIOCOBRANCA"));

                // These four values are read here for the report entry only; the record below
                // reads the same columns again.
                String cliente = verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOCLIENTE")));
                String razaoSocial = verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_RAZAOSOCIAL")));
                String municipio = verificaVazio(cursor.getString(cursor.getColumnIndex("MUN_NOME")));
                String estado = verificaVazio(cursor.getString(cursor.getColumnIndex("MUN_ESTADO")));


                // Record 01. The position of each field is the line layout, so inserting or moving
                // a concatenation shifts every later field. Each column is looked up by name; a
                // column missing from the result makes getColumnIndex return -1 and the read fail.
                // CLI_LIMITECREDBONIF is the one field read as a double, through getSafeDouble.
                String tipo = "01|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOCLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_RAZAOSOCIAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CGCCPF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_INSCRESTADUAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_ENDERECO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMERO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_COMPLEMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_BAIRRO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOMUNICIPIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TELEFONE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_FAX"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CEP"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_STATUS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NOMEFANTASIA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_DATACADASTRO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODREGIAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CONDICAOENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODRAMO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODTABPRECO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_ULTIMACOMPRA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_ULTIMAVISITA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_OBSCREDITO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_OBSGERAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_EMAIL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PRAZOMAXIMO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOFORMAPGTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_FORMASPAGAMENTOS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_DESCFIDELIDADE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_BLOQUEADO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_ALTTABPRECO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOCONDPGTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_FINANCEIRO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PRAZOMINIMOENT"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PRAZOMAXIMOFAT"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_OBRIGARMULTIPLOEMB"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CLIENTEVIP"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_MOTIVOBLOQUEIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TIPOPESSOA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TRANSPORTADORA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_DESCONTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TRATARLIMITECRED"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TOLERANCIALIMITECRED"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_EMPRESAS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PRACA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_LATITUDE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_LONGITUDE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PESSOA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_ENDERECOENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMEROENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_COMPLEMENTOENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_BAIRROENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODMUNICIPIOENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CEPENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_ENDERECOCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMEROCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_COMPLEMENTOCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_BAIRROCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODMUNICIPIOCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CEPCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_EMAILSECUNDARIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_EMAILNF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOGRUPOCLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PERCFRETE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_EMPRESAPADRAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PEDIDOMINIMO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PARCELAMINIMA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_REPRESENTANTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_FINANCEIROISENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_DATAFUNDACAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_SUFRAMA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_REFERENCIACOMERCIAL1"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_REFERENCIACOMERCIAL2"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_REFERENCIACOMERCIAL3"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TELEFONEREFERENCIACOMERCIAL1"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TELEFONEREFERENCIACOMERCIAL2"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TELEFONEREFERENCIACOMERCIAL3"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_AREACOMERCIAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CODIGOFAIXAFATURAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TELEFONEREFERENCIABANCARIA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PREDIOPROPRIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_FINANCEIRO_APLICA_TABELA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_POSSUIREDE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMEROLOJAS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMEROCHECKOUTS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_QTDEFUNCIONARIOS"))) + "|" +
                        getSafeDouble(cursor.getDouble(cursor.getColumnIndex("CLI_LIMITECREDBONIF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_REGIMEESPECIAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_VALIDADESIVISA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_VALIDADECRF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMEROSIVISA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_NUMEROCRF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_MARGEMCONTRIBUICAOMINIMA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PAGADORFRETEPADRAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TIPOCALCULOFRETE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_REGIMETRIBUTARIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_VALIDADESUFRAMA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_CNAE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_TIPOPESSOAENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_DOCUMENTOENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_RAZAOENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_INSCRICAOESTADUALENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_PERMITEENTREGAPARCIAL")));


                // Each record is printed as soon as it is built, so lines appear in the order the
                // union returns rows.
                outFile.println(tipo);

                // The report is optional; without it only the file is written.
                if (mRelatorioSinc != null) {
                    // The action comes from CLI_STATUS: "E" gives EXCLUSAO, "N" keeps INCLUSAO,
                    // and any other value, an empty one included, gives ALTERACAO. For example a
                    // status of "A" is reported as ALTERACAO.
                    ItemRelatorioAcao acao = ItemRelatorioAcao.INCLUSAO;
                    String status = verificaVazio(cursor.getString(cursor.getColumnIndex("CLI_STATUS")));
                    if ("E".equals(status)) {
                        acao = ItemRelatorioAcao.EXCLUSAO;
                    }
                    else if (!"N".equals(status)) {
                        acao = ItemRelatorioAcao.ALTERACAO;
                    }
                    mRelatorioSinc.addCliente(new ItemRelatorioSincCliente(acao, cliente, razaoSocial, municipio, estado));
                }
            }

            // Reached only when every row has been written; the catch blocks do not close the
            // writer.
            outFile.close();

        } catch (IOException ex) {
            // Any failure, from opening the file to reading a column, is logged and turned into
            // false; the finally block closes the cursor on both paths.
            ret = false;
            ex.printStackTrace();
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoCliente()",ex);

        } catch (Exception e) {
            e.printStackTrace();
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoCliente()",e);

            ret = false;
        } finally {

            // Runs after the try and either catch, so the cursor is released on every path.
            close(cursor);
        }

        return ret;
    }

    public boolean geraArquivoParecer(String pathArquivo) {

        // Writes record 24 for each client opinion (parecer) still unsent.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {

            outFile = FileUtil.openFile(pathArquivo);

            // Selects every opinion at CPA_ENVIADO = 'N'; no statement in the class sets that flag
            // to 'S'.
            cursor = getReadDb().rawQuery("SELECT * FROM GUA_CLIENTEPARECER WHERE CPA_ENVIADO  = 'N'", null);

            String tipo;
            while (cursor.moveToNext()) {
                // The text is upper-cased and then stripped of accents by Utils.removeAcentos. The
                // last field is CPA_ENVIADO, which the WHERE clause fixes at 'N'.
                tipo = "24|" +  verificaVazio(cursor.getString(cursor.getColumnIndex("CPA_CODIGO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CPA_CODIGOCLIENTE"))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("CPA_TEXTO"))).toUpperCase()) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CPA_ENVIADO"))) + "|";

                outFile.println(tipo);

                // The report entry pairs the opinion code with its client code.
                if (mRelatorioSinc != null) {
                    String cliente = verificaVazio(cursor.getString(cursor.getColumnIndex("CPA_CODIGOCLIENTE")));
                    mRelatorioSinc.addParecer(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("CPA_CODIGO"))),
                            cliente));
                }
            }

            outFile.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoParecer()",ex);

            return false;
        } finally {

            close(cursor);
        }

        return true;
    }

    public boolean geraArquivoItemInventario(String pathArquivo) {
        // Writes record 23 for each item of every inventory header not yet sent.
        PrintWriter outFile = null;
        Cursor cursor = null;


        try {
            outFile = FileUtil.openFile(pathArquivo);
            // The join on DATA and CLIENTE repeats header data on each item row, and the
            // REPRESENTANTE column comes from the header alias i.
            cursor = getReadDb().rawQuery("select ii.*,i.REPRESENTANTE from GUA_INVENTARIO i " +
                    " join GUA_INVENTARIOITEM ii " +
                    " on  i.DATA = ii.DATA and i.CLIENTE = ii.CLIENTE " +
                    " where i.ENVIADO = 'N'", null);

            String tipo;
            while (cursor.moveToNext()) {
                // Record 23: date, client, asset (PATRIMONIO), representative and scanned value,
                // in that order.
                tipo = "23|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("DATA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("PATRIMONIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("REPRESENTANTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("SCAN"))) + "|";

                outFile.println(tipo);

                // One report entry per item line, keyed by client and the date formatted by
                // formataDataBR.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addInventario(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("CLIENTE"))),
                            formataDataBR(cursor.getString(cursor.getColumnIndex("DATA")))));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            GuaLog.getInstance().e("GeradorCargaEnvio", e);
        } finally {

            if (outFile != null) {
                outFile.close();
            }
            //Encerra o cursor
            close(cursor);
        }
        return true;
    }

    public boolean geraArquivoDadosAdicionais(String pathArquivo) {
        // Writes record 27 with the additional-data values of clients still unsent.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {
            outFile = FileUtil.openFile(pathArquivo);

            // The subquery limits the rows to clients at CLI_ENVIADO = 'N', the first branch of
            // geraArquivoCliente. Clients exported through that method's second branch get no
            // record 27.
            cursor = getReadDb().rawQuery("SELECT * FROM GUA_DADOSADICIONAIS WHERE CDA_CLIENTE IN (SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES WHERE CLI_ENVIADO = 'N')", null);

            String tipo;
            while (cursor.moveToNext()) {
                // Record 27 holds the client code and the CDA_CONTCAMPO value.
                tipo = "27|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CDA_CLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CDA_CONTCAMPO"))) + "|";

                outFile.println(tipo);

                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addDadosAdicionais(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("CDA_CLIENTE"))),
                            verificaVazio(cursor.getString(cursor.getColumnIndex("CDA_CONTCAMPO")))));
                }
            }

            // Closed here on success only; the IOException path returns without closing the
            // writer.
            outFile.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoDadosAdicionais()",ex);
            return false;
        } finally {

            close(cursor);
        }

        return true;
    }

    public boolean geraArquivoContatos(String pathArquivo) {
        // Writes record 15 for the contacts of unsent clients.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {
            outFile = FileUtil.openFile(pathArquivo);
            // CTA_CODIGO is compared with client codes, so a contact is exported when its code
            // equals the code of a client at CLI_ENVIADO = 'N'.
            cursor = getReadDb().rawQuery("SELECT * FROM GUA_CONTATOS WHERE CTA_CODIGO IN (SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES WHERE CLI_ENVIADO = 'N')", null);

            String tipo;
            while (cursor.moveToNext()) {
                // Hobby and team are stripped of accents without changing case; the other fields
                // pass through verificaVazio alone.
                tipo = "15|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_CODIGO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_NOME"))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_HOBBY")))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_TIME")))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_TELEFONE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_ANIVERSARIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_CARGO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_EMAIL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_REPRESENTANTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_EXCLUIDO"))) + "|";

                outFile.println(tipo);

                // Report entries pair the contact code with the contact name.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addContato(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_CODIGO"))),
                            verificaVazio(cursor.getString(cursor.getColumnIndex("CTA_NOME")))));
                }
            }

            outFile.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoContatos()",ex);
            return false;
        } finally {

            close(cursor);
        }

        return true;
    }

    public boolean geraArquivoAgendaVisitas(String pathArquivo) {
        // Table and filter for the query below; the projection "*" returns every column.
        String DB = "GUA_AGENDAVISITAS";
        String selection = "AGV_ENVIADO = 'N'";
        PrintWriter outFile = null;
        Cursor cursor = null;
        try {
            outFile = FileUtil.openFile(pathArquivo);
            // Selects every agenda row still unsent; atualizaStatusAgenda later flags the same
            // set.
            cursor = getReadDb().query(DB, new String[]{"*"}, selection, null, null, null, null);

            while (cursor.moveToNext()) {
                // Record 05 with eight fields: periodicity, base date, visit sequence, time,
                // client, note, representative and the sent flag.
                String tipo = "05|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_PERIODICIDADE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_DATABASE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_SEQVISITA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_HORARIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_CODIGOCLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_OBSERVACAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_REPRESENTANTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_ENVIADO"))) + "|";

                outFile.println(tipo);

                // Report entries pair the client with the base date as formatted by formataDataBR.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addAgendaVisita(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_CODIGOCLIENTE"))),
                            formataDataBR(cursor.getString(cursor.getColumnIndex("AGV_DATABASE")))));
                }
            }

            outFile.close();
        } catch (Exception e) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoRdvGrade()",e);
            e.printStackTrace();
            return false;
        } finally {

            close(cursor);
        }

        return true;
    }

    /**
     * Geração da agenda de visitas de um cliente no arquivo informado
     */
    public void geraArquivoAgendaVisitas(String codigoCliente, PrintWriter outFile) {
        // Writes every agenda row of one client into a writer the caller owns and keeps open.
        String DB = "GUA_AGENDAVISITAS";
        String selection = "AGV_CODIGOCLIENTE = ?";
        // Unlike the file-level overload, this query has no AGV_ENVIADO filter, so sent and unsent
        // rows of the client are both written.
        Cursor cursor = getReadDb().query(DB, new String[]{"*"}, selection,
                new String[]{String.valueOf(codigoCliente)}, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // This record carries seven fields, without AGV_SEQVISITA, so it is one field shorter
            // than the record 05 written by the file-level overload.
            tipo = "05|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_PERIODICIDADE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_DATABASE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_HORARIO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_CODIGOCLIENTE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_OBSERVACAO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_REPRESENTANTE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("AGV_ENVIADO"))) + "|";

            outFile.println(tipo);
        }

        // The cursor is closed only after the loop; no finally block guards it.
        close(cursor);
    }

    //Geração do arquivo de COLETAS
    public boolean geraArquivoColeta(String pathArquivo){
        // Writes each unsent coleta as record 17, followed depth-first by its items and their
        // photos and competitors, then zips the gathered photos.
        Cursor cursor = null;
        PrintWriter outFile = null;

        try {

            outFile = FileUtil.openFile(pathArquivo);
            // Same filter that atualizaStatusColeta uses to flag the headers afterwards.
            cursor = getReadDb().query("GUA_COLETA", new String[]{"*"}, "COL_ENVIADO = 'N'", null, null, null, null);
            boolean existeColeta = false;
            while(cursor.moveToNext()) {
                // Kept in a variable because it is both the first field of the record and the key
                // for the item query.
                String codigoColeta = cursor.getString(cursor.getColumnIndex("COL_CODIGO"));

                // Record 17: coleta code, client, date and the sent flag.
                String tipo = "17|" +
                        verificaVazio(codigoColeta) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("COL_CLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("COL_DATA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("COL_ENVIADO"))) + "|";

                outFile.println(tipo);

                //Abre outro cursor, para obter os itens a partir da variavel codigoColeta
                geraArquivoColetaItens(codigoColeta, outFile);
                // Set once any header is written, so geraArquivoFotos runs only when the file
                // holds at least one coleta.
                existeColeta = true;

                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addColeta(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("COL_CLIENTE"))),
                            formataDataBR(cursor.getString(cursor.getColumnIndex("COL_DATA")))));
                }
            }
            // The photo zip is built only after every coleta has been written, because
            // mFotosColeta is filled during the nested item and competitor calls.
            if(existeColeta)
            {
                geraArquivoFotos();
            }

        } catch (Exception e) {
            // Logged with this class as the source; the method then returns false and the finally
            // block still closes the writer and cursor.
            GeradorLog.InsereLog(GeradorCargaEnvio.class,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoColeta()",e);
            return false;

        } finally {

            // The writer is closed here rather than in the try, so it is released on the failure
            // path too.
            if (outFile != null) {
                outFile.close();
            }
            close(cursor);
        }
        return true;
    }

    private void geraArquivoFotos() {
        //compacta as fotos das coletas em um arquivo .zip no diretorio de coleta
        String nomeArquivo = ApplicationPath.getInstance().getPathColeta() +
                formataNomeArquivoEnvio("coletaImagens_");
        // Zips every path gathered during geraArquivoColeta into a file in the coleta folder,
        // named by formataNomeArquivoEnvio with the prefix "coletaImagens_".
        FileUtil.zipaArquivos(nomeArquivo, mFotosColeta);
        // The count is reported only when the list holds at least one path and a report is
        // attached.
        if (mFotosColeta != null && !mFotosColeta.isEmpty() && mRelatorioSinc != null) {
            mRelatorioSinc.setQtdImagensColeta(mFotosColeta.size());
        }
        // Emptying the list keeps the next export from zipping these photos again.
        mFotosColeta.clear();
    }

    //Geração dos ITENS que fazem parte das COLETAS
    private void geraArquivoColetaItens(String codigoItens, PrintWriter outFile) {
        //Seleciona todos os campos da GUA_COLETAITENS da coleta informada
        String DB = "GUA_COLETAITENS";
        // Selects the items of the coleta whose code is passed in.
        String selection = "CIT_CODIGOCOLETA = ?";
        String[] campos = new String[]{"*"};
        Cursor cursor = getReadDb().query(DB, campos, selection, new String[]{String.valueOf(codigoItens)}, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // The item code is both the first field of record 18 and the key for the photo and
            // competitor queries.
            String codigoCi = cursor.getString(cursor.getColumnIndex("CIT_CODIGO"));

            // Record 18: item code, coleta code, product, price, stock and package.
            tipo = "18|" +
                    verificaVazio(codigoCi) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CIT_CODIGOCOLETA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CIT_PRODUTO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CIT_PRECO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CIT_ESTOQUE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CIT_EMBALAGEM"))) + "|";

            outFile.println(tipo);

            // Each item line is followed by its photo lines (19) and then its competitor lines
            // (20), each competitor with its own photos (21).
            geraArquivoColetaItensFoto(codigoCi, outFile);
            geraArquivoColetaConcorrentes(codigoCi, outFile);
        }

        close(cursor);
    }

    //Geração das FOTOS dos itens da coleta
    private void geraArquivoColetaItensFoto(String codigoItens, PrintWriter outFile) {
        //Busca a referência da imagem, que será adicionada à lista de fotos da coleta
        String query = "   SELECT ITF_CODIGOITEM, FOT_NOMEARQUIVO                       FROM GUA_COLETAFOTO                                      INNER JOIN                                               GUA_COLETAITEMFOTO ON FOT_CODIGO = ITF_CODIGOFOTO        where ITF_CODIGOITEM = ?                          ";

        // The join reaches the photo file name from the link table, one row per photo attached to
        // the item.
        Cursor cursor = getReadDb().rawQuery(query, new String[]{codigoItens});

        String nomeImagem;
        while (cursor.moveToNext()) {
            // The name is stored without extension; ".jpg" is appended when it is added to the
            // list.
            nomeImagem = verificaVazio(cursor.getString(cursor.getColumnIndex("FOT_NOMEARQUIVO")));

            // Record 19 is written for every row, even when the file name is empty.
            String tipo = "19|" + verificaVazio(cursor.getString(cursor.getColumnIndex("ITF_CODIGOITEM"))) + "|" + nomeImagem + "|";

            outFile.println(tipo);

            //Só adiciona à lista quando existe nome de imagem
            if (!nomeImagem.isEmpty()) {
                // Example: a name "123" adds the coleta folder path followed by "123.jpg"; an
                // empty name adds nothing.
                mFotosColeta.add(ApplicationPath.getInstance().getPathColeta() + nomeImagem + ".jpg");
            }

        }

        close(cursor);
    }

    private void geraArquivoColetaConcorrentes(String codigoItens, PrintWriter outFile) {
        String DB = "GUA_COLETACONCORRENTES";
        String selection = "CCR_CODIGOITEM = ?";
        // Selects the competitors recorded for one coleta item.
        Cursor cursor = getReadDb().query(DB, new String[]{"*"}, selection, new String[]{String.valueOf(codigoItens)}, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // The competitor code is the first field of record 20 and the key for its photo query.
            String codCC = cursor.getString(cursor.getColumnIndex("CCR_CODIGO"));
            // Record 20: competitor code, item code, EAN-13, description and price.
            tipo = "20|" +
                    verificaVazio(codCC) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CCR_CODIGOITEM"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CCR_EAN13"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CCR_DESCRICAO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("CCR_PRECO"))) + "|";

            outFile.println(tipo);

            // Each competitor line is followed straight away by its own photo lines.
            geraArquivoColetaConcorrentesFoto(codCC, outFile);
        }

        close(cursor);
    }

    private void geraArquivoColetaConcorrentesFoto(String codigoConc, PrintWriter outFile) {
        //Busca a referência da imagem, que será adicionada à lista de fotos da coleta
        String query = "   SELECT COF_CODIGOCONCORRENTE, FOT_NOMEARQUIVO                               FROM GUA_COLETAFOTO                                                     INNER JOIN                                                              GUA_COLETACONCORRENTESFOTO ON FOT_CODIGO = COF_CODIGOFOTO               where COF_CODIGOCONCORRENTE = ?                                  ";

        // Same pattern as the item photos, through the competitor link table.
        Cursor cursor = getReadDb().rawQuery(query, new String[]{codigoConc});

        String nomeImagem;
        while (cursor.moveToNext()) {
            nomeImagem = verificaVazio(cursor.getString(cursor.getColumnIndex("FOT_NOMEARQUIVO")));
            // Record 21: competitor code and photo file name.
            String tipo = "21|" + verificaVazio(cursor.getString(cursor.getColumnIndex("COF_CODIGOCONCORRENTE"))) + "|" + nomeImagem + "|";

            outFile.println(tipo);

            //Adiciona o nomeImagem na lista
            if (!nomeImagem.isEmpty()) {
                // Adds to the same list as the item photos, so one zip holds both kinds.
                mFotosColeta.add(ApplicationPath.getInstance().getPathColeta() + nomeImagem + ".jpg");
            }
        }

        close(cursor);
    }


    /**
     * Geração do arquivo de Pedidos GUA_HISTPEDCAB
     */
    public boolean geraArquivoPedido(String pathArquivo) {

        // Writes record 02 for each order to send, each followed by all of that order's child
        // records.
        PrintWriter outFile = null;
        Cursor cursor = null;

        // Both settings are read once, before the loop, and decide which discount fields carry
        // real values for every order in the file.
        boolean hasFaixaValor = hasFaixaValor();
        boolean exportaPrecoFixoDescontoCabecalho = isExportaPrecoFixoDescontoCabecalho();

        try {

            // Taken once before the loop, so every record 02 in the file carries the same date and
            // time.
            String data = DataUtil.getHoje();
            String hora = DataUtil.getHoraCompleta();

            outFile = FileUtil.openFile(pathArquivo);

            // Takes orders that are not budgets and either unsent or already sent with
            // HPC_RECUPERAR = 'S'. The joins add the client name and order type description for
            // the report; the literal 0 column is not read.
            cursor = getReadDb().rawQuery
                    (" SELECT PED.*,  CLI.CLI_RAZAOSOCIAL,  TPP.TPP_DESCRICAO, 0, HPC_PESOTOTALBRUTO, HPC_PESOTOTALLIQUIDO  FROM GUA_HISTPEDCAB PED   LEFT JOIN GUA_CLIENTES CLI on (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE)   LEFT JOIN GUA_TIPOPEDIDO TPP on (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO)   WHERE (HPC_ENVIADO = 'N' AND HPC_ORCAMENTO = 'N') OR (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S' AND HPC_ORCAMENTO = 'N') ", null);


            while (cursor.moveToNext()) {

                // Number, company and order type are the keys the child queries use.
                String numeroPedido = cursor.getString(cursor.getColumnIndex("HPC_NUMPEDIDOEMP"));
                String empresa = cursor.getString(cursor.getColumnIndex("HPC_EMPRESA"));
                String codigoTipoPed = cursor.getString(cursor.getColumnIndex("HPC_CODIGOTIPOPEDIDO"));
                String razaoSocial = cursor.getString(cursor.getColumnIndex("CLI_RAZAOSOCIAL"));
                String descricaoTipo = cursor.getString(cursor.getColumnIndex("TPP_DESCRICAO"));

                // Formatted the same way as the value field in the record, so the report shows the
                // exported figure.
                String valorPedido = verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORPEDIDO")))));
                String statusPedido = verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_STATUSPEDIDO")));

                // Record 02. HPC_PERCDESCONTO is written as "0" only when both settings are off,
                // and the four faixa-related discounts only when hasFaixaValor is set. Example:
                // hasFaixaValor false, exportaPrecoFixoDescontoCabecalho true and a stored 10 give
                // 10 then four "0" fields. The "||" after HPC_TIPOCOMISSAO leaves one empty field.
                // data and hora near the end are the export time, not order columns.
                String tipo = "02|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_NUMPEDIDOEMP"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_NUMPEDIDOSFA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CODIGOCLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_STATUSPEDIDO"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORPEDIDO"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VALORFATURADO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DTPEDIDO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DTPREVISTAENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ORIGEMPEDIDO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CODIGOTIPOPEDIDO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_FORMAPAGAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PLANOPAGAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DESCRICAOFRETE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ORDEMCOMPRA"))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_OBSERVACAOFAT"))).toUpperCase()) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CODCONDPGTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_NOTASFISCAIS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DTAFATURAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_FIDELIDADE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_RECUPERAR"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_REPRESENTANTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_EMPRESA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ENVIADO"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORBRUTO"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VALORST"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VALORIPI"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORDESCONTO"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_TRANSPORTADORA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_TABELAPRECO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_QTDEVOLUMES"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORBASECOMISSAO"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PERCENTUALCOMISSAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VALORCOMISSAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ORCAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CANCELADO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DTCANCELAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_MOTIVO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CHAVENFELETRONICA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CNPJCLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_IECLIENTE"))) + "|" +
                        (!hasFaixaValor && !exportaPrecoFixoDescontoCabecalho ? "0" : verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PERCDESCONTO")))) + "|" +
                        (hasFaixaValor ? verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DESCONTOFAIXAVALOR"))) : "0") + "|" +
                        (hasFaixaValor ? verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DESCONTOFORMAPGTO"))) : "0") + "|" +
                        (hasFaixaValor ? verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DESCONTOCONDPGTO"))) : "0") + "|" +
                        (hasFaixaValor ? verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DESCONTOFIDELIDADE"))) : "0") + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DESCONTOACUMULADO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VERBAUTILIZADA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VERBAGERADA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PREPOSTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CODENDENTREGA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PEDIDOBONIFPROMOCAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_CODCONDPGTODIF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DIASCONDPGTODIF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PERCVBCONDPGTODIF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ1"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ2"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ3"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ4"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ5"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ6"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ7"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ8"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_LATITUDE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_LONGITUDE"))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ENDERECOVENDA")))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VEIODOERP"))) + "|" +
                        verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPC_FRETEVALOR"))) + "|" +
                        verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPC_RETORNO"))) + "|" +
                        verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPC_TRTC"))) + "|" +
                        verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPC_PERCBONIF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PEDIDOBONIF"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_TIPOCOMISSAO"))) + "||" +
                        verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPC_PERCENTUALFRETE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_TIPOCALCULOFRETE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_SOMAFRETE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_NOMECOMPRADOR"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VOLUME"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_NUMEROPEDIDOORIGEM"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ9"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ10"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ11"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PRZ12"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_STATUSORCAMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ENVIADO_REPMAIS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_ORDEMPROGRAMADA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_DATABASEFAT"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PERMITEENTREGAPARCIAL"))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_OBSERVACAOINTERNA"))).toUpperCase()) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_VERBABONIFICADA"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORTAXAFIN"))))) + "|" +
                        verificaVazio(data) + "|" +
                        verificaVazio(hora) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_PERCDESCFINANCEIRO"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORDESCFINANCEIRO"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VRMETROCUBICOFRETE"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PEDIDOORIGEMBONIFICACAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_NUMPEDIDOREDE"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_PERCVERBAAVULSA"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORMARGEMIDEALCAB"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_MARGEMCONTRIBUICAO"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_PESOTOTALBRUTO"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_PESOTOTALLIQUIDO"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VRDESCONTOSUFRAMA"))))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_VALORFCP"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_OP_TRIANG_CLIENTES_ID"))) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPC_TIPOBASECALCULOFRETE"))))) + "|";


                // The header line is printed before any child, so the order of lines follows the
                // nesting.
                outFile.println(tipo);

                // Items get the header discount as pDesconto only when hasFaixaValor is off;
                // otherwise they get "0". getValoresItem then uses it to rebuild the price before
                // discount.
                geraArquivoPedidoItens(numeroPedido, outFile, empresa, codigoTipoPed,
                        (!hasFaixaValor ? verificaVazio(cursor.getString(cursor.getColumnIndex("HPC_PERCDESCONTO"))) : "0"),
                        exportaPrecoFixoDescontoCabecalho
                );
                // Child records follow in a fixed order: promotions (17), observations (18),
                // payment dates (28), extra discounts (31), delivery address (30) and
                // multi-instance items (32).
                geraArquivoPedidoPromocao(numeroPedido, outFile);
                geraArquivosObservacoes(numeroPedido, outFile);
                geraArquivoDatasPrazos(numeroPedido, outFile, codigoTipoPed);
                geraArquivoDescontosAdicionais(numeroPedido, outFile);
                geraArquivoEnderecoEntregaPedido(numeroPedido, empresa, codigoTipoPed, outFile);
                geraArquivoItensMultiInstancia(numeroPedido, empresa, codigoTipoPed, outFile);
                // Report entry for the order, using the values read before the record was built.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addPedido(new ItemRelatorioSincPedido(descricaoTipo, numeroPedido, razaoSocial, valorPedido, statusPedido));
                }
            }

            outFile.close();

        } catch (Exception e) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoPedido()",e);
            e.printStackTrace();
            return false;

        } finally {

            close(cursor);
        }
        return true;
    }

    /**
     * Geração do arquivo GUA_HISTPEDITENS
     */
    public void geraArquivoPedidoItens(String numeroPedido, PrintWriter outFile, String empresa, String tipoPedido, String pDesconto, boolean exportaPrecoFixoDescontoCabecalho) {

        // The order is loaded to learn its company's number of decimal places for the rebuilt
        // price.
        BasePedido pedido = PedidoRep.getInstance().getPedido(numeroPedido, tipoPedido, empresa);
        // Falls back to 2 when the order or its company is not found.
        int casasDecimaisEmpresa = pedido != null && pedido.getEmpresa() != null ? pedido.getEmpresa().getEmpresaDecimais() : 2;

        Cursor cursor = null;
        String DB = "GUA_HISTPEDITENS";
        String colunas[] = {"*"};
        // Items are matched on all three order keys, so orders sharing a number across companies
        // or types stay apart.
        String selection = "HPI_NUMPEDIDOEMP = ? AND HPI_CODIGOTIPOPEDIDO = ? AND HPI_CODIGOEMPRESA = ?";
        String[] argumentos = {String.valueOf(numeroPedido), String.valueOf(tipoPedido), String.valueOf(empresa)};

        cursor = getReadDb().query(DB, colunas,
                selection, argumentos, null, null, null);

        String descProduto, tipo;
        while (cursor.moveToNext()) {

            // Holds the product code, used as the key for the segregation lines.
            descProduto = cursor.getString(cursor.getColumnIndex("HPI_CODIGOPRODUTO"));

            // Record 03. The discount goes through verificaVazioRepeatingDecimal with 6, and the
            // sale value comes from getValoresItem, which depends on the two order-level settings.
            tipo = "03|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_NUMPEDIDOEMP"))) + "|" +         //numeroPedidoEmpresa
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOPRODUTO"))) + "|" +        //codigoPRoduto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOTIPOPEDIDO"))) + "|" +          //codigoTipoPedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOEMPRESA"))) + "|" +   //codigoEmpresa
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_REFERENCIA"))) + "|" +          //referencia
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DESCRICAOPRODUTO"))) + "|" +          //descricaoProduto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_QTDEVENDIDA"))) + "|" +       //quantidadeVendida
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_QTDEFATURADA"))) + "|" +       //quantidadeFaturada
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_QTDECORTADA"))) + "|" +       //quantidadeCortada
                    verificaVazioRepeatingDecimal(cursor.getString(cursor.getColumnIndex("HPI_DESCONTO")), 6) + "|" +              //desconto
                    getValoresItem(cursor, exportaPrecoFixoDescontoCabecalho, pDesconto, casasDecimaisEmpresa) + "|" +//valorVenda
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOCLIENTE"))) + "|" +        //codigoCliente
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DTPEDIDO"))) + "|" +     //dataPedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_SITUACAOPEDIDO"))) + "|" +        //situacaoPedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODEMBALAGEM"))) + "|" +         //codigoEmbalagem
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_QTDEEMBALAGEM"))) + "|" +        //qtdeEmbalagem
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DESCRICAOEMB"))) + "|" +         //descricaoEmb
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOTABELA"))) + "|" +         //codigoTabela
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_ALIQUOTAIPI"))) + "|" +          //aliquotaIPI
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORIPI"))) + "|" +       //valorIPI
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORST"))) + "|" +     //valorST
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORORIGINAL"))) + "|" +         //valorOriginal
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_NCM"))) + "|" +            //ncm
                    verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPI_VALORTOTAL"))))) + "|" +            //valorTotal
                    verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPI_VALORBRUTO"))))) + "|" +            //valorBruto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORBASECOMISSAO"))) + "|" +            //valorBaseComissao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_PERCENTUALCOMISSAO"))) + "|" +            //percentualComissao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORCOMISSAO"))) + "|" +            //valorComissao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_MENSAGEM"))) + "|" +            //mensagem
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DE"))) + "|" +            //de
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_ATE"))) + "|" +            //ate
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOCOMISSAO"))) + "|" +            //codigoComissao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_REPRESENTANTE"))) + "|" +            //representante
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORTABELA"))) + "|" +            //valorTabela
                    verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPI_VALORDESCONTO"))))) + "|" +            //valorDesconto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_OBSERVACAO"))) + "|" +            //observacao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORSTUNIT"))) + "|" +            //valorSTUNIT
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CUSTOPRODUTO"))) + "|" +            //custoProduto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DESEMBUTEIPI"))) + "|" +            //desembuteIPI
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VERBATOTAL"))) + "|" +            //verbaTotal
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_PREPOSTO"))) + "|" +            //preposto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_ESTOQUEDEBITAR"))) + "|" +            //estoqueDebitar
                    verificaVazio(doubleFormat(cursor.getString(cursor.getColumnIndex("HPI_VOLUME")))) + "|" +            //volume
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DTCORTE"))) + "|" +            //data de Corte
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_PERCENTUALPROMOCAO"))) + "|" +            //PERCENTUALPROMOCAO
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODCONDPGTODIF"))) + "|" +            //CODCONDPGTODIF
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_OBSESTOQUEDEBITAR"))) + "|" + // OBSESTOQUEDEBITAR
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_RETORNO"))) + "|" + //RETORNO
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_RETORNOMKP"))) + "|" + //RETORNOMKP
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CONSUMO"))) + "|" + //CONSUMO
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_FRETE"))) + "|" + //FRETE
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_MARGEMMINIMA"))) + "|" + //MARGEMMINIMA
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_MARGEMREAL"))) + "|" + //MARGEMREAL
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_PRECOCUSTO"))) + "|" + //PRECOCUSTO
                    verificaVazioDouble(cursor.getString(cursor.getColumnIndex("HPI_DESPESAOPERACIONAL"))) + "|" + //DESPESAOPERACIONAL
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DESCRICAOPDF"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_EMBDECIMAL"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORAQUISICAO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_NETSALE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_NETSALE2"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_EMBALAGEM"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VERBABONIFICADA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_MVA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CODIGOCEST"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_QTDEPROXIMASENTRADAS"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_JUSTIFICATIVAPROPOSTA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_DATAHORAAPROVACAO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_IPMAQUINAAPROVACAO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORPROPOSTO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_LIMITEPROPOSTA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_MOTIVOBLOQPROPOSTA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_CPFRESPONSAVELAPROVACAO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_SEQUENCIADIGITA"))) + "|" +
                    verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPI_MARGEMCONTRIBUICAO"))))) + "|" +
                    verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPI_PESOLIQUIDO"))))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VRDESCONTOSUFRAMA"))) + "|" +
                    verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("HPI_VALORFCP"))))) + "|";

            // The item line is printed before its segregation lines.
            outFile.println(tipo);

            // Writes the record 04 lines of this product within the same order.
            geraArquivoPedidoCores(numeroPedido, outFile, empresa, tipoPedido, descProduto);
        }

        close(cursor);
    }

    public String getValoresItem(Cursor cursor, boolean exportaPrecoFixoDescontoCabecalho, String pDesconto, int casasDecimais) {
        // With hasFaixaValor set, the table price column is exported unchanged and the sale value
        // is not read.
        if (hasFaixaValor()) {
            return verificaVazio(cursor.getString(cursor.getColumnIndex("HPI_VALORTABELA")));
        }

        // HPI_VALORVENDA is read as a double; a NULL column reads as 0.
        double valorVendaSemDesconto = cursor.getDouble(cursor.getColumnIndex("HPI_VALORVENDA"));

        // In this mode the stored sale price is divided by (1 - pDesconto/100) to recover the
        // price before the header discount.
        if (exportaPrecoFixoDescontoCabecalho) {
            double percDesconto;
            try {
                // Example: pDesconto "10" gives a divisor of 0.9, and a stored 90 becomes 100
                // before Utils.Arre with the company's decimals. A pDesconto of "100" makes the
                // divisor 0, and the double division returns Infinity.
                percDesconto = (1 - (Double.parseDouble(pDesconto) / 100));
            } catch (Exception e) {
                // An unparsable pDesconto, an empty one included, leaves the price undivided.
                percDesconto = 1;
            }
            return String.valueOf(Utils.Arre(valorVendaSemDesconto / percDesconto, casasDecimais));
        }

        // Otherwise the stored price is passed to Utils.Arre with 6 decimals.
        return String.valueOf(Utils.Arre(valorVendaSemDesconto, 6));
    }

    /**
     * Geração do arquivo GUA_HISTPEDITENSSEGREGACAO
     */
    public void geraArquivoPedidoCores(String numeroPedido, PrintWriter outFile, String empresa, String tipoPedido, String codigoProduto) {
        String DB = "GUA_HISTPEDITENSSEGREGACAO";
        String colunas[] = {"*"};
        // Matched on product, order number, type and company, so each product of an order gets
        // only its own segregation lines.
        String selection = "PIS_CODIGOPRODUTO = ? AND PIS_NUMPEDIDO = ? " +
                "AND PIS_CODIGOTIPOPEDIDO = ? AND PIS_CODIGOEMPRESA = ?";
        String[] argumentos = {String.valueOf(codigoProduto), String.valueOf(numeroPedido),
                String.valueOf(tipoPedido), String.valueOf(empresa)};
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, argumentos, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 04: order, product, segregation code, type, company, quantity,
            // representative, preposto and cut quantity.
            tipo = "04|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_NUMPEDIDO"))) + "|" +     //numeroPedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_CODIGOPRODUTO"))) + "|" +     //codigoproduto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_CODIGOSEGREGACAO"))) + "|" +      //codigosegregacao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_CODIGOTIPOPEDIDO"))) + "|" +       //codigotipopedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_CODIGOEMPRESA"))) + "|" +      //codigo empresa
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_QUANTIDADE"))) + "|" +        //quantidade
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_REPRESENTANTE"))) + "|" +      //representante
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_PREPOSTO"))) + "|" +        //preposto
                    verificaVazio(cursor.getString(cursor.getColumnIndex("PIS_QTDECORTADA"))) + "|";        //quantidadecortada
            outFile.println(tipo);
        }

        cursor.close();
    }

    /**
     * Geração do arquivo GUA_HISTPEDCABDATASPGTO
     */
    public void geraArquivoDatasPrazos(String numeroPedido, PrintWriter outFile, String codigoTipoPedido) {

        String DB = "GUA_HISTPEDCABDATASPGTO";
        String colunas[] = {"*"};
        // Payment dates are matched on order number and type, without the company.
        String selection = "HPD_NUMPEDIDOEMP = ? AND HPD_CODIGOTIPOPEDIDO = ? ";
        String[] argumentos = {String.valueOf(numeroPedido), String.valueOf(codigoTipoPedido)};
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, argumentos, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 28 holds one payment date per line.
            tipo = "28|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPD_NUMPEDIDOEMP"))) + "|" +  //numeropedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPD_CODIGOTIPOPEDIDO"))) + "|" +   //codigoTipoPedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPD_DATA"))) + "|";                //hpd_data

            outFile.println(tipo);
        }

        close(cursor);
    }

    /**
     * Geração do arquivo GUA_HISTPEDCABPROMOCOES
     */
    public void geraArquivoPedidoPromocao(String numeroPedido, PrintWriter outFiles) {

        String DB = "GUA_HISTPEDCABPROMOCOES";
        String colunas[] = {"*"};
        // Promotions are matched on the order number alone.
        String selection = "HPP_NUMEROPEDIDOEMP = ?";
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, new String[]{String.valueOf(numeroPedido)}, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 17: order number, order type and promotion code.
            tipo = "17|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPP_NUMEROPEDIDOEMP"))) + "|" +         //numeroPedidoEmp
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPP_CODIGOTIPOPEDIDO"))) + "|" +           //CodigoTipoPedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPP_CODPROMOCAO"))) + "|";//codigo promocao

            outFiles.println(tipo);
        }

        cursor.close();
    }

    /**
     * Geração do arquivo GUA_DESCONTOSADICIONAIS
     */
    public void geraArquivoDescontosAdicionais(String numeroPedido, PrintWriter outFile) {

        String DB = "GUA_DESCONTOSADICIONAIS";
        String colunas[] = {"*"};
        // Extra discounts are matched on the order number alone.
        String selection = "DAD_NUMPEDIDOEMP = ?";
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, new String[]{String.valueOf(numeroPedido)}, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 31 carries the five extra discount values in order.
            tipo = "31|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("DAD_NUMPEDIDOEMP"))) + "|" +             //numeropedidoemp
                    verificaVazio(cursor.getString(cursor.getColumnIndex("DAD_DESCONTO1"))) + "|" +       //desconto1
                    verificaVazio(cursor.getString(cursor.getColumnIndex("DAD_DESCONTO2"))) + "|" +               //desconto2
                    verificaVazio(cursor.getString(cursor.getColumnIndex("DAD_DESCONTO3"))) + "|" +       //desconto3
                    verificaVazio(cursor.getString(cursor.getColumnIndex("DAD_DESCONTO4"))) + "|" +               //desconto4
                    verificaVazio(cursor.getString(cursor.getColumnIndex("DAD_DESCONTO5"))) + "|";//desconto5

            outFile.println(tipo);
        }

        close(cursor);
    }

    /**
     * Geração do arquivo GUA_HISTPEDENDERECOS
     */
    public void geraArquivoEnderecoEntregaPedido(String numeroPedido, String empresa, String codTipoPedido, PrintWriter outFile) {

        String DB = "GUA_HISTPEDENDERECOS";
        String colunas[] = {"*"};
        // The delivery address is matched on number, company and type.
        String selection = "HPE_NUMPEDIDOEMP = ? AND HPE_EMPRESA = ? AND HPE_CODIGOTIPOPEDIDO = ?";
        String[] argumentos = {String.valueOf(numeroPedido), String.valueOf(empresa), String.valueOf(codTipoPedido)};
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, argumentos, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 30: order keys followed by the delivery party and address fields.
            tipo = "30|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_NUMPEDIDOEMP"))) + "|" +        //numeropedidoemp
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_EMPRESA"))) + "|" +        //empresa
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_CODIGOTIPOPEDIDO"))) + "|" +         //codigotipopedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_TIPOPESSOA"))) + "|" +         //tipopessoa
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_DOCUMENTO"))) + "|" +      //documento
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_RAZAO"))) + "|" +       //razao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_INSCRICAOESTADUAL"))) + "|" +       //inscricao estadual
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_ENDERECO"))) + "|" +        //endereco
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_NUMERO"))) + "|" +      //numero
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_COMPLEMENTO"))) + "|" +         //complemento
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_BAIRRO"))) + "|" +       //bairro
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_CODMUNICIPIO"))) + "|" +        //codmunicipio
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_UF"))) + "|" +            //uf
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HPE_CEP"))) + "|";            //cep

            outFile.println(tipo);
        }

        close(cursor);
    }

    public void geraArquivoItensMultiInstancia(String numeroPedido, String empresa, String codigoTipoPedido, PrintWriter outFile) {
        String DB = "GUA_HISTPEDITENSMULTINSTANCIA";
        String colunas[] = {"*"};
        // Matched on number, company and type, like the address.
        String selection = "HMI_NUMPEDIDO = ? AND HMI_CODIGOEMPRESA = ? AND HMI_CODIGOTIPOPEDIDO = ?";
        String[] argumentos = {String.valueOf(numeroPedido), String.valueOf(empresa), String.valueOf(codigoTipoPedido)};
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, argumentos, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 32. A purchase-order sequence of "0" is written as an empty field: "0" gives
            // "", while "3" gives "3".
            tipo = "32|" + verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_ID"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_NUMPEDIDO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_CODIGOPRODUTO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_CODIGOTIPOPEDIDO"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_CODIGOEMPRESA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_QUANTIDADE"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_NUMERORDEMCOMPRA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_DATAENTREGA"))) + "|" +
                    verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_OBSERVACAO"))) + "|" +
                    ("0".equals(verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_NUMORDEMCOMPRASEQUENCIA")))) ? "" : verificaVazio(cursor.getString(cursor.getColumnIndex("HMI_NUMORDEMCOMPRASEQUENCIA")))) + "|";

            outFile.println(tipo);
        }

        close(cursor);
    }

    /**
     * Geração do arquivo GUA_OBSERVACOES
     */
    public void geraArquivosObservacoes(String numeroPedido, PrintWriter outFile) {

        String DB = "GUA_OBSERVACOES";
        String colunas[] = {"*"};
        // Observations are matched on the order number alone.
        String selection = "OBS_PEDIDO = ?";
        Cursor cursor = getReadDb().query(DB, colunas,
                selection, new String[]{String.valueOf(numeroPedido)}, null, null, null);

        String tipo;
        while (cursor.moveToNext()) {
            // Record 18: order number, observation type and description.
            tipo = "18|" + verificaVazio(cursor.getString(cursor.getColumnIndex("OBS_PEDIDO"))) + "|" +                 //numero do pedido
                    verificaVazio(cursor.getString(cursor.getColumnIndex("OBS_TIPOOBSERVACAO"))) + "|" +                  //tipo observacao
                    verificaVazio(cursor.getString(cursor.getColumnIndex("OBS_DESCRICAO"))) + "|";         //descricao

            outFile.println(tipo);
        }

        cursor.close();
    }

    /**
     * Geração do arquivo GUA_RDVDESPESA e GUA_RDVDESPESASITENS
     */
    public boolean geraArquivoRDVDespesa(String pathArquivoRdvDespesa) {

        // Writes record 11 for each finalized unsent expense day, each followed by its unsent
        // items as record 12.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {

            outFile = FileUtil.openFile(pathArquivoRdvDespesa);

            String DB = "GUA_RDVDESPESA";
            String colunas[] = {"*"};
            // Only finalized days are taken; atualizaStatusRdvDespesa flags the same days and
            // their items.
            String selection = "RDD_ENVIADO = 'N' AND RDD_FINALIZADO = 'S'";
            cursor = getReadDb().query(DB, colunas, selection, null, null, null, null);

            String data;
            String tipo;
            while (cursor.moveToNext()) {

                // The date is the key that links a day to its items.
                data = verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_DATA")));

                // Record 11: date, total, note without accents, sent flag, starting and ending km,
                // and the finalized flag.
                tipo = "11|" +                                                                                      //tipo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_DATA"))) + "|" +                  //data
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("RDD_VALORTOTAL"))))) + "|" +    //valorTotal
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_OBSERVACAO")))) + "|" +    //Observacao
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_ENVIADO"))) + "|" +                //enviado
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_KMINICIAL"))) + "|" +              //kminicial
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_KMFINAL"))) + "|" +                //kmfinal
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_FINALIZADO"))) + "|";               //finalizado

                outFile.println(tipo);

                // The items are written right after their header line.
                geraArquivoRDVDespesasItens(data, outFile);

                // The report shows the date and the total passed through FormatUtil.toDecimal and
                // doubleFormat.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addDespesa(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("RDD_DATA"))),
                            verificaVazio(doubleFormat(String.valueOf(FormatUtil.toDecimal(cursor.getDouble(cursor.getColumnIndex("RDD_VALORTOTAL"))))))));
                }
            }

            outFile.close();

        } catch (Exception e) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoRDVDespesa()",e);
            e.printStackTrace();
            return false;

        } finally {
            close(cursor);
        }

        return true;
    }

    public boolean geraArquivoRDVDespesasItens(String data, PrintWriter outFile) {

        // Writes the unsent items of one expense date into the caller's writer, which stays open.
        Cursor cursor2 = null;

        try {

            String DB = "GUA_RDVDESPESASITENS";
            String colunas[] = {"*"};
            // Both the date and the unsent flag are required, matching atualizaStatusRdvDespesa.
            String selection = "RDI_ENVIADO = 'N' AND RDI_DATA = ?";
            //chama o outro cursor para exibir os itens dentro da GUA_RDVDESPESASITENS
            cursor2 = getReadDb().query(DB, colunas, selection, new String[]{String.valueOf(data)}, null, null, null);

            String tipo2;
            while (cursor2.moveToNext()) {

                // Record 12: code, date, description without accents, value, invoice number, sent
                // flag and representative.
                tipo2 = "12|" +                                                                                         //tipo2
                        verificaVazio(cursor2.getString(cursor2.getColumnIndex("RDI_CODIGO"))) + "|" +                    //codigo
                        verificaVazio(cursor2.getString(cursor2.getColumnIndex("RDI_DATA"))) + "|" +                      //data
                        Utils.removeAcentos(verificaVazio(cursor2.getString(cursor2.getColumnIndex("RDI_DESCRICAO")))) + "|" +      //descricao
                        verificaVazio(doubleFormat(String.valueOf(cursor2.getDouble(cursor2.getColumnIndex("RDI_VALOR"))))) + "|" +             //valor
                        verificaVazio(cursor2.getString(cursor2.getColumnIndex("RDI_NOTA"))) + "|" +                      //Nota
                        verificaVazio(cursor2.getString(cursor2.getColumnIndex("RDI_ENVIADO"))) + "|" +                   //enviado
                        verificaVazio(cursor2.getString(cursor2.getColumnIndex("RDI_REPRESENTANTE"))) + "|";                //Representante

                outFile.println(tipo2);
            }

        } catch (Exception e) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoRDVDespesasItens()",e);
            return false;
        } finally {
            close(cursor2);
        }

        return true;
    }

    /**
     * Geração do arquivo GUA_RDVGRADE
     */
    public boolean geraArquivoRdvGrade(String pathArquivoGradeVisitas) {

        // Writes record 06 for each date that has unsent visit-grid rows.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {
            outFile = FileUtil.openFile(pathArquivoGradeVisitas);

            // GROUP BY RDG_DATA gives one line per date. In SQLite the other columns of a grouped
            // row come from one of that date's rows, so the note and flags shown belong to a
            // single row of the group.
            cursor = getReadDb().rawQuery("SELECT * FROM GUA_RDVGRADE WHERE RDG_ENVIADO = 'N' GROUP BY RDG_DATA", null);

            String data, tipo;
            while (cursor.moveToNext()) {

                data = verificaVazio(cursor.getString(cursor.getColumnIndex("RDG_DATA")));

                // Record 06: date, note without accents, sent flag and finalized flag.
                tipo = "06|" +                                                                                          //tipo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDG_DATA"))) + "|" +                      //data
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("RDG_OBS")))) + "|" +                        //observacao
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDG_ENVIADO"))) + "|" +                    //enviado
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDG_FINALIZADO"))) + "|";                 //finalizado

                outFile.println(tipo);
            }

            outFile.close();

        } catch (Exception e) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoRdvGrade()",e);
            e.printStackTrace();
            return true;

        } finally {

            close(cursor);
        }

        return true;
    }

    /**
     * Geração do arquivo QUESTIONARIO
     */
    public boolean geraArquivoItemQuiz(String pathArquivoQuiz) {

        // Writes record 22 for each unsent quiz answer.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {
            outFile = FileUtil.openFile(pathArquivoQuiz);

            String DB = "GUA_QUIZITEM";
            String colunas[] = {"*"};
            String selection = "QZI_ENVIADO = 'N'";
            // Same filter that atualizaStatusQuestionario flags afterwards.
            cursor = getReadDb().query(DB, colunas, selection, null, null, null, null);

            String tipo;
            while (cursor.moveToNext()) {

                // Record 22: answer code, quiz, question, client, date, answer, text, binary
                // value, latitude, longitude and representative.
                tipo = "22|" +     //tipo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_CODIGO"))) + "|" +     //codigo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_QUIZ"))) + "|" +       //quiz
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_PERGUNTA"))) + "|" +       //pergunta
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_CLIENTE"))) + "|" +       //cliente
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_DATACOLETA"))) + "|" +       //data
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_RESPOSTA"))) + "|" +       //resposta
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_TEXT"))) + "|" +       //text
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_BINARIO"))) + "|" +       //binario
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_LATITUDE"))) + "|" +       //latitude
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_LONGITUDE"))) + "|" +       //longitude
                        verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_REPRESENTANTE"))) + "|";       //representante

                outFile.println(tipo);

                // Report entries pair the client with the formatted collection date.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addQuiz(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("QZI_CLIENTE"))),
                            formataDataBR(cursor.getString(cursor.getColumnIndex("QZI_DATACOLETA")))));
                }
            }

        } catch (Exception ex) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoItemQuiz()",ex);
            ex.printStackTrace();

        } finally {

            if (outFile != null)
                outFile.close();
            close(cursor);
        }

        return true;
    }


    /**
     * Geração do arquivo Títulos
     */
    public boolean geraArquivoTitulos(String pathArquivoTitulos) {

        // Writes record 16 for each unsent title already past due.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {

            outFile = FileUtil.openFile(pathArquivoTitulos);

            String DB = "GUA_TITULOS";
            String colunas[] = {"*"};
            // date('now') gives the current UTC date as YYYY-MM-DD, and the comparison is on text,
            // so it orders correctly only for due dates stored in that form.
            String selection = " TIT_DTVENCIMENTO < date('now') AND TIT_ENVIADO = 'N'";
            cursor = getReadDb().query(DB, colunas, selection, null, null, null, null);

            String tipo;
            while (cursor.moveToNext()) {

                // Record 16: client, document, instalment, document type, dates, value, notes and
                // the protest and beneficiary fields.
                tipo = "16|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_CODIGOCLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_NRODOCUMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_NROPARCELA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_TIPODOCUMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_DTEMISSAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_DTVENCIMENTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_VALORORIGINAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_NOTASFISCAIS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_TAXAJUROS"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_LOCALCOBRANCA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_OBSERVACAO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_NOMECLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_DTPROTESTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_DTENCAMCARTORIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_VRDESPESACARTORIO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_JUSTIFICATIVA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_BENEFICIARIOCNPJ"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_BENEFICIARIORAZAO"))) + "|";

                outFile.println(tipo);

                // Report entries pair the client code with the document number.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addTitulo(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_CODIGOCLIENTE"))),
                            verificaVazio(cursor.getString(cursor.getColumnIndex("TIT_NRODOCUMENTO")))));
                }
            }

        } catch (Exception ex) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoTitulos()",ex);
            ex.printStackTrace();

            return false;

        } finally {

            if (outFile != null)
                outFile.close();
            close(cursor);
        }

        return true;
    }

    public boolean geraArquivoSegregacaoSemImagem(String pathArquivoSegregacao, String[] listaFoto) {
        // Writes record 25 for each product and segregation pair that has no images on the device.
        PrintWriter outFile = null;
        Cursor cursor = null;
        try {

            outFile = FileUtil.openFile(pathArquivoSegregacao);

            String[] colunas = {"PRS_CODPRODUTO", "PRS_CODSEGREGACAO"};
            // Reads every pair in GUA_SEGREGACAO; there is no sent flag on this table.
            cursor = getReadDb().query("GUA_SEGREGACAO", colunas, null, null, null, null, null);

            String codigoProduto;
            String codigoSegregacao;
            String[] imgs;
            while (cursor.moveToNext()) {
                codigoProduto = cursor.getString(cursor.getColumnIndex("PRS_CODPRODUTO"));
                codigoSegregacao = cursor.getString(cursor.getColumnIndex("PRS_CODSEGREGACAO"));

                // Pairs with a missing or empty code are skipped without a line.
                if (!StringUtils.isNullOrEmpty(codigoProduto) && !StringUtils.isNullOrEmpty(codigoSegregacao)) {
                    // The fully qualified name is required here. The simple name Utils in this
                    // file resolves to the class of this same package, the one used for
                    // removeAcentos and Arre, not to br.com.midatec.util.Utils.
                    imgs = br.com.midatec.util.Utils.retornaImagensProdutoSegregacao(codigoProduto, codigoSegregacao);
                    // Both a null array and an empty one count as no images.
                    if (imgs == null || imgs.length == 0) {
                        outFile.println("25|" +
                                codigoProduto + "|" +
                                codigoSegregacao + "|");
                    }
                }
            }

        } catch (Exception ex) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoProdutosSemImagem()",ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (outFile != null) {
                outFile.close();
            }
            close(cursor);
        }

        return true;
    }

    public boolean geraArquivoProdutosSemImagem(String pathArquivoProdutosSemImagem, String[] listaFoto) {

        // Writes record 13 for each product code that has no image.
        PrintWriter outFile = null;
        Cursor cursor = null;
        try {

            outFile = FileUtil.openFile(pathArquivoProdutosSemImagem);

            String[] colunas = {"PRO_CODIGO"};
            // Grouping by PRO_CODIGO returns each product code once.
            cursor = getReadDb().query("GUA_PRODUTOS", colunas, null, null, "PRO_CODIGO", null, null);
            // Built from listaFoto by Utils.carregaHashProdutosImagens; a product code missing
            // from this set is written as a product without an image.
            HashSet<String> hashProdSemImg = Utils.carregaHashProdutosImagens(listaFoto);

            String codProd;
            if (hashProdSemImg != null) {
                while (cursor.moveToNext()) {
                    codProd = cursor.getString(cursor.getColumnIndex("PRO_CODIGO"));
                    // Null codes are skipped; any other code absent from the set gets a line.
                    if (codProd != null && !hashProdSemImg.contains(codProd)) {
                        outFile.println("13|" +
                                codProd + "|");
                    }
                }
            } else {
                // When the set cannot be built, a single record 13 carrying a message replaces the
                // product lines.
                outFile.println("13|problema na busca por produtos sem imagem|");
            }

        } catch (Exception ex) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoProdutosSemImagem()",ex);
            ex.printStackTrace();

            return false;

        } finally {


            if (outFile != null)
                outFile.close();

            close(cursor);
        }

        return true;
    }


    /**
     * Geração do arquivo ESTOQUECLIENTE
     */
    public boolean geraArquivoEstoquesCliente(String pathArquivoEstoquesCliente) {

        // Writes record 14 for every row of the client stock table.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {

            outFile = FileUtil.openFile(pathArquivoEstoquesCliente);

            String[] colunas = {"*"};
            // No filter: the whole table is exported, and atualizaTabelaEstoquesCliente deletes it
            // afterwards.
            cursor = getReadDb().query("GUA_ESTOQUESCLIENTE", colunas, null, null, null, null, null);

            String tipo;
            while (cursor.moveToNext()) {

                // Record 14: client, date, product, quantity and value.
                tipo = "14|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("EST_CLIENTE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("EST_DATA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("EST_CODIGOPRODUTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("EST_QUANTIDADE"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("EST_VALOR"))) + "|";

                outFile.println(tipo);

                // Report entries pair the client with the product code.
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.addEstoqueCliente(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("EST_CLIENTE"))),
                            verificaVazio(cursor.getString(cursor.getColumnIndex("EST_CODIGOPRODUTO")))));
                }
            }

        } catch (Exception ex) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoEstoquesCliente()",ex);
            ex.printStackTrace();

            return false;

        } finally {

            if (outFile != null) {
                outFile.close();
            }

            close(cursor);
        }

        return true;
    }

    /**
     * Geração do arquivo MOVIMENTAÇÕES
     */
    public boolean gerarArquivoMovimentacoes(String pathArquivoMovimentacoes) {
        // Writes record 26 for each unsent budget movement.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {
            outFile = FileUtil.openFile(pathArquivoMovimentacoes);

            cursor = getReadDb().rawQuery("SELECT * FROM GUA_MOVIMENTACAOVERBA WHERE MOV_ENVIADO  = 'N'", null);

            String tipo;
            while (cursor.moveToNext()) {
                // Record 26. The history text is upper-cased and then stripped of accents; the
                // value is read as a double and formatted.
                tipo = "26|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_CODIGO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_CODREPORIGEM"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_CODREPDESTINO"))) + "|" +
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_HISTORICO"))).toUpperCase()) + "|" +
                        verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("MOV_VALOR"))))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_DATA"))) + "|";

                outFile.println(tipo);

                if (mRelatorioSinc != null) {
                    String origem = verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_CODREPORIGEM")));
                    String destino = verificaVazio(cursor.getString(cursor.getColumnIndex("MOV_CODREPDESTINO")));
                    // The report key joins origin and destination, so representatives 12 and 34
                    // give "12/34".
                    mRelatorioSinc.addMovimentacao(new ItemRelatorioSincBasico(
                            String.format("%s/%s", origem, destino),
                            verificaVazio(doubleFormat(String.valueOf(cursor.getDouble(cursor.getColumnIndex("MOV_VALOR")))))));
                }
            }

            outFile.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: gerarArquivoMovimentacoes()",ex);
            return false;

        } finally {

            close(cursor);
        }

        return true;
    }

    /**
     * Geração do arquivo RDVITENS
     */
    public boolean geraArquivoRdvItens(String pathArquivoRdvItens) {

        // Writes record 07 for each unsent visit item.
        PrintWriter outFile = null;
        Cursor cursor = null;

        try {
            outFile = FileUtil.openFile(pathArquivoRdvItens);

            String DB = "GUA_RDVITENS";
            String colunas[] = {"*"};
            String selection = " RDI_ENVIADO = 'N'";
            // Same filter that atualizaStatusRdvGrade flags afterwards.
            cursor = getReadDb().query(DB, colunas, selection, null, null, null, null);

            String tipo;
            while (cursor.moveToNext()) {

                // Record 07: company, date, client, start and end time, visit fields, note and
                // sale address without accents, coordinates, check-in and the last two flags.
                tipo = "07|" +     // numero do tipo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_EMPRESA"))) + "|" +      //empresa
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_DATA"))) + "|" +      //data
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_CLIENTE"))) + "|" +       //cliente
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_HORAINICIAL"))) + "|" +       //horainicial
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_HORAFINAL"))) + "|" +     //horafinal
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_FREQUENCIA"))) + "|" +     //Frequencia
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_OCORRENCIA"))) + "|" +     //ocorrencia
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_RAMO"))) + "|" +      //ramo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_CLIENTENOVO"))) + "|" +       //clientenovo
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_FORMA"))) + "|" +     //FORMA
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_PEDIDO"))) + "|" +        //pedido
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_CP"))) + "|" +        //cp
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_OBS")))) + "|" +      //observacao
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_ENVIADO"))) + "|" +       //enviado
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_DATABASEANTESFURO"))) + "|" +     //databaseantesfuro
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_REPRESENTANTE"))) + "|" +     //representante
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_LATITUDE"))) + "|" +          //LATITUDE
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_LONGITUDE"))) + "|" +            //LONGITUDE
                        Utils.removeAcentos(verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_ENDERECOVENDA")))) + "|" +    //ENDERECOVENDA
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_CHECKIN"))) + "|" +    //CHECKIN
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_AGENDARPERMANENTE"))) + "|" +   //AGENDARPERMANENTE
                        verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_CONCORRENTES"))) + "|"; //CONCORRENTES

                outFile.println(tipo);

                if (mRelatorioSinc != null) {
                    // The report detail is "<date> <start>-<end>", for example "<date>
                    // 08:00-09:30" with the date as formataDataBR returns it.
                    String data = formataDataBR(cursor.getString(cursor.getColumnIndex("RDI_DATA")));
                    String horaInicial = verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_HORAINICIAL")));
                    String horaFinal = verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_HORAFINAL")));
                    mRelatorioSinc.addRDV(new ItemRelatorioSincBasico(
                            verificaVazio(cursor.getString(cursor.getColumnIndex("RDI_CLIENTE"))),
                            String.format("%s %s-%s",data, horaInicial, horaFinal)));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: geraArquivoRdvItens()",ex);

        } finally {
            if (outFile != null)
                outFile.close();
            close(cursor);
        }

        return true;
    }

    /**
     * Geração do arquivo ESTOQUE EMPRESA FUTURO
     */
    public boolean gerarArquivoEstoqueEmpresaFuturo(String pathArquivoEstoqueFuturo) {
        // Writes record 29 for the future-stock rows of orders being exported.
        Cursor cursor = null;

        // The try-with-resources statement closes the writer on every path.
        try (PrintWriter outFile = FileUtil.openFile(pathArquivoEstoqueFuturo)) {
            // The WHERE clause tests columns of GUA_HISTPEDCAB, and NULL fails those tests, so
            // despite the LEFT JOIN only rows with a matching header are returned, under the same
            // filter as geraArquivoPedido.
            cursor = getReadDb().rawQuery(" SELECT HPF_NUMPEDIDOEMP,                                                                                                        HPF_LOCAL,                                                                                                               HPF_LOCAL_REFERENCIA,                                                                                                    HPF_EMPRESA,                                                                                                             HPF_CODIGOTIPOPEDIDO,                                                                                                    HPF_CODIGOPRODUTO,                                                                                                       HPF_LOCAL_DATAENTREGA,                                                                                                   HPF_QTDEVENDIDA                                                                                                     FROM GUA_HISTPEDITENSESTOQUEFUT                                                                                               LEFT JOIN                                                                                                                GUA_HISTPEDCAB ON HPC_EMPRESA = HPF_EMPRESA AND                                                                                              HPC_NUMPEDIDOEMP = HPF_NUMPEDIDOEMP AND                                                                                  HPC_CODIGOTIPOPEDIDO = HPF_CODIGOTIPOPEDIDO                                                    WHERE (HPC_ENVIADO = 'N' AND HPC_ORCAMENTO = 'N') OR (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S' AND HPC_ORCAMENTO = 'N')", null);

            String tipo;
            while (cursor.moveToNext()) {
                // Record 29. getColumnIndexOrThrow raises IllegalArgumentException for a missing
                // column, and that exception is not an IOException, so it propagates. The quantity
                // is read as a double.
                tipo = "29|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_NUMPEDIDOEMP"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_LOCAL"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_LOCAL_REFERENCIA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_EMPRESA"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_CODIGOTIPOPEDIDO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_CODIGOPRODUTO"))) + "|" +
                        verificaVazio(cursor.getString(cursor.getColumnIndexOrThrow("HPF_LOCAL_DATAENTREGA"))) + "|" +
                        verificaVazio(cursor.getDouble(cursor.getColumnIndexOrThrow("HPF_QTDEVENDIDA"))) + "|";

                outFile.println(tipo);
            }

        } catch (IOException ex) {
            GeradorLog.InsereLog(null,"ERRO- CLASSE: GeradorCargaEnvio - METODO: gerarArquivoEstoqueEmpresaFuturo()",ex);
            ex.printStackTrace();
            return false;

        } finally {
            close(cursor);
        }

        return true;
    }

    /**
     * Geração do arquivo .zip dos documentos das despesas não enviadas
     */
    public boolean gerarArquivoDocumentosDespesas() {
        // Zips the expense PDFs whose names begin with the date of an unsent expense.
        String pathArquivosDespesas = ApplicationPath.getInstance().getPathArquivosDespesas();
        // The dates of the unsent expenses are compared with the first eight characters of each
        // document name.
        List<String> datasDespesasNaoEnviadas = RelatorioDespesaRep.getInstance(getContext())
                .getAllDespesasDateNaoEnviado();
        // Document names listed for sending by ItensEnviarRep; only those that pass the date test
        // are kept.
        List<String> documentosDespesaEnviar = ItensEnviarRep.getInstance().getDocumentosDespesaEnviar();
        List<String> documentosEnviar = new ArrayList<>();
        // Example: a date "12345678" keeps "12345678_a". A name shorter than eight characters
        // makes substring throw.
        if (!datasDespesasNaoEnviadas.isEmpty()) {
            for (String documento : documentosDespesaEnviar) {
                //os 8 primeiros caracteres do nome do documento são comparados com as datas das despesas
                if (datasDespesasNaoEnviadas.contains(documento.substring(0, 8))) {
                    documentosEnviar.add(documento);
                }
            }
        }
        // With no unsent expense there is nothing to zip, and the list of earlier zips is left as
        // it was.
        if (datasDespesasNaoEnviadas.isEmpty()) {
            return true;
        }
        // A file must end in ".pdf" and its FileUtil.filename form must be one of the kept names.
        // listFiles returns null when the folder cannot be read.
        File[] files = new File(pathArquivosDespesas)
                .listFiles((dir, nome) -> nome.endsWith(".pdf") && documentosEnviar.contains(FileUtil.filename(nome)));
        if (files != null && files.length != 0) {
            // gerarZipsImagens returns null on failure, which makes this method return false, and
            // otherwise the list of zip paths.
            List<String> zips = gerarZipsImagens(files, pathArquivosDespesas, "despesaDocumentos_");
            if (zips == null) {
                return false;
            }
            // The old paths are dropped only after a successful zip, so atualiza sees the current
            // run.
            mDocumentosDespesas.clear();
            if (!zips.isEmpty()) {
                mDocumentosDespesas.addAll(zips);
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.setQtdDocumentosDespesas(zips.size());
                }
            }
        }
        return true;
    }

    /**
     * Geração do arquivo .zip dos documentos dos pareceres de clientes não enviados
     */
    public boolean gerarArquivoDocumentosParecerClientes() {
        String pathDocumentosClientes = ApplicationPath.getInstance().getPathDocumentosClientes();
        // Zips the PDFs of clients' unsent opinions, matched on a cgccpf and opinion-code prefix.
        List<Parecer> pareceresNaoEnviados = ParecerRep.getInstance().getAllPareceresNaoEnviados();
        List documentosEnviar = ItensEnviarRep.getInstance().getDocumentosEnviar();
        // A null or empty opinion list skips the whole step and returns true.
        if (pareceresNaoEnviados != null && !pareceresNaoEnviados.isEmpty()) {
            //prefixo esperado no nome do documento: <cgccpf>_<codigo do parecer>
            Collection<String> prefixos = Collections2.transform(pareceresNaoEnviados, parecer -> {
                // Collections2.transform returns a live view, so each contains call below runs
                // this function over every opinion again. An opinion without a client maps to null
                // and matches no file.
                if (parecer != null && parecer.getCliente() != null) {
                    return String.format("%s_%s", StringUtils.justAlphanumeric(parecer.getCliente().getCgccpf()),
                            parecer.getCodigo());
                }
                return null;
            });
            // The prefix ends at the second "_". Example:
            // "11111111111111_42_1.pdf" has underscores at 14 and 17, which gives
            // "11111111111111_42". A name with fewer than two "_" is skipped.
            File[] files = new File(pathDocumentosClientes)
                    .listFiles((dir, nome) -> nome.endsWith(".pdf") && documentosEnviar.contains(FileUtil.filename(nome))
                            && nome.indexOf("_", nome.indexOf("_") + 1) >= 0
                            && prefixos.contains(nome.substring(0, nome.indexOf("_", nome.indexOf("_") + 1))));
            // Same tests as the other zips: null from gerarZipsImagens means failure, and the list
            // is replaced only after success.
            if (files != null && files.length != 0) {
                List<String> zips = gerarZipsImagens(files, pathDocumentosClientes, "clienteParecerDocumentos_");
                if (zips == null) {
                    return false;
                }
                mDocumentosClientes.clear();
                if (!zips.isEmpty()) {
                    mDocumentosClientes.addAll(zips);
                    if (mRelatorioSinc != null) {
                        mRelatorioSinc.setQtdDocumentosParecer(zips.size());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Geração do arquivo .zip das imagens de checkin
     */
    public boolean gerarArquivoImagensCheckin() {
        // Zips the check-in JPGs listed for sending.
        String pathImagensCheckin = ApplicationPath.getInstance().getPathImagensCheckin();
        List imagensEnviar = ItensEnviarRep.getInstance().getImagensCheckinEnviar();
        // An empty list ends the step with true before the folder is read.
        if (imagensEnviar.isEmpty()) {
            return true;
        }
        File[] files = new File(pathImagensCheckin).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String nome) {
                // The test is endsWith("jpg") with no dot, so any name ending in those three
                // letters passes.
                return nome.endsWith("jpg") && imagensEnviar.contains(FileUtil.filename(nome));
            }
        });
        if (files != null && files.length != 0) {
            // On success the zip paths replace mFotosCheckin, which atualizaStatusImagensCheckin
            // reads afterwards.
            List<String> zips = gerarZipsImagens(files, pathImagensCheckin, "checkinImagens_");
            if (zips == null) {
                return false;
            }
            mFotosCheckin.clear();
            if (!zips.isEmpty()) {
                mFotosCheckin.addAll(zips);
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.setQtdImagensCheckin(zips.size());
                }
            }
        }
        return true;
    }

    /**
     * Geração do arquivo .zip das imagens dos clientes não enviados
     */
    public boolean gerarArquivoImagensClientes() {
        // Zips the JPGs of unsent clients, matched on the cgccpf that opens each file name.
        String pathImagensClienteEnviar = ApplicationPath.getInstance().getPathImagensClienteEnviar();
        // cgccpfs of clients still unsent, which also select the images to send in the next line.
        List cgccpfsAlterados = ClienteRep.getInstance(getContext()).getAllCgccpfClientesNaoEnviados();
        List imagensEnviar = ItensEnviarRep.getInstance().getImagensClientesEnviar(cgccpfsAlterados);
        // Both lists must be non-empty for any file to be read.
        if (!cgccpfsAlterados.isEmpty() && !imagensEnviar.isEmpty()) {
            File[] files = new File(pathImagensClienteEnviar).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String nome) {
                    // The part of the name before the first "_" must be one of the cgccpfs. A name
                    // with no "_" makes indexOf return -1 and substring throw.
                    return nome.endsWith("jpg") && cgccpfsAlterados.contains(nome.substring(0, nome.indexOf("_")))
                            && imagensEnviar.contains(FileUtil.filename(nome));
                }
            });
            // A folder that cannot be read gives null and ends the step with true.
            if (files == null) {
                return true;
            }
            // Each matched file is passed to convertImageToJPG before zipping.
            for (File file : files) {
                br.com.midatec.util.Utils.convertImageToJPG(file);
            }
            if (files.length == 0) {
                return true;
            }
            // On success the zip paths replace mFotosClientes.
            List<String> zips = gerarZipsImagens(files, pathImagensClienteEnviar, "clienteImagens_");
            if (zips == null) {
                return false;
            }
            mFotosClientes.clear();
            if (!zips.isEmpty()) {
                mFotosClientes.addAll(zips);
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.setQtdImagensClientes(zips.size());
                }
            }
        }
        return true;
    }

    /**
     * Geração do arquivo .zip das imagens das despesas não enviadas
     */
    public boolean gerarArquivoImagensDespesas() {
        // Zips the expense JPGs whose names begin with the date of an unsent expense.
        String pathImagensDespesas = ApplicationPath.getInstance().getPathImagensDespesas();
        List<String> datasDespesasNaoEnviadas = RelatorioDespesaRep.getInstance(getContext())
                .getAllDespesasDateNaoEnviado();
        List<String> imagensDespesa = ItensEnviarRep.getInstance().getImagensDespesaEnviar();
        List<String> imagensDespesaEnviar = new ArrayList<>();
        // Same eight-character date test as gerarArquivoDocumentosParecerClientes, applied here to
        // image names.
        if (!datasDespesasNaoEnviadas.isEmpty()) {
            for (String imagem : imagensDespesa) {
                //os 8 primeiros caracteres do nome da imagem são comparados com as datas das despesas
                if (datasDespesasNaoEnviadas.contains(imagem.substring(0, 8))) {
                    imagensDespesaEnviar.add(imagem);
                }
            }
        }
        // Returns before the folder is read when no image matched a date.
        if (imagensDespesaEnviar.isEmpty()) {
            return true;
        }
        File[] files = new File(pathImagensDespesas).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String nome) {
                return nome.endsWith("jpg") && imagensDespesaEnviar.contains(FileUtil.filename(nome));
            }
        });
        if (files != null && files.length != 0) {
            // On success the zip paths replace mImagensDespesas.
            List<String> zips = gerarZipsImagens(files, pathImagensDespesas, "despesaImagens_");
            if (zips == null) {
                return false;
            }
            mImagensDespesas.clear();
            if (!zips.isEmpty()) {
                mImagensDespesas.addAll(zips);
                if (mRelatorioSinc != null) {
                    mRelatorioSinc.setQtdImagensDespesas(zips.size());
                }
            }
        }
        return true;
    }

    /**
     * Reads a company's decimal places from GUA_EMPRESAFAT.
     */
    public int getCasasDecimaisEmpresa(String codigoEmpresa) {
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery("select EMP_DECIMAIS from GUA_EMPRESAFAT where EMP_CODIGO = ?",
                    new String[]{codigoEmpresa});
            // A missing company gives 2, the same default that geraArquivoPedidoItens uses.
            if (!cursor.moveToNext()) {
                return 2;
            }
            // Column 0 is EMP_DECIMAIS, the only column selected.
            return cursor.getInt(0);
        } catch (Exception e) {
            return 2;
        } finally {
            close(cursor);
        }
    }

    /**
     * Gives the superclass the application context stored by getInstance.
     */
    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Writes the three closing lines into the given path and returns false if anything fails.
     */
    public static boolean finalizaArquivo(String pathArquivo, Context context) {
        String tipo;
        PrintWriter outFile = null;
        boolean ret = true;

        try {

            // The date uses the device's default time zone, in the yyyy-MM-dd pattern.
            String dataAtual = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            String version = "";
            // If the package cannot be found, the version field is written empty.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // SincActivity.PARAMS_GUARANI_PROSYNC must be set before this call; a null there is
            // caught by the outer catch and gives false.
            outFile = FileUtil.openFile(pathArquivo);

            // Record 97: representative name and preposto.
            tipo = "97|" +
                    SincActivity.PARAMS_GUARANI_PROSYNC.nomeRepresentante + "|" +
                    SincActivity.PARAMS_GUARANI_PROSYNC.preposto + "|";
            outFile.println(tipo);

            // Record 98: export date, app version name and representative code.
            tipo = "98|" +
                    dataAtual + "|" +
                    version + "|" +
                    SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante + "|";
            outFile.println(tipo);

            // Record 99 marks the end of the file.
            outFile.println("99|FIM|");

        } catch (Exception ex) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: finalizaArquivo()", ex);
            ex.printStackTrace();
            ret = false;

        } finally {
            if (outFile != null)
                outFile.close();
        }

        return ret;
    }

}
