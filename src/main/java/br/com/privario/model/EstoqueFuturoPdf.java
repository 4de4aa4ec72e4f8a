package br.com.privario.model;

/**
 * A future stock entry printed on a catalogue PDF card: its date label and quantity.
 */
public class EstoqueFuturoPdf {

    private final String label;
    private final double amount;

    public EstoqueFuturoPdf(String label, double amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public double getAmount() {
        return amount;
    }
}
