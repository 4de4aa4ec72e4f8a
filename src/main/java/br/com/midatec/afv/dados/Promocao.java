package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa a promoção que o cliente possui.
 *
 */
public class Promocao implements Parcelable {

    /**
     * Each constant's toString returns its one-letter code, which is the same text as name(), and
     * getNome returns the display label. The constant order is part of the Parcel format, because
     * writeToParcel stores ordinal() and the Parcel constructor indexes Tipo.values(); reordering
     * or inserting constants changes how parcelled data is read back.
     */
    public enum Tipo {


        B {
            public String getNome() {
                return "Bonificação";
            }

            public String toString() {
                return "B";
            }
        },

        D {
            public String getNome() {
                return "Desconto";
            }

            public String toString() {
                return "D";
            }
        },

        V {
            public String getNome() {
                return "Valor";
            }

            public String toString() {
                return "V";
            }
        },

        R {
            @Override
            public String getNome() {
                return "Representação";
            }

            @Override
            public String toString() {
                return "R";
            }
        };



        /**
         * Matches the code against the constant names without regard to case, so "d" gives D. Any
         * unknown code, such as "X", falls back to B. A null argument throws NullPointerException
         * from toUpperCase.
         */
        public static Tipo get(String tipo) {
            for (Tipo tp : Tipo.values()) {
                if (tp.name().equals(tipo.toUpperCase())) {
                    return tp;
                }
            }
            return B;
        }

        public abstract String getNome();

        public abstract String toString();
    }

    private String codigo;

    private String descricao;

    private Tipo tipo;

    private String validade;

    private double percDesconto;

    private double qtdItensAtivar;

    private String tipoOrdemBonificacao;

    private List<ItemPedidoProm> itensPromocao;

    private List<ItemPedidoProm> itensBonif;

    private int bonificacoesAcumuladas;

    private int status;

    private double valor;

    private int prazoMedioInicial;

    private int prazoMedioFinal;

    private double valorMinimoPromo;

    private List<String> tabelasPreco;

    /**
     * Construtor.
     */
    public Promocao() {

    }

    /**
     * Constutor.
     *
     * @param codigo              Código
     * @param descricao           Descricão
     * @param tipo                valor que diz se a promoção é do tipo desconto no preço ou bonificação.
     * @param validade            Data de validade.
     * @param percDesconto        Percentual de desconto que o cliente possui para a promoção.
     * @param qtdItensAtivar      Quantidade de itens a serem comprados para ativar a promoção.
     * @param itensPromocao       Itens que participa ao comprar que ativa a promoção.
     * @param itensBonif          Itens bonificados ao atingir os itens da promoção.
     * @param tipoOrdemBonificacao Ordem de como aplicar ao concentir a bonificação do item.
     */
    public Promocao(String codigo, String descricao, Tipo tipo,
                    String validade, double percDesconto, double qtdItensAtivar,
                    List<ItemPedidoProm> itensPromocao, List<ItemPedidoProm> itensBonif, String tipoOrdemBonificacao
            , double valor, int prazoMedioInicial, int prazoMedioFinal, double valorMinimoPromo, List<String> tabelas) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo = tipo;
        this.validade = validade;
        this.percDesconto = percDesconto;
        this.qtdItensAtivar = qtdItensAtivar;
        this.valor = valor;
        this.prazoMedioInicial = prazoMedioInicial;
        this.prazoMedioFinal = prazoMedioFinal;
        this.valorMinimoPromo = valorMinimoPromo;
        setTabelasPreco(tabelas);
        // This must stay after the scalar fields above, because setItensPromocao passes this
        // promotion to each item's aplicaDesconto, and each item sees only the values already
        // assigned. bonificacoesAcumuladas is never set here, so it stays 0.
        setItensPromocao(itensPromocao);
        setItensBonif(itensBonif);
        setTipoOrdemBonificacao(tipoOrdemBonificacao);
    }
    
    /**
     * Constutor.
     *
     * @param codigo              Código
     * @param descricao           Descricão
     * @param tipo                valor que diz se a promoção é do tipo desconto no preço ou bonificação.
     * @param validade            Data de validade.
     * @param percDesconto        Percentual de desconto que o cliente possui para a promoção.
     * @param qtdItensAtivar      Quantidade de itens a serem comprados para ativar a promoção.
     * @param itensPromocao       Itens que participa ao comprar que ativa a promoção.
     * @param itensBonif          Itens bonificados ao atingir os itens da promoção.
     * @param bonificacoesAcumuladas Quantos vezes ira aplicar a bonificação.
     * @param tipoOrdemBonificacao Ordem de como aplicar ao concentir a bonificação do item.
     */
    public Promocao(String codigo, String descricao, Tipo tipo, String validade, double percDesconto
            , double qtdItensAtivar, List<ItemPedidoProm> itensPromocao, List<ItemPedidoProm> itensBonif, int
            bonificacoesAcumuladas, String tipoOrdemBonificacao, double valor, int prazoMedioInicial
            , int prazoMedioFinal, double valorMinimoPromo, List<String> tabelas) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo = tipo;
        this.validade = validade;
        this.percDesconto = percDesconto;
        this.qtdItensAtivar = qtdItensAtivar;
        this.valor = valor;
        this.prazoMedioInicial = prazoMedioInicial;
        this.prazoMedioFinal = prazoMedioFinal;
        // The items receive this promotion before bonificacoesAcumuladas, valorMinimoPromo and the
        // price tables are assigned below.
        setItensPromocao(itensPromocao);
        setItensBonif(itensBonif);
        this.bonificacoesAcumuladas = bonificacoesAcumuladas;
        this.valorMinimoPromo = valorMinimoPromo;
        setTabelasPreco(tabelas);
        setTipoOrdemBonificacao(tipoOrdemBonificacao);
    }

    /**
     * Define a lista de itens participantes.
     *
     * @param itensPromocao Itens da promoção.
     */
    public void setItensPromocao(List<ItemPedidoProm> itensPromocao) {
        //Aplica o desconto desta promoção em cada item.
        for (ItemPedidoProm itemPromocao : itensPromocao) {
            // A null list throws NullPointerException here, before the field changes.
            itemPromocao.aplicaDesconto(this);
        }
        // The caller's list reference is stored as given, so later changes to that list show up in
        // this promotion.
        this.itensPromocao = itensPromocao;
    }

    /**
     * Define a lista de itens bonificados.
     *
     * @param itensBonif Itens que são bonificados.
     */
    public void setItensBonif(List<ItemPedidoProm> itensBonif) {
        this.itensBonif = itensBonif;
    }

    /**
     * @return Código da promoção.
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * @return Descricão da promoção.
     */
    public String getDescricao() {
        return descricao;
    }

    /**
     * Indica se é uma promoção por bonificação.
     * @return True caso for.
     */
    public boolean isBonificacao() {
        // Requires tipo to be non-null. A Promocao read from a Parcel whose type was written as -1
        // has a null tipo, and isValor and isDesconto then throw as well.
        return this.tipo.equals(Tipo.B);
    }

    /**
     * @return Data de validade.
     */
    public String getValidade() {
        return validade;
    }

    /**
     * @return Percentual de desconto dado ao cliente.
     */
    public double getPercDesconto() {
        return percDesconto;
    }

    /**
     * @return Quantidade de itens para ativar a promoção.
     */
    public double getQtdItensAtivar() {
        return qtdItensAtivar;
    }

    /**
     * @return Itens da lista de promoção.
     */
    public List<ItemPedidoProm> getItensPromocao() {
        return itensPromocao;
    }

    /**
     * @return Itens para gerar bonificação.
     */
    public List<ItemPedidoProm> getItensBonif() {
        return itensBonif;
    }

    /**
     * A promoção contém o produto.
     *
     * @param codigo Código do produto.
     * @return True caso tenha o produto.
     */
    public boolean contemProduto(String codigo) {
        // Compares product codes exactly and returns false for an empty list. An item with a null
        // product code throws NullPointerException.
        for (ItemPedidoProm itens : getItensPromocao()) {
            if (itens.getCodigoProduto().equals(codigo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return qual o tipo de ordem a ser cálculada a bonificacao.
     */
    public String getTipoOrdemBonificacao() {
        return tipoOrdemBonificacao;
    }

    /**
     * @param tipoOrdemBonificacao Ordem de como aplicar ao concentir a bonificação do item.
     */
    public void setTipoOrdemBonificacao(String tipoOrdemBonificacao) {
        this.tipoOrdemBonificacao = tipoOrdemBonificacao;
    }

    /**
     * @return Quantas vezes tera a bonificacao de itens calculada conforme os itens.
     */
    public int getBonificacoesAcumuladas() {
        return bonificacoesAcumuladas;
    }

    /**
     * @param bonificacoesAcumuladas Define quantas vezes ira calcular a bonificacao conforme os itens ativados.
     */
    public void setBonificacoesAcumuladas(int bonificacoesAcumuladas) {
        this.bonificacoesAcumuladas = bonificacoesAcumuladas;
    }

    /**
     * @return Os itens da promoção com quantidade maior que zero.
     */
    public List<ItemPedidoProm> getItensAdicionados() {
        // Collections2.filter gives a live view, and copying it into an ArrayList makes the result
        // a snapshot. Items with zero or negative quantity are left out, and later changes to
        // itensPromocao do not affect a list already returned.
        return new ArrayList<>(Collections2.filter(itensPromocao, new Predicate<ItemPedidoProm>() {
            @Override
            public boolean apply(ItemPedidoProm input) {
                return input.getQtde() > 0;
            }
        }));
    }

    /**
     * Define o tipo de promoção.
     * @param tipo D - Desconto, V- Valor, B- Bonificação.
     */
    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setValidade(String validade) {
        this.validade = validade;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    public void setQtdItensAtivar(double qtdItensAtivar) {
        this.qtdItensAtivar = qtdItensAtivar;
    }

    /**
     * Retorna o tipo de promoção.
     * @return D - Desconto, V- Valor, B - Bonificação
     */
    public Tipo getTipo() {
        return tipo;
    }

    /**
     * Retorna o valor a ser atingido pela a promoção para ativação.
     * @return Valor.
     */
    public double getValor() {
        return valor;
    }

    /**
     * Define o valor para ativação da promoção.
     * @param valor Valor.
     */
    public void setValor(double valor) {
        this.valor = valor;
    }

    /**
     * Indica se é uma promoção por valor.
     * @return True caso for.
     */
    public boolean isValor() {
        return this.tipo.equals(Tipo.V);
    }

    /**
     * Indica se é uma promoção por desconto.
     * @return True caso for.
     */
    public boolean isDesconto() {
        return this.tipo.equals(Tipo.D);
    }

    /**
     * @return PrazoMedioInicial.
     */
    public int getPrazoMedioInicial() {
        return prazoMedioInicial;
    }

    /**
     * @param prazoMedioInicial the prazoMedioInicial to set
     */
    public void setPrazoMedioInicial(int prazoMedioInicial) {
        this.prazoMedioInicial = prazoMedioInicial;
    }

    /**
     * @return the prazoMedioFinal
     */
    public int getPrazoMedioFinal() {
        return prazoMedioFinal;
    }

    /**
     * @param prazoMedioFinal the prazoMedioFinal to set
     */
    public void setPrazoMedioFinal(int prazoMedioFinal) {
        this.prazoMedioFinal = prazoMedioFinal;
    }

    /**
     * @return the valorMinimoPromo
     */
    public double getValorMinimoPromo() {
        return valorMinimoPromo;
    }

    /**
     * @param valorMinimoPromo the valorMinimoPromo
     */
    public void setValorMinimoPromo(double valorMinimoPromo) {
        this.valorMinimoPromo = valorMinimoPromo;
    }

    /**
     * Valida se a promoção é valida para o prazo específicado.
     *
     * @param medio Prazo.
     * @return Verdadeiro caso faz parte da faixa permitida da promoção.
     */
    public boolean isValidaPorPrazo(int medio) {
        // Both limits at 0 means there is no term restriction. Otherwise the range is inclusive:
        // with 30 and 60, terms 30 and 60 pass and 61 fails. A range of 0 to 45 is enforced as
        // given.
        return ((prazoMedioInicial == 0 && prazoMedioFinal == 0) || (medio <= prazoMedioFinal && medio >= prazoMedioInicial));
    }

    public List<String> getTabelasPreco() {
        return tabelasPreco;
    }

    public void setTabelasPreco(List<String> tabelasPreco) {
        this.tabelasPreco = tabelasPreco;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Promocao)) {
            return false;
        }

        Promocao outra = (Promocao) obj;

        // Two promotions are equal when their codes are equal, whatever their other fields. codigo
        // must be non-null on this instance.
        return this.codigo.equals(outra.codigo);
    }

    @Override
    public int hashCode() {
        // Depends only on codigo, so it stays consistent with equals. The added constant is 17 *
        // 31 = 527.
        return codigo.hashCode() + 17 * 31;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        // A null tipo is written as -1, and the Parcel constructor maps -1 back to null.
        dest.writeInt(this.tipo == null ? -1 : this.tipo.ordinal());
        dest.writeString(this.validade);
        dest.writeDouble(this.percDesconto);
        dest.writeDouble(this.qtdItensAtivar);
        dest.writeString(this.tipoOrdemBonificacao);
        dest.writeList(this.itensPromocao);
        dest.writeList(this.itensBonif);
        dest.writeInt(this.bonificacoesAcumuladas);
        dest.writeInt(this.status);
        dest.writeDouble(this.valor);
        dest.writeInt(this.prazoMedioInicial);
        dest.writeInt(this.prazoMedioFinal);
        dest.writeDouble(this.valorMinimoPromo);
        dest.writeList(this.tabelasPreco);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Items are not passed
     * through setItensPromocao here, so aplicaDesconto does not run again after unparcelling.
     */
    protected Promocao(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        int tmpTipo = in.readInt();
        this.tipo = tmpTipo == -1 ? null : Tipo.values()[tmpTipo];
        this.validade = in.readString();
        this.percDesconto = in.readDouble();
        this.qtdItensAtivar = in.readDouble();
        this.tipoOrdemBonificacao = in.readString();
        // readList fills the list it is given, so a new list has to exist before each read.
        this.itensPromocao = new ArrayList<>();
        in.readList(this.itensPromocao, ItemPedidoProm.class.getClassLoader());
        this.itensBonif = new ArrayList<>();
        in.readList(this.itensBonif, ItemPedidoProm.class.getClassLoader());
        this.bonificacoesAcumuladas = in.readInt();
        this.status = in.readInt();
        this.valor = in.readDouble();
        this.prazoMedioInicial = in.readInt();
        this.prazoMedioFinal = in.readInt();
        this.valorMinimoPromo = in.readDouble();
        this.tabelasPreco = new ArrayList<>();
        in.readList(this.tabelasPreco, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<Promocao> CREATOR = new Parcelable.Creator<Promocao>() {
        @Override
        public Promocao createFromParcel(Parcel source) {
            return new Promocao(source);
        }

        @Override
        public Promocao[] newArray(int size) {
            return new Promocao[size];
        }
    };
}
