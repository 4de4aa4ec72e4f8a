package br.com.midatec.afv.cliente.parecer.details;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the stored files for a parecer. Returns null, never an empty list, when the folder is
 * missing, the client has no document number, or nothing matches.
 */
public class BuscaDocumentosParecerTask extends SingleAsynchronous<Parecer, List<File>> {

    @Override
    public List<File> doInBackground(Parecer parecer) {
        final String dirName = ApplicationPath.getInstance().getPathDocumentosClientes();
        File dir = new File(dirName);
        if (dir.exists() && parecer.getCliente() != null && !StringUtils.isNullOrEmpty(parecer.getCliente().getCgccpf())) {
            // A file belongs to the parecer when its name starts with the cleaned client document,
            // an underscore, and the parecer codigo, not followed by another digit.
            String prefix = String.format("%s_%s", StringUtils.justAlphanumeric(parecer.getCliente().getCgccpf()), parecer.getCodigo());
            File[] documentos = dir.listFiles((parent, name) -> name != null && name.startsWith(prefix)
                    && (name.length() == prefix.length() || !Character.isDigit(name.charAt(prefix.length()))));
            if (documentos != null && documentos.length > 0) {
                return Arrays.asList(documentos);
            }
        }
        return null;
    }
}
