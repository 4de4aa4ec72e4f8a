/*
 * Static helpers that turn numbers, booleans and paths into display strings, and parse strings
 * back into numbers with a fallback on error. Decimal output comes in two styles: toDecimal forces
 * '.' as the separator with no grouping, while toDecimalCifrao and toPercent use the default
 * locale's symbols with thousands grouping.
 */
package br.com.midatec.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

public class FormatUtil {

    private static int CASAS_DECIMAIS_PADRAO = 2;
    public  static final int QUATRO_CASAS_DECIMAIS = 4;
    private static final String PERCENT = "%";

    /**
     * Upper-cases the first character and lower-cases the rest, e.g. "hELLO" becomes "Hello". An
     * empty string is returned as is.
     */
    public static String capitalize(String text){
        return text.length() == 0 ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * Each token gets a leading space, so the result starts with one: "ana maria" gives " Ana
     * Maria". Splitting on single whitespace turns a double space into an empty token, which adds
     * only a space.
     */
    public static String capitalizeLine(String text){
        String result = "";
        String lines[] = text.split("\\s");
        for (String string : lines) {
            result+= " "+capitalize(string);
        }
        return result;
    }

    /**
     * Turns backslashes into slashes and ensures one leading and one trailing slash, e.g.
     * dados\vendas becomes /dados/vendas/. Null or empty input comes back unchanged.
     */
    public static String formataCaminho(String pastaArquivo) {
        try {
            if (pastaArquivo != null) {
                if (!pastaArquivo.equals("")) {
                    pastaArquivo = pastaArquivo.replace("\\", "/");
                    if (!pastaArquivo.substring(0, 1).equals("/")) {
                        pastaArquivo = "/" + pastaArquivo;
                    }
                    if (!pastaArquivo.substring(pastaArquivo.length() - 1).equals("/")) {
                        pastaArquivo += "/";
                    }
                }
            }
        } catch (Exception e) {
        }
        return pastaArquivo;
    }

    /**
     * Without truncation it rounds through toDecimal and pads to precisao places. With truncation
     * it cuts the Double.toString text after precisao digits, with no rounding or padding: 3.14159
     * with 2 gives "3.14", while 3.1 stays "3.1".
     */
    public static String formataValorDecimal(Double valor, Integer precisao, boolean isTruncate) {

        if(!isTruncate){
            return toDecimal(valor, precisao);
        }

        String result = valor.toString();
        int currentPrecisao = result.indexOf('.');
        if(currentPrecisao !=    -1 &&
                result.length() >  currentPrecisao + precisao){ // Se o valor tiver mais casas decimais que a precisão

            result = result.substring(0, currentPrecisao + precisao + 1);
        }
        return  result;
    }

    /**
     * A percentage of 0 maps to 3, exactly 100 maps to 1, and anything else (e.g. 50 or 120) maps
     * to 2.
     */
    public static Integer fidelidadeToPraca(double percentualFidelidade) {
        return percentualFidelidade == 0 ? 3 : percentualFidelidade == 100 ? 1 : 2;
    }

    public static String getBool(boolean s) {
        return s ? "S" : "N";
    }
    public static String getBool(boolean s, String falso) {
        return s ? "S" : falso;
    }

    public static Integer getInt(String value) {
        return getInt(value, 0);
    }

    /**
     * Any failure, including null or non-numeric text, returns resultIfException.
     */
    public static Integer getInt(String value, int resultIfException) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return resultIfException;
        }
    }

    public static String formatToPlainStringWith2CasasDecimais(double value){
        return formatToPlainStringWithCasasDecimais(value, CASAS_DECIMAIS_PADRAO);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding, so 2.675,
     * stored just below that value, gives "2.67". toPlainString never uses exponent notation.
     */
    public static String formatToPlainStringWithCasasDecimais(double value, int casasDecimais){
        return new BigDecimal(value)
                .setScale(casasDecimais, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Método para remover a barra do final de uma String (Path)
     * @param path Valor String a ser alterado
     * @return String com o final sem a barra (/), null caso path seja null
     */
    public static String removeEndDirSeparator(String path){
        String result = null;

        if(path != null){
            result = path;
            if(!path.isEmpty()
                    && path.endsWith("/")){

                // Only one trailing slash is removed: "a//" gives "a/".
                result = path.substring(0,  path.length() -1);
            }
        }
        return result;

    }

    public static String toDecimal(Double value) {
        return toDecimal(value, CASAS_DECIMAIS_PADRAO);
    }

    public static String toDecimal(Double value, boolean isTruncate) {
        String result = formataValorDecimal(value, 2, isTruncate);
        // Values up to 1 with a single decimal get an extra "0" appended, so 0.5 truncated becomes "0.50".
        return value <= 1 && result.indexOf('.') == result.length() - 2 ? result.concat("0") : result;
    }

    public static double toDecimal(String value, double ifError) {
        double result;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            result = ifError;
        }
        return result;
    }

    public static double toDouble(String value) {
        return toDouble(value, 0);
    }

    /**
     * The int fallback is widened to double.
     */
    public static double toDouble(String value, int resultIfException) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return resultIfException;
        }
    }

    public static Integer toInteger(String value) {
        return toInteger(value, 0);
    }

    public static Integer toInteger(String value, int resultIfException) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return resultIfException;
        }
    }

    public static String toInteger(Integer value) {
        return String.valueOf(value);
    }

    /**
     * Formats with two decimals and locale grouping, e.g. 12.5 gives "12.50%" in a locale that
     * uses '.' as the decimal separator.
     */
    public static String toPercent(double x) {
        return toDecimalCifrao(x) + PERCENT;
    }

    public static String toPercent(int x) {
        return x + PERCENT;
    }

    /**
     * Builds a pattern of "0" followed by '.' and precisao zeros, e.g. "0.00" for 2 or just "0"
     * for 0, and formats with '.' as the separator. DecimalFormat rounds half-even by default. A
     * null value yields "0.00" whatever the precision.
     */
    public static String toDecimal(Double value, int precisao) {
        String numero = "0";
        if (precisao > 0) {
            numero += ".";
        }
        for (int i = 0; i < precisao; i++) {
            numero += "0";
        }
        Format formatter;
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        formatter = new DecimalFormat(numero, decimalFormatSymbols);
        String retorno = "0.00";
        if (value != null) {
            retorno = formatter.format(value);
        }
        return retorno;
    }

    public static String toDecimalCifrao(double x) {
        return toDecimalCifrao(x, CASAS_DECIMAIS_PADRAO);
    }

    /**
     * The pattern ",##0" groups every three digits using the default locale's symbols. So
     * 1234567.891 with 2 places shows "1,234,567.89" under a US locale and "1.234.567,89" under a
     * Brazilian one. Null gives "0.00".
     */
    public static String toDecimalCifrao(Double value, int precisao) {
        String numero = ",##0";
        if (precisao > 0) {
            numero += ".";
        }
        for (int i = 0; i < precisao; i++) {
            numero += "0";
        }
        Format formatter;
        formatter = new DecimalFormat(numero);
        String retorno = "0.00";
        if (value != null) {
            retorno = formatter.format(value);
        }
        return retorno;
    }

    public static String toPercent(double x, int precisao) {
        return toDecimalCifrao(x, precisao) + PERCENT;
    }
}
