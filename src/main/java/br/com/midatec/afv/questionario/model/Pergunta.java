/*
 * Models a survey question with a code and text, plus four answer kinds, each subclass keeping its
 * own answer state and reporting it through isSet and getValue. Every subclass is Parcelable: it
 * writes the base fields through super.writeToParcel and then its own, and reads them back in the
 * same order starting from super(in). Unanswered states use sentinels: -1 for the binary and
 * single-choice kinds, null or blank text for the free-text kind, and no true entry for multiple
 * choice.
 */
package br.com.midatec.afv.questionario.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class Pergunta implements Parcelable {

    /**
     * Package-private, so code in this package can set them without the setters.
     */
    String codigo;
    String descricao;

    /**
     * Encoded answer; each subclass defines its format, and some return null when nothing usable
     * is set.
     */
    public abstract String getValue();

    /**
     * True once the question holds an answer by its subclass's rule.
     */
    public abstract boolean isSet();

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and read these two strings first in their Parcel
        // constructors.
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
    }

    public Pergunta() {
    }

    protected Pergunta(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
    }

    public static class EscolhaBinaria extends Pergunta implements Parcelable{

        int mValue;

        public EscolhaBinaria(){
            // -1 marks unanswered; any value of 0 or more counts as answered.
            this.mValue = -1;
        }

        @Override
        public String getValue() {
            // Only 1 maps to "S"; every other value, including the unanswered -1 and 0, gives "N",
            // so isSet is needed to tell "no" from unanswered.
            return mValue == 1 ? "S" : "N";
        }

        @Override
        public boolean isSet() {
            return mValue > -1;
        }

        public void setValue(int value) {
            mValue = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the base fields, matching the Parcel constructor's read order.
            dest.writeInt(this.mValue);
        }

        protected EscolhaBinaria(Parcel in) {
            super(in);
            this.mValue = in.readInt();
        }

        public static final Parcelable.Creator<EscolhaBinaria> CREATOR = new Parcelable.Creator<EscolhaBinaria>() {
            @Override
            public EscolhaBinaria createFromParcel(Parcel source) {
                return new EscolhaBinaria(source);
            }

            @Override
            public EscolhaBinaria[] newArray(int size) {
                return new EscolhaBinaria[size];
            }
        };
    }

    public static class MultiplaEscolha extends Pergunta implements Parcelable {


        /**
         * Selection flags are keyed by each Resposta's id, not by list position.
         */
        SparseBooleanArray selecionadosArray = new SparseBooleanArray();

        List<Resposta> opcoesList;

        public MultiplaEscolha(List<Resposta> opcoes) {
            this.opcoesList = opcoes;
        }

        public List<Resposta> getOpcoesList() {
            return opcoesList;
        }

        public SparseBooleanArray getSelecionadosArray() {
            return selecionadosArray;
        }

        @Override
        public String getValue() {
            // Always null; the chosen options are only available via getSelecionadosArray.
            return null;
        }

        @Override
        public boolean isSet() {

            // Answered when any listed option's id maps to true; ids not in opcoesList are
            // ignored, and an empty list gives false. E.g. options with ids 3 and 7 and flags {7:
            // true} give true.
            for(Resposta opcao : opcoesList){
                if(selecionadosArray.get(opcao.getId())) return true;
            }
            return false;
        }

        public void setOpcoesList(List<Resposta> opcoesList) {
            this.opcoesList = opcoesList;
        }

        public void setSelecionadosArray(SparseBooleanArray selecionadosArray) {
            this.selecionadosArray = selecionadosArray;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Options are written before the flags, and the Parcel constructor reads them in the
            // same order.
            dest.writeList(this.opcoesList);
            dest.writeSparseBooleanArray(this.selecionadosArray);

        }

        protected MultiplaEscolha(Parcel in) {
            super(in);
            // The list is created before readList fills it, using Resposta's class loader to
            // rebuild each option.
            in.readList(this.opcoesList = new ArrayList<>(), Resposta.class.getClassLoader());
            this.selecionadosArray = in.readSparseBooleanArray();
        }

        public static final Parcelable.Creator<MultiplaEscolha> CREATOR = new Parcelable.Creator<MultiplaEscolha>() {
            @Override
            public MultiplaEscolha createFromParcel(Parcel source) {
                return new MultiplaEscolha(source);
            }

            @Override
            public MultiplaEscolha[] newArray(int size) {
                return new MultiplaEscolha[size];
            }
        };
    }

    public static class UnicaEscolha extends Pergunta implements Parcelable{


        /**
         * Position in opcoesList of the chosen option; -1 until one is picked.
         */
        int indexSelecionado;

        List<Resposta> opcoesList;

        public UnicaEscolha(List<Resposta> opcoes) {
            this.opcoesList = opcoes;
            this.indexSelecionado = -1;
        }

        public int getIndexSelecionado() {
            return indexSelecionado;
        }

        public List<Resposta> getOpcoesList() {
            return opcoesList;
        }

        @Override
        public String getValue() {
            // Precondition: isSet() must be true, because with the initial -1 the lookup throws
            // IndexOutOfBoundsException. E.g. index 1 over options A, B, C returns the second
            // option's letter.
            return opcoesList.get(indexSelecionado).getLetra();
        }

        @Override
        public boolean isSet() {
            return indexSelecionado > -1;
        }
        public void setIndexSelecionado(int indexSelecionado) {
            this.indexSelecionado = indexSelecionado;
        }

        public void setOpcoesList(List<Resposta> opcoesList) {
            this.opcoesList = opcoesList;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeList(this.opcoesList);
            // The index follows the options list, mirroring the read order below.
            dest.writeInt(this.indexSelecionado);
        }

        protected UnicaEscolha(Parcel in) {
            super(in);
            in.readList(this.opcoesList = new ArrayList<>(), Resposta.class.getClassLoader());
            this.indexSelecionado = in.readInt();
        }

        public static final Creator<UnicaEscolha> CREATOR = new Creator<UnicaEscolha>() {
            @Override
            public UnicaEscolha createFromParcel(Parcel source) {
                return new UnicaEscolha(source);
            }

            @Override
            public UnicaEscolha[] newArray(int size) {
                return new UnicaEscolha[size];
            }
        };
    }

    public static class AlternativaLivre extends Pergunta implements Parcelable{

        String valor;

        public AlternativaLivre() {
        }

        public String getValor() {
            return valor;
        }

        @Override
        public String getValue() {
           // Returns the raw text, untrimmed and possibly null.
           return valor;
        }

        @Override
        public boolean isSet() {
            // Whitespace-only text counts as unanswered: "  " trims to empty and gives false.
            return valor != null && !valor.trim().isEmpty();
        }

        public void setValor(String valor) {
            this.valor = valor;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.valor);
        }

        protected AlternativaLivre(Parcel in) {
            super(in);
            this.valor = in.readString();
        }

        public static final Parcelable.Creator<AlternativaLivre> CREATOR = new Parcelable.Creator<AlternativaLivre>() {
            @Override
            public AlternativaLivre createFromParcel(Parcel source) {
                return new AlternativaLivre(source);
            }

            @Override
            public AlternativaLivre[] newArray(int size) {
                return new AlternativaLivre[size];
            }
        };
    }

}
