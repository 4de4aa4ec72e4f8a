/*
 * Stock partition of a product with its own code, description, stock and order multiple. It
 * converts stock into the selected packaging, rounds quantities up or down to the multiple (or to
 * a separate one passed for progressive discount), and decides from global parameters and product
 * rules whether a quantity may be ordered. The stock and rounding methods read estoque and
 * qtdMultiplo, so their setters must run first.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.List;

public class Segregacao implements Parcelable {

    private String codigo;
    private String descricao;
    private double estoque;
    private double qtdMultiplo;


    public Segregacao(){}

    private boolean isPossuiEstoque(Produto p, double quantidade, Embalagem embalagem){
        // Equality counts as enough: the converted stock must be at least the requested quantity.
        return getQuantidadeEstoqueEmbalagem(p.getQtdEmbalagem(), p.getListaEmbalagens(), embalagem) >= quantidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getEstoque() {
        return estoque;
    }

    public String getEstoqueFormatado(Produto p){
        double estoque = getQuantidadeEstoqueEmbalagem(p.getQtdEmbalagem(), p.getListaEmbalagens(), p.getEmbalagem());
        // Whole values print with no decimals, fractions with two: 12.0 shows as 12, 12.5 with two
        // places.
        int decimais = estoque % 1 == 0 ? 0 : 2;
        return FormatUtil.toDecimal(Double.valueOf(estoque), decimais);
    }

    public double getQtdMultiplo() {
        return qtdMultiplo;
    }

    /**
     *
     * @param qtdEmbalagem quantidade por embalagem
     * @param listaEmbalagem embalagens do produto
     * @param embalagem embalagem selecionada
     * @return a quantidade em estoque de acordo com a embalagem informada
     */
    public double getQuantidadeEstoqueEmbalagem(double qtdEmbalagem, List<Embalagem> listaEmbalagem
            , Embalagem embalagem){
        // Stock is kept in the base unit and changes only when the selected packaging equals the
        // second entry of a list with at least two packagings.
        double resultado = estoque;
        if(listaEmbalagem != null && embalagem != null && listaEmbalagem.size() > 1){
            Embalagem embalagem2 = listaEmbalagem.get(1); // segunda embalagem da lista

            if(embalagem.equals(embalagem2)){
                // Divides by units per package: stock 120 with qtdEmbalagem 12 gives 10; a zero
                // qtdEmbalagem gives Infinity, or NaN when stock is also zero.
                resultado = estoque / qtdEmbalagem;
            }
        }
        return resultado;
    }

    public double retornaQtdMultipla(double quantidade, int casasDecimais) {
        // Zero or negative quantities come back unchanged, since their remainder is never
        // positive; a qtdMultiplo of 0 makes the remainder NaN, which also fails the test.
        if ((qtdMultiplo > 1) || (quantidade > 0)) {
            if ((quantidade % qtdMultiplo) > 0) {
                // Rounds to the nearest multiple, then steps up one if that fell short, giving the
                // smallest multiple not below the quantity: with 6, 10 becomes 12, and 8 rounds to
                // 6 and steps up to 12.
                double multipla = Math.round(quantidade / qtdMultiplo) * qtdMultiplo;

                multipla = MathUtil.Arre(multipla, casasDecimais);

                if (multipla < quantidade) {
                    multipla = multipla + qtdMultiplo;
                }
                return multipla;
            }
        }
        return quantidade;
    }

    public double retornaQtdMultiplaDescProguessivo(double quantidade, int casasDecimais, double qtdMultiploDP) {
        // Same rounding as retornaQtdMultipla, but with the multiple passed as qtdMultiploDP,
        // leaving qtdMultiplo untouched.
        if ((qtdMultiploDP > 1) || (quantidade > 0)) {
            if ((quantidade % qtdMultiploDP) > 0) {
                double multipla = Math.round(quantidade / qtdMultiploDP) * qtdMultiploDP;

                multipla = MathUtil.Arre(multipla, casasDecimais);

                if (multipla < quantidade) {
                    multipla = multipla + qtdMultiploDP;
                }
                return multipla;
            }
        }
        return quantidade;
    }

    public double retornaQtdMultiplaMaxima(double quantidade, int casasDecimais){
        // Largest multiple not above quantidade, used when rounding up passes the maximum. It
        // starts one multiple below the nearest one and steps up once if that still fits. With
        // multiple 6: 10 gives (2-1) × 6 = 6, and 12 > 10, so 6. 8 gives 0, then 6 <= 8, so 6.
        if ((qtdMultiplo > 1) || (quantidade > 0)) {
            if ((quantidade % qtdMultiplo) > 0) {
                double multipla = (Math.round(quantidade / qtdMultiplo) - 1) * qtdMultiplo;

                multipla = MathUtil.Arre(multipla, casasDecimais);

                if (MathUtil.Arre(multipla + qtdMultiplo, casasDecimais) <= quantidade) {
                    multipla = MathUtil.Arre(multipla + qtdMultiplo, casasDecimais);
                }
                return multipla;
            }
        }
        return quantidade;
    }

    public double retornaQtdMultiplaMaximaDescProgressivo(double quantidade, int casasDecimais,
                                                          double qtdMultiploDP){
        // Mirrors retornaQtdMultiplaMaxima with qtdMultiploDP: with 5 and quantity 12, round(2.4)
        // is 2, minus 1 gives 5, and 10 is at most 12, so 10.
        if ((qtdMultiploDP > 1) || (quantidade > 0)) {
            if ((quantidade % qtdMultiploDP) > 0) {
                double multipla = (Math.round(quantidade / qtdMultiploDP) - 1) * qtdMultiploDP;

                multipla = MathUtil.Arre(multipla, casasDecimais);

                if (MathUtil.Arre(multipla + qtdMultiploDP, casasDecimais) <= quantidade) {
                    multipla = MathUtil.Arre(multipla + qtdMultiploDP, casasDecimais);
                }
                return multipla;
            }
        }
        return quantidade;
    }


    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setEstoque(double estoque) {
        this.estoque = estoque;
    }

    public void setQtdMultiplo(double qtdMultiplo) {
        this.qtdMultiplo = qtdMultiplo;
    }

    /**
     * Verifica a regra de estoque do produto junto com a parametrização informada para definir se
     * o produto pode ser incluído no pedido de acordo com o estoque.
     * @param produto o objeto produto
     * @return true se o produto pode ser incluído ou false caso contrário
     */
    public boolean validaEstoque(Produto produto, double quantidade, Embalagem embalagem) {
        // A zero or negative quantity is rejected before any parameter is read.
        if(quantidade <= 0){
            return false;
        }

        // Stock rules apply only when stock is tracked by segregation; otherwise any positive
        // quantity passes.
        if(Param.getParam().hasEstoquePorSegregacao()){
            // Because && binds tighter than ||, this accepts without checking stock when the
            // product has its own rule allowing typing, or has no rule and the parameters do not
            // block.
            if(produto.hasRegraEstoque() && produto.isPermiteDigitacao()
                    || (!produto.hasRegraEstoque() && Param.getParam().isNaoBloqueiaEstoque())){
                return true;
            }else if ((produto.hasRegraEstoque() && produto.isBloqueiaSemEstoque())
                    || (!produto.hasRegraEstoque() && Param.getParam().isBloqueiaSemEstoque())){
                // Only a blocking rule, from the product or else from the parameters, compares
                // with stock; a product rule that neither allows typing nor blocks falls through
                // and accepts.
                return isPossuiEstoque(produto, quantidade, embalagem);
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeDouble(this.estoque);
        dest.writeDouble(this.qtdMultiplo);
    }

    protected Segregacao(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.estoque = in.readDouble();
        this.qtdMultiplo = in.readDouble();
    }

    public static final Parcelable.Creator<Segregacao> CREATOR = new Parcelable.Creator<Segregacao>() {
        @Override
        public Segregacao createFromParcel(Parcel source) {
            return new Segregacao(source);
        }

        @Override
        public Segregacao[] newArray(int size) {
            return new Segregacao[size];
        }
    };
}
