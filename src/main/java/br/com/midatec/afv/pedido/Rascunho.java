/*
 * Saves, finds, loads and deletes order drafts stored as JSON files. A single-customer draft is
 * one file named after the customer code in the drafts folder. A multi-store draft lives as
 * multi.bak in its own timestamp-named folder, and an index file maps each folder to its set of
 * customer codes. Lookups go through that index via findItemRascunho, and every index change goes
 * through the synchronized updateConfig. Saves and multi-store deletes run on new threads: they
 * write a .tmp file, sync it, then rename it to the final name, so callers return before the file
 * exists.
 */
package br.com.midatec.afv.pedido;

import android.util.Log;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.util.Utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Rascunho {

    /**
     * The index of multi-store drafts is a JSON list of ItemRascunhoMultiloja entries;
     * getAllItemRascunhoMultiloja reads it and only updateConfig rewrites it.
     */
    private static final String CONFIG_FILE = "config_multiloja.bak";
    private static final String EXTENSION = ".bak";
    public static final String MULTILOJA = "multi";

    /**
     * These are the kinds of index change that updateConfig accepts; each toString gives the text
     * that updateConfig writes to the log.
     */
    private enum MODE_OPERATION_CONFIG {
        ADD {
            @Override
            public String toString() {
                return "Adicionando rascunho";
            }
        },
        DELETE {
            @Override
            public String toString() {
                return "Deletando rascunho";
            }
        },
        UPDATE {
            @Override
            public String toString() {
                return "Atualizando rascunho";
            }
        }
    }

    /**
     * Strips the last extension, so "123.bak" gives "123". A name with no dot gives the empty
     * string, as does a name whose only dot is the first character such as ".bak", and so does
     * null.
     */
    public static String getFileName(String fileName) {
        int index;
        if (fileName != null && ((index = fileName.lastIndexOf(".")) > 0)) {
            return fileName.substring(0, index);
        }
        return "";
    }

    /**
     * Returns the index entry whose customer codes match the given customers in size and
     * containment, ignoring order. Returns null when there is no index or no match.
     */
    private static ItemRascunhoMultiloja findItemRascunho(final List<Cliente> clientes) {
        try {
            Collection<String> codigosClientes = transformListCodigosClientes(clientes);
            List<ItemRascunhoMultiloja> itemRascunhoMultilojaList = getAllItemRascunhoMultiloja();

            if (itemRascunhoMultilojaList == null)
                return null;

            // Iterables.find throws NoSuchElementException when nothing matches; the catch below
            // turns that, and any read error, into null.
            return Iterables.find(itemRascunhoMultilojaList, new Predicate<ItemRascunhoMultiloja>() {
                @Override
                public boolean apply(ItemRascunhoMultiloja itemRascunhoMultiloja) {
                    return itemRascunhoMultiloja != null
                            && itemRascunhoMultiloja.getClientes().size() == codigosClientes.size()
                            && itemRascunhoMultiloja.getClientes().containsAll(codigosClientes);

                }
            });
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Names are the current time down to the millisecond, so two folders created in the same
     * millisecond get the same name and the second mkdir in salvaRascunho returns false.
     */
    private static String getNextNameFolder() {
        String nomePasta;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.getDefault());
        Date date = new Date();
        nomePasta = dateFormat.format(date);
        return nomePasta;
    }


    /**
     * Loads a single-customer draft and gives it one fresh number from Utils.getIdData. The number
     * is copied to the ERP and pocket numbers, to each item and to each observation, so all parts
     * of the loaded order agree. A missing file surfaces as FileNotFoundException, which is an
     * IOException.
     */
    public static Pedido getRascunho(String cliente) throws IOException {
        String path = ApplicationPath.getInstance().rascunhosFolder() + "/" + cliente + EXTENSION;
        Gson gson = new GsonBuilder().create();

        try (InputStream inputStream = new FileInputStream(path);
             InputStreamReader is = new InputStreamReader(inputStream, Charset.forName("UTF-8"))) {

            Pedido pedido = gson.fromJson(is, Pedido.class);

            // Gson returns null for an empty stream, so an empty draft file ends up here instead
            // of reaching the caller as null.
            if (pedido == null) {
                throw new IOException("Rascunho JSON resultou em objeto nulo.");
            }

            // novo numero de pedido
            String num = Utils.getIdData();
            pedido.setNumeroPedidoERP(num);
            pedido.setNumeroPedidoPocket(num);
            if (pedido.getItens() != null) {
                for (ItemPedido item : pedido.getItens()) {
                    item.setNumeroPedidoEmpresa(num);
                }
            }
            if (pedido.getObservacoes() != null) {
                for (Observacao observacao : pedido.getObservacoes()) {
                    observacao.setCodigoPedido(num);
                }
            }

            return pedido;

        } catch (JsonSyntaxException | EOFException e) {
            throw new IOException("Arquivo de rascunho corrompido ou incompleto (JSON truncado)", e);
        } catch (NullPointerException e) {
            throw new IOException("Erro de referência nula ao processar rascunho", e);
        }
    }

    /**
     * Returns null when the index has no entry for exactly this set of customers. Otherwise it
     * reads multi.bak from the entry's folder and throws IOException if that file is missing,
     * empty or malformed.
     */
    public static PedidoMultiloja getRascunhoMultiloja(final List<Cliente> clientes) throws IOException {
        ItemRascunhoMultiloja itemRascunho = findItemRascunho(clientes);
        if (itemRascunho != null) {
            String path = ApplicationPath.getInstance().getRascunhoMultilojaPath() + "/" + itemRascunho.getFolder() + "/" + MULTILOJA + EXTENSION;
            Gson gson = new GsonBuilder().create();
            try (InputStream inputStream = new FileInputStream(path);
                 InputStreamReader is = new InputStreamReader(inputStream, Charset.forName("UTF-8"))) {

                PedidoMultiloja pedido = gson.fromJson(is, PedidoMultiloja.class);

                if (pedido == null) {
                    throw new IOException("Rascunho Multiloja JSON resultou em objeto nulo.");
                }

                return pedido;

            } catch (JsonSyntaxException | EOFException e) {
                throw new IOException("Arquivo de rascunho multiloja corrompido ou incompleto (JSON truncado)", e);
            }
        }

        return null;
    }


    /**
     * Returns null when the folder does not exist or cannot be listed, because listFiles returns
     * null in those cases.
     */
    private static File[] getRascunhos() {
        try {
            return new File(ApplicationPath.getInstance().rascunhosFolder()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The test is endsWith, so temp files named "<code>.bak.tmp" are not listed.
                    return name.endsWith(EXTENSION);
                }
            });
        }
        catch (Exception e) {
            GuaLog.getInstance().e("Erro ao verificar Rascunho", e);
        }
        return null;
    }


    public static boolean hasRascunho() {
        File[] files = getRascunhos();
        return files != null && files.length > 0;
    }

    /**
     * Only the index is checked; the draft file in the entry's folder is not opened.
     */
    public static boolean hasRascunhoMultiloja(final List<Cliente> clientes) { return findItemRascunho(clientes) != null; }

    public static boolean hasRascunho(String cliente) {
        boolean result = false;
        File[] files = getRascunhos();

        if (files != null) {
            for(File file : files) {
                // Only the exact name "<code>.bak" matches, so the code "12" does not find "123.bak".
                if(file.getName().equals(cliente + EXTENSION)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns false when the customer has no draft, because File.delete reports failure for a
     * missing file.
     */
    public static boolean removeRascunho(String cliente) {
        File file = new File(ApplicationPath.getInstance().rascunhosFolder() + "/" + cliente + EXTENSION);
        return file.delete();
    }


    /**
     * Runs on a new thread, so the caller never sees the result. Only the files directly inside
     * the folder are deleted. The index entry is dropped only when the folder itself is deleted.
     */
    public static void removeRascunhoMultiloja(final List<Cliente> clientes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ItemRascunhoMultiloja itemRascunhoMultiloja = findItemRascunho(clientes);
                if (itemRascunhoMultiloja != null) {
                    File file = new File(ApplicationPath.getInstance().getRascunhoMultilojaPath() + "/" + itemRascunhoMultiloja.getFolder());
                    if (file.isDirectory() && file.exists()) {
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files)
                                //noinspection ResultOfMethodCallIgnored
                                f.delete();
                        }
                        if (file.delete()) {
                            // List.remove inside updateConfig matches by
                            // ItemRascunhoMultiloja.equals, because it works on a freshly read
                            // copy of the index and not on this object.
                            updateConfig(MODE_OPERATION_CONFIG.DELETE, itemRascunhoMultiloja);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Joins the codes of all single-customer drafts as quoted strings. For "123.bak" and "456.bak"
     * the loop builds "'123', '456', ". The delete below removes only the final comma, which gives
     * "'123', '456' " with a trailing space. No drafts gives "".
     */
    public static String retornaStringClientesRascunho() {
        File[] files = getRascunhos();
        StringBuilder output = new StringBuilder();

        if (files == null) return output.toString();

        for(int i = 0; i < files.length; i++) {

            output.append("'" + getFileName(files[i].getName()) + "', ");
        }

        if (output.length() > 0)
            output.delete(output.length() - 2, output.length() - 1);

        return output.toString();
    }

    /**
     * The path is fixed on the caller's thread from the customer code. The order object itself is
     * serialized later, on the background thread, in whatever state it is in by then.
     */
    public static void salvaRascunho(final Pedido pedido) {
        final String filePath = ApplicationPath.getInstance().rascunhosFolder() + "/" + pedido.getCliente().getCodigoCliente() + EXTENSION;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. Define os caminhos dos arquivos
                File finalFile = new File(filePath);
                File tempFile = new File(filePath + ".tmp");

                try {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();

                    // 2. Escrita no temporário
                    // O 'fos' e o 'writer' serão fechados automaticamente aqui.
                    try (FileOutputStream fos = new FileOutputStream(tempFile);
                         OutputStreamWriter writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"))) {

                        gson.toJson(pedido, writer);

                        writer.flush();
                        // Força a gravação física no disco
                        fos.getFD().sync();
                    }

                    // 3. Validação e troca: só substitui o definitivo se o temporário tiver conteúdo,
                    // senão o rascunho antigo é preservado.
                    if (tempFile.exists() && tempFile.length() > 0) {

                        // Renomeia o novo (tmp) para o nome definitivo. The old file is deleted
                        // only when the rename fails, because File.renameTo is not guaranteed to
                        // replace an existing target on every platform.
                        if (!tempFile.renameTo(finalFile)) {
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }
                            tempFile.renameTo(finalFile);
                        }

                    }

                } catch (Exception e) {
                    // Errors are only printed; the caller has already returned and is never told
                    // that the save failed.
                    e.printStackTrace();
                    // Se deu erro, apaga o temporário
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        }).start();
    }
    /**
     * Maps null customers to "". It copies Guava's lazy transformed view into a new ArrayList, so
     * the result does not follow later changes to the input list.
     */
    private static List<String> transformListCodigosClientes(List<Cliente> clientes) {
        Collection<String> codigosClientes = Collections2.transform(clientes, new Function<Cliente, String>() {
            @Override
            public String apply(Cliente cliente) {
                if (cliente != null)
                    return cliente.getCodigoCliente();
                else
                    return "";
            }
        });

        return new ArrayList<>(codigosClientes);
    }

    /**
     * Returns null when the index is missing, cannot be opened or is empty, since Gson gives null
     * for empty input. A malformed file throws JsonSyntaxException out of this method. The reader
     * is closed in finally either way.
     */
    private static List<ItemRascunhoMultiloja> getAllItemRascunhoMultiloja() {
        File file = new File(ApplicationPath.getInstance().getRascunhoMultilojaPath() + "/" + CONFIG_FILE);
        if (!file.exists()) return null;

        Type type = new TypeToken<ArrayList<ItemRascunhoMultiloja>>(){}.getType();
        FileReader reader;
        try {
            reader = new FileReader(file);
        } catch (Exception e) {
            return null;
        }

        Gson gson = new Gson();
        try {
            return gson.fromJson(reader, type);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Synchronized on the class, so save and delete threads apply their read-modify-write of the
     * index one at a time; findItemRascunho reads without this lock. A missing index starts from
     * an empty list.
     */
    private static synchronized void updateConfig(MODE_OPERATION_CONFIG operation, ItemRascunhoMultiloja itemRascunho) {
        List<ItemRascunhoMultiloja> itemRascunhoMultilojaList = getAllItemRascunhoMultiloja();
        if (itemRascunhoMultilojaList == null)
            itemRascunhoMultilojaList = new ArrayList<>();

        switch(operation) {
            case ADD:
                itemRascunhoMultilojaList.add(itemRascunho);
                break;
            // UPDATE removes the equal entry and appends this one, which moves the entry to the
            // end of the list.
            case UPDATE:
                itemRascunhoMultilojaList.remove(itemRascunho);
                itemRascunhoMultilojaList.add(itemRascunho);
                break;
            case DELETE:
                itemRascunhoMultilojaList.remove(itemRascunho);
                break;
        }

        // Filenames
        File finalFile = new File(ApplicationPath.getInstance().getRascunhoMultilojaPath() + "/" + CONFIG_FILE);
        File tempFile = new File(ApplicationPath.getInstance().getRascunhoMultilojaPath() + "/" + CONFIG_FILE + ".tmp");

        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();

            // Escrita com try-with-resources: garante o fechamento dos streams
            try (FileOutputStream fos = new FileOutputStream(tempFile);
                 OutputStreamWriter writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"))) {
                gson.toJson(itemRascunhoMultilojaList, writer);
                writer.flush();
                fos.getFD().sync();
            }

            // Validação e troca
            // Só substitui o arquivo original se o temporário existir e tiver conteúdo.
            if (tempFile.exists() && tempFile.length() > 0 && !tempFile.renameTo(finalFile)) {
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                tempFile.renameTo(finalFile);
            }

            GeradorLog.InsereLog(null, "updateConfig: " + operation.toString() + ": folder: " + itemRascunho.getFolder());
        } catch (Exception e) {
            // Log em caso de falha
            GeradorLog.InsereLog(null, "updateConfig: erro ao atualizar o arquivo CONFIG_MULTILOJA.BAK: " + e.getMessage());
            if (tempFile.exists()) tempFile.delete(); // Limpa o temporário se falhar
        }
    }
    /**
     * Saves a multi-store draft on a new thread. A customer set already in the index reuses its
     * folder. Otherwise a new folder is made and registered with ADD before multi.bak is written.
     */
    public static void salvaRascunho(final PedidoMultiloja pedido) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pathASerAlterado = ApplicationPath.getInstance().getRascunhoMultilojaPath();
                    ItemRascunhoMultiloja itemRascunhoMultiloja = findItemRascunho(pedido.getClientes());
                    if (itemRascunhoMultiloja == null) {
                        String nomePasta = getNextNameFolder();
                        File file = new File(pathASerAlterado + "/" + nomePasta);
                        // When mkdir fails no config entry is added, pathASerAlterado
                        // becomes null and nothing is written below.
                        if (file.mkdir()) {
                            pathASerAlterado = file.getPath();
                            Log.d("TAGGG", "pathASerAlterado: " + pathASerAlterado);
                            ItemRascunhoMultiloja newItemRascunhoMultiloja = new ItemRascunhoMultiloja(nomePasta, transformListCodigosClientes(pedido.getClientes()));
                            updateConfig(MODE_OPERATION_CONFIG.ADD, newItemRascunhoMultiloja);
                        }
                        else
                            pathASerAlterado = null;
                    } else {
                        pathASerAlterado += "/" + itemRascunhoMultiloja.getFolder();
                    }

                    if (pathASerAlterado == null)
                        return;

                    // Definição dos arquivos (Final e Temporário)
                    File finalFile = new File(pathASerAlterado + "/" + MULTILOJA + EXTENSION);
                    File tempFile = new File(pathASerAlterado + "/" + MULTILOJA + EXTENSION + ".tmp");

                    try {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();

                        // Escrita com try-with-resources para garantir o fechamento do stream
                        try (FileOutputStream fos = new FileOutputStream(tempFile);
                             java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(fos, java.nio.charset.Charset.forName("UTF-8"))) {

                            gson.toJson(pedido, writer);
                            writer.flush();
                            fos.getFD().sync(); // Força a gravação física no disco
                        }

                        // Validação e troca: só substitui o definitivo se o temporário tiver conteúdo
                        if (tempFile.exists() && tempFile.length() > 0 && !tempFile.renameTo(finalFile)) {
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }
                            tempFile.renameTo(finalFile);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (tempFile.exists()) tempFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
