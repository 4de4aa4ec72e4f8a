/*
 * Static helpers that convert dates between "yyyy-MM-dd" strings, "dd/MM/yyyy" display strings,
 * Date and Calendar, compare dates by day, count days from today, and test times of day against
 * opening hours with a break. No field changes after class loading, and each call builds its own
 * SimpleDateFormat, so calls don't share parsing state. Most parsing goes through toDate(String,
 * boolean), which returns null on failure. Callers turn that null into an empty string, null, -1
 * or false. Comparisons by day either zero the time fields or format both sides as yyyy-MM-dd and
 * compare the strings.
 */
package br.com.midatec.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DataUtil {

    /**
     * Storage pattern used by toDate(..., false), toString and getHoje(); it puts the year first
     * and pads with zeros, so its strings sort in date order.
     */
    private static final String FORMAT = "yyyy-MM-dd";
    /**
     * Display pattern used by most formatting helpers and by toDate(..., true).
     */
    private static final String FORMAT_TO_SHOW = "dd/MM/yyyy";
    /**
     * The epoch instant, millisecond 0, usable as a lower bound for dates.
     */
    public static final Date MIN = new Date(0);

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd through toDate(..., true) and toString; input that fails
     * to parse yields an empty string rather than null.
     */
    public static String brToDate(String data) {
        Date date = toDate(data, true);
        if (date != null) {
            return toString(date);
        }

        return "";
    }

    /**
     * Compares by calendar day only: both calendars are cloned so the caller's objects stay
     * unchanged, then hour, minute, second and millisecond are zeroed before compareTo, so two
     * instants on the same day give 0.
     */
    public static int comparaSomenteData(Calendar d1, Calendar d2){

        d1 = (Calendar) d1.clone();
        d2 = (Calendar) d2.clone();

        d1.set(Calendar.HOUR_OF_DAY, 0);
        d2.set(Calendar.HOUR_OF_DAY, 0);

        d1.set(Calendar.MINUTE, 0);
        d2.set(Calendar.MINUTE, 0);

        d1.set(Calendar.SECOND, 0);
        d2.set(Calendar.SECOND, 0);

        d1.set(Calendar.MILLISECOND, 0);
        d2.set(Calendar.MILLISECOND, 0);

        d1.set(Calendar.DAY_OF_MONTH, d1.get(Calendar.DAY_OF_MONTH));
        d2.set(Calendar.DAY_OF_MONTH, d2.get(Calendar.DAY_OF_MONTH));

        d1.set(Calendar.MONTH, d1.get(Calendar.MONTH));
        d2.set(Calendar.MONTH, d2.get(Calendar.MONTH));

        d1.set(Calendar.YEAR, d1.get(Calendar.YEAR));
        d2.set(Calendar.YEAR, d2.get(Calendar.YEAR));

        return d1.compareTo(d2);
    }

    /**
     * Compares yyyy-MM-dd strings lexicographically and clamps to -1, 0 or 1; this matches date
     * order only because of the zero-padded, year-first pattern, e.g. month 03 sorts before 11 at
     * the first differing character. A null argument throws.
     */
    public static int comparaSomenteData(String data1, String data2) {
        int compareTo = data1.compareTo(data2);
        if (compareTo < 0) {
            return -1;
        }
        return compareTo > 0 ? 1 : compareTo;
    }

    /**
     * Compares a date string with today by day: -1, 0 or 1 for earlier, same or later; input that
     * toDateBR can't parse also gives -1, the same as a past date.
     */
    public static int comparaSomenteDataHoje(String dateCompare) {
        Date d = null;
        d = toDateBR(dateCompare);

        if(d!=null) {
            return compare(d,new Date());
        }
        return -1;
    }

    /**
     * Both Dates are formatted as yyyy-MM-dd, which drops the time of day, and the strings are
     * compared.
     */
    private static int compare(Date dateIni, Date dateEnd) {
        int i = comparaSomenteData(toString(dateIni), toString(dateEnd));
        return i;
    }

    /**
     * Calcula a diferenca de dias entre a data hoje e a data enviada'
     * @param data yyyy-mm-dd
     * @return long quantidade de dias entre as duas datas
     */
    public static long contaDiasAteHoje(String data) {
        // Null and unparseable input both give -1, which a caller cannot tell apart from a
        // computed -1.
        if(data == null) {
            return -1;
        }

        Date dt = toDate(data);

        if(dt == null) {
            return -1;
        }

        // The current instant, time of day included, minus the parsed midnight;
        // TimeUnit.DAYS.convert truncates toward zero, so yesterday seen at 10:00 is 34 hours and
        // gives 1, while today gives 0.
        long diff = Calendar.getInstance().getTime().getTime() - dt.getTime();

        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Whole days from today's midnight to a yyyy-MM-dd date: positive for a future date, negative
     * for a past one, and -1 for null or unparseable input.
     */
    public static long contaDiasHojeAteData(String data) {
        if(data == null) {
            return -1;
        }

        Date dt = toDate(data);

        if(dt == null) {
            return -1;
        }

        // Example: a date three days ahead across a spring-forward change is 71 hours, about 2.96
        // days, which rounds to 3.
        long diff = dt.getTime() - zeroTimeCalendar().getTimeInMillis();

        // Midnight to midnight, so today gives 0 and tomorrow 1 at any hour; rounding absorbs a
        // daylight-saving hour.
        return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Reformats to dd/MM/yyyy: dashes become slashes before the deprecated Date(String) parser
     * reads the text; any exception, including one from a null argument, gives an empty string.
     */
    public static String format(String data){
        try {
            data = data.replace("-", "/");
            Date d = new Date(data);
            return new SimpleDateFormat(FORMAT_TO_SHOW).format(d);
        }
        catch(Exception e) {
            return "";
        }

    }

    /**
     * Shows the day and the abbreviated pt-BR month of a yyyy-MM-dd date, adding the year only
     * when it differs from the current one; both getYear values count from 1900, so their
     * difference is the real year gap. Unparseable input gives an empty string.
     */
    public static String formatDayOfMonth(String data) {
        Date d = toDate(data);

        if (d == null) {
            return "";
        }


        String patternDay;
        Date hoje = new Date(System.currentTimeMillis());

        int difAno = Math.abs(d.getYear() - hoje.getYear());
        if (difAno != 0) {
            patternDay = "dd 'de' MMM 'de' yyyy";
        } else {
            patternDay = "dd 'de' MMM";
        }

        Locale default_pt_BR = new Locale("pt", "BR");
        return new SimpleDateFormat(patternDay, default_pt_BR).format(d);
    }

    public static String formatNow() {
        Date d = new Date();
        Locale default_pt_BR = new Locale("pt", "BR");
        return new SimpleDateFormat("E, dd 'de' MMM HH:mm:ss", default_pt_BR).format(d);
    }


    /**
     * Like format, but with a two-digit year and null instead of an empty string for null, empty
     * or unparseable input.
     */
    public static String formataDataBR(String data){
        try {

            if(data != null && !"".equals(data)) {
                data = data.replace("-", "/");
                Date d = new Date(data);
                return new SimpleDateFormat("dd/MM/yy").format(d);
            }

        }
        catch(Exception e) {}

        return null;
    }

    /**
     * Like format, but null, empty or unparseable input gives null; toDateBR depends on that null
     * to turn bad input into a parse failure.
     */
    public static String formataDataBRCompleta(String data){
        try {

            if(data != null && !"".equals(data)) {
                data = data.replace("-", "/");
                Date d = new Date(data);
                return new SimpleDateFormat(FORMAT_TO_SHOW).format(d);
            }

        }
        catch(Exception e) {}

        return null;
    }

    public static String getDate(Date d) {
        return new SimpleDateFormat(FORMAT_TO_SHOW).format(d);
    }

    /**
     * Full pt-BR weekday name of the calendar, passed through FormatUtil.capitalize.
     */
    public static String getDayOfWeekComplete(Calendar c) {
        int w = c.get(Calendar.DAY_OF_WEEK);
        Locale default_pt_BR = new Locale("pt", "br");
        String dayWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, default_pt_BR );

        return FormatUtil.capitalize(dayWeek);
    }

    /**
     * Day of month without zero padding, e.g. 5 rather than 05, in the default time zone.
     */
    public static String getDia(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    }

    /** Retorna a data de Hoje*/
    public static String getHoje(boolean t) {

        // Today as dd/MM/yyyy, unlike getHoje(), which returns yyyy-MM-dd.
        SimpleDateFormat f = new SimpleDateFormat(FORMAT_TO_SHOW);
        String s = f.format( new Date() );
        return s;
    }

    public static String getHora() {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        String s = f.format( new Date() );
        return s;
    }

    public static String getHoraCompleta() {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        String s = f.format( new Date() );
        return s;
    }

    /**
     * Short pt-BR month name in upper case.
     */
    public static String getMes(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        Locale default_pt_BR = new Locale("pt", "br");
        return String.valueOf(c.getDisplayName(Calendar.MONTH,Calendar.SHORT, default_pt_BR)).toUpperCase();
    }

    /**
     * tipo is the style passed to getDisplayName, such as Calendar.SHORT or Calendar.LONG.
     */
    public static String getMes(Date data, int tipo){
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        Locale default_pt_BR = new Locale("pt", "br");
        return String.valueOf(c.getDisplayName(Calendar.MONTH,tipo, default_pt_BR)).toUpperCase();
    }

    /** Retorna a data de Hoje*/
    public static String getHoje() {
        // Today as yyyy-MM-dd, the form that toDate(String) and the string comparisons expect.
        SimpleDateFormat f = new SimpleDateFormat(FORMAT);
        String s = f.format( new Date() );
        return s;
    }

    /**
     * Turns dd/MM/yyyy into yyyy/MM/dd; when toDate returns null, format throws and the catch
     * yields an empty string.
     */
    public static String invertedFormat(String data){
        try {
            String s = new SimpleDateFormat("yyyy/MM/dd").format(toDate(data, true));
            return s;
        }
        catch(Exception e) {
            return "";
        }

    }

    /**
     * Accepts only yyyy-MM-dd; unparseable input gives false.
     */
    public static boolean isHoje(String data) {
        Date d = toDate(data);
        if(d != null) {
            return isSameDay(d, new Date());
        }
        return false;
    }

    public static boolean isHoje(Calendar data) {
        return isSameDay(data, Calendar.getInstance());
    }

    /**
     * True when data falls from midnight on the first of the month mesAntes months back,
     * inclusive, to midnight on the first of the month mesDepois months ahead, exclusive. The
     * lenient Calendar rolls a negative month into the year before: in February with mesAntes 3
     * the month index is -2, which becomes November of the previous year.
     */
    public static boolean isInInterval(String data, int mesAntes, int mesDepois){

        Calendar calInicio = zeroTimeCalendar();
        Calendar calFim = zeroTimeCalendar();
        Calendar calHj = Calendar.getInstance();

        calInicio.set(Calendar.MONTH, calHj.get(Calendar.MONTH) - mesAntes);
        calInicio.set(Calendar.DAY_OF_MONTH, 1);

        calFim.set(Calendar.DAY_OF_MONTH, 1);
        calFim.set(Calendar.MONTH, calHj.get(Calendar.MONTH) + mesDepois);

        // toCalendar falls back to the current moment when data fails to parse, so such input is
        // judged as if it were now.
        Calendar calData = toCalendar(data);

        return (calData.after(calInicio) || calData.compareTo(calInicio) == 0) && calData.before(calFim);
    }

    /**
     * Maps a month count to a window: a negative count means no limit, 0 the current month, 1 the
     * previous month only, and n of 2 or more the current month plus the n-1 before it; e.g. 3
     * covers two months back through the end of this month.
     */
    public static boolean isInInterval(String data, int numMeses) {

        if(numMeses < 0) {

            return true;
        }

        switch(numMeses) {

            case 1:

                return isInInterval(data, numMeses, 0);
            case 0:

                return isInInterval(data, 0, 1);
            default:

                return isInInterval(data, numMeses - 1, 1);
        }
    }

    /**
     * True when today lies between two yyyy-MM-dd dates, both ends inclusive and compared by day
     * only; false if either date fails to parse.
     */
    public static boolean isInPeriod(String startTime, String endTime) {
        Date dateStart = toDate(startTime);
        Date dateEnd = toDate(endTime);

        if (dateStart == null || dateEnd == null) {
            return false;
        }

        Calendar dateNow = Calendar.getInstance();

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(dateStart);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(dateEnd);

        if (comparaSomenteData(dateNow, calendarStart) >= 0
                && comparaSomenteData(dateNow, calendarEnd) <= 0) {
            return true;
        }
        return false;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * The same era, year and day of year means the same calendar day, each in its calendar's own
     * time zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * True only when today is strictly after validade, so a validade equal to today is not
     * expired; both dates pass through toDateBR, with today first taken as yyyy-MM-dd.
     */
    public static boolean isSivisaVencida(String validade) {
        Date dataHoje = toDateBR(DataUtil.getHoje());
        Date dataVencimento = toDateBR(validade);

        return dataHoje.after(dataVencimento);
    }

    /**
     * Checks the current time against opening hours open to close minus the break startInterval to
     * endInterval, all HH:mm. The open and close minutes are inclusive, the break's start minute
     * still counts as open and its end minute as open again. With 08:00, 12:00, 13:30 and 18:00:
     * 12:00 is true, 13:15 false (hour 13, minute under 30) and 13:30 true. A ParseException gives
     * false.
     */
    public static boolean isTimeIn(String open, String startInterval, String endInterval, String close){
        Date horaAbrir, horaFechar, horaIntervalIni, horaIntervalFin;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        // The parsed HH:mm values are Dates on the epoch day in the default zone; only their
        // getHours and getMinutes take part in the comparisons.
        int h = calendar.getTime().getHours();
        int m = calendar.getTime().getMinutes();
        try{

            horaAbrir = sdf.parse(open);
            horaIntervalIni = sdf.parse(startInterval);
            horaIntervalFin = sdf.parse(endInterval);
            horaFechar = sdf.parse(close);

            if(h >= horaAbrir.getHours() && h<= horaFechar.getHours()){
                if(h == horaAbrir.getHours() && m<horaAbrir.getMinutes()){
                    return false;
                }
                else if(h == horaFechar.getHours() && m > horaFechar.getMinutes()){
                    return false;
                }
                else if(h > horaIntervalIni.getHours() || (h == horaIntervalIni.getHours() && m> horaIntervalIni.getMinutes())){
                    if (h>= horaIntervalFin.getHours()){
                        if (h== horaIntervalFin.getHours()&& m< horaIntervalFin.getMinutes()){
                            return false;
                        }
                    }else {
                        return false;
                    }
                }
            }else{
                return false;
            }

        }catch (ParseException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same check for the given date's time, but here both break minutes count as closed: with
     * 08:00, 12:00, 13:30 and 18:00, 12:00 and 13:30 give false and 13:31 gives true.
     */
    public static boolean isTimeIn(String open, String startInterval, String endInterval, String close, Date date) {
        Date horaAbrir, horaFechar, horaIntervalIni, horaIntervalFin;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        int h = date.getHours();
        int m = date.getMinutes();
        try {

            horaAbrir = sdf.parse(open);
            horaIntervalIni = sdf.parse(startInterval);
            horaIntervalFin = sdf.parse(endInterval);
            horaFechar = sdf.parse(close);

            if (h >= horaAbrir.getHours() && h <= horaFechar.getHours()) {
                if (h == horaAbrir.getHours() && m < horaAbrir.getMinutes()) {
                    return false;
                } else if (h == horaFechar.getHours() && m > horaFechar.getMinutes()) {
                    return false;
                } else if (h > horaIntervalIni.getHours() && h < horaIntervalFin.getHours()) {
                    return false;
                } else if (h >= horaIntervalIni.getHours() && m >= horaIntervalIni.getMinutes()) {
                    if (h >= horaIntervalFin.getHours()) {
                        if (h == horaIntervalFin.getHours() && m <= horaIntervalFin.getMinutes()) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (h == horaIntervalIni.getHours() && h == horaIntervalFin.getHours() &&
                        m >= horaIntervalIni.getMinutes() && m <= horaIntervalFin.getMinutes()) {
                    return false;
                } else if (h > horaIntervalIni.getHours() && h == horaIntervalFin.getHours() &&
                        m <= horaIntervalFin.getMinutes()) {
                    return false;
                }

            } else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns one of the given strings. It gives open when date's time is before opening or after
     * closing, and endInterval when the time falls in the break under the same tests as
     * isTimeIn(..., date). In every other case it gives open, including during opening hours and
     * after a ParseException.
     */
    public static String nextTime(String open, String startInterval, String endInterval, String close, Date date) {
        Date horaAbrir, horaFechar, horaIntervalIni, horaIntervalFin;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        int h = date.getHours();
        int m = date.getMinutes();
        try {

            horaAbrir = sdf.parse(open);
            horaIntervalIni = sdf.parse(startInterval);
            horaIntervalFin = sdf.parse(endInterval);
            horaFechar = sdf.parse(close);

            if (h < horaAbrir.getHours() || h > horaFechar.getHours()
                    || (h==horaAbrir.getHours() && m<horaAbrir.getMinutes())
                    || (h==horaFechar.getHours() && m>horaFechar.getMinutes())) {
                return open;
            } else if ((h > horaIntervalIni.getHours() && h < horaIntervalFin.getHours())
                    || (h >= horaIntervalIni.getHours() && m >= horaIntervalIni.getMinutes() &&
                    (h < horaIntervalFin.getHours() || (h == horaIntervalFin.getHours() && m <= horaIntervalFin.getMinutes())))
                    || (h == horaIntervalIni.getHours() && h == horaIntervalFin.getHours() && m >= horaIntervalIni.getMinutes()
                        && m <=horaIntervalFin.getMinutes())
                    || (h > horaIntervalIni.getHours() && h == horaIntervalFin.getHours() && m<= horaIntervalFin.getMinutes())) {
                return endInterval;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return open;
    }

    /**
     * Tries yyyy-MM-dd, then dd/MM/yyyy; each failed attempt prints a stack trace, and null means
     * neither pattern fits.
     */
    public static Date parse(String data) {
        Date d = toDate(data);
        if (d == null) {
            d = toDate(data, true);
        }

        return d;
    }

    /**
     * Behaves the same as formataDataBRCompleta.
     */
    public static String recebeData(String data){

        try {

            if(data != null && !"".equals(data)) {
                data = data.replace("-","/");
                Date d = new Date(data);
                return new SimpleDateFormat(FORMAT_TO_SHOW).format(d);
            }

        }
        catch(Exception e) {}

        return null;
    }

    /**
     * Splits day/month/year on slashes and subtracts one from the month for Calendar's zero-based
     * months; the time of day stays at now. Null or empty input gives null, but a malformed string
     * gives the current moment, because the calendar exists before the fields are parsed.
     */
    @Deprecated
    public static Calendar retornaDataCalendar(String dataString) {
        Calendar calendar = null;
        if (dataString != null && dataString.length() > 0) {

            try {

                String []dataArrayString = dataString.split("/");
                calendar = Calendar.getInstance();
                int dia = Integer.parseInt(dataArrayString[0]);
                int mes = Integer.parseInt(dataArrayString[1]);
                int ano = Integer.parseInt(dataArrayString[2]);

                calendar.set(ano, mes - 1,dia);
            }
            catch(Exception e) {

                e.printStackTrace();
            }
        }
        return calendar;
    }

    /**
     * Parses yyyy-MM-dd with an optional space and HH:mm:ss; any string longer than ten characters
     * must carry the time part. Milliseconds keep the current value, and because the calendar is
     * created only after parsing succeeds, malformed input gives null.
     */
    public static Calendar retornaDataTimeCalendar(String dataString) {
        Calendar calendar = null;
        if (dataString != null && !dataString.isEmpty()) {
            try {
                String[] dataHoraArrayString = dataString.split(" ");
                String[] dataArrayString = dataHoraArrayString[0].split("-");

                int ano = Integer.parseInt(dataArrayString[0]);
                int mes = Integer.parseInt(dataArrayString[1]);
                int dia = Integer.parseInt(dataArrayString[2]);

                int hora = 0;
                int minuto = 0;
                int segundo = 0;

                if(dataString.length() > 10) {
                    String[] timeArrayString = dataHoraArrayString[1].split(":");

                    hora = Integer.parseInt(timeArrayString[0]);
                    minuto = Integer.parseInt(timeArrayString[1]);
                    segundo = Integer.parseInt(timeArrayString[2]);
                }


                calendar = Calendar.getInstance();
                calendar.set(ano, mes - 1, dia, hora, minuto, segundo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }

    /**
     * Changes and returns the caller's own calendar; a negative dias moves it backwards.
     */
    public static Date soma(Calendar data, int dias){

        data.add(Calendar.DAY_OF_MONTH, dias);

        return data.getTime();

    }

    /**
     * Today plus dias, formatted as dd/MM/yyyy.
     */
    public static String somaToHoje(int dias) {
        Calendar data = Calendar.getInstance();
        data.add(Calendar.DAY_OF_MONTH, dias);
        return DataUtil.format(data);
    }

    /**
     * Never returns null: text that is not yyyy-MM-dd leaves the calendar at the current moment.
     */
    public static Calendar toCalendar(String data) {
        Calendar c = Calendar.getInstance();

        Date d = toDate(data);

        if(d != null) {
            c.setTime(d);
        }

        return c;
    }

    private static Date toDate(String data) {
        return toDate(data, false);
    }

    /**
     * A lenient parse rolls over out-of-range fields, e.g. month 13 becomes January of the next
     * year, and ignores trailing text, so a yyyy-MM-dd HH:mm:ss string yields its date. Null or
     * unparseable input prints a stack trace and gives null.
     */
    public static Date toDate(String dataString, boolean brFormat) {
        SimpleDateFormat f = new SimpleDateFormat(brFormat ? FORMAT_TO_SHOW : FORMAT);
        try {
            return f.parse(dataString);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Normalises the string through formataDataBRCompleta and then parses it as dd/MM/yyyy; a null
     * from that step makes parse throw, which is caught and gives null.
     */
    private static Date toDateBR(String dataString) {
        SimpleDateFormat f = new SimpleDateFormat(FORMAT_TO_SHOW);
        try {
            return f.parse(formataDataBRCompleta(dataString));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toString(Calendar data) {
        return toString(data.getTime());
    }

    /**
     * Formats as yyyy-MM-dd in the default zone, the form comparaSomenteData(String, String)
     * relies on.
     */
    public static String toString(Date data) {
        SimpleDateFormat f = new SimpleDateFormat(FORMAT);

        String s = f.format(data);

        return s;
    }

    /**
     * Today at midnight in the default time zone, as a new instance on each call.
     */
    public static Calendar zeroTimeCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    /**
     * Chronological comparison of two yyyy-MM-dd strings, giving -1, 0 or 1 through
     * Date.compareTo; unlike the other helpers, it lets ParseException reach the caller.
     */
    public static int compare(String dateString, String dateString2) throws ParseException {

        int i = new SimpleDateFormat(FORMAT).parse(dateString).compareTo(
                new SimpleDateFormat(FORMAT).parse(dateString2));

        return i;
    }

    /**
     * Same count as contaDiasHojeAteData(String), but brFormat true reads dd/MM/yyyy instead.
     */
    public static long contaDiasHojeAteData(String data, boolean brFormat) {
        if(data == null) {
            return -1;
        }

        Date dt = toDate(data, brFormat);

        if(dt == null) {
            return -1;
        }

        long diff = dt.getTime() - zeroTimeCalendar().getTimeInMillis();

        return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

    }

    public static String format(Calendar calendar) {
        return new SimpleDateFormat(FORMAT_TO_SHOW, Locale.getDefault()).format(calendar.getTime());
    }
}
