/*
 * Describes one dashboard card and the integer codes that choose each card's kind. Besides the
 * kind code, a card carries an object id, a title, an optional subtitle, a visibility flag and a
 * full-size flag. Two cards are treated as the same card when their kind code and object id match.
 */
package br.com.midatec.afv.dashboard;

import java.io.Serializable;

/**
 * Customizacao dos  Cards a ser exibido no Dashboar
 */
public class CardItem implements Serializable {
    /**
     * Card kind codes. Each value must stay unique, because equals and hashCode compare cards by
     * this code; the numbers are not listed in order.
     */
    public static final int TYPE_CLIENTE_POSITIVACAO =  12;
    public static final int TYPE_PROGRESSO_VENDA = 13;
    public static final int TYPE_ESTATISTICA_FINANCEIRA = 14;
    public static final int TYPE_ESTATISTICA_CLIENTE = 15;
    public static final int TYPE_ORDENS =  16;
    public static final int TYPE_META = 11;
    public static final int TYPE_META_GAUGE = 18;
    public static final int TYPE_ULTIMAS_ENTRADAS = 17;
    public static final int TYPE_CURVA_ABC_PRODUTOS = 19;
    public static final int TYPE_CURVA_ABC_CLIENTES = 20;
    public static final int TYPE_CURVA_ABC_REPRESENTANTE = 21;
    private int type;
    private int idObject;
    /**
     * Cards start visible; setVisible can hide one.
     */
    private boolean visible = true;
    private String title;
    private String subTitle;

    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean fullSize;

    /**
     * More card kind codes, which must not reuse any value above.
     */
    public static final int TYPE_AFV_PREPOSTO = 4;
    public static final int TYPE_B2B = 5;
    public static final int TYPE_ORCAMENTO_WEB = 3;
    public static final int TYPE_PROPOSTA_WEB = 7;
    public static final int TYPE_BLOQUEADOS = 6;
    public static final int TYPE_ORCAMENTO = 2;

    public CardItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public CardItem(String subTitle, String title, int type, boolean fullSize) {
        this.subTitle = subTitle;
        this.title = title;
        this.type = type;
        this.fullSize = fullSize;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns this, so a call can be chained when the card is built.
     */
    public CardItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public int getIdObject() {
        return idObject;
    }

    public void setIdObject(int idObject) {
        this.idObject = idObject;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setFullSize(boolean fullSize) {
        this.fullSize = fullSize;
    }

    public boolean isFullSize() {
        return fullSize;
    }

    @Override
    public boolean equals(Object o) {
        // Only type and idObject are compared, so cards with different titles, subtitles,
        // visibility or size still count as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardItem cardItem = (CardItem) o;

        if (type != cardItem.type) return false;
        return idObject == cardItem.idObject;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals so equal cards hash alike; for example type 13
        // and id 2 give 31 * 13 + 2 = 405.
        int result = type;
        result = 31 * result + idObject;
        return result;
    }
}
