/*
 * Holds the sale price and discount settings of one product for a price table, with optional
 * progressive-discount bands chosen by quantity. The quantity-aware getters (getPreco,
 * getValorTabela and getDescontoPromocao with a quantity) look up the first band whose range
 * contains the quantity. That band overrides the stored price or adds to the promotional discount,
 * and the stored values are used when there is no list or no matching band. getPreco(quantidade)
 * also records the band's no-price-change flag, which isNaoAlteraPreco reads, so isNaoAlteraPreco
 * depends on earlier getPreco calls. Instances travel as Parcelables, and writeToParcel and the
 * Parcel constructor share a fixed field order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class PrecoProduto implements Parcelable {

    private static final int NAO_TEM_REGRA = -1;

	private String codigo;

	private String tabela;

	private String unidadeVenda;

	private String codigoEmpresa;

    private double preco;

	private double descontoPromocao;

	private double descontoNormal;

	private double descontoFlex;

	private double acrescimoMax;

	private String codigoComissao;

	private double percentualEmbalagem;

	private double valorTabela;

	private double qtdeMinima;

	private double qtdeMaxima;
    /**
     * Text flag; only the value "N" makes isNaoAlteraPreco true through this field.
     */
    private String alteraPreco;

	/**
	 * Set only by getPreco(quantidade) from the matching band. It is neither parcelled nor copied,
	 * so instances built from a parcel or by the copy constructor start with false.
	 */
	private boolean isDescProgAlteraPreco;

    /**
     * Only the value "S" makes isDescPromocaoImpactaVerba true; null or any other value means
     * false.
     */
    private String descPromocaoImpactaVerba;

	private double percDescontoEtiqueta;


    /**
     * Holds one of the SEGREGACAO_ codes declared further down.
     */
    private int tipoSegregacao;
    private int qtdSegrSelecao;

    /**
     * Progressive bands; null or empty means the product has no progressive pricing.
     */
    private List<DescontoProgressivo> descontoProgressivoList;

	private double valorMinVerbaAvulsa;
    
	public double getDescontoPromocao(final double quantidade) {
		double percentualDesconto;

		// A negative quantity skips the band lookup and returns the base promotional percentage.
		if (quantidade < 0 || !hasDescontoProgressivo()) {
			percentualDesconto = descontoPromocao;
		} else {
			DescontoProgressivo descontoProgressivo = getDescontoProgressivo(quantidade);
			// The band's promotional percentage is added to the base one. Example: a base of 5
			// with a band giving 2 returns 7.
			percentualDesconto = descontoProgressivo == null ?
					this.descontoPromocao : this.descontoPromocao + descontoProgressivo.getPercDescontoPromocional();
		}

		return percentualDesconto;
	}

	public void aplicaNaoAlteraPreco(boolean aplicar) {
		// Forces "N" when the product already refuses price changes, including through the band
		// flag, or when aplicar is true. Otherwise it writes back the current value unchanged.
		setAlteraPreco(isNaoAlteraPreco() || aplicar ? "N" : getAlteraPreco());
	}

	public double getAcrescimoMax() {
		return acrescimoMax;
	}

	public String getAlteraPreco() {
		return alteraPreco;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getCodigoComissao() {
		return codigoComissao;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public double getDescontoFlex() {
		return descontoFlex;
	}

	public double getDescontoNormal() {
		return descontoNormal;
	}

	/**
	 * Returns the first band in list order whose range contains the quantity, skipping null
	 * entries. Guava's Iterables.find throws when nothing matches, and a null list also makes it
	 * throw. Both cases are caught and turned into null, which callers treat as no band.
	 */
	public DescontoProgressivo getDescontoProgressivo(final double quantidade) {
		try {
			return Iterables.find(descontoProgressivoList, new Predicate<DescontoProgressivo>() {
				@Override
				public boolean apply(DescontoProgressivo descontoProgressivo) {
					return descontoProgressivo != null && descontoProgressivo.isFaixaQuantidade(quantidade);
				}
			});
		} catch (Exception e) {
			return null;
		}
	}

	public List<DescontoProgressivo> getDescontoProgressivoList() {
		return descontoProgressivoList;
	}

	public double getPercDescontoEtiqueta() {
		return percDescontoEtiqueta;
	}

	public double getPercentualEmbalagem() {
		return percentualEmbalagem;
	}

	public double getPreco() {
		return preco;
	}

    public int getQtdSegrSelecao() {
        return qtdSegrSelecao;
    }

	public double getQtdeMaxima() {
		return qtdeMaxima;
	}

	public double getQtdeMinima() {
		return qtdeMinima;
	}

    /**
     * Returns the same value as getTipoSegregacao.
     */
    public int getSegregacao() {return this.tipoSegregacao;}

	public String getTabela() {
		return tabela;
	}

    public int getTipoSegregacao() {
        return tipoSegregacao;
    }

	public String getUnidadeVenda() {
		return unidadeVenda;
	}

	public double getValorMinVerbaAvulsa() {
		return valorMinVerbaAvulsa;
	}

	/**
	 * A matching band replaces the table value with its own price; without one, the stored
	 * valorTabela is returned. Unlike getPreco(quantidade), this leaves the band flag untouched.
	 */
	public double getValorTabela(double quantidade) {
		double valor = valorTabela;

		if (hasDescontoProgressivo()) {

			DescontoProgressivo dp = getDescontoProgressivo(quantidade);

			if (dp != null) {
				valor = dp.getPreco();
			}

		}

		return valor;
	}

	public boolean hasDescontoProgressivo() {
		return descontoProgressivoList != null && !descontoProgressivoList.isEmpty();
	}

	public boolean isDescPromocaoImpactaVerba() {
		return "S".equals(descPromocaoImpactaVerba);
	}

	public boolean isNaoAlteraPreco() {
		// && binds tighter than ||, so this is true when alteraPreco equals "N", or when the last
		// band found by getPreco(quantidade) set the no-change flag.
		return !StringUtils.isNullOrEmpty(alteraPreco) && alteraPreco.equals("N") || isDescProgAlteraPreco;
	}


    public boolean isObrigaSegregacao() {
        // True only for codes 2 and 4.
        return tipoSegregacao == SEGREGACAO_OBRIGA_SEGREGACAO || tipoSegregacao == SEGREGACAO_POSSUI_SEGREGACAO;
    }

    public boolean isSegregacao() {
        // True for codes 1 to 4; code 0 and code 5 (observation required) are excluded.
        return tipoSegregacao == SEGREGACAO_OBRIGA_SEGREGACAO || tipoSegregacao == SEGREGACAO_POSSUI_SEGREGACAO ||
                tipoSegregacao == SEGREGACAO_POSSUI_OBSERVACAO || tipoSegregacao == SEGREGACAO_CAIXA_SUPERMERCADO;
    }

    public boolean isSegregacaoCaixaSupermercado() {
        return tipoSegregacao == SEGREGACAO_CAIXA_SUPERMERCADO;
    }

    public boolean isSegregacaoObservacao() {
        // True for codes 1 and 5.
        return tipoSegregacao == SEGREGACAO_POSSUI_OBSERVACAO || tipoSegregacao == SEGREGACAO_OBRIGA_OBSERVACAO;
    }

    public void setAcrescimoMax(double acrescimoMax) {
		this.acrescimoMax = acrescimoMax;
	}

	public void setAlteraPreco(String alteraPreco) {
		this.alteraPreco = alteraPreco;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setCodigoComissao(String codigoComissao) {
		this.codigoComissao = codigoComissao;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}

	public void setDescPromocaoImpactaVerba(String descPromocaoImpactaVerba) {
		this.descPromocaoImpactaVerba = descPromocaoImpactaVerba;
	}

	public void setDescontoFlex(double descontoFlex) {
		this.descontoFlex = descontoFlex;
	}

	public void setDescontoNormal(double descontoNormal) {
		this.descontoNormal = descontoNormal;
	}

	public void setDescontoProgressivoList(List<DescontoProgressivo> descontoProgressivoList) {
		this.descontoProgressivoList = descontoProgressivoList;
	}

	public void setPercDescontoEtiqueta(double percDescontoEtiqueta) {
		this.percDescontoEtiqueta = percDescontoEtiqueta;
	}

	public void setPercentualEmbalagem(double percentualEmbalagem) {
		this.percentualEmbalagem = percentualEmbalagem;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

    public void setQtdSegrSelecao(int qtdSegrSelecao) {
        this.qtdSegrSelecao = qtdSegrSelecao;
    }

	public void setQtdeMaxima(double qtdMaxima) {
		this.qtdeMaxima = qtdMaxima;
	}

	public void setQtdeMinima(double qtdMinima) {
		this.qtdeMinima = qtdMinima;
	}

	public void setDescontoPromocao(double descontoPromocao) {
		this.descontoPromocao = descontoPromocao;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

    public void setTipoSegregacao(int tipoSegregacao) {
        this.tipoSegregacao = tipoSegregacao;
    }

	public void setUnidadeVenda(String unidadeVenda) {
		this.unidadeVenda = unidadeVenda;
	}

	public void setValorMinVerbaAvulsa(double valorMinVerbaAvulsa) {
		this.valorMinVerbaAvulsa = valorMinVerbaAvulsa;
	}

	public void setValorTabela(double valorTabela) {
		this.valorTabela = valorTabela;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values stored in tipoSegregacao and tested by the isSegregacao family of methods.
     */
    public static final int SEGREGACAO_NAO_POSSUI = 0;
    public static final int SEGREGACAO_POSSUI_OBSERVACAO = 1;
    public static final int SEGREGACAO_OBRIGA_SEGREGACAO = 2;
    public static final int SEGREGACAO_CAIXA_SUPERMERCADO = 3;
    public static final int SEGREGACAO_POSSUI_SEGREGACAO = 4;
    public static final int SEGREGACAO_OBRIGA_OBSERVACAO = 5;


    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the Parcel constructor field by field. Any field added here
		// needs a matching read at the same position there.
		dest.writeString(codigo);
		dest.writeString(tabela);
		dest.writeString(unidadeVenda);
		dest.writeString(codigoEmpresa);
		dest.writeDouble(preco);
		dest.writeDouble(descontoPromocao);
		dest.writeDouble(descontoNormal);
		dest.writeDouble(descontoFlex);
		dest.writeDouble(acrescimoMax);
		dest.writeString(codigoComissao);
		dest.writeDouble(percentualEmbalagem);
		dest.writeDouble(valorTabela);
		dest.writeDouble(qtdeMinima);
		dest.writeDouble(qtdeMaxima);
        dest.writeString(alteraPreco);
        dest.writeString(descPromocaoImpactaVerba);
        dest.writeDouble(percDescontoEtiqueta);
        dest.writeList(descontoProgressivoList);
        dest.writeDouble(valorMinVerbaAvulsa);
        dest.writeInt(tipoSegregacao);
        dest.writeInt(qtdSegrSelecao);
	}

	public PrecoProduto(){}

	/**
	 * Copies fields through the getters, and the band list is shared by reference rather than
	 * duplicated. codigo, codigoEmpresa and descPromocaoImpactaVerba are not taken over and stay
	 * null.
	 */
	public PrecoProduto(PrecoProduto precoProduto) {

		setAcrescimoMax(precoProduto.getAcrescimoMax());
		setCodigoComissao(precoProduto.getCodigoComissao());
		setDescontoFlex(precoProduto.getDescontoFlex());
		setDescontoNormal(precoProduto.getDescontoNormal());
		setDescontoPromocao(precoProduto.getDescontoPromocao());
		setPercentualEmbalagem(precoProduto.getPercentualEmbalagem());
		setPreco(precoProduto.getPreco());
		setTabela(precoProduto.getTabela());
		setUnidadeVenda(precoProduto.getUnidadeVenda());
		setValorTabela(precoProduto.getValorTabela());
		setQtdeMaxima(precoProduto.getQtdeMaxima());
		setQtdeMinima(precoProduto.getQtdeMinima());
		setAlteraPreco(precoProduto.getAlteraPreco());
		setPercDescontoEtiqueta(precoProduto.getPercDescontoEtiqueta());
		setDescontoProgressivoList(precoProduto.getDescontoProgressivoList());
		setValorMinVerbaAvulsa(precoProduto.getValorMinVerbaAvulsa());
        setTipoSegregacao(precoProduto.getTipoSegregacao());
        setQtdSegrSelecao(precoProduto.getQtdSegrSelecao());
    }

    protected PrecoProduto(Parcel in)
	{
		codigo = in.readString();
		tabela = in.readString();
		unidadeVenda = in.readString();
		codigoEmpresa = in.readString();
		preco = in.readDouble();
        descontoPromocao = in.readDouble();
		descontoNormal = in.readDouble();
		descontoFlex = in.readDouble();
		acrescimoMax = in.readDouble();
		codigoComissao = in.readString();
		percentualEmbalagem = in.readDouble();
		valorTabela = in.readDouble();
		qtdeMinima = in.readDouble();
		qtdeMaxima = in.readDouble();
		alteraPreco = in.readString();
		descPromocaoImpactaVerba = in.readString();
		percDescontoEtiqueta = in.readDouble();

		// The field is always null at this point, so a new list is created for readList to fill.
		// The field is therefore non-null after unparcelling, though it may be empty.
		if (descontoProgressivoList == null) {
			descontoProgressivoList = new ArrayList<DescontoProgressivo>();
		}

		in.readList(descontoProgressivoList, DescontoProgressivo.class.getClassLoader());
		valorMinVerbaAvulsa = in.readDouble();
        tipoSegregacao = in.readInt();
        qtdSegrSelecao = in.readInt();
	}

	public static final Parcelable.Creator<PrecoProduto> CREATOR = new Parcelable.Creator<PrecoProduto>()
			{
				@Override
				public PrecoProduto createFromParcel(Parcel in)
				{
					return new PrecoProduto(in);
				}

				@Override
				public PrecoProduto[] newArray(int size)
				{
					return new PrecoProduto[size];
				}
			};

	/**
	 * Returns the band's price for this quantity, or preco when there is no list or no match.
	 * Example: preco 12.00 with a band priced 11.40 for this quantity returns 11.40.
	 */
	public double getPreco(final double quantidade) {
		double valor = preco;

		if (hasDescontoProgressivo()) {

			DescontoProgressivo descontoProgressivo = getDescontoProgressivo(quantidade);

			// Only a matching band changes the flag. When no band matches, the flag keeps whatever
			// an earlier call set.
			if (descontoProgressivo != null) {
				isDescProgAlteraPreco = descontoProgressivo.isNaoAlteraPreco();
				valor = descontoProgressivo.getPreco();
			}
		}

		return valor;
	}

	public double getValorTabela() {
		return valorTabela;
	}

	public double getDescontoPromocao() {
		return descontoPromocao;
	}
}
