/*
 * Builds the upload package a preposto device sends during sync: pipe-delimited text files for
 * unsent clients, contacts, orders with their child rows, inventory and pareceres, plus zip files
 * of check-in, client and expense images and of parecer PDF documents. geraCargaPreposto drives a
 * run: it wipes the sinc folder under the cache directory, starts a fresh RelatorioSinc, then
 * calls each generator in a fixed order and stops at the first that returns false. Each text file
 * path comes from getPath, which joins the sinc folder, a file prefix, the preposto number and
 * Utils.getIdData(). The zip names each image or document step records stay on the single shared
 * instance, so the later atualizaStatus* calls can hand them to the base class.
 */
package br.com.midatec.sinc.preposto;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.afv.persistence.ParecerRep;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioAcao;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincBasico;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincCliente;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincPedido;
import br.com.midatec.sinc.model.relatorio.RelatorioSinc;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.common.collect.Collections2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One shared instance, reached through getInstance; the zip-name lists below live on it between
 * generation and the later atualizaStatus* calls.
 */
public class GeradorCargaEnvioPreposto extends GeradorCarga{

    /**
     * File name prefixes: getPath appends the preposto number and Utils.getIdData() to each, so
     * ARQUIVO_CLIENTE becomes <sinc dir>/PREPOSTO_CLIENTE_<preposto><idData>.
     */
    public static final String ARQUIVO_CLIENTE = "PREPOSTO_CLIENTE_";
    public static final String ARQUIVO_CONTATOS = "PREPOSTO_CONTATOS_";
    public static final String ARQUIVO_HISTPEDCAB = "PREPOSTO_HISTPEDCAB_";
    public static final String ARQUIVO_HISTPEDITENS = "PREPOSTO_HISTPEDITENS_";
    public static final String ARQUIVO_HISTPEDITENSESTOQUEFUT = "PREPOSTO_HISTPEDITENSESTOQUEFUT_";
    public static final String ARQUIVO_HISTPEDCABPROMOCOES = "PREPOSTO_HISTPEDCABPROMOCOES_";
    /**
     * Prefix of the file that geraArquivoPedidoCores fills from GUA_HISTPEDITENSSEGREGACAO; both
     * item rows and future-stock rows add lines to it.
     */
    public static final String ARQUIVO_CORES = "PREPOSTO_HISTPEDITENSSEGREGACAO_";
    public static final String ARQUIVO_OBSERVACOES ="PREPOSTO_OBSERVACOES_";
    public static final String ARQUIVO_INVENTARIO ="PREPOSTO_INVENTARIO_";
    public static final String ARQUIVO_CLIENTEPARECER ="PREPOSTO_CLIENTEPARECER_";

    /**
     * Zip names produced by gerarArquivoImagensCheckin and read by atualizaStatusImagensCheckin.
     * It is cleared and refilled only when gerarZipsImagens returns a list, so an early return
     * leaves the previous contents in place.
     */
    private List<String> mFotosCheckin = new ArrayList<>();
    /**
     * Zip names from gerarArquivoImagensClientes, passed on by atualizaStatusImagensClientes;
     * replaced under the same rule as mFotosCheckin.
     */
    private List<String> mFotosClientes = new ArrayList<>();
    /**
     * Zip names from gerarArquivoDocumentosClientes, passed on by
     * atualizaStatusDocumentosParecerClientes.
     */
    private List<String> mDocumentosClientes = new ArrayList<>();
    /**
     * Zip names from gerarArquivoImagensDespesas, replaced under the same rule as the other lists.
     */
    private List<String> mImagensDespesas = new ArrayList<>();

    /**
     * Created lazily in getInstance while holding the class lock.
     */
    private static GeradorCargaEnvioPreposto sInstance;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private GeradorCargaEnvioPreposto() {
    }

    /**
     * Gera o arquivo PREPOSTO_INVENTARIO_####
     * @return boolean True se arquivo gerado com sucesso e False se um erro ocorreu
     */
    private boolean geraArquivoInventario() {
        final String path = getPath(ARQUIVO_INVENTARIO);
        PrintWriter printWriter = null;
        Cursor c = null;
        try {
            printWriter = FileUtil.openFile(path);
            // Joins each unsent inventory header to its items on DATA and CLIENTE, so one line is
            // written per item row, carrying every item column plus the header's REPRESENTANTE.
            c = getReadDb().rawQuery("select ii.*,i.REPRESENTANTE from GUA_INVENTARIO i " +
                    " join GUA_INVENTARIOITEM ii " +
                    " on  i.DATA = ii.DATA and i.CLIENTE = ii.CLIENTE " +
                    " where i.ENVIADO = 'N'", null);

            // With no rows, the file that was just opened is removed so the package holds no empty
            // inventory file; the method still returns true.
            if(c.getCount() > 0){
                while (c.moveToNext()){

                    StringBuilder sb = new StringBuilder();

                    // Writes every column in cursor order, each value passed through verificaVazio
                    // and followed by '|'. A row with values 10 and X gives "10|X|", with a
                    // trailing separator.
                    for(String columnName : c.getColumnNames()){
                        sb.append(verificaVazio(c.getString(c.getColumnIndex(columnName))));
                        sb.append('|');
                    }

                    printWriter.println(sb.toString());

                    // A report entry is added only when a RelatorioSinc exists; geraCargaPreposto
                    // sets one, and clearOld resets it to null.
                    if(mRelatorioSinc != null){
                        mRelatorioSinc.addInventario(new ItemRelatorioSincBasico(
                                verificaVazio(c.getString(c.getColumnIndex("CLIENTE"))),
                                formataDataBR(c.getString(c.getColumnIndex("DATA")))));
                    }
                }
            }else{
                new File(path).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoInventario()", e);
            // Only IOException is caught here; any other exception leaves the method after the
            // finally block has closed the writer and the cursor.
            return false;
        } finally {
            // The finally block runs on every path, including the early return false above.
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }
        return true;
    }

    /**
     * Zips the parecer PDFs that are on the send list and belong to an unsent parecer. Returns
     * true when there is nothing to send, and false only when gerarZipsImagens yields null.
     */
    private boolean gerarArquivoDocumentosClientes() {

        final String pathPagesEnviar = ApplicationPath.getInstance().getPathDocumentosClientes();

        List<Parecer> pareceres = ParecerRep.getInstance().getAllPareceresNaoEnviados();

        // Recursos definidos para enviar
        final List<String> documentosEnviar = ItensEnviarRep.getInstance().getDocumentosEnviar();

        // The send list has already been read, but with no unsent parecer the method returns true
        // without touching mDocumentosClientes.
        if (pareceres == null || pareceres.isEmpty()) {
            return true;
        }

        // Builds one "<justAlphanumeric cgccpf>_<codigo>" key per parecer; a null parecer or one
        // without a client maps to null. Collections2.transform returns a lazy view, so the lambda
        // runs again on every contains call made by the filter below.
        Collection<String> cgccpfsFiltrar = Collections2.transform(pareceres, p ->
                (p == null || p.getCliente() == null)
                        ? null : String.format("%s_%s", StringUtils.justAlphanumeric(p.getCliente().getCgccpf()), p.getCodigo()));

        final Collection<String> filtrar = cgccpfsFiltrar;

        File dir = new File(pathPagesEnviar);
        // Example: with the key ABC_7, the file "ABC_7_nota.pdf" is cut at its second "_" to
        // "ABC_7" and is accepted if its FileUtil.filename form is on the send list. "ABC.pdf" has
        // no second "_", so the indexOf check rejects it before substring can run.
        File[] arquivos = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // A document is sent only if all three hold: it is a .pdf, its name is on the send
                // list, and its name cut at the second "_" equals one
                // "<cgccpf>_<codigo>" key of an unsent parecer.
                return name.endsWith(".pdf") &&
                        documentosEnviar.contains(FileUtil.filename(name)) &&
                        name.indexOf("_", name.indexOf("_") + 1) >= 0 &&
                        filtrar.contains(name.substring(0, name.indexOf("_", name.indexOf("_") + 1)));
            }
        });

        // listFiles returns null when the folder is missing or cannot be read; that case and an
        // empty match both count as nothing to send.
        if (arquivos == null || arquivos.length == 0) {
            return true;
        }

        // The zip base name is PREPOSTO_CLIENTEPARECERDOCUMENTOS_ plus the preposto number; a null
        // result from gerarZipsImagens is treated as failure.
        List<String> zips = gerarZipsImagens(arquivos, pathPagesEnviar, "PREPOSTO_CLIENTEPARECERDOCUMENTOS_".concat(String.valueOf(SincActivity.PARAMS_GUARANI_PROSYNC.preposto)));

        if (zips == null) {
            return false;
        }

        // The list is replaced only here, after the zips were produced, so it holds the names from
        // this run.
        mDocumentosClientes.clear();

        if (!zips.isEmpty()) {
            mDocumentosClientes.addAll(zips);

            if (mRelatorioSinc != null) {
                // The report count is the number of zip files, not the number of PDFs inside them.
                mRelatorioSinc.setQtdDocumentosParecer(zips.size());
            }
        }

        return true;
    }

    public static GeradorCargaEnvioPreposto getInstance() {
        // Takes the class lock on every call, so concurrent first callers still end up with one
        // instance.
        synchronized (GeradorCargaEnvioPreposto.class) {
            if (sInstance == null) {
                sInstance = new GeradorCargaEnvioPreposto();
            }
            return sInstance;
        }
    }

    /**
     * Rebuilt on each call through getBasePathSinc, which recreates the sinc folder after clearOld
     * removed it. Two calls with the same prefix in one run give the same path only while
     * Utils.getIdData() returns the same value.
     */
    private String getPath(String nomeArquivo) {
        return getBasePathSinc()
                .concat("/")
                .concat(nomeArquivo)
                .concat(String.valueOf(SincActivity.PARAMS_GUARANI_PROSYNC.preposto))
                .concat(Utils.getIdData());
    }

    /**
     * Returns the application object, which gerarArquivoImagensClientes passes to ClienteRep as
     * its Context.
     */
    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    /**
     * Passes the document zip names from the last gerarArquivoDocumentosClientes to the inherited
     * status method; the list is empty until a run has produced zips.
     */
    public boolean atualizaStatusDocumentosParecerClientes() {
        return atualizaStatusDocumentosEnviados(mDocumentosClientes);
    }

    public boolean atualizaStatusImagensCheckin() {
        // Calls the inherited overload with the check-in zip names recorded during generation.
        return atualizaStatusImagensCheckin(mFotosCheckin);
    }

    public boolean atualizaStatusImagensClientes() {
        // Calls the inherited overload with the client image zip names recorded during generation.
        return atualizaStatusImagensClientes(mFotosClientes);
    }

    /**
     * Deletes the whole sinc folder with every file of a previous run and drops the report; the
     * zip-name lists are not cleared here.
     */
    public void clearOld() {
        FileUtil.deleteDirRecursive(getBasePathSinc());
        setRelatorioSinc(null);
    }

    /**
     * Writes unsent clients, plus already-sent clients that have unsent orders, one line each
     * holding only the CLI_ columns.
     */
    public boolean geraArquivoCliente() {

        String path = getPath(ARQUIVO_CLIENTE);
        PrintWriter printWriter = null;
        Cursor c = null;

        try {
            printWriter = FileUtil.openFile(path);
            // The first SELECT takes clients with CLI_ENVIADO = 'N'. The second takes clients with
            // CLI_ENVIADO != 'N' and CLI_STATUS = 'N' that have an unsent order with HPC_ORCAMENTO
            // != 'S', grouped by client code so a client with several such orders yields one row.
            // The two ENVIADO conditions exclude each other, so UNION ALL cannot repeat a client
            // across the two parts.
            c = getReadDb().rawQuery(" SELECT C.*, MUN_NOME, MUN_ESTADO FROM GUA_CLIENTES C                                                           LEFT JOIN GUA_MUNICIPIOS ON ( MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO )                            WHERE CLI_ENVIADO = 'N'                                                                                                                                                                         UNION ALL                                                                                                                                                                                                 SELECT C.*, MUN_NOME, MUN_ESTADO FROM GUA_CLIENTES C                                                    INNER JOIN GUA_HISTPEDCAB ON (HPC_CODIGOCLIENTE = CLI_CODIGOCLIENTE)                                        LEFT JOIN GUA_MUNICIPIOS ON ( MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO )                    WHERE HPC_ENVIADO = 'N' AND CLI_ENVIADO != 'N' AND CLI_STATUS = 'N' AND HPC_ORCAMENTO != 'S'        GROUP BY CLI_CODIGOCLIENTE                                                                         ",null);

            if(c.getCount() > 0) {
                while (c.moveToNext()) {
                    StringBuilder sb = new StringBuilder();

                    for (String colName : c.getColumnNames()) {
                        // Only CLI-prefixed columns go to the file; MUN_NOME and MUN_ESTADO from
                        // the join feed the report only.
                        if (colName.toUpperCase().startsWith("CLI")) {
                            // This one column is read as a double and written through
                            // getSafeDouble instead of as raw text.
                            if ("CLI_LIMITECREDBONIF".equals(colName)){
                                sb.append(getSafeDouble(c.getDouble(c.getColumnIndex(colName))));
                            }else{
                                sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                            }
                            sb.append('|');
                        }
                    }

                    printWriter.println(sb.toString());

                    if (mRelatorioSinc != null) {
                        String codCliente = verificaVazio(c.getString(c.getColumnIndex("CLI_CODIGOCLIENTE")));
                        String razaoSocial = verificaVazio(c.getString(c.getColumnIndex("CLI_RAZAOSOCIAL")));
                        String cidade = verificaVazio(c.getString(c.getColumnIndex("MUN_NOME")));
                        String estado = verificaVazio(c.getString(c.getColumnIndex("MUN_ESTADO")));
                        String status = verificaVazio(c.getString(c.getColumnIndex("CLI_STATUS")));

                        // tipo de acao
                        ItemRelatorioAcao acao = ItemRelatorioAcao.INCLUSAO;
                        // The report action comes from CLI_STATUS: "E" gives EXCLUSAO, "N" keeps
                        // INCLUSAO, and any other value gives ALTERACAO.
                        if ("E".equals(status)) {
                            acao = ItemRelatorioAcao.EXCLUSAO;
                        } else if (!"N".equals(status)) {
                            acao = ItemRelatorioAcao.ALTERACAO;
                        }

                        mRelatorioSinc.addCliente(new ItemRelatorioSincCliente(acao, codCliente, razaoSocial, cidade, estado));
                    }
                }
            }else{
                new File(path).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoCliente()", e);
            return false;
        }catch (Exception exc) {
            exc.printStackTrace();
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoCliente()", exc);
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }

        return true;
    }

    /**
     * Writes the contacts whose CTA_CODIGO equals the code of a client with CLI_ENVIADO = 'N',
     * using every column.
     */
    public boolean geraArquivoContatos() {

        String path = getPath(ARQUIVO_CONTATOS);
        PrintWriter printWriter = null;
        Cursor c = null;

        try {
            printWriter = FileUtil.openFile(path);
            c = getReadDb().rawQuery("SELECT * FROM GUA_CONTATOS " +
                    "WHERE CTA_CODIGO IN (SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES WHERE CLI_ENVIADO = 'N')", null);

            if(c.getCount() > 0) {

                while (c.moveToNext()) {

                    final StringBuilder sb = new StringBuilder();

                    for (String colName : c.getColumnNames()) {

                        // Hobby and team text is passed through removeAcentos after verificaVazio;
                        // the other columns only go through verificaVazio.
                        if (  "CTA_HOBBY".equals(colName) || "CTA_TIME".equals(colName) ){
                            sb.append(br.com.midatec.sinc.util.Utils.removeAcentos(verificaVazio(c.getString(c.getColumnIndex(colName)))));
                        } else {
                            sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                        }

                        sb.append('|');
                    }

                    printWriter.println(sb.toString());

                    if(mRelatorioSinc != null){
                        mRelatorioSinc.addContato(new ItemRelatorioSincBasico(verificaVazio(c.getString(c.getColumnIndex("CTA_CODIGO"))),
                                verificaVazio(c.getString(c.getColumnIndex("CTA_NOME")))));
                    }
                }
            }else{
                new File(path).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoContatos()", e);
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }

        return true;
    }

    /**
     * Writes the future-stock rows of one order, matched on order number, order type and company,
     * and after each row the segregation rows of its product to pathCores. Returns false on an
     * exception, or when any geraArquivoPedidoCores call returned false.
     */
    public boolean geraArquivoEstoqueFuturo(String path,String pathCores,String NumPedido,String empresa,String codigoTipoPedido) {
        PrintWriter printWriter = null;
        Cursor c = null;
        boolean bAckRetorno = true;

        try {
            printWriter = FileUtil.openFile(path);

            String[] colunas = {"*"};
            StringBuilder condicoes = new StringBuilder();
            condicoes.append("HPF_NUMPEDIDOEMP = ? ");
            condicoes.append("AND HPF_CODIGOTIPOPEDIDO = ? ");
            condicoes.append("AND HPF_EMPRESA = ?");
            String[] argumentos = {String.valueOf(NumPedido), String.valueOf(codigoTipoPedido), String.valueOf(empresa)};
            c = getReadDb().query("GUA_HISTPEDITENSESTOQUEFUT", colunas, condicoes.toString(), argumentos, null, null, null);
            if(c.getCount() > 0) {
                while (c.moveToNext()) {
                    // The product code is read before the column loop so it can key the
                    // segregation lookup once the line is written.
                    String codigoProduto =  getString(c, "HPF_CODIGOPRODUTO");
                    final StringBuilder sb = new StringBuilder();

                    for (String colName : c.getColumnNames()) {

                        // Only HPF_QTDEVENDIDA is handled differently, through
                        // verificaVazioDouble; every other case, default included, writes the
                        // verificaVazio text.
                        switch (colName) {
                            case "HPF_NUMPEDIDOEMP":
                            case "HPF_LOCAL":
                            case "HPF_LOCAL_REFERENCIA":
                            case "HPF_EMPRESA":
                            case "HPF_CODIGOTIPOPEDIDO":
                            case "HPF_CODIGOPRODUTO":
                                sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                                break;

                            case "HPF_LOCAL_DATAENTREGA":
                                sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                                break;

                            case "HPF_QTDEVENDIDA":
                                sb.append(verificaVazioDouble(c.getString(c.getColumnIndex(colName))));
                                break;

                            default:
                                sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                                break;
                        }

                        sb.append('|');
                    }

                    printWriter.println(sb.toString());
                    boolean bAck = geraArquivoPedidoCores(pathCores,NumPedido,empresa,codigoTipoPedido,codigoProduto);
                    // The call has already run, so a failure lowers the result but the loop still
                    // goes on to the next row.
                    bAckRetorno &= bAck;
                }
            }else{
                // geraArquivoPedido calls this once per order with the same path, so the file is
                // deleted only when it has no content, and a file that already holds rows is kept.
                if (new File(path).length() == 0) new File(path).delete();
            }
        } catch (Exception e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoPedidoItens()", e);
            e.printStackTrace();
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }

        return bAckRetorno;
    }

    /**
     * Writes every parecer with CPA_ENVIADO = 'N', using all its columns.
     */
    public boolean geraArquivoParecer() {

        String path = getPath(ARQUIVO_CLIENTEPARECER);
        PrintWriter printWriter = null;
        Cursor c = null;

        try {
            printWriter = FileUtil.openFile(path);
            c = getReadDb().rawQuery("SELECT * FROM GUA_CLIENTEPARECER " +
                    "WHERE CPA_ENVIADO  = 'N'", null);

            if(c.getCount() > 0) {
                while (c.moveToNext()) {

                    final StringBuilder sb = new StringBuilder();

                    for (String colName : c.getColumnNames()) {
                        // CPA_TEXTO is upper-cased first and then stripped of accents by
                        // removeAcentos.
                        if("CPA_TEXTO".equals(colName)){
                            sb.append(br.com.midatec.sinc.util.Utils.removeAcentos(verificaVazio(c.getString(c.getColumnIndex(colName))).toUpperCase()));
                        }else{
                            sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                        }
                        sb.append('|');
                    }

                    printWriter.println(sb.toString());

                    if(mRelatorioSinc != null){
                        // The report entry pairs the parecer code with its client code.
                        mRelatorioSinc.addParecer(new ItemRelatorioSincBasico(verificaVazio(c.getString(c.getColumnIndex("CPA_CODIGO"))),
                                verificaVazio(c.getString(c.getColumnIndex("CPA_CODIGOCLIENTE")))));
                    }
                }
            }else{
                new File(path).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoParecer()", e);
            return false;
        } catch (Exception exc) {
            exc.printStackTrace();
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoParecer()", exc);
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }

        return true;
    }

    /**
     * Writes each non-budget order that is either unsent or sent but flagged HPC_RECUPERAR = 'S',
     * and for each one fills the items, promotions, observations and future-stock files. Returns
     * false on an exception or when any child generator failed for any order.
     */
    public boolean geraArquivoPedido() {

        String path = getPath(ARQUIVO_HISTPEDCAB);
        PrintWriter printWriter = null;
        Cursor c = null;

        try {

            printWriter = FileUtil.openFile(path);

            // The client name and order-type description are joined only for the report; the LEFT
            // JOINs keep an order whose client or type row is missing.
            String condicoes = "SELECT PED.*, CLI.CLI_RAZAOSOCIAL, TPP.TPP_DESCRICAO FROM GUA_HISTPEDCAB PED" +
                    "   LEFT JOIN GUA_CLIENTES CLI on (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE)" +
                    "   LEFT JOIN GUA_TIPOPEDIDO TPP on (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO)" +
                    "   WHERE (HPC_ENVIADO = 'N' AND HPC_ORCAMENTO = 'N')" +
                    " OR (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S' AND HPC_ORCAMENTO = 'N') ";

            c = getReadDb().rawQuery(condicoes, null);

            if(c.getCount() > 0) {

                boolean statusOperation = true;

                // The child paths are built once, before the loop, so every order of the run
                // writes into the same set of child files.
                String pathItens = getPath(ARQUIVO_HISTPEDITENS);
                String pathCores = getPath(ARQUIVO_CORES);
                String pathPromocoes = getPath(ARQUIVO_HISTPEDCABPROMOCOES);
                String pathObs = getPath(ARQUIVO_OBSERVACOES);
                String pathEstoqueFut = getPath(ARQUIVO_HISTPEDITENSESTOQUEFUT);

                while (c.moveToNext()) {

                    // Values read before the column loop serve as keys for the child queries and
                    // as report fields. statusPedido keeps the stored status even though the file
                    // gets a fixed text.
                    String numPedido = c.getString(c.getColumnIndex("HPC_NUMPEDIDOEMP"));
                    String empresa = c.getString(c.getColumnIndex("HPC_EMPRESA"));
                    String codTipoPedido = c.getString(c.getColumnIndex("HPC_CODIGOTIPOPEDIDO"));
                    String razaoSocial = c.getString(c.getColumnIndex("CLI_RAZAOSOCIAL"));
                    String tppDescricao = c.getString(c.getColumnIndex("TPP_DESCRICAO"));
                    String valorPedido = verificaVazio(doubleFormat(String.valueOf(c.getDouble(c.getColumnIndex("HPC_VALORPEDIDO")))));
                    String statusPedido = verificaVazio(c.getString(c.getColumnIndex("HPC_STATUSPEDIDO")));

                    final StringBuilder sb = new StringBuilder();

                    for (String colName : c.getColumnNames()) {

                        // Only HPC columns reach the file; CLI_RAZAOSOCIAL and TPP_DESCRICAO are
                        // skipped.
                        if (colName.toUpperCase().startsWith("HPC")) {
                            switch (colName) {
                                // In the file every order is written with HPC_ORCAMENTO "S" and
                                // status "ORC. PREPOSTO", whatever the database holds; the query
                                // itself picks only rows with HPC_ORCAMENTO = 'N'.
                                case "HPC_ORCAMENTO":
                                    sb.append("S");
                                    break;
                                case "HPC_STATUSPEDIDO":
                                    sb.append("ORC. PREPOSTO");
                                    break;

                                // These fields are read as double, turned into text with
                                // String.valueOf and then formatted by doubleFormat.
                                case "HPC_VALORPEDIDO":
                                case "HPC_VALORBRUTO":
                                case "HPC_VALORDESCONTO":
                                case "HPC_VALORTAXAFIN":
                                case "HPC_PERCDESCFINANCEIRO":
                                case "HPC_VALORDESCFINANCEIRO":
                                case "HPC_VRMETROCUBICOFRETE":
                                    sb.append(verificaVazio(doubleFormat(String.valueOf(c.getDouble(c.getColumnIndex(colName))))));
                                    break;

                                // These go through verificaVazioDouble on the raw string instead.
                                case "HPC_RETORNO":
                                case "HPC_PERCENTUALFRETE":
                                case "HPC_FRETEVALOR":
                                case "HPC_PERCBONIF":
                                case "HPC_TRTC":
                                    sb.append(verificaVazioDouble(c.getString(c.getColumnIndex(colName))));
                                    break;

                                // The billing note is upper-cased and then accent-stripped; the
                                // sale address below is only accent-stripped.
                                case "HPC_OBSERVACAOFAT":
                                    sb.append(br.com.midatec.sinc.util.Utils.removeAcentos(verificaVazio(c.getString(c.getColumnIndex(colName))).toUpperCase()));
                                    break;

                                case "HPC_ENDERECOVENDA":
                                    sb.append(br.com.midatec.sinc.util.Utils.removeAcentos(verificaVazio(c.getString(c.getColumnIndex(colName)))));
                                    break;

                                default:
                                    sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                                    break;
                            }
                            sb.append('|');
                        }
                    }

                    printWriter.println(sb.toString());

                    // Each &= still evaluates its call, so all four child generators run for this
                    // order even if an earlier one failed.
                    boolean statusItens = true;
                    statusItens &= geraArquivoPedidoItens(pathItens, pathCores, numPedido, empresa, codTipoPedido);
                    statusItens &= geraArquivoPedidoPromocao(pathPromocoes, numPedido);
                    statusItens &= geraArquivosObservacoes(pathObs, numPedido);
                    statusItens &= geraArquivoEstoqueFuturo(pathEstoqueFut, pathCores, numPedido, empresa, codTipoPedido);

                    // A failed order lowers the overall result, but the loop goes on to the next
                    // order.
                    statusOperation &= statusItens;

                    if(mRelatorioSinc != null){
                        mRelatorioSinc.addPedido(new ItemRelatorioSincPedido(tppDescricao, numPedido, razaoSocial, valorPedido, statusPedido));
                    }
                }

                // The writer is closed before returning; the finally block closes it again, which
                // has no effect on a closed PrintWriter.
                printWriter.close();
                return statusOperation;
            }else{
                new File(path).delete();
                printWriter.close();
                return true;
            }
        } catch (Exception exc) {
            // The exception is logged, and control falls through to the return false below.
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoPedido()", exc);
            exc.printStackTrace();
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }

        return false;
    }

    /**
     * Writes the segregation rows of one product of one order, matched on product, order number,
     * order type and company. Called from both geraArquivoPedidoItens and geraArquivoEstoqueFuturo
     * with the same path.
     */
    public boolean geraArquivoPedidoCores(String path,String numeroPedido,String empresa,String codigoTipoPedido,String codigoProduto) {
        PrintWriter printWriter = null;
        Cursor c = null;

        try {
            printWriter = FileUtil.openFile(path);

            String[] colunas = {"*"};
            StringBuilder condicoes = new StringBuilder();
            condicoes.append("PIS_CODIGOPRODUTO = ? ");
            condicoes.append("AND PIS_NUMPEDIDO = ? ");
            condicoes.append("AND PIS_CODIGOTIPOPEDIDO = ? ");
            condicoes.append("AND PIS_CODIGOEMPRESA = ?");
            String[] argumentos = {String.valueOf(codigoProduto), String.valueOf(numeroPedido),
                    String.valueOf(codigoTipoPedido), String.valueOf(empresa)};
            c = getReadDb().query("GUA_HISTPEDITENSSEGREGACAO", colunas, condicoes.toString(), argumentos, null, null, null);
            if(c.getCount() > 0) {
                while (c.moveToNext()) {
                    StringBuilder sb = new StringBuilder();
                    for(String columnName : c.getColumnNames()){
                        sb.append(verificaVazio(c.getString(c.getColumnIndex(columnName))));
                        sb.append('|');
                    }
                    printWriter.println(sb.toString());
                }
            }else{
                // Same rule as the other per-order files: the file is deleted only while it is
                // empty.
                if (new File(path).length() == 0) new File(path).delete();
            }

        } catch (Exception e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoPedidoItens()", e);
            e.printStackTrace();
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }
        return true;
    }

    /**
     * Writes one order's item rows, matched on order number, order type and company, and after
     * each item the segregation rows of its product. Returns false on an exception or when any
     * segregation call failed.
     */
    public boolean geraArquivoPedidoItens(String path,String pathCores,String numeroPedido,String empresa,String codigoTipoPedido) {
        PrintWriter printWriter = null;
        Cursor c = null;
        boolean RetCores = true;

        try {
            printWriter = FileUtil.openFile(path);

            String[] colunas = {"*"};
            StringBuilder condicoes = new StringBuilder();
            condicoes.append("HPI_NUMPEDIDOEMP = ? ");
            condicoes.append("AND HPI_CODIGOTIPOPEDIDO = ? ");
            condicoes.append("AND HPI_CODIGOEMPRESA = ?");
            String[] argumentos = {String.valueOf(numeroPedido), String.valueOf(codigoTipoPedido), String.valueOf(empresa)};
            c = getReadDb().query("GUA_HISTPEDITENS", colunas, condicoes.toString(), argumentos, null, null, null);
            if(c.getCount() > 0) {
                while (c.moveToNext()) {
                    String codigoProduto =  getString(c, "HPI_CODIGOPRODUTO");
                    final StringBuilder sb = new StringBuilder();

                    for (String colName : c.getColumnNames()) {

                        // Value and volume columns go through doubleFormat on the raw string, cost
                        // and margin columns through verificaVazioDouble, and the rest as plain
                        // verificaVazio text.
                        switch (colName) {
                            case "HPI_VALORTOTAL":
                            case "HPI_VALORBRUTO":
                            case "HPI_VALORDESCONTO":
                            case "HPI_VALORVENDA":
                            case "HPI_VOLUME":
                                sb.append(verificaVazio(doubleFormat(c.getString(c.getColumnIndex(colName)))));
                                break;

                            case "HPI_RETORNO":
                            case "HPI_PRECOCUSTO":
                            case "HPI_FRETE":
                            case "HPI_DESPESAOPERACIONAL":
                            case "HPI_RETORNOMKP":
                            case "HPI_MARGEMMINIMA":
                            case "HPI_MARGEMREAL":
                                sb.append(verificaVazioDouble(c.getString(c.getColumnIndex(colName))));
                                break;

                            default:
                                sb.append(verificaVazio(c.getString(c.getColumnIndex(colName))));
                                break;
                        }

                        sb.append('|');
                    }

                    printWriter.println(sb.toString());
                    boolean bAck = geraArquivoPedidoCores(pathCores,numeroPedido,empresa,codigoTipoPedido,codigoProduto);
                    RetCores &= bAck;
                }
            }else{
                if (new File(path).length() == 0) new File(path).delete();
            }

        } catch (Exception e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoPedidoItens()", e);
            e.printStackTrace();
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }
        return RetCores;
    }

    /**
     * Writes the promotion rows of one order, matched on the order number alone, with every
     * column.
     */
    public boolean geraArquivoPedidoPromocao(String path,String numeroPedido) {
        PrintWriter printWriter = null;
        Cursor c = null;

        try {
            printWriter = FileUtil.openFile(path);

            String[] colunas = {"*"};
            StringBuilder condicoes = new StringBuilder();
            condicoes.append("HPP_NUMEROPEDIDOEMP = ?");
            String[] argumentos = {String.valueOf(numeroPedido)};
            c = getReadDb().query("GUA_HISTPEDCABPROMOCOES", colunas, condicoes.toString(), argumentos, null, null, null);
            if(c.getCount() > 0) {
                while (c.moveToNext()) {
                    StringBuilder sb = new StringBuilder();
                    for(String columnName : c.getColumnNames()){
                        sb.append(verificaVazio(c.getString(c.getColumnIndex(columnName))));
                        sb.append('|');
                    }
                    printWriter.println(sb.toString());
                }
            }else{
                if (new File(path).length() == 0) new File(path).delete();
            }
        } catch (Exception e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivoPedidoPromocao()", e);
            e.printStackTrace();
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }
        return true;
    }

    /**
     * Writes the observation rows of one order, matched on OBS_PEDIDO alone, with every column.
     */
    public boolean geraArquivosObservacoes(String path,String numeroPedido) {
        PrintWriter printWriter = null;
        Cursor c = null;

        try {
            printWriter = FileUtil.openFile(path);

            String[] colunas = {"*"};
            StringBuilder condicoes = new StringBuilder();
            condicoes.append("OBS_PEDIDO = ?");
            String[] argumentos = {String.valueOf(numeroPedido)};
            c = getReadDb().query("GUA_OBSERVACOES", colunas, condicoes.toString(), argumentos, null, null, null);
            if(c.getCount() > 0) {
                while (c.moveToNext()) {
                    StringBuilder sb = new StringBuilder();
                    for(String columnName : c.getColumnNames()){
                        sb.append(verificaVazio(c.getString(c.getColumnIndex(columnName))));
                        sb.append('|');
                    }
                    printWriter.println(sb.toString());
                }
            }else{
                if (new File(path).length() == 0) new File(path).delete();
            }
        } catch (Exception e) {
            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvioPreposto - METODO: geraArquivosObservacoes()", e);
            e.printStackTrace();
            return false;
        } finally {
            if(printWriter != null){
                printWriter.close();
            }
            close(c);
        }
        return true;
    }

    /**
     * Runs one full generation: it resets the folder and the report, then calls the steps from
     * left to right.
     */
    public boolean geraCargaPreposto() {
        clearOld();

        setRelatorioSinc(new RelatorioSinc(SincActivity.PARAMS_GUARANI_PROSYNC.nomeEmpresa,
                SincActivity.PARAMS_GUARANI_PROSYNC.nomeRepresentante,
                SincActivity.PARAMS_GUARANI_PROSYNC.emailRepres,
                Build.MODEL));

        // && stops at the first step that returns false, and the steps after it do not run; a
        // failed geraArquivoPedido, for example, leaves out contacts, inventory, pareceres and all
        // zips. getInstance() returns the one instance this method runs on.
        return getInstance().geraArquivoCliente()
                && getInstance().geraArquivoPedido()
                && getInstance().geraArquivoContatos()
                && getInstance().geraArquivoInventario()
                && getInstance().geraArquivoParecer()
                && gerarArquivoImagensCheckin()
                && gerarArquivoImagensClientes()
                && gerarArquivoDocumentosClientes()
                && gerarArquivoImagensDespesas();
    }

    /**
     * Zips the check-in photos whose names are on the send list. Returns true when there is
     * nothing to send, and false only when gerarZipsImagens returns null.
     */
    public boolean gerarArquivoImagensCheckin() {

        final String pathImagensEnviar = ApplicationPath.getInstance().getPathImagensCheckin();
        final List<String> imagensEnviar = ItensEnviarRep.getInstance().getImagensCheckinEnviar();

        if (imagensEnviar.isEmpty()) {
            return true;
        }

        File dir = new File(pathImagensEnviar);
        File[] arquivos = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Accepts names ending in "jpg" (no dot required) whose FileUtil.filename form is
                // on the send list.
                return name.endsWith("jpg")
                        && imagensEnviar.contains(FileUtil.filename(name));
            }
        });

        if (arquivos == null || arquivos.length == 0) {
            return true;
        }

        List<String> zips = gerarZipsImagens(arquivos, pathImagensEnviar, "PREPOSTO_CHECKINIMAGENS_".concat(String.valueOf(SincActivity.PARAMS_GUARANI_PROSYNC.preposto)));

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

        return true;
    }

    /**
     * Zips the photos of clients not yet sent that were chosen for sending, under the same return
     * rules as the check-in step.
     */
    public boolean gerarArquivoImagensClientes() {

        final String pathImagensEnviar = ApplicationPath.getInstance().getPathImagensClienteEnviar();

        // da todos os clientes alterados
        final List<String> cgccpfsAlterados = ClienteRep.getInstance(getContext()).getAllCgccpfClientesNaoEnviados();

        // Daqueles clientes alterados, quais foram escolhidos para enviar os recursos?
        final List<String> imagensEnviar = ItensEnviarRep.getInstance().getImagensClientesEnviar(cgccpfsAlterados);

        // An empty list of unsent clients or an empty send list both mean there is nothing to
        // send.
        if (cgccpfsAlterados.isEmpty() || imagensEnviar.isEmpty()) {
            return true;
        }

        File dir = new File(pathImagensEnviar);
        File[] arquivos = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The part before the first "_" must be the cgccpf of an unsent client; for
                // example "123_frente.jpg" needs "123" in cgccpfsAlterados, and its
                // FileUtil.filename form must also be on the send list.
                return name.endsWith("jpg")
                        && cgccpfsAlterados.contains(name.substring(0, name.indexOf("_")))
                        && imagensEnviar.contains(FileUtil.filename(name));
            }
        });

        if (arquivos == null || arquivos.length == 0) {
            return true;
        }

        List<String> zips = gerarZipsImagens(arquivos, pathImagensEnviar, "PREPOSTO_CLIENTEIMAGENS_".concat(String.valueOf(SincActivity.PARAMS_GUARANI_PROSYNC.preposto)));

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

        return true;
    }

    /**
     * Zips the expense images on the send list; unlike the other zips, the base name starts with
     * DESPESA_IMAGENS_ rather than PREPOSTO_.
     */
    public boolean gerarArquivoImagensDespesas() {

        final String pathImagensEnviar = ApplicationPath.getInstance().getPathImagensDespesas();
        final List<String> imagensEnviar = ItensEnviarRep.getInstance().getImagensDespesaEnviar();

        if (imagensEnviar.isEmpty()) {
            return true;
        }

        File dir = new File(pathImagensEnviar);
        File[] arquivos = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith("jpg")
                        && imagensEnviar.contains(FileUtil.filename(name));
            }
        });

        if (arquivos == null || arquivos.length == 0) {
            return true;
        }

        List<String> zips = gerarZipsImagens(arquivos, pathImagensEnviar, "DESPESA_IMAGENS_".concat(String.valueOf(SincActivity.PARAMS_GUARANI_PROSYNC.preposto)));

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

        return true;
    }

    public String getBasePathSinc() {
        // Returns <cache dir>/sinc and creates it with mkdirs when absent, so the folder reappears
        // after clearOld deleted it; the mkdirs result is not checked.
        String basePath = ApplicationPath.getInstance().getCacheDir() + "/sinc";
        File dir = new File(basePath);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getPath();
    }
}
