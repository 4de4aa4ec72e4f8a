/*
 * Validates and computes the two check digits of alphanumeric CNPJ numbers, where the first twelve
 * positions may be letters or digits. Input may include the . / - mask and lowercase letters; both
 * are normalized before checking. isValid strips the mask, checks the shape, recomputes the digits
 * with calcularDV and compares them. calcularDV uses modulo-11 weighting with each character
 * valued as its char code minus 48.
 */
package br.com.midatec.util;

import java.util.Locale;
import java.util.regex.Pattern;

public final class CnpjAlfa {
    private static final String CNPJ_ZERADO = "00000000000000";
    private static final int VALOR_BASE = 48;
    private static final int TAMANHO_SEM_DV = 12;
    private static final int[] PESOS_DV = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    private static final Pattern REGEX_CNPJ_SEM_DV = Pattern.compile("^[A-Z0-9]{12}$");
    private static final Pattern REGEX_CNPJ = Pattern.compile("^[A-Z0-9]{12}[0-9]{2}$");

    private static final Pattern REGEX_MASCARA = Pattern.compile("[./-]");
    private static final Pattern REGEX_CARACTERES_NAO_PERMITIDOS = Pattern.compile("[^A-Z0-9./-]", Pattern.CASE_INSENSITIVE);

    private CnpjAlfa() { }

    public static boolean isValid(String cnpj) {
        // Any character other than letters, digits and the mask symbols rejects the input before
        // the mask is stripped.
        if (cnpj == null || REGEX_CARACTERES_NAO_PERMITIDOS.matcher(cnpj).find()) {
            return false;
        }

        String cnpjSemMascara = removerMascara(cnpj).toUpperCase(Locale.ROOT);

        if (!REGEX_CNPJ.matcher(cnpjSemMascara).matches() || cnpjSemMascara.equals(CNPJ_ZERADO)) {
            return false;
        }

        String dvInformado = cnpjSemMascara.substring(TAMANHO_SEM_DV);
        String dvCalculado;
        try {
            dvCalculado = calcularDV(cnpjSemMascara.substring(0, TAMANHO_SEM_DV));
        } catch (IllegalArgumentException e) {
            return false;
        }

        return dvInformado.equals(dvCalculado);
    }

    public static String calcularDV(String cnpj) {
        if (cnpj == null || REGEX_CARACTERES_NAO_PERMITIDOS.matcher(cnpj).find()) {
            throw new IllegalArgumentException("CNPJ contém caracteres não permitidos");
        }

        String cnpjSemMascara = removerMascara(cnpj).toUpperCase(Locale.ROOT);

        if (!REGEX_CNPJ_SEM_DV.matcher(cnpjSemMascara).matches() || cnpjSemMascara.equals("000000000000")) {
            throw new IllegalArgumentException("Não é possível calcular o DV pois o CNPJ fornecido é inválido");
        }

        int valorPesosLow = 0;
        int valorPesosHigh = 0;
        for (int i = 0; i < TAMANHO_SEM_DV; i++) {
            // For example, '0' gives 0, '9' gives 9, 'A' gives 17 and 'Z' gives 42.
            int iValue = cnpjSemMascara.charAt(i) - VALOR_BASE;
            // The low sum uses weights 5 down to 2, then 9 down to 2. The high sum uses 6 down to
            // 3, 9 down to 3, and then adds the first digit times 2 below.
            valorPesosLow += iValue * PESOS_DV[i + 1];
            valorPesosHigh += iValue * PESOS_DV[i];
        }

        int mod = valorPesosLow % 11;
        // Remainders 0 and 1 give digit 0; for example, remainder 3 gives 8.
        mod = mod < 2 ? 0 : 11 - mod;

        // The first check digit takes part in the second one with weight 2.
        valorPesosHigh += 2 * mod;
        int modHigh = valorPesosHigh % 11;
        modHigh = modHigh < 2 ? 0 : 11 - modHigh;

        return String.valueOf(mod) + modHigh;
    }

    public static String removerMascara(String cnpj) {
        if (cnpj == null) {
            return null;
        }

        return REGEX_MASCARA.matcher(cnpj).replaceAll("");
    }
}
