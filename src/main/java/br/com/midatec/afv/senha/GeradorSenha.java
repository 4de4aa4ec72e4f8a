/*
 * Derives a numeric password from a date and a list of text values. It multiplies their String
 * hashes with the date's day and month, masks the result to at most 786431, scales it by a
 * constant and optionally shifts it right by three. The class holds no state, so the lazily
 * created single instance only avoids repeated construction.
 */
package br.com.midatec.afv.senha;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class GeradorSenha {
    private static GeradorSenha INSTANCE;
    /**
     * Keeps bits 0-17 and bit 19, so masked values lie in 0..786431, and any value below 262144
     * passes unchanged.
     */
    private static final int MASCARA_ARREDONDA = 0xBFFFF; // 786431


    private GeradorSenha() {}

    public static GeradorSenha getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GeradorSenha();
        }
        return INSTANCE;
    }

    /**
     * Example with one value "1" (hash 49), day 5, month 3, cte 2 and contraSenha: 49*5*3 is 735,
     * masking keeps 735, times 2 gives 1470, and the shift gives 183. Null campos returns 0.
     */
    public long geraSenha(final int cte, final boolean contraSenha, final String data, final String... campos) {
        int dia;
        int semana;
        // Formatando data recebida
        final DateFormat mSdfForLocalDate = new SimpleDateFormat("yyyy-MM-dd");
        final DateFormat mSdfForGlobalDate = new SimpleDateFormat("dd/MM/yyyy");
        final Calendar dataAtual = Calendar.getInstance();
        try {
            dataAtual.setTime(mSdfForLocalDate.parse(data));
            dia = dataAtual.get(Calendar.DAY_OF_MONTH);
            semana = dataAtual.get(Calendar.MONTH) + 1; // Calendar.MONTH de 0 a 11 por isso soma + 1
        } catch (ParseException e) {
            try {
                dataAtual.setTime(mSdfForGlobalDate.parse(data));
                dia = dataAtual.get(Calendar.DAY_OF_MONTH);
                semana = dataAtual.get(Calendar.MONTH) + 1; // Calendar.MONTH de 0 a 11 por isso soma + 1
            } catch (ParseException e1) {
                // Unparseable dates, including an empty one, use today's day and the week of the
                // year instead of a month.
                final GregorianCalendar gCal = new GregorianCalendar();
                dia = gCal.get(Calendar.DAY_OF_MONTH);
                semana = gCal.get(Calendar.WEEK_OF_YEAR);
            }
        }

        long senha = 0;
        if (campos != null) {
            if (campos.length == 1) {
                // The product is int arithmetic and may overflow before abs; the mask still leaves
                // a non-negative result.
                senha = (Math.abs((campos[0].hashCode() * dia * semana)) & MASCARA_ARREDONDA); //786431
            } else {
                long base = 1;
                for(String campo : campos) {
                    // The long product wraps on overflow; an empty campos array leaves base at 1.
                    base *= campo.hashCode();
                }

                senha = (Math.abs((base & MASCARA_ARREDONDA) * dia * semana) & MASCARA_ARREDONDA);
            }
            senha *= cte;

            senha = contraSenha ? contraSenha(senha) : senha;

        }
        return senha;
    }

    private long contraSenha(long senha) {
        return (senha >> 3); // Divide por 8
    }
}
