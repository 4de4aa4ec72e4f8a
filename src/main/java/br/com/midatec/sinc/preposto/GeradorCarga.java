/*
 * Shared base for sync export generators: it marks local records as sent, reads export parameters,
 * cleans values for text output and packs image files into zip batches. Each status method opens a
 * write transaction and commits it with setTransactionSuccessful. It always ends the transaction
 * in finally, so a caught SQLException rolls the writes back and the method returns false. The one
 * piece of shared state is mRelatorioSinc, supplied through setRelatorioSinc. When order statuses
 * are committed, its order entries are switched to "ENVIADO".
 */
package br.com.midatec.sinc.preposto;

import android.database.Cursor;
import android.database.SQLException;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.db.Repository;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincPedido;
import br.com.midatec.sinc.model.relatorio.RelatorioSinc;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class GeradorCarga extends Repository {

    /**
     * Sync report whose order items are relabelled by atualizaStatusPedido; it may be null or have
     * no orders, and atualizaStatusPedRelatorio checks both cases.
     */
    protected RelatorioSinc mRelatorioSinc;

    /**
     * Deletes the given document ids from the pending-send store, then empties the caller's list.
     * On SQLException the transaction rolls back, the list keeps its ids and the result is false.
     * Other exception types are not caught and propagate after endTransaction.
     */
    protected boolean atualizaStatusDocumentosEnviados(List<String> idsDocumentos){
        boolean result = true;

        getWriteDb().beginTransaction();
        try {
//        atualizar documentos removido da base
            ItensEnviarRep.getInstance().clearDocumentosClienteEnviar(idsDocumentos);
            // The list is cleared only after the delete call has returned, so a failed delete
            // leaves the ids in place for a retry.
            idsDocumentos.clear();

            getWriteDb().setTransactionSuccessful();
        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCarga - METODO: atualizaStatusDocumentosEnviados()", ex);
            ex.printStackTrace();
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }

        return result;
    }

    /**
     * Works like atualizaStatusDocumentosEnviados, but for check-in images keyed by route guid;
     * the passed list is emptied only if the delete succeeds.
     */
    protected boolean atualizaStatusImagensCheckin(List<String> lstRotaGuid){
        boolean result = true;

        getWriteDb().beginTransaction();
        try {
//        atualizar imagens remover da base
            ItensEnviarRep.getInstance().clearImagensCheckinEnviar(lstRotaGuid);
            lstRotaGuid.clear();

            getWriteDb().setTransactionSuccessful();
        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCarga - METODO: atualizaStatusImagensCheckin()", ex);
            ex.printStackTrace();
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }

        return result;
    }

    /**
     * Same pattern for client images: it removes the pending entries for these ids and clears the
     * list only when no SQLException occurred.
     */
    protected boolean atualizaStatusImagensClientes(List<String> idsImagens){
        boolean result = true;

        getWriteDb().beginTransaction();
        try {
//                atualizar imagens removido da base
            ItensEnviarRep.getInstance().clearImagensClientesEnviar(idsImagens);
            idsImagens.clear();

            getWriteDb().setTransactionSuccessful();
        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCarga - METODO: atualizaStatusImagensClientes()", ex);
            ex.printStackTrace();
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }


        return result;
    }

    /**
     * Flips every client still flagged 'N' to 'S' in one statement, so the rows are marked as sent
     * once the export has gone out.
     */
    public boolean atualizaStatusCliente() {
        boolean result = true;
        getWriteDb().beginTransaction();
        try {
            String SQL = "update GUA_CLIENTES SET CLI_ENVIADO = 'S' WHERE CLI_ENVIADO = 'N'";
            getWriteDb().execSQL(SQL);

            getWriteDb().setTransactionSuccessful();
        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusCliente()", ex);
            ex.printStackTrace();
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }

        return result;
    }

    /**
     * Marks all unsent client opinion rows as sent; rows already at 'S' are untouched.
     */
    public boolean atualizaStatusParecerCliente() {
        boolean result = true;
        getWriteDb().beginTransaction();
        try {
            String SQL = "update GUA_CLIENTEPARECER SET CPA_ENVIADO = 'S' WHERE CPA_ENVIADO = 'N'";
            getWriteDb().execSQL(SQL);

            getWriteDb().setTransactionSuccessful();
        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCarga - METODO: atualizaStatusParecerCliente()", ex);
            ex.printStackTrace();
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }

        return result;
    }

    /**
     * Reads only the first parameter row; the result is true just when that column is exactly "S".
     * Any exception, including a null column value, is logged, and false is then returned.
     */
    public boolean isExportaPrecoFixoDescontoCabecalho() {
        Cursor c = null;

        try {
            c = getReadDb().rawQuery("select PAR_EXPORTAIGNORADESCONTOCAB from GUA_PARAMETROS", null);
            if (c.moveToNext()) {
                return c.getString(c.getColumnIndex("PAR_EXPORTAIGNORADESCONTOCAB")).equals("S") ? true : false;
            }
        } catch (Exception ex) {
            GeradorLog.InsereLog(null, "GeradorCargaEnvio - isExportaPrecoFixoDescontoCabecalho()");
        } finally {
            close(c);
        }

        return false;
    }

    /**
     * True when at least one value-range row has a non-empty code. A NULL code makes NOT LIKE
     * unknown, so those rows are not counted either.
     */
    public boolean hasFaixaValor() {
        Cursor c = null;

        try {
            c = getReadDb().rawQuery(" SELECT FAV_CODIGO FROM GUA_FAIXAVALOR " +
                    " WHERE FAV_CODIGO NOT LIKE '' ", null);
            return (c.getCount() > 0);
        } catch (Exception ex) {
            GeradorLog.InsereLog(null, "GeradorCargaEnvio - hasFaixaValor()", ex);
            ex.printStackTrace();
        } finally {
            close(c);
        }

        return false;
    }

    /**
     * Runs three ordered updates on order headers, and all three skip quotes. The second update
     * depends on the first. For example, a row with ENVIADO 'N', RECUPERAR 'S' and ORCAMENTO 'N'
     * first becomes ENVIADO 'S' and then has RECUPERAR reset to 'N'.
     */
    public boolean atualizaStatusPedido() {
        boolean result = true;
        getWriteDb().beginTransaction();
        try {
            String SQL = "update GUA_HISTPEDCAB SET HPC_ENVIADO = 'S' " +
                    "WHERE HPC_ENVIADO   = 'N' AND HPC_ORCAMENTO = 'N'";

            getWriteDb().execSQL(SQL);

            /*Recuperar pedido enviado*/
            getWriteDb().execSQL("update GUA_HISTPEDCAB SET HPC_RECUPERAR = 'N' " +
                    "WHERE HPC_ENVIADO   = 'S' AND HPC_RECUPERAR = 'S' AND HPC_ORCAMENTO = 'N' ");

            /*Atualizar o campo HPC_STATUSPEDIDO*/
            getWriteDb().execSQL(" update GUA_HISTPEDCAB SET HPC_STATUSPEDIDO = 'ENVIADO' " +
                    "WHERE HPC_STATUSPEDIDO   = 'NAO ENVIADO' AND HPC_ORCAMENTO != 'S' ");

            getWriteDb().setTransactionSuccessful();

            // Runs after the commit is marked but before endTransaction, so the in-memory report
            // is relabelled only when every update succeeded.
            atualizaStatusPedRelatorio();

        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusPedido()", ex);
            ex.printStackTrace();
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }
        return result;
    }

    /**
     * Marks all unsent observations as sent in a single transaction; it returns false on
     * SQLException.
     */
    public boolean atualizaStatusObservacoes() {
        boolean resposta = true;
        getWriteDb().beginTransaction();
        try {
            String SQL = "update GUA_OBSERVACOES SET OBS_ENVIADO = 'S' " +
                    "WHERE OBS_ENVIADO = 'N'";
            getWriteDb().execSQL(SQL);

            getWriteDb().setTransactionSuccessful();

        } catch (SQLException ex) {

            GeradorLog.InsereLog(null, "ERRO- CLASSE: GeradorCargaEnvio - METODO: atualizaStatusObservacoes()", ex);
            ex.printStackTrace();
            resposta = false;
        } finally {
            getWriteDb().endTransaction();
        }
        return resposta;
    }

    /**
     * Sets every order entry of the report to "ENVIADO" regardless of its previous status; it does
     * nothing if there is no report or it has no orders.
     */
    private void atualizaStatusPedRelatorio() {
        if (mRelatorioSinc != null && mRelatorioSinc.getPedidos() != null
                && !mRelatorioSinc.getPedidos().isEmpty()) {
            for (ItemRelatorioSincPedido itemRelSinc : mRelatorioSinc.getPedidos()) {
                itemRelSinc.setStatusPedido("ENVIADO");
            }
        }
    }

    /**
     * Formats with two decimals and Locale.US, so the separator is always a dot, e.g. 3.456 gives
     * "3.46"; null gives "".
     */
    public static String verificaVazio(Double str) {
        return (str == null) ? new String("")
                : String.format(Locale.US, "%.2f", str);
    }

    /**
     * Null, empty or the text "null" in any letter case becomes "0.0"; any other text is returned
     * as is, without checking that it is a number.
     */
    public static String verificaVazioDouble(String str) {
        return (str == null || "null".equalsIgnoreCase(str) || "".equals(str)) ? "0.0"
                : str;
    }

    public static String verificaVazioRepeatingDecimal(String str, int precision) {
        if (str == null || "null".equalsIgnoreCase(str)) {
            return new String("");
        } else {
            // Exactly "0" returns "0.0" whatever the precision; other zero spellings such as
            // "0.000" go through the rounding below.
            if (!StringUtils.isNullOrEmpty(str) && str.equals("0")) {
                return "0.0";
            } else {
                // CR, LF, tab and pipe are removed entirely rather than replaced, e.g. "1|5"
                // becomes "15"; whitespace-only input ends up empty after trim.
                str = str.replaceAll("[\r\n\t|]", "").trim();
                if (str.isEmpty()) {
                    return "";
                }
                // Rounds half up to the given scale, e.g. "2.345" with precision 2 gives "2.35".
                // Non-numeric text throws NumberFormatException here.
                return new BigDecimal(str).setScale(precision, RoundingMode.HALF_UP).toString();
            }
        }
    }

    /**
     * Null or "null" gives "". Otherwise CR, LF, tab and pipe are each replaced by a space, so the
     * text keeps its length but loses those characters.
     */
    public static String verificaVazio(String str) {
        return (str == null || "null".equalsIgnoreCase(str)) ? new String("")
                : str.replaceAll("[\r\n\t|]", " ");
    }

    /**
     * Cleans the value like verificaVazio, then converts it with DataUtil.recebeData. If the
     * conversion returns null, the cleaned original text is returned.
     */
    public static String formataDataBR(String str) {
        String strConvertida;

        if (str == null || "null".equalsIgnoreCase(str)) {
            return "" ;
        } else {
            str = str.replaceAll("[\r\n\t|]", " ");
            strConvertida = DataUtil.recebeData(str);
            if (strConvertida == null) {
                return str;
            }

            return strConvertida;
        }
    }

    /**
     * Marks unsent inventory rows as sent. Unlike the other status methods it reports no result:
     * any exception is only logged, and the update is rolled back.
     */
    public void atualizaStatusInventario() {

        getWriteDb().beginTransaction();
        try {
            getWriteDb().execSQL("update GUA_INVENTARIO SET ENVIADO = 'S' "
                    + "WHERE ENVIADO   = 'N' ");

            getWriteDb().setTransactionSuccessful();

        } catch (Exception e) {
            GuaLog.getInstance().e("atualizaStatusInventario", e);
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }
    }

    /**
     * The name is the prefix, then the value of Utils.getIdData(), then ".zip"; the directory is
     * added by the caller.
     */
    protected String formataNomeArquivoEnvio(String tipoArquivo) {
        return tipoArquivo + Utils.getIdData() + ".zip";
    }

    /**
     * Groups files into batches bounded by a size limit in MB and zips each batch under path. It
     * returns the paths of the images held in zips that passed both validity checks, or null when
     * lstFiles is empty.
     */
    protected List<String> gerarZipsImagens(File[] lstFiles, String path, String prefixoFileName) {
        double tamanhoZipAtual = 0;
        long heapSizeMB = AndroidUtil.getAvailableHeapMemory();
        // The limit is a third of the available heap, capped at 15. For example, 30 MB available
        // gives 10, while 90 MB gives 15.
        long sizeAllowedMB = heapSizeMB / 3;
        long sizeSupported = Math.min(sizeAllowedMB, 15);

        Set<List<File>> setZipImagens = new HashSet<>();

        // agrupa as imagens em lotes de ate sizeSupported MB
        List<File> lstImagensZip = new ArrayList<>();
        for (final File imagem : lstFiles) {
            tamanhoZipAtual += imagem.length() / 1024.0 / 1024.0;
            lstImagensZip.add(imagem);
            // A batch closes only once its total exceeds the limit, including the file that
            // crossed it. With a limit of 15, files of 8 and 8 MB form one 16 MB batch.
            if (tamanhoZipAtual > sizeSupported) {
                setZipImagens.add(new ArrayList<>(lstImagensZip));
                lstImagensZip.clear();
                tamanhoZipAtual = 0;
            }
        }

        if (!lstImagensZip.isEmpty()) {
            setZipImagens.add(new ArrayList<>(lstImagensZip));
        }
        if (setZipImagens.isEmpty()) {
            return null;
        }
        String filename;
        List<String> lstArquivosRemover = new ArrayList<>();
        List<String> lstNomeArquivos = new ArrayList<>();
        List<String> lstZipUrls = null;
        // Batches come from a HashSet, so the zips are produced in no defined order.
        for (List<File> lstZipImagens : setZipImagens) {
            filename = path + formataNomeArquivoEnvio(prefixoFileName);
            // Asks for a new name while the candidate equals one already used in this call, so two
            // batches do not write to the same zip.
            while (lstNomeArquivos.contains(filename)) {
                filename = path + formataNomeArquivoEnvio(prefixoFileName);
            }
            lstNomeArquivos.add(filename);
            lstZipUrls = new ArrayList<>(Collections2.transform(lstZipImagens, new Function<File, String>() {
                @Override
                public String apply(File file) {
                    // Null entries map to an empty path.
                    if (file != null) {
                        return file.getPath();
                    }
                    return "";
                }
            }));

            if (lstZipUrls.isEmpty()) continue;

            try {
                FileUtil.zipaArquivos(filename, lstZipUrls);
                File zip = new File(filename);

                if (!FileUtil.isValid(zip)) {
                    throw new IOException("O zip gerado não é válido");
                }
                if (!zip.exists() || zip.length() <= 0L) {
                    throw new IOException("Zip não gerado ou gerado com tamanho 0");
                }

                GeradorLog.InsereLog(null, String.format("Zip %s contem as seguintes itens: %s", zip.getName(), StringUtils.join(",", lstZipUrls.toArray(new String[0]))));
                // Images are queued for removal only after their zip was created, validated and
                // found non-empty.
                lstArquivosRemover.addAll(lstZipUrls);
            } catch (IOException e) {
                e.printStackTrace();
                // On failure any partial zip is deleted. Its images are left out of the returned
                // list, so they stay on disk.
                File zip = new File(filename);
                boolean wasDeleted = zip.exists() && zip.delete();
                GeradorLog.InsereLog1(null, "gerarArquivoImagensClientes -> filename:" + filename + (wasDeleted ? "foi deletado com sucesso" : "falha ao deletar arquivo"), e);
            }
        }

        return lstArquivosRemover;
    }


    public RelatorioSinc getRelatorioSinc() {
        return mRelatorioSinc;
    }

    public void setRelatorioSinc(RelatorioSinc relatorioSinc) {
        this.mRelatorioSinc = relatorioSinc;
    }

    /**
     * Each inherited repository operation here does nothing and reports null or false; this class
     * queries the database directly instead.
     */
    @Override
    protected Object bind(Cursor pCursor) {
        return null;
    }

    @Override
    public boolean insert(Object pObject) {
        return false;
    }

    @Override
    public boolean delete(Object pObject) {
        return false;
    }

    @Override
    public boolean update(Object pObject) {
        return false;
    }

    @Override
    public Object getById(String pId) {
        return null;
    }

    @Override
    public List getAll() {
        return null;
    }

}
