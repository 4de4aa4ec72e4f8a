/*
 * Defines a product group whose members are the products that have an image file on the device,
 * checked per product by its code. Writing to and reading from a Parcel are handled entirely by
 * AbstractGrupo.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;
import br.com.midatec.util.Utils;

import java.io.File;
import java.util.Set;

public class ImagemGrupo extends AbstractGrupo<AbsProduto> {

    public ImagemGrupo(Set<String> todosOsIds) {
        super("-88", "imagem");
    }

    private boolean temImagem(String produto) {
        String url = Utils.retornaNomeImagem(produto, 1, true);
        // True only when the path from Utils.retornaNomeImagem is non-null, non-empty and names an
        // existing file, so a product without that file is left out of the group.
        return url != null && !url.isEmpty() && new File(url).exists();
    }

    @Override
    public boolean apply(AbsProduto input) {
        return temImagem(input.getProduto().getCodigo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private ImagemGrupo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ImagemGrupo> CREATOR = new Parcelable.Creator<ImagemGrupo>() {
        @Override
        public ImagemGrupo createFromParcel(Parcel source) {
            return new ImagemGrupo(source);
        }

        @Override
        public ImagemGrupo[] newArray(int size) {
            return new ImagemGrupo[size];
        }
    };
}
