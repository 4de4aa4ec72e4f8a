package br.com.midatec.afv.app.model;

/**
 * A company database found on the device: the name shown to the user (company name, CNPJ or
 * folder) and the folder under the root path that holds it.
 */
public class Banco {
    private String name;
    private String path;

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
