/*
 * Holds one order entry as text fields (order number, sequence, quantity, delivery date,
 * observations), plus a UUID and two UI flags. It can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must write and read the fields in the same
 * order: five strings, the UUID as text, then the editing and observations-visible flags as one
 * byte each. CREATOR is the static entry Android uses to rebuild instances from a Parcel.
 */
package br.com.midatec.afv.pedido.multiplasintancias;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class MultiOrderItem implements Parcelable {
    private String orderNumber;
    private String sequenciaOrdemCompra;
    private String quantity;
    private String deliveryDate;
    private String observations;
    /**
     * Identity kept apart from the editable text fields. writeToParcel calls uuid.toString(), so
     * the uuid must be non-null before the item is parceled.
     */
    private UUID uuid;

    /**
     * UI state kept in the model so it survives row recycling and parceling. Both flags start
     * false.
     */
    private boolean isEditing = false;
    private boolean isObservationsVisible = false;

    public MultiOrderItem(String orderNumber, String sequenciaOrdemCompra, String quantity, String deliveryDate, String observations, UUID uuid) {
        this.orderNumber = orderNumber;
        this.sequenciaOrdemCompra = sequenciaOrdemCompra;
        this.quantity = quantity;
        this.deliveryDate = deliveryDate;
        this.observations = observations;
        this.uuid = uuid;
        this.isEditing = false;
    }

    // Getters
    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getObservations() {
        return observations;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSequenciaOrdemCompra() {
        return sequenciaOrdemCompra;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public boolean isObservationsVisible() {
        return isObservationsVisible;
    }

    // Setters
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public void setObservationsVisible(boolean observationsVisible) {
        isObservationsVisible = observationsVisible;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSequenciaOrdemCompra(String sequenciaOrdemCompra) {
        this.sequenciaOrdemCompra = sequenciaOrdemCompra;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in the
     * same position in both methods. UUID.fromString throws if the string it reads is null or is
     * not UUID text.
     */
    protected MultiOrderItem(Parcel in) {
        orderNumber = in.readString();
        sequenciaOrdemCompra = in.readString();
        quantity = in.readString();
        deliveryDate = in.readString();
        observations = in.readString();
        uuid = UUID.fromString(in.readString());
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isEditing = in.readByte() != 0;
        isObservationsVisible = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeString(sequenciaOrdemCompra);
        dest.writeString(quantity);
        dest.writeString(deliveryDate);
        dest.writeString(observations);
        // The UUID is stored as its string form and parsed back by UUID.fromString in the Parcel
        // constructor.
        dest.writeString(uuid.toString());
        dest.writeByte((byte) (isEditing ? 1 : 0));
        dest.writeByte((byte) (isObservationsVisible ? 1 : 0));
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild items. newArray only
     * allocates an empty array of the requested size.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MultiOrderItem> CREATOR = new Parcelable.Creator<MultiOrderItem>() {
        @Override
        public MultiOrderItem createFromParcel(Parcel in) {
            return new MultiOrderItem(in);
        }

        @Override
        public MultiOrderItem[] newArray(int size) {
            return new MultiOrderItem[size];
        }
    };
}
