/*
 * Holds one customer row from the server; Gson fills it by matching JSON keys to its field names,
 * and it is Parcelable. The Parcel constructor reads the eight string fields in the same order
 * writeToParcel writes them, so changing one without the other shifts every later field. equals
 * compares the fields one by one. getName prefers full_name and otherwise joins the first and last
 * names, and getTotal_orders gives "0" when the count is empty.
 */
package com.tordabex.customers.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordabex.util.ResponseParser;

public class CustomerModel implements Parcelable {
    /**
     * An id of "-1" marks a customer who is not registered, and rows with an empty id are dropped
     * when parsed.
     */
    public String id_customer = null;

    private String entity_id = null;
    private String email = null;
    private String date_add = null;
    private String total_orders = null;
    private String full_name = "";

    /**
     * Sets only the id; the other fields keep their initial values.
     */
    public CustomerModel(int customerId) {
        this.id_customer = String.valueOf(customerId);
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected CustomerModel(Parcel in) {
        id_customer = in.readString();
        entity_id = in.readString();
        email = in.readString();
        date_add = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        total_orders = in.readString();
        full_name = in.readString();
    }

    /**
     * Parcelable looks up a static field with exactly this name.
     */
    public static final Creator<CustomerModel> CREATOR = new CustomerModelCreator();

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_customer);
        dest.writeString(entity_id);
        dest.writeString(email);
        dest.writeString(date_add);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(total_orders);
        dest.writeString(full_name);
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null, since instanceof is false for null.
        if (!(o instanceof CustomerModel)) {
            return false;
        }

        CustomerModel other = (CustomerModel) o;

        // Each field is checked the same way: two nulls match, one null against a value differs,
        // and otherwise String.equals decides. Example: ids "5" and "5" pass, while "5" and null
        // return false.
        if (id_customer != null && other.id_customer != null)
            if (!id_customer.equals(other.id_customer))
                return false;
        if ((id_customer == null && other.id_customer != null) ||
                (id_customer != null && other.id_customer == null))
            return false;

        if (entity_id != null && other.entity_id != null)
            if (!entity_id.equals(other.entity_id))
                return false;
        if ((entity_id == null && other.entity_id != null) ||
                (entity_id != null && other.entity_id == null))
            return false;

        if (email != null && other.email != null)
            if (!email.equals(other.email))
                return false;
        if ((email == null && other.email != null) ||
                (email != null && other.email == null))
            return false;

        if (date_add != null && other.date_add != null)
            if (!date_add.equals(other.date_add))
                return false;
        if ((date_add == null && other.date_add != null) ||
                (date_add != null && other.date_add == null))
            return false;

        if (firstname != null && other.firstname != null)
            if (!firstname.equals(other.firstname))
                return false;
        if ((firstname == null && other.firstname != null) ||
                (firstname != null && other.firstname == null))
            return false;

        if (date_add != null && other.date_add != null)
            if (!date_add.equals(other.date_add))
                return false;
        if ((date_add == null && other.date_add != null) ||
                (date_add != null && other.date_add == null))
            return false;

        if (lastname != null && other.lastname != null)
            if (!lastname.equals(other.lastname))
                return false;
        if ((lastname == null && other.lastname != null) ||
                (lastname != null && other.lastname == null))
            return false;

        if (total_orders != null && other.total_orders != null)
            if (!total_orders.equals(other.total_orders))
                return false;
        if ((total_orders == null && other.total_orders != null) ||
                (total_orders != null && other.total_orders == null))
            return false;

        if (full_name != null && other.full_name != null)
            if (!full_name.equals(other.full_name))
                return false;
        if ((full_name == null && other.full_name != null) ||
                (full_name != null && other.full_name == null))
            return false;

        return true;
    }

    /**
     * Numeric form of id_customer from ResponseParser, used by the adapter to match
     * highlightedCustomerId.
     */
    int getCustomerId() {
        return ResponseParser.parseInt(id_customer);
    }

    public String getDate_add() {
        return date_add;
    }

    public String getEmail() {
        return email;
    }

    public String getId_customer() {
        return id_customer;
    }

    private String firstname = "";
    private String lastname = "";

    /**
     * A null or empty full_name falls back to the names. Example: firstname "Ann" and lastname
     * "Lee" give "Ann Lee"; an empty firstname gives just "Lee" with no leading space.
     */
    public String getName() {
        if (full_name != null && !full_name.isEmpty())
            return full_name;
        else {
            String fname = (TextUtils.isEmpty(firstname) ? "" : firstname + " ");

            return fname + lastname;
        }
    }

    /**
     * Returns "0" for a null or empty count, so the list always shows a number.
     */
    String getTotal_orders() {
        if (TextUtils.isEmpty(total_orders))
            return "0";
        else
            return total_orders;
    }

    public void setDate_add(String date_add) {
        this.date_add = date_add;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
