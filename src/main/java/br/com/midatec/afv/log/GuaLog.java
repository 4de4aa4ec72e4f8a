/*
 * Singleton logger that writes leveled entries to the LLOG file. The level methods pass a tag to
 * print, which is synchronized, so callers sharing the instance write one whole entry at a time.
 * Each entry is a header line "date | TAG msg |", then an optional stack trace that is also sent
 * to standard error, then two blank lines.
 */
package br.com.midatec.afv.log;

import android.os.Environment;

import br.com.midatec.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuaLog {
	
	private static final String FILE_NAME = "l.log";
	private static final String FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/Acme/Vendas/Envio/" + FILE_NAME;
	private static final String ERROR = "ERROR";
	private static final String WARNING = "WARNING";
	private static final String INFO = "INFO";
	/**
	 * Shared across calls, but only used inside the synchronized print.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	private File mLogFile;
	private static GuaLog sInstance;
	
	private GuaLog() {
	}
	
	/**
	 * Creates the instance lazily. Synchronized so that concurrent first calls get the same
	 * object.
	 */
	public static synchronized GuaLog getInstance() {
		if(sInstance == null) {
			sInstance = new GuaLog();
		}
		return sInstance;
	}
	
	private synchronized void print(String tipo, String msg, Exception e) {
		String caminhoLog = LogFile.LLOG.toString();

		PrintWriter writer = null; 
		
		String dataFormatada = DATE_FORMAT.format(new Date( System.currentTimeMillis()));

		try {
			writer = FileUtil.openFile(caminhoLog);

			writer.println(dataFormatada + " | " + tipo + " " + msg + " | ");
			
			// A null e is allowed and just skips the stack trace, so plain messages cost no
			// exception.
			if(e != null) {
				e.printStackTrace(writer);
				e.printStackTrace();
			}

			writer.println();
			writer.println();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(writer != null) {
				writer.close();
			}	
		}
	}
	
	public void d(String msg, Exception e) {
		print(WARNING, msg, e);
	}
	
	public void e(String msg, Exception e) {
		print(ERROR, msg, e);
	}
	
	public void i(String msg, Exception e) {
		print(INFO, msg, e);
	}
}
