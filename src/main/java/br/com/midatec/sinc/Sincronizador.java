/*
 * Imports text or zipped text exports into SQLite tables, one row per line, through
 * sincronizaDados. sincronizaDados sends clients, order-history headers and titles to their own
 * routines. Every other table takes a generic path: clear the table, then insert-or-replace each
 * line inside a transaction. Every routine splits lines with Utils.splitGuarani and maps them to
 * the table's columns with Utils.mapeiaCampos. A line equal to the delete marker removes rows
 * instead of inserting one. The routines share the singleton's application context and the
 * inherited write database, and they return false when the file was processed and true when an
 * exception was caught and logged.
 */
package br.com.midatec.sinc;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.FaturamentoDocumento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.persistence.FaturamentoDocumentosRep;
import br.com.midatec.db.RepositoryHelper;
import br.com.midatec.sinc.model.ClienteAtualizacao;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.sinc.util.Utils;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.google.common.collect.Collections2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * getContext overrides the base class hook and returns the application context kept by the
 * singleton.
 */
public class Sincronizador extends RepositoryHelper {

    /**
     * A line whose whole text equals this marker is not data: each import loop deletes rows on
     * seeing it and skips to the next line, and which rows go depends on the table.
     */
    private static final String TOKEN_DELETE = "$VAZIO";

    private static Sincronizador sInstance;

    private Context mContext;

    private Sincronizador(Context context) {
        mContext = context;
    }

    /**
     * The instance is created lazily under the class lock, so concurrent callers share one object.
     * It keeps context.getApplicationContext() rather than the caller's context, so a passed
     * Activity is not retained, and later calls ignore their argument.
     */
    public static synchronized Sincronizador getInstance(Context context) {
        if (sInstance == null)
            sInstance = new Sincronizador(context.getApplicationContext());
        return sInstance;
    }

    /**
     * Clears the target table only when mostrarMensagemAviso is false, and sincronizaDados passes
     * its justificar flag here, so true keeps existing rows. Clients keep rows with status N or P.
     * Used rows of conditional payment terms are dropped. The item and segregation history tables
     * are untouched, and any other table is emptied.
     */
    private void preparaTabelasSincronizacao(Context context, String nomeTabela, boolean mostrarMensagemAviso) {
        if (!mostrarMensagemAviso) {
            if ("GUA_CLIENTES".equals(nomeTabela)) {
                SincRep.getInstance(context).deleteLinhasCondicao(nomeTabela, "CLI_STATUS != 'N' and CLI_STATUS != 'P' ");

            } else if ("GUA_HISTPEDCAB".equals(nomeTabela)) {
                // Example: with PAR_DIASMANTERHIST = 10 the modifier becomes '-10 day', so sent,
                // non-recoverable headers dated on or before ten days ago go, and a NULL parameter
                // falls back to 30. If GUA_PARAMETROS has no row, the concatenation is NULL,
                // date() yields NULL and no row matches.
                SincRep.getInstance(context).deleteLinhasCondicao(nomeTabela,
                        " HPC_DTPEDIDO <= (date('now', '-' || (select coalesce(PAR_DIASMANTERHIST, 30) as PAR_DIASMANTERHIST from GUA_PARAMETROS limit 1) ||' day')) AND HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'N' ");


            } else if ("GUA_HISTPEDITENS".equals(nomeTabela)) {
                //Os registros dos itens não são apagados aqui

            } else if ("GUA_CONDPGTODIF".equals(nomeTabela)) {
                SincRep.getInstance(context).deleteLinhasCondicao(nomeTabela,
                        " CPD_UTILIZADO = 'S'");

            } else if ("GUA_HISTPEDITENSSEGREGACAO".equals(nomeTabela)) {
                //Os registros da segregacao não são apagados aqui

            } else {
                SincRep.getInstance(context)
                        .deleteLinhasCondicao(nomeTabela, null);
            }

        }
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * The REPLACE conflict strategy removes a row colliding on a unique key and inserts the new
     * one. insertWithOnConflict signals failure by returning -1, which becomes false here.
     */
    public boolean insertReplace (String tabela, ContentValues cv, SQLiteDatabase db) {
        long res = db.insertWithOnConflict(tabela, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return res != -1;
    }

    /**
     * Opens the file with the platform default charset. The caller owns the reader and must close
     * it; the sync methods do so, and fechaLeitor covers the error paths.
     */
    public BufferedReader leArquivo(String caminhoArquivo) throws FileNotFoundException {
        File file = new File(caminhoArquivo);
        return new BufferedReader(new FileReader(file));
    }

    /**
     * Null-tolerant close for finally blocks; after a normal run the callers have already closed
     * and nulled the reader, so this returns at once. A close failure is only logged, so it cannot
     * change the caller's return value.
     */
    private void fechaLeitor(BufferedReader br) {
        if (br == null)
            return;
        try {
            br.close();
        } catch (IOException e) {
            GuaLog.getInstance().e("fechar leitor", e);
        }
    }

    /**
     * Método responsável por identificar se existe algum arquivo na pasta de faturamento que não existe
     * na tabela de documetos de faturamento.
     * Faz a exclusão dos arquivos não mapeados.
     */
    public void removeDocumentosDeFaturamentoNaoMapeados() {
        // Every exception, file system ones included, is caught below and logged, so callers never
        // see a failure from this cleanup.
        try {
            List<FaturamentoDocumento> faturamentoDocumentos = FaturamentoDocumentosRep.getInstance().getAll();

            // With no mapped document, nothing in the folder is referenced, so the folder is
            // removed whole instead of being scanned entry by entry.
            if (faturamentoDocumentos == null || faturamentoDocumentos.isEmpty()) {
                //sem nenhum documento mapeado, apaga a pasta inteira
                FileUtil.deleteDirRecursive(ApplicationPath.getInstance().getPathFaturamentos());
                ApplicationPath.getInstance().getPathFaturamentos();
                return;
            }

            // Collections2.transform returns a lazy view, so each contains call below reapplies
            // the lambda across the whole list; null documents map to an empty string.
            Collection<String> collectionDocumentos = Collections2.transform(faturamentoDocumentos,
                    input -> input!= null?input.getArquivo() : "");

            String pathFaturamentos = ApplicationPath.getInstance().getPathFaturamentos();
            File diretorioFaturamentos = new File(pathFaturamentos);
            // list() returns bare entry names, or null when the path is not a readable directory;
            // null and empty both end the method with nothing deleted.
            String[] documentosPastaFaturamentos = diretorioFaturamentos.list();

            if (documentosPastaFaturamentos == null || documentosPastaFaturamentos.length == 0)
                return;

            for (String documento : documentosPastaFaturamentos) {
                String filenameComExtensao = FileUtil.filenameComExtensao(documento);
                // An entry survives only when filenameComExtensao of its name equals some
                // document's getArquivo value under exact, case-sensitive String equality.
                if (!collectionDocumentos.contains(filenameComExtensao)) {
                    // Any trailing separator is stripped from the directory path so exactly one
                    // slash joins it to the entry name. The boolean from delete() is ignored, so
                    // an undeletable file stays.
                    File file = new File(FormatUtil.removeEndDirSeparator(diretorioFaturamentos.getPath())
                            .concat("/").concat(documento));
                    file.delete();
                }
            }

        } catch (Exception e) {
            GeradorLog.InsereLog1("Sincronizador#removeDocumentosDeFaturamentoNaoMapeados", e);
        }

    }

    /**
     * Sincronia generica a partir dos parametros informados,
     * arquivo = caminho completo do arquivo para sincronizacao, caso seja zip será descompactado
     * nomeTabela = Nome da tabela no banco de dados
     * justificar = Caso true os dados existentes na tabela não são apagados antes da sincronizacao
     * */
    public boolean sincronizaDados(final String arquivo, final String nomeTabela,
                                   boolean justificar){
        boolean ret=false;
        // Three tables use dedicated routines that unpack into the receiving folder; GUA_TITULOS
        // takes no justificar flag and decides itself whether to clear.
        if ("GUA_CLIENTES".equals(nomeTabela)) {
            ret = sincronizaDadosGuaClientes(arquivo,
                    ApplicationPath.getInstance().recebimentoFolder(), nomeTabela, justificar);
            GuaLog.getInstance().i("sincronizaDados "+ret, null);
        } else if ("GUA_HISTPEDCAB".equals(nomeTabela)) {
            ret = sincronizaDadosGuaHistPedCab(arquivo,
                    ApplicationPath.getInstance().recebimentoFolder(), nomeTabela, justificar);
            GuaLog.getInstance().i("sincronizaDados "+ret, null);
        }else if ("GUA_TITULOS".equals(nomeTabela)) {
            ret = sincronizaDadosGuaTitulos(arquivo,
                    ApplicationPath.getInstance().recebimentoFolder(), nomeTabela);
        }else {
            BufferedReader br = null;
            String linha = null;

            List<String> arquivos = new ArrayList<>();
            try {
                // For a zip, all extracted files are listed but only the first is read and later
                // deleted; for a plain file the list holds just the given path.
                if(FileUtil.ehZip(arquivo)) {
                    arquivos = FileUtil.descompactaArquivoZipExtensao(arquivo,
                            ApplicationPath.getInstance().recebimentoFolder(), "*");
                } else {
                    arquivos.add(arquivo);
                }
                br = this.leArquivo(arquivos.get(0));

                // Column names come in table order, and mapeiaCampos pairs them by position with
                // the split fields of each line.
                String[] campos = SincRep.getInstance(mContext).retornaCamposTabela(nomeTabela);

                // If an exception escapes before setTransactionSuccessful, endTransaction in
                // finally rolls back the work done in this transaction.
                getWriteDb().beginTransaction();
                // Caso seja para excluir todos os dados recebidos anteriormente.
                preparaTabelasSincronizacao(mContext, nomeTabela, justificar);

                SQLiteDatabase db = getWriteDb();
                int erros = 0;
                int sucessos = 0;
                while ((linha = br.readLine()) != null) {
                    // On the marker, every row is deleted except in the three child history
                    // tables, which keep their rows; the marker line itself is never inserted.
                    if (linha.equals(TOKEN_DELETE)){
                        if(!nomeTabela.equals("GUA_HISTPEDITENS") &&
                                !nomeTabela.equals("GUA_HISTPEDCABPROMOCOES") &&
                                !nomeTabela.equals("GUA_HISTPEDITENSSEGREGACAO"))
                            SincRep.getInstance(mContext).deleteLinhasCondicao(nomeTabela, null);
                        continue;
                    }

                    final String[] colunas = Utils.splitGuarani(linha);
                    if (colunas.length > 0) {
                        final ContentValues cv = Utils.mapeiaCampos(campos, colunas);
                        try {
                            // A SQLException only increments erros and is logged, so one bad line
                            // does not stop the file; a false return is logged but still counted
                            // in sucessos.
                            if (insertReplace(nomeTabela, cv, db))
                                sucessos++;
                            else {
                                GuaLog.getInstance().i("Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                                        + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                                        + linha + " | ", null);
                                sucessos++;
                            }
                        } catch (SQLException e) {
                            erros++;
                            GuaLog.getInstance().e("Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                                    + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                                    + linha + " | ", e);
                            e.printStackTrace();
                        }

                    }
                }
                // COMMIT TRANSACTION
                getWriteDb().setTransactionSuccessful();
                // The reader is closed and nulled before the file is deleted, so the file is no
                // longer open and fechaLeitor in finally does nothing.
                br.close();
                br = null;
                // Exclui o arquivo processado
                FileUtil.deletaArquivo(arquivos.get(0));

                // false signals a processed file under this method's return convention.
                ret = false;
            } catch (FileNotFoundException e) {
                GuaLog.getInstance().e("Arquivo nao encontrado: " + arquivo, e);
                ret = true;
            } catch (IOException e) {
                GuaLog.getInstance().e("abrir/ler : " + arquivo, e);
                ret = true;
            } catch (Exception e) {
                GuaLog.getInstance().e("sincroniza : " + arquivo, e);
                ret = true;
            } finally {
                // inTransaction guards the case where opening or unzipping failed before
                // beginTransaction ran.
                if(getWriteDb().inTransaction())
                    getWriteDb().endTransaction();
                fechaLeitor(br);
            }
        }
        //remove arquivos do faturamento se necessario
        if ("GUA_FATURAMENTODOCUMENTOS".equals(nomeTabela)) {
            removeDocumentosDeFaturamentoNaoMapeados();
        }
        return ret;
    }

    /**
     * Follows the generic flow while tracking client code changes keyed by CLI_CGCCPF. After the
     * loop the map holds the entries whose code changed, plus entries whose CNPJ never appeared in
     * the file. That map goes to atualizaClientesNovos once the rows are committed.
     */
    public boolean sincronizaDadosGuaClientes(String arquivo, String pasta, String nomeTabela,
                                                     boolean mostrarMensagemAviso) {
        BufferedReader br = null;
        String strLine = null;
        List<String> arquivos = new ArrayList<>();

        HashMap<String, ClienteAtualizacao> hashClientes = SincRep.getInstance(mContext).carregaCodCNPJCiente();

        try {
            if(FileUtil.ehZip(arquivo)) {
                arquivos = FileUtil.descompactaArquivoZipExtensao(arquivo, pasta, "*");
            } else {
                arquivos.add(arquivo);
            }

            br = leArquivo(arquivos.get(0));

            String[] campos = SincRep.getInstance(mContext).retornaCamposTabela(nomeTabela);

            SQLiteDatabase db = getWriteDb();
            // BEGIN TRANSACTION
            db.beginTransaction();
            // Caso seja para excluir todos os dados recebidos anteriormente.
            preparaTabelasSincronizacao(mContext, nomeTabela, mostrarMensagemAviso);

            int erros = 0;
            int sucessos = 0;
            while ((strLine = br.readLine()) != null) {
                if (strLine.equals(TOKEN_DELETE)){
                    // On the marker here, every client row goes except those with CLI_STATUS 'N'.
                    SincRep.getInstance(mContext).deleteLinhasCondicao(nomeTabela, "(CLI_STATUS != 'N')");

                    continue;
                }

                String[] colunas = Utils.splitGuarani(strLine);
                ContentValues cv = Utils.mapeiaCampos(campos, colunas);

                //Validação para atualização de clientes. Quando houve alteração no código do cliente.
                ClienteAtualizacao cliAtualizacao = hashClientes.get(cv.get("CLI_CGCCPF"));
                if(cliAtualizacao != null) {
                    if(!cliAtualizacao.codigoClienteAntigo.equals(cv.get("CLI_CODIGOCLIENTE"))) {
                        cliAtualizacao.codigoClienteNovo =  (String) cv.get("CLI_CODIGOCLIENTE");
                        MyLog.d("Cliente atualizado encontrados. Código antigo: " + cliAtualizacao.codigoClienteAntigo + " - Código novo: " + cliAtualizacao.codigoClienteNovo);

                    } else {
                        hashClientes.remove(cv.get("CLI_CGCCPF"));

                    }
                } else {
                    hashClientes.remove(cv.get("CLI_CGCCPF"));

                }

                try {
                    // Every 500 rows that reached the insert without an exception, the open
                    // transaction is committed and a new one begun. A later failure then rolls
                    // back only the current batch, while earlier batches stay even though the
                    // method returns true.
                    if (sucessos >= 500) {
                        sucessos = 0;
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.beginTransaction();
                    }
                    if(insertReplace(nomeTabela, cv, db))
                        sucessos++;
                    else {
                        GuaLog.getInstance().i("GuaClientes - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                                + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                                + strLine, null);
                        sucessos++;
                    }
                } catch (SQLException e) {
                    erros++;
                    GuaLog.getInstance().e("GuaClientes - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                            + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                            + strLine, e);
                    e.printStackTrace();
                }

            }
            // COMMIT TRANSACTION
            db.setTransactionSuccessful();
            db.endTransaction();

            br.close();
            br = null;
            // Atualiza os clientes que tiveram o código alterado
            SincRep.getInstance(mContext).atualizaClientesNovos(hashClientes);

            // Exclui o arquivo processado
            FileUtil.deletaArquivo(arquivos.get(0));

            return false;
        } catch (FileNotFoundException e) {
            GuaLog.getInstance().e("Arquivo nao encontrado: " + arquivo, e);
            return true;
        } catch (IOException e) {
            GuaLog.getInstance().e("abrir/ler : " + arquivo, e);
            return true;
        } catch (Exception e) {
            GuaLog.getInstance().e("sincroniza : " + arquivo, e);
            return true;
        } finally {
            if (getWriteDb().inTransaction())
                getWriteDb().endTransaction();
            fechaLeitor(br);
        }
    }

    /**
     * Unlike the other importers, this one clears the table before beginTransaction, so the
     * clearing step is outside the import's transaction.
     */
    public boolean sincronizaDadosGuaHistPedCab(String arquivo, String pasta, String nomeTabela,
                                                boolean mostrarMensagemAviso) {
        BufferedReader br = null;
        String strLine = null;
        List<String> arquivos = new ArrayList<>();

        try {
            if(FileUtil.ehZip(arquivo)) {
                arquivos = FileUtil.descompactaArquivoZipExtensao(arquivo, pasta, "*");
            } else {
                arquivos.add(arquivo);
            }

            br = leArquivo(arquivos.get(0));

            String[] campos = SincRep.getInstance(mContext).retornaCamposTabela(nomeTabela);

            // Caso seja para excluir todos os dados recebidos anteriormente.
            preparaTabelasSincronizacao(mContext, nomeTabela, mostrarMensagemAviso);

            SQLiteDatabase db = getWriteDb();
            // BEGIN TRANSACTION
            db.beginTransaction();
            int contador = 0;
            int erros = 0;
            while ((strLine = br.readLine()) != null) {
                if (strLine.equals(TOKEN_DELETE)){
                    // The marker removes only sent headers that are not quotes.
                    SincRep.getInstance(mContext).deleteLinhasCondicao(nomeTabela, "(HPC_ENVIADO = 'S' AND HPC_ORCAMENTO = 'N')");

                    continue;
                }

                // Deleta o pedido existente antes de inserir a versão recebida.
                String[] colunas = Utils.splitGuarani(strLine);
                // Each incoming header first deletes its stored version, identified by field 1 as
                // order, field 9 as representative and field 21 as client. These indexes are
                // outside the inner try, so a line with fewer than 22 fields throws, aborts the
                // whole file through the outer catch and returns true.
                String ped_codigopedido = colunas[1];
                String ped_codigorep = colunas[9];
                String cli_codigoclientetit = colunas[21];
                // Index 95 exists only when the line has at least 96 fields. When that field is
                // present and not empty, it replaces field 21 in the delete.
                String ped_codigopedidoretorna = colunas.length > 95 ? colunas[95] : null;

                if (StringUtils.isNullOrEmpty(ped_codigopedidoretorna)) {
                    SincRep.getInstance(mContext).deletaPedido(cli_codigoclientetit, ped_codigorep, ped_codigopedido);

                }else {
                    SincRep.getInstance(mContext).deletaPedido(ped_codigopedidoretorna, ped_codigorep, ped_codigopedido);
                }

                ContentValues cv = Utils.mapeiaCampos(campos, colunas);

                try {
                    // Commits every 500 processed lines. contador counts lines whose insert
                    // returned true or false but not those that threw.
                    if (contador >= 500) {
                        contador = 0;
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.beginTransaction();
                    }
                    if (!insertReplace(nomeTabela, cv, db)) {
                        GuaLog.getInstance().i("GuaHistPedCab - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                                + " | " + "Linha com problema de insercao: " + (contador + erros) + " | " + "linha: "
                                + strLine, null);
                    }
                    contador++;
                } catch (SQLException e) {
                    erros++;
                    GuaLog.getInstance().e("GuaHistPedCab - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                            + " | " + "Linha com problema de insercao: " + (contador + erros) + " | " + "linha: "
                            + strLine, e);
                    e.printStackTrace();
                }

            }
            // COMMIT TRANSACTION
            db.setTransactionSuccessful();
            br.close();
            br = null;
            // Exclui o arquivo processado
            FileUtil.deletaArquivo(arquivos.get(0));

            return false;
        } catch (FileNotFoundException e) {
            GuaLog.getInstance().e("Arquivo nao encontrado: " + arquivo, e);
            return true;
        } catch (IOException e) {
            GuaLog.getInstance().e("abrir/ler : " + arquivo, e);
            return true;
        } catch (Exception e) {
            GuaLog.getInstance().e("sincroniza : " + arquivo, e);
            return true;
        } finally {
            if(getWriteDb().inTransaction())
                getWriteDb().endTransaction();
            fechaLeitor(br);
        }
    }

    /**
     * Its mode comes from justificaTitulosAtrasadosHoje. When false, the table is emptied and each
     * line inserted with replace. When true, existing rows are updated through atualizaTitulos
     * with TIT_JUSTIFICATIVA removed from the values and TIT_ATUALIZADO set to today. Afterwards
     * every row not stamped with today's date is deleted.
     */
    public boolean sincronizaDadosGuaTitulos(String arquivo, String pasta, String nomeTabela) {
        BufferedReader br = null;
        String strLine = null;
        List<String> arquivos = new ArrayList<>();

        try {
            if(FileUtil.ehZip(arquivo)) {
                arquivos = FileUtil.descompactaArquivoZipExtensao(arquivo, pasta, "*");
            } else {
                arquivos.add(arquivo);
            }

            br = leArquivo(arquivos.get(0));

            String[] campos = SincRep.getInstance(mContext).retornaCamposTabela(nomeTabela);


            boolean excluirTitulosParaRecebido = SincRep.getInstance(mContext).justificaTitulosAtrasadosHoje();

            // Caso seja para excluir todos os dados recebidos anteriormente.
            if(!excluirTitulosParaRecebido) {
                // Apaga todos os títulos.
                SincRep.getInstance(mContext)
                        .deleteLinhasCondicao(nomeTabela, null);
            }

            int erros = 0;
            int sucessos = 0;
            while ((strLine = br.readLine()) != null) {
                if (strLine.equals(TOKEN_DELETE)){
                    // The marker empties the whole titles table regardless of the mode.
                    SincRep.getInstance(mContext).deleteLinhasCondicao(nomeTabela, null);

                    continue;
                }

                String[] values = Utils.splitGuarani(strLine);
                ContentValues cv = Utils.mapeiaCampos(campos, values);
                try {
                    if (sucessos >= 500){
                        sucessos = 0;
                    }
                    if(excluirTitulosParaRecebido) {
                        // Atualiza o título.
                        // Remove justificativa e atualiza data.
                        cv.remove("TIT_JUSTIFICATIVA");
                        cv.put("TIT_ATUALIZADO", DataUtil.getHoje());
                        long ret = SincRep.getInstance(mContext).atualizaTitulos(nomeTabela, values, cv);

                        // Any affected count other than one, including zero when nothing matched,
                        // is logged but still counted as a success.
                        if (ret == 1) { // 1 linha afetada.
                            sucessos++;
                        } else {
                            GuaLog.getInstance().i("GuaTitulos - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                                    + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                                    + strLine, null);
                            sucessos++;
                        }

                    } else {
                        // Insere títulos recebidos
                        if(SincRep.getInstance(mContext).insertReplace(nomeTabela, cv))
                            sucessos++;
                        else {
                            GuaLog.getInstance().i("GuaTitulos - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                                    + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                                    + strLine, null);
                            sucessos++;
                        }

                    }


                } catch (SQLException e) {
                    erros++;
                    GuaLog.getInstance().e("GuaTitulos - Arquivo: " + arquivo + " | " + "Tabela: " + nomeTabela
                            + " | " + "Linha com problema de insercao: " + (sucessos + erros) + " | " + "linha: "
                            + strLine, e);
                    e.printStackTrace();
                }

            }

            // Example: with today as D, a title updated in this run carries D and survives, while
            // one absent from the file keeps an older or blank TIT_ATUALIZADO and is deleted.
            if(excluirTitulosParaRecebido) {
                // Exclui todos os títulos não atualizados na data de hoje.
                SincRep.getInstance(mContext)
                        .deleteLinhasCondicao(nomeTabela, "TIT_ATUALIZADO IS NULL OR TIT_ATUALIZADO = ' ' OR TIT_ATUALIZADO IS NOT '" + DataUtil.getHoje() + "' ");

            }

            // The reader is closed and nulled before the file is deleted, so fechaLeitor in
            // finally then does nothing.
            br.close();
            br = null;

            // Exclui o arquivo processado
            FileUtil.deletaArquivo(arquivos.get(0));

            // No transaction is opened in this method; the finally block only closes the reader.
            return false;
        } catch (FileNotFoundException e) {
            GuaLog.getInstance().e("Arquivo nao encontrado: " + arquivo, e);
            return true;
        } catch (IOException e) {
            GuaLog.getInstance().e("abrir/ler : " + arquivo, e);
            return true;
        } catch (Exception e) {
            GuaLog.getInstance().e("sincroniza : " + arquivo, e);
            return true;
        } finally {
            fechaLeitor(br);
        }
    }
}
