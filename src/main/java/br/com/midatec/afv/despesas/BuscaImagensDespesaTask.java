/*
 * Searches the expense-images directory for the photos of one expense, using the same name-prefix
 * rule as the documents search. The prefix is the expense date text without slashes, then the
 * expense code, then "_". It returns null rather than an empty list whenever nothing can be
 * searched or nothing matches.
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

public class BuscaImagensDespesaTask extends SingleAsynchronous<ItemDespesa, List<File>> {

    @Override
    public List<File> doInBackground(ItemDespesa despesa) {

        String path = ApplicationPath.getInstance().getPathImagensDespesas();
        File file = new File(path);
        if (!file.exists()
                || despesa.getData() == null
                || StringUtils.isNullOrEmpty(despesa.getCodigoString())) {
            return null;
        }
        // With a date text "aa/bb/cccc" and code "12", only names beginning with "aabbcccc12_" are
        // accepted, so a file starting with "aabbcccc123_" does not match.
        final String startedName = String.format("%s_", DataUtil.recebeData(despesa.getData())
                .replace("/", "").concat(despesa.getCodigoString()));

        File[] files = file.listFiles((dir, name) -> {
            return name != null && name.startsWith(startedName);
        });
        if (files != null && files.length > 0) {
            return Arrays.asList(files);
        }
        return null;
    }

}
