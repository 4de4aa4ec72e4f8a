/*
 * Saves, reads and deletes a quote order as a JSON text file named after an identifier in the web
 * quotes folder. salva writes on a background thread, while getOrcamentoWebEnviado reads
 * synchronously and keeps the last loaded order in the single instance. hasDados, getDados and
 * clear then work on that cached order.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Pedido;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * A single-element enum, so INSTANCE is the one shared holder of the cached order.
 */
public enum OrcamentoWebHistorico {
    INSTANCE;

    private static final String EXTENSION = ".txt";

    /**
     * Only getOrcamentoWebEnviado fills it and only clear empties it; the static methods never
     * touch it.
     */
    private Pedido pedidoOrcamento;

    /**
     * Any failure, including a false result from delete, is silently ignored.
     */
    public static void deleta(final String identificador) {
        try {
            final String filePath = getFilePath(identificador);
            final File file = new File(filePath);

            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * For example, identifier "123" maps to the web quotes folder plus "/123.txt".
     */
    private static String getFilePath(String identificador) {
        return ApplicationPath.getInstance().orcamentosWebFolder() + "/" + identificador + EXTENSION;
    }

    /**
     * Returns before the file is written, because the order is serialized on a new thread; the
     * Pedido should not be changed until that thread finishes.
     */
    public static void salva(final String identificador, final Pedido pedido) {
        final String filePath = getFilePath(identificador);
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);

                    if (file.exists()) {
                        file.delete();
                    }

                    Gson gson = new GsonBuilder()
                            .setPrettyPrinting()
                            .create();

                    // false opens the file for overwrite rather than append, and
                    // try-with-resources closes the writer even if serialization throws.
                    try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(filePath, false), StandardCharsets.UTF_8)) {
                        gson.toJson(pedido, fileWriter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only sets the interrupt flag on this worker thread just before run returns.
                Thread.currentThread().interrupt();
            }
        };

        new Thread(mRunnable).start();
    }

    public void clear() {
        this.pedidoOrcamento = null;
    }

    public Pedido getDados() {
        return pedidoOrcamento;
    }

    /**
     * Returns null without touching the cache when the file is absent. A read or parse failure
     * becomes an OrcamentoException, and a successful read replaces the cached order.
     */
    public Pedido getOrcamentoWebEnviado(String identificador) throws OrcamentoException {
        final String filePath = getFilePath(identificador);
        final File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        InputStream stream = null;
        InputStreamReader reader = null;

        try {
            final Gson gson = new GsonBuilder()
                    .create();

            stream = new FileInputStream(filePath);
            reader = new InputStreamReader(stream, StandardCharsets.UTF_8);

            // The result is stored in the shared cache before being returned, so hasDados and
            // getDados see it afterwards.
            pedidoOrcamento = gson.fromJson(reader, Pedido.class);

            reader.close();

        } catch (Exception e) {
            throw new OrcamentoException("Falha ao recuperar os dados originais do Orçamento Web");
        } finally {
            // The finally block closes both the reader and the stream on every path, including
            // after the close in the try block.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pedidoOrcamento;
    }

    /**
     * True only after a successful read that produced a non-null order and before clear is called.
     */
    public boolean hasDados() {
        return pedidoOrcamento != null;
    }
}
