/*
 * Static helpers: fixed-width padding or cutting of strings, a timestamped file name built from
 * it, and a one-shot error dialog. The dialog is driven by two shared static fields, which callers
 * fill and mostraMensagemErro clears after showing.
 */
package br.com.midatec.sinc.util;

import android.content.Context;

import br.com.midatec.util.GuaDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SincUtil {
    
    /**
     * Shared by all callers; an empty message means nothing is pending.
     */
    public static String mensagemErro = "";
    public static String tituloErro = "";

    
    /**
     * Pads or cuts str to nTamanho characters when cCaracter is one character. bEsquerda keeps the
     * text on the left, otherwise padding goes on the left. For example, ("42", 6, false, "0")
     * gives "000042", and ("abcdefgh", 6, true, " ") gives "abcdef".
     */
    public static String formatar( String str , int nTamanho , boolean bEsquerda, String cCaracter)
    {
        String cRet = "", cStrAux = "";
        int nDif = 0;

        // A null input becomes one space when left-aligned or "0" when right-aligned, and is then
        // padded like any other value.
        if (str == null && bEsquerda) {
            str = " ";
        } 
        if (str == null && !bEsquerda) {
            str = "0";
        }
        
        cStrAux = str;
        nDif = nTamanho - cStrAux.length();
        
        if( nDif > 0 )
        {
            if (bEsquerda) {
                cRet = str;
                for (int x = 0; x < nDif; x++) {
                    cRet = cRet + cCaracter;
                }
            } else {
                for (int x = 0; x < nDif; x++) {
                    cRet = cRet + cCaracter;
                }
                cRet = cRet + str;
            }
        } 
        if( nDif < 0 )
            cRet = cStrAux.substring( 0, nTamanho );

        if( nDif == 0 )
            cRet = cStrAux;

        return cRet ;
        
    }    
    
    public static String geraNomeArquivo(String cNomePda)
    {
        // For example, "12" becomes "R000012", and the current time as yyyyMMddHHmmss is appended,
        // giving 21 characters.
        String cExt = "R" + formatar(cNomePda , 6, false, "0");
        return cExt + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    
    public static void mostraMensagemErro(Context context) {
        // Does nothing when no message is pending; after showing, it clears both fields so the
        // same error is not shown twice.
        if (mensagemErro.length() != 0) {
            GuaDialog.showAlertaOk( context, tituloErro, mensagemErro );
            mensagemErro = "";
            tituloErro = "";
        }
    }
        
}
