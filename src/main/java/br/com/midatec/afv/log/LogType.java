/*
 * Names the subdirectories under the application's Logs folder that LogFile builds its paths on.
 */
package br.com.midatec.afv.log;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.util.FormatUtil;

public enum LogType {
    GERAL {
        @Override
        public String getPath() {
            return super.getPath().concat("/Geral/");
        }
    },
    REPMAIS {
        @Override
        public String getPath() {
            return super.getPath().concat("/Repmais/");
        }
    },
    APARELHO {
        @Override
        public String getPath() {
            return super.getPath().concat("/Aparelho/");
        }
    },
    EXCEPTIONS {
        @Override
        public String getPath() {
            return super.getPath().concat("/Exceptions/");
        }
    },
	;

    /**
     * Re-reads the root through ApplicationPath.refreshRootPath on every call, so paths follow a
     * changed root. Constants then append their folder: a root "R" gives "R/Logs", and GERAL gives
     * "R/Logs/Geral/".
     */
    public String getPath() {
        ApplicationPath.refreshRootPath();
        return FormatUtil.removeEndDirSeparator(ApplicationPath.ROOT_PATH).concat("/").concat("Logs");
    }
}
