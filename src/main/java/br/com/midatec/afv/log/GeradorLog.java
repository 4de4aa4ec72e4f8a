/*
 * Appends timestamped entries to log files located through LogFile, with DEBUG as the default
 * target. Each method opens the file through FileUtil.openFile, writes a header line of the form
 * "dd-MM-yyyy HH:mm:ss | ... |", and may add a stack trace and two blank lines. The file is closed
 * in finally. Any failure while writing is printed to standard error and is not rethrown to the
 * caller.
 */
package br.com.midatec.afv.log;

import br.com.midatec.util.FileUtil;

import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class GeradorLog {

	/**
	 * A null class hands off to InsereLog1, so the entry has no class column. Otherwise the header
	 * holds the class's canonical name between the timestamp and the message.
	 */
	public static void InsereLog(Class sourceClass, String erro, Exception e) {
		if(sourceClass == null) {
			InsereLog1(erro, e);
		}else {
			String caminhoLog = LogFile.DEBUG.toString();
			
			PrintWriter writer = null; 

			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

			// java.sql.Date extends java.util.Date, so the pattern still prints hours, minutes and
			// seconds and not only the day.
			String dataFormatada = format.format(new Date( System.currentTimeMillis()));

			try {
				writer = FileUtil.openFile(caminhoLog);

				writer.println(dataFormatada + " | " + sourceClass.getCanonicalName() + " | " + erro);

				e.printStackTrace(writer);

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
	}

	public static void InsereLog1(String erro, Exception e) {
		InsereLog1(null, erro, e);
	}

	/**
	 * A null arquivo falls back to DEBUG. The header ends with " | " after the message, unlike the
	 * class-based overload.
	 */
	public static void InsereLog1(LogFile arquivo, String erro, Exception e) {
		String caminhoLog;

		if(arquivo == null) {
			caminhoLog = LogFile.DEBUG.toString();
		} else {
			caminhoLog = arquivo.toString();
		}

		PrintWriter writer = null; 

		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		String dataFormatada = format.format(new Date( System.currentTimeMillis()));

		try {
			writer = FileUtil.openFile(caminhoLog);

			writer.println(dataFormatada + " | " + erro+ " | ");

			e.printStackTrace(writer);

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
	
	/**
	 * Writes only the header line, with no stack trace or blank lines, so each call adds exactly
	 * one line to the chosen file.
	 */
	public static void InsereLog(LogFile arquivo, String msg) {
		String caminhoLog;

		if(arquivo == null) {
			caminhoLog = LogFile.DEBUG.toString();
		} else {
			caminhoLog = arquivo.toString();
		}

		PrintWriter writer = null; 

		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		String dataFormatada = format.format(new Date( System.currentTimeMillis()));

		try {
			writer = FileUtil.openFile(caminhoLog);

			writer.println(dataFormatada + " | " + msg+ " | ");

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
	}

}
