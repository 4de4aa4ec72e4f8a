/*
 * Keeps one JSON text file per order key in the Proposta Web folder, holding a Pedido as sent.
 * salva writes the file on a new background thread and returns before the write finishes.
 * getPropostaWebEnviado reads it back synchronously. It also caches the result in the singleton's
 * pedidoProposta field, which getDados, hasDados and clear then read or reset.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public enum PropostaWebHistorico {
    INSTANCE;

    private static final String EXTENSION = ".txt";
    private Pedido pedidoProposta;

    /**
     * Any failure, such as a missing folder or a denied delete, is swallowed, so callers get no
     * signal either way.
     */
    public static void deleta(final String chavePedido) {
        try {
            String filePath = getFilePath(chavePedido);
            File file = new File(filePath);
            if (file.exists()) file.delete();
        } catch (Exception ignore) {
        }
    }

    /**
     * The folder string is concatenated directly with the key and ".txt", so key "123" becomes
     * that folder followed by "123.txt"; any trailing separator must already be in the folder
     * value.
     */
    private static String getFilePath(final String chavePedido) {
        return ApplicationPath.getInstance().orcamentosPropostaWebFolder() + chavePedido + EXTENSION;
    }

    /**
     * Runs on its own thread, so the file may not exist yet when this returns, and errors only
     * reach the stack trace.
     */
    public static void salva(final String chavePedido, final Pedido pedido) {
        final String filePath = getFilePath(chavePedido);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (new File(filePath).exists())
                        new File(filePath).delete();
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // Append is false, so the file is overwritten; UTF-8 here matches the charset
                    // used when reading back.
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath, false), StandardCharsets.UTF_8)) {
                        gson.toJson(pedido, writer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Thread.currentThread().interrupt();
            }
        };

        new Thread(runnable).start();
    }

    public void clear() {
        pedidoProposta = null;
    }

    public Pedido getDados() {
        return pedidoProposta;
    }

    /**
     * Returns null when no file exists for the key, without touching the cached value; otherwise
     * the parsed order replaces pedidoProposta. Any read or parse error becomes an
     * OrcamentoException.
     */
    public Pedido getPropostaWebEnviado(final String chavePedido) throws OrcamentoException {
        String filePath = getFilePath(chavePedido);
        if (!new File(filePath).exists())
            return null;
        InputStream inputStream = null;
        Reader reader = null;
        try {
            Gson gson = new GsonBuilder().create();
            inputStream = new FileInputStream(filePath);
            reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            pedidoProposta = gson.fromJson(reader, Pedido.class);
            reader.close();
        } catch (Exception exception) {
            throw new OrcamentoException("Falha ao recuperar os dados originais da Proposta Web");
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
        }
        return pedidoProposta;
    }

    public boolean hasDados(){
        return pedidoProposta != null;
    }
}
