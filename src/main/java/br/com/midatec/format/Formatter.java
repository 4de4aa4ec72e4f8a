package br.com.midatec.format;

import br.com.midatec.util.FormatUtil;

/**
 * Formats money with the decimal places of the company (provided by AppModule).
 */
public class Formatter {

    private final int casasDecimais;

    public Formatter(int casasDecimais) {
        this.casasDecimais = casasDecimais;
    }

    public String toDecimalCifrao(double value) {
        return FormatUtil.toDecimalCifrao(value, casasDecimais);
    }
}
