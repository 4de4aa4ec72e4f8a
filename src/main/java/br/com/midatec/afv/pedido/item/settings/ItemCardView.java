package br.com.midatec.afv.pedido.item.settings;

/**
 * One card of the item screen with its saved visibility. Stored as JSON by
 * ItemCardViewPreferences through the card's name, so two entries are equal when they hold the
 * same card.
 */
public class ItemCardView {
    private ItemCard card;
    private boolean visible = true;

    public ItemCardView(ItemCard card) {
        this.card = card;
    }

    public int getId() {
        return card.getId();
    }

    public int getTitle() {
        return card.getTitle();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemCardView && ((ItemCardView) o).card == card;
    }

    @Override
    public int hashCode() {
        return card == null ? 0 : card.hashCode();
    }
}
