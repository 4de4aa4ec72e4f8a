/*
 * Stores customer order templates as JSON files in the B2B templates folder and reads them back.
 * Each file is named from the customer's cgccpf as filtered by StringUtils.justAlphanumeric, then
 * an underscore, the epoch millisecond count and a ".template" suffix. Every lookup, listing and
 * bulk delete works by matching that name pattern. saveTemplate writes on a background thread and
 * returns the name without the suffix, which is the key that loadTemplate, templateExists and
 * deleteTemplate take. loadTemplate turns a stored order into a new one by stamping a fresh order
 * number and today's date on it.
 */
package br.com.midatec.afv.pedido.modulos.b2b;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class OrderTemplates {

    public static String saveTemplate(final Pedido order) {
        // The name is the filtered cgccpf, "_" and the epoch milliseconds, which are the same in
        // any time zone; for a filtered cgccpf "12345" it reads "12345_" followed only by digits,
        // the form deleteTemplatesByCgccpf matches with \d+. Two saves for one customer in the
        // same millisecond map to the same file.
        final String fileName = StringUtils.justAlphanumeric(order.getCliente().getCgccpf()).concat("_").concat(String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()));
        final String fileFullTemplatePath = ApplicationPath.getInstance().templatesB2BFolder()+fileName+".template";
        // The JSON is written on a new thread, so the file may not exist yet when this method
        // returns, and templateExists on the returned name can still be false right after the
        // call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A write failure is printed and the partial file removed, and the caller has
                // already received the name.
                try {
                    // serializeSpecialFloatingPointValues lets Gson write NaN and infinite double
                    // fields instead of throwing on them.
                    Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileFullTemplatePath), StandardCharsets.UTF_8)) {
                        gson.toJson(order, writer);
                    }
                } catch (Exception e) {
                    new File(fileFullTemplatePath).delete();
                    e.printStackTrace();
                }
            }
        }).start();

        return fileName;
    }

    public static Pedido loadTemplate(String templateKey) {
        Pedido template = null;

        // Any exception is logged. The result is null if the file cannot be read or parsed, or if
        // a later step throws.
        try {
            // templateKey is the name without the suffix, as returned by saveTemplate or as
            // loadAllTemplates derives it from a file name.
            String fileFullTemplatePath = ApplicationPath.getInstance().templatesB2BFolder() + "/" + templateKey + ".template";
            Gson gson = new GsonBuilder().create();
            try (FileInputStream fileInput = new FileInputStream(fileFullTemplatePath);
                 InputStreamReader inputReader = new InputStreamReader(fileInput, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, and the setters below then throw, which the
                // catch turns into a null result.
                template = gson.fromJson(inputReader, Pedido.class);
            }

            //data atual para todos os itens
            String hoje = DataUtil.getHoje();
            //numero pedido o mesmo para todos os itens
            String numeroPedidoApp = Utils.getIdData();

            // Both order numbers, the typing date, each item's order number and date and each
            // observation's order code get the same fresh values, so the loaded template becomes a
            // new order rather than reusing the saved one's numbers.
            template.setNumeroPedidoERP(numeroPedidoApp);
            template.setNumeroPedidoPocket(numeroPedidoApp);
            template.setDataDigitacao(hoje);

            // A null item or observation list makes the for-each throw, which the catch below
            // turns into a null result.
            for (ItemPedido item: template.getItens()) {
                item.setNumeroPedidoEmpresa(numeroPedidoApp);
                item.setDataPedido(hoje);
            }

            for (Observacao obs: template.getObservacoes()) {
                obs.setCodigoPedido(numeroPedidoApp);
            }
        } catch(Exception ex) {
            GuaLog.getInstance().e("Erro ao carregar template", ex);
            template = null;
        }

        return template;
    }

    public static List findTemplateFiles(String cgccpf) {
        List templates = new ArrayList();

        try {
            // The trailing underscore keeps prefixes apart: for "123" the filter accepts
            // "123_1.template" but not "1234_1.template".
            final String matchFile = StringUtils.justAlphanumeric(cgccpf)+"_";
            // listFiles returns null when the folder is missing or cannot be read, which leaves
            // the empty list.
            File[] templateFiles = new File(ApplicationPath.getInstance().templatesB2BFolder()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(matchFile) && filename.endsWith(".template");
                }
            });

            if (templateFiles != null) {
                // The list holds file names with the ".template" suffix still attached, while
                // loadTemplate expects them without it.
                templates = new ArrayList(Collections2.transform(Arrays.asList(templateFiles), new Function<File, String>() {
                    @Override
                    public String apply(File file) {
                        return file != null ? file.getName() : "";
                    }
                }));
            }
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao verificar templates", e);
        }

        return templates;
    }

    public static List listTemplateCgccpfs() {
        List templates = new ArrayList();

        try {
            File[] templateFiles = new File(ApplicationPath.getInstance().templatesB2BFolder()).listFiles();
            if (templateFiles != null) {
                for (File templateFile : templateFiles) {
                    if(templateFile.isFile()) {
                        String fileName = templateFile.getName();
                        if(fileName.endsWith(".template")) {
                            // Each file contributes the text before its first underscore, so a
                            // customer with three templates appears three times; a name without an
                            // underscore contributes the whole name, suffix included.
                            String[] parts = fileName.split("_");
                            if(parts.length > 0) {
                                templates.add(parts[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao verificar templates", e);
        }

        return templates;
    }

    public static boolean templateExists(String fileName) {
        try {
            File[] templateFiles = new File(ApplicationPath.getInstance().templatesB2BFolder()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // fileName is the key without the suffix, and the match is exact, so only that
                    // one file counts.
                    return filename.equals(fileName.concat(".template"));
                }
            });

            return (templateFiles != null && templateFiles.length > 0);
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao verificar templates", e);
            return false;
        }
    }

    public static boolean hasTemplates(String cgccpf) {
        try {
            List templateFiles = findTemplateFiles(cgccpf);
            // findTemplateFiles never returns null and catches its own errors, so this is true
            // exactly when at least one matching file is listed.
            return (templateFiles != null && !templateFiles.isEmpty());
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao verificar templates", e);
            return false;
        }
    }

    public static void deleteTemplate(String arquivo) {
        if(StringUtils.isNullOrEmpty(arquivo))
            return;

        // Null or empty keys return above; the folder path is joined to the key with no separator
        // added, the same way saveTemplate builds its path.
        File templateFile = new File(ApplicationPath.getInstance().templatesB2BFolder() + arquivo + ".template");
        templateFile.delete();
    }

    public static void deleteTemplatesByCgccpf(String cgccpf) {
        if(StringUtils.isNullOrEmpty(cgccpf))
            return;

        try {
            File folder = new File(ApplicationPath.getInstance().templatesB2BFolder());
            File[] listOfFiles = folder.listFiles();

            if(listOfFiles != null) {
                for (int i = 0; i < listOfFiles.length; i++) {
                    File file = listOfFiles[i];
                    String fileName = file.getName();
                    // Only names made of the filtered cgccpf, an underscore, digits and
                    // ".template" are removed: for "123", "123_456.template" matches, while
                    // "123_copy.template" and "1234_456.template" do not.
                    if (fileName.matches("^" + StringUtils.justAlphanumeric(cgccpf) + "_\\d+\\.template$")) {
                        Boolean excluiu = (file.delete());
                        if (excluiu) {
                            System.out.println("Arquivo " + fileName + " removido com sucesso.");
                        } else {
                            System.out.println("Não foi possível remover o arquivo " + fileName + ".");
                        }
                    }
                }
            }
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao tentar remover arquivos com base no CGCCPF " + cgccpf, e);
        }
    }

    public static List loadAllTemplates() {
        List templateNames = new ArrayList();
        List templates = new ArrayList();

        try {
            File[] templateFiles = new File(ApplicationPath.getInstance().templatesB2BFolder()).listFiles();
            if (templateFiles != null) {
                for (File templateFile : templateFiles) {
                    if(templateFile.isFile()) {
                        String fileName = templateFile.getName();
                        if(fileName.endsWith(".template")) {
                            templateNames.add(fileName);
                            // Each entry is whatever loadTemplate returns, so a file that cannot
                            // be read adds null to the list, and each loaded template carries a
                            // fresh order number and today's date.
                            templates.add(loadTemplate(fileName.replace(".template","")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao verificar templates", e);
        }

        return templates;
    }
}
