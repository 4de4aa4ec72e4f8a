/*
 * Builds a BaseLayout with a fixed id and name, taking its type and cells from the given
 * LayoutType.
 */
package br.com.privario.ui.view.layout;

public class LayoutConfig extends BaseLayout {

    public LayoutConfig(LayoutType layoutType) {
        super("1", "", layoutType.getTipo(), layoutType.getItens());
    }
}
