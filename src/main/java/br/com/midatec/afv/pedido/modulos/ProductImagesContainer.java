/*
 * Process-wide singleton that appends image paths, one per line, to a file in the extra temp
 * folder. The file is named by a random UUID chosen when the instance is created. close() only
 * drops the instance, so the next get() starts a new file, while the old file stays on disk.
 */
package br.com.midatec.afv.pedido.modulos;

import br.com.midatec.afv.app.ApplicationPath;

import java.io.FileWriter;
import java.io.Writer;
import java.util.UUID;

public class ProductImagesContainer {

    private static volatile ProductImagesContainer sInstance;
    private final String mNomeFile;

    private ProductImagesContainer() {
        mNomeFile = UUID.randomUUID().toString();
    }

    public static ProductImagesContainer get() {
        synchronized (ProductImagesContainer.class) {
            if (sInstance == null) sInstance = new ProductImagesContainer();
            return sInstance;
        }
    }

    /**
     * Each call opens the file in append mode, writes one line and closes it; write errors are
     * printed and ignored.
     */
    public void addImage(final String pathImage) {
        String currentPath = getCurrentPath();
        try {
            Writer writer = new FileWriter(currentPath, true);
            writer.append(pathImage).append("\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentPath() {
        return ApplicationPath.getInstance().extraTmpFolder() + mNomeFile;
    }

    public void close() {
        sInstance = null;
    }
}
