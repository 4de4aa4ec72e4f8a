/*
 * Abstract holder for a catalog layout's id, name, type and list of items; only the item list has
 * a getter.
 */
package br.com.privario.ui.view.layout;

import java.util.List;

/**
 * Classe base que informa os layouts do catalogo
 */
public abstract class BaseLayout {

    private String id;

    private String name;

    private Integer type;

    private List items;

    public BaseLayout(String id, String name, Integer type, List items) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.items = items;
    }

    public List getItems() {
        return items;
    }
}
