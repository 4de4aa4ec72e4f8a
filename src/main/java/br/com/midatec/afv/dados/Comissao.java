/*
 * Holds one commission rule (code, type, percentage, last-line flag, base selector, percentage of
 * funds to credit) plus its range rows of ComissaoAcrescimoDesconto. getBase turns an order item
 * into the value the percentage applies to, and the lookup methods pick a range row by type, by
 * margin or by highest final percentage. A code of 0 in the base selector hands the choice to the
 * global Param setting. The object is Parcelable, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;

import java.util.ArrayList;
import java.util.List;

public class Comissao implements Parcelable {

    public static final String TIPO_COMISSAO_FLEXIVEL = "N";
    public static final String TIPO_MARGEM = "M";
    public static final String TIPO_VERBA = "S";

    // Parametros da base de comissao
    public static final int VALORDEPEDIDO = 1;
    public static final int VALORDETABELA = 2;
    public static final int VALORTABELAINICIAL = 3;
    public static final int VALORTABELASEMIMPOSTO = 4;
    public static final int VALORLUCROBRUTO = 5;
    public static final int VALORPROMOCIONAL = 6;
    public static final int VALORBRUTOMERCADORIA = 7;
    public static final int VALORCONTABIL = 8;

    /**
     * Android calls this to rebuild instances from a Parcel through the protected Parcel
     * constructor, and to size arrays of them.
     */
    public static final Parcelable.Creator<Comissao> CREATOR = new Parcelable.Creator<Comissao>() {
        @Override
        public Comissao createFromParcel(Parcel source) {
            return new Comissao(source);
        }

        @Override
        public Comissao[] newArray(int size) {
            return new Comissao[size];
        }
    };
    private String codigo;
    /**
     * Compared against the TIPO_* constants by isVerba, isMargem and isComissaoFlexivel.
     */
    private String tipoComissao;//(S)Verba (M)Margem (N)Flexivel
    private double percentualComissao;
    /**
     * Checked by isFlexivel, which is true only for "S"; the full constructor turns an empty
     * string into "N", so isFlexivel is false in that case.
     */
    private String flexivelUltimaLinha;
    /**
     * One of the VALOR* base constants; 0 means the rule has none of its own and getBase reads the
     * global parameter instead.
     */
    private int localBaseComissao;
    private double percentualVerbaCreditar;

    /**
     * Searched in list order by the lookup methods; the no-arg constructor leaves it null, so it
     * must be set before any lookup runs.
     */
    private List<ComissaoAcrescimoDesconto> comissoesAcrescimosDescontos;

    public Comissao(){

    }

    public Comissao(String codigo, String tipoComissao, double percentualComissao, String flexivelUltimaLinha, int localBaseComissao, double percentualVerbaCreditar, List<ComissaoAcrescimoDesconto> comissoesAcrescimosDescontos) {
        // flexivelUltimaLinha must not be null here, since length() is called on it.
        if (flexivelUltimaLinha.length() == 0){
           flexivelUltimaLinha = TIPO_COMISSAO_FLEXIVEL;
        }

        this.codigo = codigo;
        this.tipoComissao = tipoComissao;
        this.percentualComissao = percentualComissao;
        this.flexivelUltimaLinha = flexivelUltimaLinha;
        this.localBaseComissao = localBaseComissao;
        this.percentualVerbaCreditar = percentualVerbaCreditar;
        this.comissoesAcrescimosDescontos = comissoesAcrescimosDescontos;
    }

    /**
     * Identity is the code alone, matching hashCode, so two rules with the same code are the same
     * key in sets and maps.
     */
    @Override
    public boolean equals(Object comissao) {
        if(this == comissao) {
            return true;
        }

        if(!(comissao instanceof Comissao)) {
            return false;
        }

        return codigo.equals(((Comissao) comissao).codigo);
    }

    @Override
    public int hashCode() {
        return codigo == null ? 0 : codigo.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Multiplies the item's quantity by a price picked by the base id. Example: localBaseComissao
     * 0 and a global base of 2 (VALORDETABELA), quantity 10, valorTabela 5.5 gives 55.0. Any id
     * outside 1–8 leaves the base at 0.
     */
    public double getBase(ItemPedido itemPedido, double valorTabelaInicial, double valorTabela) {
        double base = 0;
        int idBase = localBaseComissao;

        // Only 0 falls back to the global parameter; any other value, even one outside the
        // constants, is used as it stands.
        if (idBase == 0){
            idBase = Param.getParam().getBaseComissao();
        }

        switch(idBase) {
            case VALORDEPEDIDO:
                // Uses the valorTabelaInicial passed in by the caller, while VALORTABELAINICIAL
                // below uses the item's own getValorTabela().
                base = itemPedido.getQuantidadeVendida() * valorTabelaInicial;
                break;

            case VALORDETABELA:
                base = itemPedido.getQuantidadeVendida() * valorTabela;
                break;

            case VALORTABELAINICIAL:
                base = itemPedido.getQuantidadeVendida() * itemPedido.getValorTabela();
                break;

            case VALORTABELASEMIMPOSTO:
                //Necessario verifcar ainda qual imposto deve ser desconsiderado
                break;

            case VALORLUCROBRUTO:
                break;

            case VALORPROMOCIONAL:
                // No quantity factor here: valorTabela 20 with a promotional factor of 0.9 gives
                // 18.
                base = valorTabela * itemPedido.getFatorDescontoPromocional();
                break;

            case VALORBRUTOMERCADORIA:
                base = itemPedido.getQuantidadeVendida() * itemPedido.getValorVenda();
                break;

            case VALORCONTABIL:
                // valor de venda * quantidade + ST + FCP + IPI + frete
                base = (itemPedido.getQuantidadeVendida() * itemPedido.getValorVenda() + (itemPedido.getValorST() + itemPedido.getValorFCP()) + itemPedido.getValorIPI() + itemPedido.getFrete());
                break;
        }

        return base;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * Returns the first row of the given type whose range contains percentual, with both bounds
     * inclusive, so with rows 0–5 then 5–10 a percentual of 5 matches the first. Returns null when
     * no row matches.
     */
    public ComissaoAcrescimoDesconto getComissaoAcrescimoDescontoEntreFaixa(String tipo, double percentual){
        for (ComissaoAcrescimoDesconto comissoesAcrescimosDesconto : comissoesAcrescimosDescontos) {
            if( (comissoesAcrescimosDesconto.getTipo().equals(tipo)) &&
                    (comissoesAcrescimosDesconto.getFaixaInicial() <= percentual) &&
                    (comissoesAcrescimosDesconto.getFaixaFinal())>= percentual){
                return  comissoesAcrescimosDesconto;
            }
        }
        return null;
    }

    /**
     * Keeps the row of the given type with the highest percentualFinal; the >= lets a later row
     * win a tie. It starts from 0, so a row with a negative final percentage is never chosen, and
     * null comes back when no row qualifies.
     */
    public ComissaoAcrescimoDesconto getComissaoAcrescimoDescontoMaxima(String tipo){
        double maiorFaixa = 0;
        ComissaoAcrescimoDesconto maximaFaixa = null;
        for (ComissaoAcrescimoDesconto desconto : comissoesAcrescimosDescontos) {
            if( (desconto.getTipo().equals(tipo)) &&
                    (desconto.getPercentualFinal() >= maiorFaixa)){
                maiorFaixa = desconto.getPercentualFinal();
                maximaFaixa = desconto;
            }
        }
        return maximaFaixa;
    }

    /**
     * Retorna a linha cuja faixa inicial e final contem o percentual informado, ou null se nenhuma contiver
     */
    public ComissaoAcrescimoDesconto getComissaoMargemFaixa(double percentualMargem) {
        // Same inclusive range test as getComissaoAcrescimoDescontoEntreFaixa, but over every row
        // regardless of type.
        for (ComissaoAcrescimoDesconto comissoesAcrescimosDesconto : comissoesAcrescimosDescontos) {
            if( (comissoesAcrescimosDesconto.getFaixaInicial() <= percentualMargem) &&
                    (comissoesAcrescimosDesconto.getFaixaFinal())>= percentualMargem){
                return  comissoesAcrescimosDesconto;
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so changes made through it alter what the lookups see.
     */
    public List<ComissaoAcrescimoDesconto> getComissoesAcrescimosDescontos() {
        return comissoesAcrescimosDescontos;
    }

    public String getFlexivelUltimaLinha() {
        return flexivelUltimaLinha;
    }

    public int getLocalBaseComissao() {
        return localBaseComissao;
    }

    public double getPercentualComissao() {
        return percentualComissao;
    }

    public double getPercentualVerbaCreditar() {
        return percentualVerbaCreditar;
    }

    public String getTipoComissao() {
        return tipoComissao;
    }


    public boolean isComissaoFlexivel(){
        return TIPO_COMISSAO_FLEXIVEL.equals(tipoComissao);
    }

    /**
     * Reads flexivelUltimaLinha, unlike isComissaoFlexivel, which reads tipoComissao.
     */
    public boolean isFlexivel(){
        return flexivelUltimaLinha.equals("S"); // TODO Usar variavel global.
    }

    public boolean isMargem() {
        return TIPO_MARGEM.equals(tipoComissao);
    }

    public boolean isVerba() {
        return TIPO_VERBA.equals(tipoComissao);
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setComissoesAcrescimosDescontos(List<ComissaoAcrescimoDesconto> comissoesAcrescimosDescontos) {
        this.comissoesAcrescimosDescontos = comissoesAcrescimosDescontos;
    }

    public void setFlexivelUltimaLinha(String flexivelUltimaLinha) {
        this.flexivelUltimaLinha = flexivelUltimaLinha;
    }

    public void setLocalBaseComissao(int localBaseComissao) {
        this.localBaseComissao = localBaseComissao;
    }

    public void setPercentualComissao(double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public void setPercentualVerbaCreditar(double percentualVerbaCreditar) {
        this.percentualVerbaCreditar = percentualVerbaCreditar;
    }

    public void setTipoComissao(String tipoComissao) {
        this.tipoComissao = tipoComissao;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, because a Parcel is read
        // back by position.
        dest.writeString(this.codigo);
        dest.writeString(this.tipoComissao);
        dest.writeDouble(this.percentualComissao);
        dest.writeString(this.flexivelUltimaLinha);
        dest.writeInt(this.localBaseComissao);
        dest.writeDouble(this.percentualVerbaCreditar);
        // The elements are Serializable, so writeList stores each one as a serialized value.
        dest.writeList(this.comissoesAcrescimosDescontos);
    }

    protected Comissao(Parcel in) {
        this.codigo = in.readString();
        this.tipoComissao = in.readString();
        this.percentualComissao = in.readDouble();
        this.flexivelUltimaLinha = in.readString();
        this.localBaseComissao = in.readInt();
        this.percentualVerbaCreditar = in.readDouble();
        // readList adds into an existing list, so one is created first; the class loader lets
        // Parcel resolve the element class.
        this.comissoesAcrescimosDescontos = new ArrayList<>();
        in.readList(this.comissoesAcrescimosDescontos, ComissaoAcrescimoDesconto.class.getClassLoader());
    }

}
