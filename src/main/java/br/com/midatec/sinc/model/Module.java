package br.com.midatec.sinc.model;

/**
 * A licensed module as the device-licence answer lists it: {"id":"401"}.
 */
public class Module {
    private String id;

    public String getId() {
        return id;
    }
}
