/*
 * Carries one payment method's settings, such as term, minimum order and instalment amounts,
 * discount, commission, financial rate and kind, and lets it pass between Android components as a
 * Parcelable. Identity rests on codigo alone: equals and hashCode compare the code when it is set
 * and fall back to object identity when it is null. writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order, and the nullable kind travels as a presence
 * byte plus its constant name. clone copies every field through the setters into a fresh instance.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class FormaPagamento implements Parcelable {

    private String codigo;
    private String descricao;
    private int prazoMaximo;
    private double valorMinimoPedido;
    private double percentualDesconto;
    private double percentualComissao;
    private double valorMinimoParcela;
    private int qtdeParcelasMax;
    private String praca;
    private double taxaFinanceira;
    private TipoForma tipoForma;
    private double valorMinimoPedidoEntradaFutura;
    private double valorMinimoParcelaEntradaFufura;

    public FormaPagamento() {
    }

    @Override
    public boolean equals(Object o) {
        // A null argument is never equal, and this check runs before the cast below.
        if (o == null) {
            return false;
        } else if (codigo != null && o instanceof FormaPagamento) {
            return codigo.equals(((FormaPagamento) o).getCodigo());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same thing equals compares, so equal instances hash alike. Changing codigo
        // after the object is in a HashSet or HashMap changes its hash, so set the code before
        // inserting it.
        return codigo != null ? codigo.hashCode() : super.hashCode();
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getPercentualComissao() {
        return percentualComissao;
    }

    public double getPercentualDesconto() {
        return percentualDesconto;
    }

    public String getPraca() {
        return praca;
    }

    public int getPrazoMaximo() {
        return prazoMaximo;
    }

    public int getQtdeParcelasMax() {
        return qtdeParcelasMax;
    }

    public double getTaxaFinanceira() {
        return taxaFinanceira;
    }

    /**
     * Turns the stored percentage into a fraction by dividing by 100, e.g. 2.5 gives 0.025; a zero
     * rate returns 0 directly.
     */
    public double getTaxaFinanceiraFormatado() {
        return taxaFinanceira != 0 ? taxaFinanceira / 100 : 0;
    }

    public TipoForma getTipoForma() {
        return tipoForma;
    }

    public double getValorMinimoParcela() {
        return valorMinimoParcela;
    }

    public double getValorMinimoParcelaEntradaFufura() {
        return valorMinimoParcelaEntradaFufura;
    }

    public double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public double getValorMinimoPedidoEntradaFutura() {
        return valorMinimoPedidoEntradaFutura;
    }

    /**
     * True only for the CRT kind; a null kind gives false.
     */
    public boolean isCartao() {
        return tipoForma != null && TipoForma.CRT == tipoForma;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setPercentualComissao(double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public void setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public void setPraca(String praca) {
        this.praca = praca;
    }

    public void setPrazoMaximo(int prazoMaximo) {
        this.prazoMaximo = prazoMaximo;
    }

    public void setQtdeParcelasMax(int qtdeParcelasMax) {
        this.qtdeParcelasMax = qtdeParcelasMax;
    }

    public void setTaxaFinanceira(double taxaFinanceira) {
        this.taxaFinanceira = taxaFinanceira;
    }

    public void setTipoForma(TipoForma tipoForma) {
        this.tipoForma = tipoForma;
    }

    /**
     * Sets valorMinimoPedido, the value read by getValorMinimoPedido; clone relies on this
     * pairing.
     */
    public void setValorMinimo(double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    public void setValorMinimoParcela(double valorMinimoParcela) {
        this.valorMinimoParcela = valorMinimoParcela;
    }

    public void setValorMinimoParcelaEntradaFufura(double valorMinimoParcelaEntradaFufura) {
        this.valorMinimoParcelaEntradaFufura = valorMinimoParcelaEntradaFufura;
    }

    public void setValorMinimoPedidoEntradaFutura(double valorMinimoPedidoEntradaFutura) {
        this.valorMinimoPedidoEntradaFutura = valorMinimoPedidoEntradaFutura;
    }

    @Override
    public String toString() {
        // Returns the description, so an unset description makes this return null.
        return descricao;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is a contract with the Parcel constructor: adding, removing or
        // reordering a field on one side without the other shifts every later read.
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeInt(this.prazoMaximo);
        dest.writeDouble(this.valorMinimoPedido);
        dest.writeDouble(this.percentualDesconto);
        dest.writeDouble(this.percentualComissao);
        dest.writeDouble(this.valorMinimoParcela);
        dest.writeInt(this.qtdeParcelasMax);
        dest.writeString(this.praca);
        dest.writeDouble(this.taxaFinanceira);
        // The kind is written as a 0/1 presence flag followed by its constant name, e.g. "CRT" and
        // not the label "CARTAO", so the reader can restore null and match the constant by name
        // rather than by position.
        if (tipoForma == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.tipoForma.name());
        }
        dest.writeDouble(this.valorMinimoPedidoEntradaFutura);
        dest.writeDouble(this.valorMinimoParcelaEntradaFufura);
    }

    /**
     * Sets every field at once, in declaration order; no values are checked.
     */
    public FormaPagamento(String codigo, String descricao, int prazoMaximo, double valorMinimoPedido, double percentualDesconto, double percentualComissao, double valorMinimoParcela, int qtdeParcelasMax, String praca, double taxaFinanceira, TipoForma tipoForma, double valorMinimoPedidoEntradaFutura, double valorMinimoParcelaEntradaFufura) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.prazoMaximo = prazoMaximo;
        this.valorMinimoPedido = valorMinimoPedido;
        this.percentualDesconto = percentualDesconto;
        this.percentualComissao = percentualComissao;
        this.valorMinimoParcela = valorMinimoParcela;
        this.qtdeParcelasMax = qtdeParcelasMax;
        this.praca = praca;
        this.taxaFinanceira = taxaFinanceira;
        this.tipoForma = tipoForma;
        this.valorMinimoPedidoEntradaFutura = valorMinimoPedidoEntradaFutura;
        this.valorMinimoParcelaEntradaFufura = valorMinimoParcelaEntradaFufura;
    }

    @Override
    public FormaPagamento clone() {
        FormaPagamento copy = new FormaPagamento();
        copy.setCodigo(getCodigo());
        copy.setDescricao(getDescricao());
        copy.setPrazoMaximo(getPrazoMaximo());
        copy.setValorMinimo(getValorMinimoPedido());
        copy.setPercentualDesconto(getPercentualDesconto());
        copy.setPercentualComissao(getPercentualComissao());
        copy.setValorMinimoParcela(getValorMinimoParcela());
        copy.setQtdeParcelasMax(getQtdeParcelasMax());
        copy.setPraca(getPraca());
        copy.setTaxaFinanceira(getTaxaFinanceira());
        copy.setTipoForma(getTipoForma());
        copy.setValorMinimoPedidoEntradaFutura(getValorMinimoPedidoEntradaFutura());
        copy.setValorMinimoParcelaEntradaFufura(getValorMinimoParcelaEntradaFufura());
        return copy;
    }

    /**
     * Mirrors writeToParcel field by field. tipoForma stays null unless the flag byte is 1, and
     * TipoForma.valueOf throws IllegalArgumentException if the parceled name matches no constant.
     */
    protected FormaPagamento(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.prazoMaximo = in.readInt();
        this.valorMinimoPedido = in.readDouble();
        this.percentualDesconto = in.readDouble();
        this.percentualComissao = in.readDouble();
        this.valorMinimoParcela = in.readDouble();
        this.qtdeParcelasMax = in.readInt();
        this.praca = in.readString();
        this.taxaFinanceira = in.readDouble();
        if (in.readByte() == 1) {
            this.tipoForma = TipoForma.valueOf(in.readString());
        }
        this.valorMinimoPedidoEntradaFutura = in.readDouble();
        this.valorMinimoParcelaEntradaFufura = in.readDouble();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to size typed arrays when
     * unparceling lists.
     */
    public static final Creator<FormaPagamento> CREATOR = new Creator<FormaPagamento>() {
        @Override
        public FormaPagamento createFromParcel(Parcel source) {
            return new FormaPagamento(source);
        }

        @Override
        public FormaPagamento[] newArray(int size) {
            return new FormaPagamento[size];
        }
    };

    /**
     * Each constant overrides toString with a readable label, while name() keeps the three-letter
     * code. Parceling and valueOf use the code, so pass "CRT", not "CARTAO", when looking a
     * constant up.
     */
    public enum TipoForma {
        DIN {
            public String toString() {
                return "DINHEIRO";
            }
        },
        CHP {
            public String toString() {
                return "CHEQUE PROPRIO";
            }
        },
        CH3 {
            public String toString() {
                return "CHEQUE TERCEIRO";
            }
        },
        DEP {
            public String toString() {
                return "DEPOSITO";
            }
        },
        SDO {
            public String toString() {
                return "SALDO DO CLIENTE";
            }
        },
        REP {
            public String toString() {
                return "DEBITO AO REPRESENTANTE";
            }
        },
        PER {
            public String toString() {
                return "PERDA";
            }
        },
        CRT {
            public String toString() {
                return "CARTAO";
            }
        },
        FCH {
            public String toString() {
                return "FICHA";
            }
        },
        PGM {
            public String toString() {
                return "PAGAMENTO PELO MOTORISTA AO CLIENTE";
            }
        },
        MOT {
            public String toString() {
                return "DEBITO AO MOTORISTA";
            }
        },
        DNI {
            public String toString() {
                return "DEPOSITO NAO IDENTIFICADO";
            }
        },
        SAN {
            public String toString() {
                return "SANGRIA";
            }
        },
        SUP {
            public String toString() {
                return "SUPRIMENTO";
            }
        },
        BOL {
            public String toString() {
                return "BOLETO";
            }
        },
        VLP {
            public String toString() {
                return "VALE PRESENTE";
            }
        },
        DUP {
            public String toString() {
                return "DUPLICATA MERCANTIL";
            }
        },
        LAN {
            public String toString() {
                return "LANCAMENTO MANUAL";
            }
        }
    }

}
