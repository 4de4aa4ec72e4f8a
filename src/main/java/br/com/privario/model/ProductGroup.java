package br.com.privario.model;

import java.util.List;

/**
 * The pages built for a catalogue view and the number of products placed on them.
 */
public class ProductGroup {

    private final List pages;
    private final int count;

    public ProductGroup(List pages, int count) {
        this.pages = pages;
        this.count = count;
    }

    public List getPages() {
        return pages;
    }

    public int getCount() {
        return count;
    }
}
