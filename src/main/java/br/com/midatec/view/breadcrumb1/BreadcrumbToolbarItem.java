/*
 * Holds the fixed title of one breadcrumb level, which the toolbar shows as its title or in the
 * path.
 */
package br.com.midatec.view.breadcrumb1;

/**
 * One level of a BreadcrumbToolbar.
 */
public class BreadcrumbToolbarItem {

    private final String title;

    public BreadcrumbToolbarItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
