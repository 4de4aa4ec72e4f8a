package app.listener;

import br.com.privario.model.Categoria;

/**
 * Clicks in the catalogue viewer lists: a catalogue or category, a subcategory of a category, and
 * a catalogue moved in the list.
 */
public interface CatalogoClickListener {

    void onItemClick(Object item);

    void onItemMoved(Object fromItem, Object toItem);

    default void onSubCategoriaClick(Categoria categoria, Object subCategoria) {
    }
}
