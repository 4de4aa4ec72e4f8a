/*
 * Picks a MIME type for a list of file names, used when sharing or opening files.
 */
package br.com.midatec.util;

import java.util.List;

public class MimeType {

    private static final String PDF = "pdf";
    private static final String XML = "xml";

    public static final String APPLICATION_PDF = "application/pdf";
    public static final String APPLICATION_XML = "application/xml";
    public static final String APPLICATION_EXCEL = "application/vnd.ms-excel";

    public static final String APPLICATION_ALL = "application/*";
    public static final String ALL = "*/*";

    public static String getMimeType(List<String> items){
        if(items.size() == 1){
            switch (FileUtil.getExtensaoArquivo(items.get(0))){
                case PDF:
                    return APPLICATION_PDF;
                case XML:
                    return APPLICATION_XML;
            }
        }

        return APPLICATION_ALL;
    }
}
