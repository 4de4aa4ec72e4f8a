/*
 * Holds one entry of the ABC chart as a Parcelable, so that entries can be passed between Android
 * components. Fields are written to and read from a Parcel in the same fixed order. The nested
 * Tipo enum gives each of product, client and representative its own fixed strings and an int task
 * id.
 */
package br.com.midatec.afv.dashboard.abc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemAbc implements Parcelable {

    // item individual do gráfico ABC
    // contem o total, o percentua, o código (do cliente, representante ou produto) e a
    // descrição (nome do cliente, representante ou produto)
    private double valor;
    private double percentual;
    private String codigo;
    private String descricao;
    private String range;
    /**
     * The five-argument constructor never sets this field, so entries built with it keep 0.0 until
     * setQuantidade is called.
     */
    private double quantidade;

    /**
     * The empty constructor leaves the numbers at 0.0 and the strings at null, and the setters
     * fill them in.
     */
    public ItemAbc() {
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getPercentual() {
        return percentual;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public String getRange() {
        return range;
    }

    public double getValor() {
        return valor;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setPercentual(double percentual) {
        this.percentual = percentual;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is valor, percentual, codigo, descricao, range, quantidade. The Parcel
     * constructor must read in exactly this order. Reordering, adding or removing a field on only
     * one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.valor);
        dest.writeDouble(this.percentual);
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeString(this.range);
        dest.writeDouble(this.quantidade);
    }

    /**
     * Sets every field except quantidade, which stays at 0.0.
     */
    public ItemAbc(double valor, double percentual, String codigo, String descricao, String range) {
        this.valor = valor;
        this.percentual = percentual;
        this.codigo = codigo;
        this.descricao = descricao;
        this.range = range;
    }

    /**
     * Mirrors writeToParcel field for field, and is reached through CREATOR.
     */
    protected ItemAbc(Parcel in) {
        this.valor = in.readDouble();
        this.percentual = in.readDouble();
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.range = in.readString();
        this.quantidade = in.readDouble();
    }

    /**
     * Android looks up this static field by name to rebuild entries and arrays of entries from a
     * Parcel.
     */
    public static final Parcelable.Creator<ItemAbc> CREATOR = new Parcelable.Creator<ItemAbc>() {
        @Override
        public ItemAbc createFromParcel(Parcel source) {
            return new ItemAbc(source);
        }

        @Override
        public ItemAbc[] newArray(int size) {
            return new ItemAbc[size];
        }
    };

    /**
     * Each constant overrides all five abstract methods with fixed values, and the task ids 97, 98
     * and 99 differ per constant. Tipo.getDescricao returns a constant string, not the description
     * of any item.
     */
    public enum Tipo{
        PRODUTO{
            @Override
            public String getChave() {
                return "hpi_codigoproduto";
            }

            @Override
            public String getDescricao() {
                return "pro_descricao";
            }

            @Override
            public String getName() {
                return "pro_codigo";
            }

            @Override
            public String getTabela() {
                return "gua_produtos";
            }

            @Override
            public int getTaskId() {
                return 97;
            }
        },
        CLIENTE{
            @Override
            public String getChave() {
                return "hpc_codigocliente";
            }

            @Override
            public String getDescricao() {
                return "cli_razaosocial";
            }

            @Override
            public String getName() {
                return "cli_codigocliente";
            }

            @Override
            public String getTabela() {
                return "gua_clientes";
            }

            @Override
            public int getTaskId() {
                return 98;
            }
        },
        REPRESENTANTE{
            @Override
            public String getChave() {
                return "hpc_representante";
            }

            @Override
            public String getDescricao() {
                return "rep_nome";
            }

            @Override
            public String getName() {
                return "rep_codigo";
            }

            @Override
            public String getTabela() {
                return "gua_representantes";
            }

            @Override
            public int getTaskId() {
                return 99;
            }
        };

        /**
         * A new constant must implement all five methods, or the enum will not compile.
         */
        public abstract String getChave();
        public abstract String getDescricao();
        public abstract String getName();
        public abstract String getTabela();
        public abstract int getTaskId();

    }
}
