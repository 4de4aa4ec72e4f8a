/*
 * Carries one coded unit with its quantity, a step used for rounding (quantidadeMultiplo), a
 * minimum, a decimal flag and mix, commission and volume values. from parses a text list in which
 * each record ends with '@' and its fields are split by ';', and to writes the same layout back,
 * so a list can round-trip through one string. The retornaQtd methods fit an amount to a step,
 * rounding up or down. Equality and hashing look only at codigo, quantidade and
 * quantidadeMultiplo. The Parcel constructor must read fields in the exact order writeToParcel
 * writes them.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class Embalagem implements Parcelable {

    private String codigo;
    private double quantidade;
    /**
     * Step used by retornaQtdMultipla and retornaQtdMultiplaMaxima. The full constructor turns
     * zero or a negative value into 1, but the no-arg constructor and setQuantidadeMultiplo store
     * whatever they get.
     */
    private double quantidadeMultiplo;
    private double quantidadeMinima;
    private boolean isDecimal;
    /**
     * Only values above 1 replace quantidade in calculaQuantidadeMix. from fills in 1 when the
     * field is absent.
     */
    private double quantidadeMix;
    private double percentualComissao;
    private double quantidadeVolume;




    /**
     * Leaves every field at its default, including a step of 0. With a step of 0 the rounding
     * methods return valor unchanged, because valor % 0 is NaN.
     */
    public Embalagem(){

    }

    public Embalagem(String codigo, double quantidade, double quantidadeMultiplo, double quantidademinima, boolean isDecimal,
                     double quantidadeMix, double percentualComissao, double quantidadeVolume) {
        this.codigo = codigo;
        this.quantidade = quantidade;
        // Keeps the step positive, so the rounding methods divide by a positive number unless
        // setQuantidadeMultiplo changes it later.
        this.quantidadeMultiplo = (quantidadeMultiplo <= 0) ? 1 : quantidadeMultiplo;
        this.quantidadeMinima = quantidademinima;
        this.quantidadeMix     = quantidadeMix;
        this.percentualComissao = percentualComissao;
        setDecimal(isDecimal);

        this.quantidadeVolume = quantidadeVolume;
    }

    /**
     * Returns an empty list for null. An empty string also gives an empty list, since its single
     * record has one field. A bad record does not stop the loop: records with three fields or
     * fewer are skipped silently, and a record with a number that fails to parse is logged and
     * skipped.
     */
    public static List<Embalagem> from(String delimitedString) {
        List<Embalagem> list = new ArrayList<>();

        if (delimitedString == null) {
            return list;
        }

        for (String s : delimitedString.split("@")) {
            try {
                // String.split drops trailing empty fields, so a record written by to with blank
                // tail values comes back shorter. The length checks below treat missing fields as
                // defaults. Example: "CX;12.0;6.0;0.0;;1.0;;;" splits into six fields.
                String fields[] = s.split(";");
                if (fields.length > 3) {
                    Embalagem embalagem;
                    // Exactly five fields ending in S or N use the older layout. A record written
                    // by to with isDecimal true and blank mix, commission and volume also lands
                    // here, and it gets the same values the other branch would give.
                    if (fields.length == 5 && (fields[4].equals("S") || fields[4].equals("N"))) /* Compatibilidade antiga */
                        embalagem = new Embalagem(fields[0], /* codigo */
                                Double.parseDouble(fields[1]), /* quantidade */
                                Double.parseDouble(fields[2]), /* quantidadeMultiplo */
                                Double.parseDouble(fields[3]), /* quantidadeMinima */
                                fields[4].equals("S"), /* isDecimal */
                                1,  /* quantidadeMix */
                                0,  /* percentualComissao */
                                0   /* quantidadeVolume */
                        );
                    else
                        embalagem = new Embalagem(fields[0], /* codigo */
                                Double.parseDouble(fields[1]), /* quantidade */
                                Double.parseDouble(fields[2]), /* quantidadeMultiplo */
                                Double.parseDouble(fields[3]), /* quantidadeMinima */
                                (fields.length >= 5 && !(fields[4].isEmpty())) ? fields[4].equals("S") : false, /* isDecimal */
                                (fields.length >= 6 && !(fields[5].isEmpty())) ? FormatUtil.toDouble(fields[5], 1) : 1,  /* quantidadeMix */
                                (fields.length >= 7 && !(fields[6].isEmpty())) ? FormatUtil.toDouble(fields[6], 0) : 0,  /* percentualComissao */
                                (fields.length >= 8 && !(fields[7].isEmpty())) ? FormatUtil.toDouble(fields[7], 0) : 0   /* quantidadeVolume */
                        );

                    list.add(embalagem);
                }
            } catch (Exception ex) {
                GuaLog.getInstance().d("Failed to fetch Embalagem ",ex);
            }
        }

        return list;
    }

    /**
     * Returns "" for a null or empty list. Each object becomes eight ';'-terminated fields and an
     * '@', and %s prints doubles such as "12.0", which Double.parseDouble reads back. A false
     * flag, and mix, commission or volume of 0 or less, are written blank, so from restores them
     * as false, 1, 0 and 0. Example: a mix of 0 comes back as 1.
     */
    public static String to(List<Embalagem> embalagens) {
        if (embalagens == null) {
            return "";
        }

        StringBuilder str = new StringBuilder();
        for (Embalagem embalagem : embalagens) {
            str.append(String.format("%s;%s;%s;%s;%s;%s;%s;%s;@", embalagem.codigo, embalagem.quantidade, embalagem.quantidadeMultiplo,
                    embalagem.quantidadeMinima, (embalagem.isDecimal) ? "S" : "",
                    embalagem.quantidadeMix > 0 ? embalagem.quantidadeMix : "",
                    embalagem.percentualComissao > 0 ? embalagem.percentualComissao : "",
                    embalagem.quantidadeVolume > 0 ? embalagem.quantidadeVolume : ""
                    )
            );
        }

        return str.toString();
    }

    /**
     * Example: with quantidadeMix 1 and quantidade 12 the result is 12; with quantidadeMix 24 it
     * is 24.
     */
    public double calculaQuantidadeMix()
    {

        if(this.quantidadeMix > 1)
        {
            return this.quantidadeMix;
        }
        else
        {
            return this.quantidade;
        }


    }

    public String getCodigo() {
        return codigo;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public double getQuantidadeMultiplo() {
        return quantidadeMultiplo;
    }

    public double getQuantidadeMinima() {
        return quantidadeMinima;
    }

    public boolean isDecimal() {
        return isDecimal;
    }

    public double getQuantidadeMix(){

        return quantidadeMix;
    }

    public double getPercentualComissao() {
        return percentualComissao;
    }

    public double getQuantidadeVolume() {
        return quantidadeVolume;
    }

    public void setCodigo(String valor) {
        this.codigo = valor;
    }

    public void setQuantidade(double valor) {
        this.quantidade = valor;
    }

    public void setQuantidadeMultiplo(double valor) {
        this.quantidadeMultiplo = valor;
    }

    public void setPercentualComissao(double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public void setQuantidadeMix(double quantidadeMix) { this.quantidadeMix = quantidadeMix; }

    public void setQuantidadeVolume(double quantidadeVolume) {
        this.quantidadeVolume = quantidadeVolume;
    }

    public void setQuantidadeMinima(double valor) {
        this.quantidadeMinima = valor;
    }

    public void setDecimal(boolean decimal) {
        isDecimal = decimal;
    }

    /**
     * Rounds valor up to the nearest multiple of the step that is not below it, passing each
     * candidate through MathUtil.Arre with decimais. With a step of 6, 14 gives round(2.33)=2, and
     * 12 is below 14, so the result is 18; 16 gives round(2.67)=3, which is 18. With a step of 1,
     * 2.5 becomes 3. Exact multiples, zero and negative values have no positive remainder and come
     * back unchanged.
     */
    public double retornaQtdMultipla(double valor, int decimais) {
        if ((quantidadeMultiplo > 1) || (valor > 0)) {
            if (valor % quantidadeMultiplo > 0) {
                return  MathUtil.Arre((Math.round(valor / quantidadeMultiplo) * quantidadeMultiplo), decimais) < valor ? MathUtil.Arre((Math.round(valor / quantidadeMultiplo) * quantidadeMultiplo), decimais) + this.quantidadeMultiplo : MathUtil.Arre((Math.round(valor / quantidadeMultiplo) * quantidadeMultiplo), decimais);
            } else {
                return valor;
            }
        } else {
            return valor;
        }
    }

    /**
     * Does the same rounding up as retornaQtdMultipla, but takes the step as an argument and does
     * not clamp it. Example: a step of 4 and valor 9 give round(2.25)=2, and 8 is below 9, so the
     * result is 12.
     */
    public double retornaQtdMultiplaDescProguessivo(double valor, int decimais, double multiDescProguessivo) {
        if ((multiDescProguessivo > 1) || (valor > 0)) {
            if (valor % multiDescProguessivo > 0) {
                return MathUtil.Arre((Math.round(valor / multiDescProguessivo) * multiDescProguessivo), decimais) < valor ? MathUtil.Arre((Math.round(valor / multiDescProguessivo) * multiDescProguessivo), decimais) + multiDescProguessivo : MathUtil.Arre((Math.round(valor / multiDescProguessivo) * multiDescProguessivo), decimais);
            } else {
                return valor;
            }
        } else {
            return valor;
        }
    }

    /**
     * Largest multiple not above valor, used when rounding up passes the maximum. With a multiple
     * of 6: 14 gives 12, 15 gives 12, 13 gives 12.
     */
    public double retornaQtdMultiplaMaxima(double valor, int decimais) {
        if ((quantidadeMultiplo > 1) || (valor > 0)) {
            if (valor % quantidadeMultiplo > 0) {
                // Starts one step below round(valor / step) times the step, so the answer is
                // either multipla or multipla plus one step, whichever does not pass valor.
                double multipla = MathUtil.Arre(((Math.round(valor / quantidadeMultiplo) - 1) * quantidadeMultiplo), decimais);
                return MathUtil.Arre(multipla + quantidadeMultiplo, decimais) <= valor ? MathUtil.Arre(multipla + quantidadeMultiplo, decimais) : multipla;
            } else {
                return valor;
            }
        } else {
            return valor;
        }
    }

    /**
     * Same rounding down as retornaQtdMultiplaMaxima, with the step passed in.
     */
    public double retornaQtdMultiplaMaximaDescProguessivo(double valor, int decimais, double multiDescProguessivo) {
        if ((multiDescProguessivo > 1) || (valor > 0)) {
            if (valor % multiDescProguessivo > 0) {
                double multipla = MathUtil.Arre(((Math.round(valor / multiDescProguessivo) - 1) * multiDescProguessivo), decimais);
                return MathUtil.Arre(multipla + multiDescProguessivo, decimais) <= valor ? MathUtil.Arre(multipla + multiDescProguessivo, decimais) : multipla;
            } else {
                return valor;
            }
        } else {
            return valor;
        }
    }

    /**
     * Two objects that differ only in minimum, flag, mix, commission or volume are equal.
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches the
     * bit-based hash below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Embalagem embalagem = (Embalagem) o;

        if (Double.compare(embalagem.quantidade, quantidade) != 0)
            return false;
        if (Double.compare(embalagem.quantidadeMultiplo, quantidadeMultiplo) != 0)
            return false;
        return codigo != null ? codigo.equals(embalagem.codigo) : embalagem.codigo == null;

    }

    /**
     * Uses the same three fields as equals. It folds each double's 64 bits into an int by XOR of
     * the two halves.
     */
    @Override
    public int hashCode() {
        int result = codigo != null ? codigo.hashCode() : 0;
        long temp = Double.doubleToLongBits(quantidade);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(quantidadeMultiplo);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Copies all eight fields directly, without going through the constructor, so a step of 0
     * stays 0 instead of becoming 1.
     */
    @Override
    public Embalagem clone() {
        Embalagem embalagem = new Embalagem();

        embalagem.codigo = this.codigo;
        embalagem.quantidade = this.quantidade;
        embalagem.quantidadeMultiplo = this.quantidadeMultiplo;
        embalagem.quantidadeMinima = this.quantidadeMinima;
        embalagem.isDecimal = this.isDecimal;
        embalagem.quantidadeMix = this.quantidadeMix;
        embalagem.percentualComissao = this.percentualComissao;
        embalagem.quantidadeVolume = this.quantidadeVolume;

        return embalagem;
    }

    /**
     * Returns only the code, which is null on an object made by the no-arg constructor until
     * setCodigo runs.
     */
    @Override
    public String toString() {
        return codigo;
    }

    public static final Parcelable.Creator<Embalagem> CREATOR
            = new Parcelable.Creator<Embalagem>() {
        public Embalagem createFromParcel(Parcel in) {
            return new Embalagem(in);
        }

        public Embalagem[] newArray(int size) {
            return new Embalagem[size];
        }
    };

    /**
     * Reads the code, three doubles, the flag as a byte where any nonzero value means true, and
     * then mix, commission and volume. A new field must go in the same position here and in
     * writeToParcel.
     */
    protected Embalagem(Parcel in) {
        codigo = in.readString();
        quantidade = in.readDouble();
        quantidadeMultiplo = in.readDouble();
        quantidadeMinima = in.readDouble();
        isDecimal = in.readByte() != 0;
        quantidadeMix = in.readDouble();
        percentualComissao = in.readDouble();
        quantidadeVolume = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeDouble(quantidade);
        dest.writeDouble(quantidadeMultiplo);
        dest.writeDouble(quantidadeMinima);
        dest.writeByte((byte) (isDecimal ? 1 : 0));
        dest.writeDouble(quantidadeMix);
        dest.writeDouble(percentualComissao);
        dest.writeDouble(quantidadeVolume);
    }
}
