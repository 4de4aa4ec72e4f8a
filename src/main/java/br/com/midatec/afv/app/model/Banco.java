package br.com.midatec.afv.app.model;

/**
 * One database folder under the root: the label shown in the list and the folder name.
 */
public class Banco {
    private final String name;
    private final String path;

    public Banco(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
