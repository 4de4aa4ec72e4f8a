/*
 * Holds one CustomerX tracking entry: an amount, an IdentifierTracker, a date string and the
 * codigo that CustomerXRep reads from the database. The Builder fills in defaults for a missing
 * amount and date, and equality depends only on the identifier.
 */
package br.com.midatec.afv.customerx;

import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerXTracker {
    private double amount;
    private IdentifierTracker identifier;
    private String date;
    private Integer codigo;

    public CustomerXTracker(double amount, IdentifierTracker identifier, String date, Integer codigo) {
        this.amount = amount;
        this.identifier = identifier;
        this.date = date;
        this.codigo = codigo;
    }

    public IdentifierTracker getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IdentifierTracker identifier) {
        this.identifier = identifier;
    }

    /**
     * Delegates to the identifier, so it throws a NullPointerException when no identifier is set;
     * isPending guards against that.
     */
    public TypeTracker getTypeTracker() {
        return identifier.getTypeTracker();
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public boolean isPending() {
        return getIdentifier() != null && getIdentifier().isPending();
    }

    @Override
    public int hashCode() {
        // Hash and equals look only at the identifier name and its type name, so trackers for the
        // same identifier on different dates or with different amounts are equal.
        return Objects.hash(
                identifier.name(),
                identifier.getTypeTracker().name()
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CustomerXTracker)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CustomerXTracker to = (CustomerXTracker) obj;

        return to.getIdentifier().name().equals(identifier.name()) && to.getTypeTracker().name().equals(identifier.getTypeTracker().name());
    }

    public static class Builder {

        private double amount;
        private IdentifierTracker identifier;
        private String date;
        /**
         * Left null unless addCodigo is called; CustomerXRep.delete uses it as the rowid bound.
         */
        private Integer codigo;

        private CustomerXTracker build(double amount, IdentifierTracker identifier, String date, Integer codigo) {
            CustomerXTracker tracker = new CustomerXTracker(
                    amount <= 0 ? 1 : amount,
                    identifier,
                    StringUtils.isNullOrEmpty(date) ? new SimpleDateFormat("dd/MM/yyyy").format(new Date()) : date,
                    codigo
            );

            return tracker;
        }

        public CustomerXTracker build() {
            return build(this.amount, this.identifier, this.date, this.codigo);
        }

        public Builder addCodigo(Integer codigo) {
            this.codigo = codigo;
            return this;
        }


        public Builder addAmount(double amount) {
            this.amount = amount;
           return this;
        }

        public Builder addIdentifier(IdentifierTracker identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder addDate(String date) {
            this.date = date;
            return this;
        }
    }
}
