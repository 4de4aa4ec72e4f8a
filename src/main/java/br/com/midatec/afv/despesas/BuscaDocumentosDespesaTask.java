/*
 * Runs in the background and collects the files in the expense-documents directory that belong to
 * one expense. A file matches when its name starts with the expense date, with its slashes
 * removed, followed by the expense code and an underscore. The task returns null, never an empty
 * list, when the directory is missing, the date or code is absent, or nothing matches.
 */
package br.com.midatec.afv.despesas;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class BuscaDocumentosDespesaTask extends SingleAsynchronous<ItemDespesa, List<File>> {

    @Override
    public List<File> doInBackground(ItemDespesa despesa) {

        String path = ApplicationPath.getInstance().getPathArquivosDespesas();
        File file = new File(path);
        if (!file.exists() || despesa.getData() == null
                || StringUtils.isNullOrEmpty(despesa.getCodigoString())) {
            return null;
        }
        // Slashes are stripped first, then the code is appended, then format adds "_". For
        // example, a date text "aa/bb/cccc" with code "7" gives the prefix "aabbcccc7_".
        final String startedName = String.format("%s_", DataUtil.recebeData(despesa.getData())
                .replace("/", "").concat(despesa.getCodigoString()));

        File[] files = file.listFiles((dir, name) -> {
            return name != null && name.startsWith(startedName);
        });
        // listFiles itself returns null when the path is not a readable directory, which is
        // checked here together with an empty result.
        if (files != null && files.length > 0) {
            return Arrays.asList(files);
        }
        return null;
    }
}
