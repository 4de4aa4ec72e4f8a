/*
 * Filters products by price range: apply takes each positive price of the product, applies the
 * financial factor and the percentage discount, and accepts the product when any resulting value
 * falls between minimo and maximo. The bounds are passed through MathUtil.Arre with casasDecimais
 * when the group is built, and every intermediate price goes through it again with the same
 * precision. The five own fields are parcelled after the superclass state, in the same order the
 * Parcel constructor reads them back.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.midatec.afv.produto.AbsProduto;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PrecoGrupo extends AbstractGrupo<AbsProduto> {
    private double maximo;
    private double minimo;
    private int casasDecimais;
    private double fatorFinanceiro;

    private double desconto;
    public static final Parcelable.Creator<PrecoGrupo> CREATOR = new Parcelable.Creator<PrecoGrupo>()
    {
        @Override
        public PrecoGrupo createFromParcel(Parcel in)
        {
            return new PrecoGrupo(in);
        }

        @Override
        public PrecoGrupo[] newArray(int size)
        {
            return new PrecoGrupo[size];
        }
    };

    /**
     * Collects only the strictly positive price fields of the product, sorted ascending. If none
     * is positive, the iterator yields a single 0 so apply still has one value to test.
     */
    private Iterator<Double> getListaValores(Produto produto){
		List<Double> lista = new ArrayList<>(4);

		if (produto.getPrecoMixEmb1() > 0) {
			lista.add(produto.getPrecoMixEmb1());
		}

		if (produto.getPrecoMixEmb2() > 0) {
			lista.add(produto.getPrecoMixEmb2());
		}

		if (produto.getPrecoLista() > 0) {
			lista.add(produto.getPrecoLista());
		}

		if (produto.getPrecoEmbalagem() > 0) {
			lista.add(produto.getPrecoEmbalagem());
		}

		if (lista.isEmpty()) {
			lista.add(0d);
		}

		Collections.sort(lista);

		return lista.iterator();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCasasDecimais() {
		return casasDecimais;
	}

	public double getDesconto() {
		return desconto;
	}

	public double getFatorFinanceiro() {
        return fatorFinanceiro;
    }

    public double getMaximo()
    {
        return maximo;
    }

    public double getMinimo()
    {
        return minimo;
    }

	public void setCasasDecimais(int casasDecimais) {
		this.casasDecimais = casasDecimais;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

    public void setFatorFinanceiro(double fatorFinanceiro) {
        this.fatorFinanceiro = fatorFinanceiro;
    }

    public void setMaximo(double maximo) {
        this.maximo = maximo;
    }

    public void setMinimo(double minimo) {
        this.minimo = minimo;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass must write first because the Parcel constructor calls super(in) before
		// reading maximo, minimo, casasDecimais, fatorFinanceiro and desconto in exactly this
		// order.
		super.writeToParcel(dest, flags);

		dest.writeDouble(maximo);
		dest.writeDouble(minimo);
		dest.writeInt(casasDecimais);
		dest.writeDouble(fatorFinanceiro);
		dest.writeDouble(desconto);
	}

	/**
	 * The parameters take minimo before maximo, the reverse of the order the fields are written to
	 * the parcel.
	 */
	public PrecoGrupo(double minimo, double maximo, int casasDecimais, double fatorFinanceiro, double desconto) {
        super("preco", "Pre\u00e7o");
        this.maximo = MathUtil.Arre(maximo, casasDecimais);
        this.minimo = MathUtil.Arre(minimo, casasDecimais);
        this.fatorFinanceiro = fatorFinanceiro;
        this.casasDecimais = casasDecimais;
        this.desconto = desconto;
    }

    private PrecoGrupo(Parcel in)
    {
        super(in);
        maximo = in.readDouble();
        minimo = in.readDouble();
        casasDecimais = in.readInt();
        fatorFinanceiro = in.readDouble();
        desconto= in.readDouble();
    }

	@Override
	public boolean apply(AbsProduto produto){
		boolean add = false;

		if (produto != null) {

			Iterator<Double> iterator = getListaValores(produto.getProduto());

			while(iterator.hasNext()){
				double precoArre = MathUtil.Arre(iterator.next(), casasDecimais);

				// A zero price, which is the placeholder from getListaValores, is only tested when
				// minimo is 0 or negative; otherwise it is skipped.
				if (precoArre > 0 || minimo <= 0) {

					Log.i("PrecoFiltroAntes", "Pre\u00e7o: " + precoArre + " \n");

					// A stored factor of 0 means no factor, so it is replaced by 1 and leaves the
					// price unchanged.
					double fatorFinanceiro = this.fatorFinanceiro != 0 ? this.fatorFinanceiro : 1;

					precoArre = MathUtil.Arre(precoArre * fatorFinanceiro, casasDecimais);

					if (desconto != 0){
						// desconto is a percentage taken off the factored price. Example: price
						// 10.00 with factor 1.05 becomes 10.50, and a desconto of 10 then gives
						// 10.50 - 0.10 * 10.50 = 9.45, which passes for minimo 9 and maximo 10.
						precoArre = MathUtil.Arre(precoArre - (desconto/100) * precoArre, casasDecimais);
					}

					Log.i("PrecoFiltro", "M\u00ednimo: " + minimo + " \nM\u00e1ximo: " + maximo + " \nPre\u00e7o: " + precoArre + " \n");

					// Both bounds are inclusive, and the first matching price ends the loop
					// because one match is enough to keep the product.
					if (precoArre >= minimo && precoArre <= maximo) {
						add = true;
						break;
					}

				}
			}

		}

		return add;
	}

	public static String KEY = "valor";
}
