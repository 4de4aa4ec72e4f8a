/*
 * Holds one mutable type code for subclasses, with named constants for the codes it may take; the
 * class is abstract but declares no abstract method, so it only supplies this shared field.
 */
package br.com.midatec.afv.dados;

public abstract class Tipo {

    public static final String CLIENTE = "C";
    public static final String FORNECEDOR = "F";
    public static final String GRUPO = "G";
    public static final String SUBGRUPO = "B";
    public static final String LINHA = "L";
    public static final String SEGMENTO = "S";
    public static final String RAMO = "R";
    public static final String CONCORRENTE = "N";
    public static final String LEGENDA = "LG";
    public static final String GUARANILISTA = "GL";

    private String tipo;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
