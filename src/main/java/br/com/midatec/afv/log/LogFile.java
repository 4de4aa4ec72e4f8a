/*
 * Names each log file and the LogType directory it lives in. toString turns a constant into the
 * full path the writers open, creating the directory on the way.
 */
package br.com.midatec.afv.log;

import br.com.midatec.util.FormatUtil;

import java.io.File;

public enum LogFile {
	DEBUG {
		@Override
		public String getFilename() {
			return "Debug.txt";
		}

		@Override
		public String getParentPath() {
			return LogType.GERAL.getPath();
		}
	},
	LLOG {
		@Override
		public String getFilename() {
			return "l.log";
		}

		@Override
		public String getParentPath() {
			return LogType.GERAL.getPath();
		}
	},
	SINCRONIZACAO {
		@Override
		public String getFilename() {
			return "SincDebug.txt";
		}

		@Override
		public String getParentPath() {
			return LogType.GERAL.getPath();
		}
	},
	SHARED_PREFERENCES {
				@Override
				public String getFilename() {
					return "DebugPreferences.txt";
				}

				@Override
				public String getParentPath() {
					return LogType.APARELHO.getPath();
				}
			},
	REPMAIS {
		@Override
		public String getFilename() {
			return "Repmais.txt";
		}

		@Override
		public String getParentPath() {
			return LogType.REPMAIS.getPath();
		}
	};
	
	public abstract String getFilename();
	public abstract String getParentPath();
	
	@Override
	public String toString() {
		File file = null;
		// The parent path goes through FormatUtil.removeEndDirSeparator before one "/" is added,
		// and getFilename is appended last. Each call resolves the path again and may create
		// directories, so every call touches the file system.
		String parentPath = FormatUtil.removeEndDirSeparator(getParentPath()).concat("/");
		file = new File(parentPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return parentPath.concat(getFilename());
	}
}
