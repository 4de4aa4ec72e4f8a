/*
 * Writes timestamped entries to the SINCRONIZACAO log file, always to that fixed target, in the
 * same layout GeradorLog uses. The two overloads differ only in whether a stack trace and two
 * separating blank lines follow the header. Each call opens, writes and closes the file on its
 * own, and sends any write failure to standard error.
 */
package br.com.midatec.afv.log;

import br.com.midatec.util.FileUtil;

import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class GeradorLogFtp {

    public static void insereMessageLog(String msgErro, Exception e) {
        String caminhoLog = LogFile.SINCRONIZACAO.toString();

        PrintWriter writer = null;

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String dataFormatada = format.format(new Date( System.currentTimeMillis()));

        try {
            writer = FileUtil.openFile(caminhoLog);

            writer.println(dataFormatada + " | " + msgErro+ " | ");

            // A null e throws inside the try. The header line stays written, the exception goes to
            // standard error, and no blank lines follow.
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


    public static void insereMessageLog(String msgErro) {
        String caminhoLog = LogFile.SINCRONIZACAO.toString();

        PrintWriter writer = null;

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String dataFormatada = format.format(new Date( System.currentTimeMillis()));

        try {
            writer = FileUtil.openFile(caminhoLog);

            writer.println(dataFormatada + " | " + msgErro+ " | ");

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(writer != null) {
                writer.close();
            }
        }

    }

}
