/*
 * Holds one expense entry (code, date, description, amount, note, send status, expense type and
 * attached document paths) and two sets of image names added and removed, and is Parcelable so
 * Android can pass it between components. The send status is compared against the three
 * single-letter constants by isEnviado and permiteEditar. Equality and hashing rest only on the
 * numeric code, so two entries with the same code match even if every other field differs.
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ItemDespesa implements Parcelable {
    public static final String ENVIADO = "S";
    public static final String ENVIAR = "N";
    public static final String EDICAO  = "E";

    private static final long serialVersionUID = 1;
    public static final Creator<ItemDespesa> CREATOR = new Creator<ItemDespesa>() {
        @Override
        public ItemDespesa createFromParcel(Parcel in) {
            return new ItemDespesa(in);
        }

        @Override
        public ItemDespesa[] newArray(int size) {
            return new ItemDespesa[size];
        }
    };

    private int codigo;
    private String data;
    private String descricao;
    private double valor;
    private String nota;
    private String enviado;
    private String tipoDespesa;
    /**
     * Initialised here so the no-arg constructor yields empty collections rather than null; the
     * setters replace these with whatever instance the caller passes, not a copy made here.
     */
    private List<String> documentos  = new ArrayList<>();

    private HashSet<String> imagensAdicionadas = new HashSet<>();
    private HashSet<String> imagensRemovidas = new HashSet<>();


    public ItemDespesa() {

    }

    public ItemDespesa(int codigo, String data, String descricao, double valor,
                       String nota, String enviado,
                       String tipoDespesa) {
        this.codigo = codigo;
        this.data = data;
        this.descricao = descricao;
        this.valor = valor;
        this.nota = nota;
        this.enviado = enviado;
        this.documentos = new ArrayList<>();
        this.tipoDespesa = tipoDespesa;
        this.imagensAdicionadas = new HashSet<>();
        this.imagensRemovidas = new HashSet<>();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ItemDespesa)) return false;
        // getCodigoString builds text from the int, so it is never null and the test reduces to
        // comparing codes: 7 matches 7 but not 70.
        return (getCodigoString() != null && getCodigoString().equals(((ItemDespesa) obj)
                .getCodigoString()));
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing the same decimal text of codigo.
        return getCodigoString().hashCode();
    }

    public int getCodigo() {
        return codigo;
    }

    public String getCodigoString() {
        return Integer.toString(codigo);
    }

    public String getData() {
        return data;
    }

    public String getDescricao() {
        return descricao;
    }

    public List<String> getDocumentos() {
        return documentos;
    }

    public String getEnviado() {
        return enviado;
    }

    public HashSet<String> getImagensAdicionadas() {
        return imagensAdicionadas;
    }

    public HashSet<String> getImagensRemovidas() {
        return imagensRemovidas;
    }

    public String getNota() {
        return nota;
    }

    public String getTipoDespesa() {
        return tipoDespesa;
    }

    public double getValor() {
        return valor;
    }

    public boolean isEnviado() {
        // Calling equals on the constant keeps the result false, not an exception, when enviado is
        // null.
        return ENVIADO.equals(getEnviado());
    }

    public boolean permiteEditar() {
        // Unlike isEnviado, this dereferences enviado, so enviado must be set before this is
        // called.
        return getEnviado().equals(EDICAO);
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDocumentos(List<String> documentos) {
        this.documentos = documentos;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setImagensAdicionadas(HashSet<String> imagensAdicionadas) {
        this.imagensAdicionadas = imagensAdicionadas;
    }

    public void setImagensRemovidas(HashSet<String> imagensRemovidas) {
        this.imagensRemovidas = imagensRemovidas;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public void setTipoDespesa(String tipoDespesa) {
        this.tipoDespesa = tipoDespesa;
    }
    public void setValor(double valor) {
        this.valor = valor;
    }



    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is codigo, data, descricao, tipoDespesa, valor, nota, enviado, documents,
        // then the two image sets. tipoDespesa comes before valor here, unlike the field
        // declarations, and the Parcel constructor reads in exactly this order.
        dest.writeInt(codigo);
        dest.writeString(data);
        dest.writeString(descricao);
        dest.writeString(tipoDespesa);
        dest.writeDouble(valor);
        dest.writeString(nota);
        dest.writeString(enviado);
        dest.writeStringList(documentos);
        // Sets are flattened to arrays. HashSet iteration order is not kept, which does not matter
        // because the reader rebuilds sets.
        dest.writeStringArray(imagensAdicionadas.toArray(new String[0]));
        dest.writeStringArray(imagensRemovidas.toArray(new String[0]));
    }

    public ItemDespesa(Parcel in) {
        codigo = in.readInt();
        data = in.readString();
        descricao = in.readString();
        tipoDespesa = in.readString();
        valor = in.readDouble();
        nota = in.readString();
        enviado = in.readString();
        documentos = in.createStringArrayList();

        String[] imagens = in.createStringArray();
        imagensAdicionadas = toHashSet(imagens);

        imagens = in.createStringArray();
        imagensRemovidas = toHashSet(imagens);
    }

    /**
     * Copies the array into a new set. A null array gives an empty set, and repeated names
     * collapse to one entry.
     */
    private HashSet<String> toHashSet(String[] imagens) {
        HashSet<String> set = new HashSet<>();
        if (imagens != null) {
            for (String imagem : imagens) {
                set.add(imagem);
            }
        }

        return set;
    }
}
