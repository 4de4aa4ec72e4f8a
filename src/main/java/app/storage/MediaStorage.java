package app.storage;

import android.content.Context;

import java.io.File;

import br.com.midatec.afv.app.ApplicationPath;

/**
 * The catalogue media folder (images and multimedia files unpacked from CATALOGOIMAGENS.ZIP).
 */
public class MediaStorage {

    private static final String[] SUPPORTED = {".zip"};

    private static MediaStorage sInstance;

    private final Context context;

    private MediaStorage(Context context) {
        this.context = context;
    }

    public static synchronized MediaStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaStorage(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Absolute path of the media folder, without a trailing slash.
     */
    public String getFolderPath() {
        String path = ApplicationPath.getInstance().getPathCatalog();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * The folders images are unpacked into.
     */
    public String[] getImagesDir() {
        return new String[]{getFolderPath()};
    }

    /**
     * A file of the media folder by name; a null name gives the folder itself.
     */
    public File getFile(String name) {
        return name == null ? new File(getFolderPath()) : new File(getFolderPath(), name);
    }

    /**
     * An absolute path is kept, any other path is taken inside the media folder.
     */
    public File resolve(String path) {
        File file = new File(path == null ? "" : path);
        return file.isAbsolute() ? file : getFile(path);
    }

    /**
     * Whether a file name is an archive of catalogue images that can be imported.
     */
    public static boolean isSupportedFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase();
        for (String ext : SUPPORTED) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
