/*
 * Collects a bar chart's labels and values in two parallel lists that are filled independently,
 * and sizeInterLegendaDados gives how many label and value pairs both lists can supply.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;
import java.util.ArrayList;

public class GraficoBarrasParametros implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> legenda;
    private ArrayList<Double> dadosDouble;

    public GraficoBarrasParametros() {
        this.legenda = new ArrayList<>();
        this.dadosDouble = new ArrayList<>();
    }

    public void addDadosDouble(Double dadosDouble) {
        this.dadosDouble.add(dadosDouble);
    }

    public void addLegenda(String legenda) {
        this.legenda.add(legenda);
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public ArrayList<Double> getDadosDouble() {
        return dadosDouble;
    }

    public ArrayList<String> getLegenda() {
        return legenda;
    }

    public void setDadosDouble(ArrayList<Double> dadosDouble) {
        this.dadosDouble = dadosDouble;
    }

    public void setLegenda(ArrayList<String> legenda) {
        this.legenda = legenda;
    }

    /**
     * Uses the shorter list, e.g. 3 labels and 2 values give 2, so every index below the result is
     * valid for both lists.
     */
    public int sizeInterLegendaDados() {
        return Math.min(legenda.size(), dadosDouble.size());
    }

    public Double getDadosDouble(int position) {
        return dadosDouble.get(position);
    }

    public String getLegenda(int position) {
        return legenda.get(position);
    }
}
