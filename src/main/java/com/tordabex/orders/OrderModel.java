/*
 * Holds one order's fields as strings and moves between Android components as a Parcelable. Field
 * names double as JSON keys for Gson, except the email field, which is mapped by annotation.
 * Several getters merge alternative fields, so callers get a count, status code, customer or shop
 * name without knowing which source field was filled. equals, hashCode and the parcel write and
 * read sequences all use the same thirteen fields, while firstname and lastname take part in none
 * of them.
 */
package com.tordabex.orders;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

import com.tordabex.util.ResponseParser;

public class OrderModel implements Parcelable {

    /**
     * Parcelable object creator
     */
    public static final Creator<OrderModel> CREATOR = new OrderModelCreator();
    /**
     * Fields defaulted to an empty string start non-null, while those defaulted to null stay null
     * until set, and equals treats null and empty as different values.
     */
    private String id_order = "";
    private String firstname = "";
    private String lastname = "";
    private String customer = "";
    private String total_paid = "";
    private String ord_status = null;
    private String status_code = null;
    private String date_add = null;
    private String count_prods = null;
    private String order_number = null;
    private String shop_name = "";
    private String store_group_name = null;
    private String pr_qty = null;
    private String ord_status_code = null;
    /**
     * Gson fills this field from the customer_email key; it has no explicit default, so it is null
     * until set.
     */
    @SerializedName("customer_email")
    private String mCustomerEmail;

    /**
     * Only the id is set, from the int, so 42 becomes "42"; every other field keeps its default,
     * so two orders built from the same id compare equal.
     */
    public OrderModel(final int orderId) {
        this.id_order = String.valueOf(orderId);
    }

    @Override
    public boolean equals(Object obj) {

        // instanceof also rejects null, so equals(null) returns false without a separate check.
        if (!(obj instanceof OrderModel)) {
            return false;
        }

        OrderModel comparingOrder = (OrderModel) obj;

        // Each field follows the same three-way rule: both set means String.equals decides,
        // exactly one null means unequal, and both null moves on to the next field. For example, a
        // null date_add against "" returns false, while two null date_add values pass.
        if (this.id_order != null && comparingOrder.id_order != null) {
            if (!this.id_order.equals(comparingOrder.id_order)) {
                return false;
            }
        } else if (this.id_order == null && comparingOrder.id_order != null
                || this.id_order != null && comparingOrder.id_order == null) {
            return false;
        }

        if (this.customer != null && comparingOrder.customer != null) {
            if (!this.customer.equals(comparingOrder.customer)) {
                return false;
            }
        } else if (this.customer == null && comparingOrder.customer != null
                || this.customer != null && comparingOrder.customer == null) {
            return false;
        }

        if (this.total_paid != null && comparingOrder.total_paid != null) {
            if (!this.total_paid.equals(comparingOrder.total_paid)) {
                return false;
            }
        } else if (this.total_paid == null && comparingOrder.total_paid != null
                || this.total_paid != null && comparingOrder.total_paid == null) {
            return false;
        }

        if (this.ord_status != null && comparingOrder.ord_status != null) {
            if (!this.ord_status.equals(comparingOrder.ord_status)) {
                return false;
            }
        } else if (this.ord_status == null && comparingOrder.ord_status != null
                || this.ord_status != null && comparingOrder.ord_status == null) {
            return false;
        }

        if (this.status_code != null && comparingOrder.status_code != null) {
            if (!this.status_code.equals(comparingOrder.status_code)) {
                return false;
            }
        } else if (this.status_code == null && comparingOrder.status_code != null
                || this.status_code != null && comparingOrder.status_code == null) {
            return false;
        }

        if (this.date_add != null && comparingOrder.date_add != null) {
            if (!this.date_add.equals(comparingOrder.date_add)) {
                return false;
            }
        } else if (this.date_add == null && comparingOrder.date_add != null
                || this.date_add != null && comparingOrder.date_add == null) {
            return false;
        }

        if (this.count_prods != null && comparingOrder.count_prods != null) {
            if (!this.count_prods.equals(comparingOrder.count_prods)) {
                return false;
            }
        } else if (this.count_prods == null && comparingOrder.count_prods != null
                || this.count_prods != null && comparingOrder.count_prods == null) {
            return false;
        }

        if (this.order_number != null && comparingOrder.order_number != null) {
            if (!this.order_number.equals(comparingOrder.order_number)) {
                return false;
            }
        } else if (this.order_number == null && comparingOrder.order_number != null
                || this.order_number != null && comparingOrder.order_number == null) {
            return false;
        }

        if (this.shop_name != null && comparingOrder.shop_name != null) {
            if (!this.shop_name.equals(comparingOrder.shop_name)) {
                return false;
            }
        } else if (this.shop_name == null && comparingOrder.shop_name != null
                || this.shop_name != null && comparingOrder.shop_name == null) {
            return false;
        }

        if (this.store_group_name != null && comparingOrder.store_group_name != null) {
            if (!this.store_group_name.equals(comparingOrder.store_group_name)) {
                return false;
            }
        } else if (this.store_group_name == null && comparingOrder.store_group_name != null
                || this.store_group_name != null && comparingOrder.store_group_name == null) {
            return false;
        }

        if (this.pr_qty != null && comparingOrder.pr_qty != null) {
            if (!this.pr_qty.equals(comparingOrder.pr_qty)) {
                return false;
            }
        } else if (this.pr_qty == null && comparingOrder.pr_qty != null
                || this.pr_qty != null && comparingOrder.pr_qty == null) {
            return false;
        }

        if (this.ord_status_code != null && comparingOrder.ord_status_code != null) {
            if (!this.ord_status_code.equals(comparingOrder.ord_status_code)) {
                return false;
            }
        } else if (this.ord_status_code == null && comparingOrder.ord_status_code != null
                || this.ord_status_code != null && comparingOrder.ord_status_code == null) {
            return false;
        }

        if (this.mCustomerEmail != null && comparingOrder.mCustomerEmail != null) {
            if (!this.mCustomerEmail.equals(comparingOrder.mCustomerEmail)) {
                return false;
            }
        } else if (this.mCustomerEmail == null && comparingOrder.mCustomerEmail != null
                || this.mCustomerEmail != null && comparingOrder.mCustomerEmail == null) {
            return false;
        }

        // Reached only when all thirteen compared fields match; firstname and lastname are
        // ignored, so orders that differ only in those names are equal.
        return true;
    }

    /**
     * Built from the same fields that equals compares, so equal orders share a hash code.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                id_order, customer, total_paid, ord_status, status_code, date_add, count_prods,
                order_number, shop_name, store_group_name, pr_qty, ord_status_code, mCustomerEmail
        });
    }

    public String getCount_prods() {
        String ret;

        // pr_qty wins whenever it is non-empty, then count_prods, then the literal "0"; for
        // example, pr_qty "" with count_prods "3" gives "3", and both null gives "0".
        if (pr_qty != null && !pr_qty.isEmpty()) {
            ret = pr_qty;
        } else if (count_prods != null && !count_prods.isEmpty()) {
            ret = count_prods;
        } else {
            ret = "0";
        }

        return ret;
    }

    public String getCustomer() {
        // The full name is used only when both parts are non-empty, since TextUtils.isEmpty treats
        // null and "" alike; "Ann" and "Lee" give "Ann Lee", but "Ann" with an empty last name
        // falls back to customer.
        if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(lastname)) {
            return firstname + " " + lastname;
        } else {
            return customer;
        }
    }

    /**
     * Sets only the customer field; while firstname and lastname are both non-empty, getCustomer
     * keeps returning the combined name instead.
     */
    public void setCustomer(String value) {
        customer = value;
    }

    public String getCustomerEmail() {
        return mCustomerEmail;
    }

    public String getDate_add() {
        return date_add;
    }

    public String getId_order() {
        return id_order;
    }

    public String getOrd_status() {
        return ord_status;
    }

    public void setOrd_status(String value) {
        ord_status = value;
    }

    public int getOrderId() {
        // Converts the string id through ResponseParser.parseId, so the result for an empty or
        // non-numeric id depends on that parser.
        return ResponseParser.parseId(id_order);
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getShop_name() {
        String ret;

        // Only null is checked here, so an empty store_group_name still replaces shop_name, unlike
        // the isEmpty checks in the count and status getters.
        if (store_group_name != null) {
            ret = store_group_name;
        } else {
            ret = shop_name;
        }

        return ret;
    }

    public String getStatus_code() {
        String ret;

        // An empty status_code counts as absent, so "" with ord_status_code "pending" returns
        // "pending"; the result is null when the fallback is null.
        if (status_code != null && !status_code.isEmpty()) {
            ret = status_code;
        } else {
            ret = ord_status_code;
        }

        return ret;
    }

    public void setStatus_code(String value) {
        status_code = value;
    }

    public String getTotal_paid() {
        // Replaces a null total with "" in the field itself, so calling this getter changes what
        // equals, hashCode and the parcel see afterwards.
        if (total_paid == null) {
            total_paid = "";
        }

        return total_paid;
    }

    @Override
    public String toString() {
        // Lists the same thirteen fields as equals, but not firstname or lastname.
        return "OrderModel{"
                + "id_order='"
                + id_order
                + '\''
                + ", customer='"
                + customer
                + '\''
                + ", total_paid='"
                + total_paid
                + '\''
                + ", ord_status='"
                + ord_status
                + '\''
                + ", status_code='"
                + status_code
                + '\''
                + ", date_add='"
                + date_add
                + '\''
                + ", count_prods='"
                + count_prods
                + '\''
                + ", order_number='"
                + order_number
                + '\''
                + ", shop_name='"
                + shop_name
                + '\''
                + ", store_group_name='"
                + store_group_name
                + '\''
                + ", pr_qty='"
                + pr_qty
                + '\''
                + ", ord_status_code='"
                + ord_status_code
                + '\''
                + ", mCustomerEmail='"
                + mCustomerEmail
                + '\''
                + '}';
    }

    /**
     * Writes the thirteen fields in a fixed order that the parcel constructor must read back
     * identically; a new field needs changes in both places and in equals and hashCode. firstname
     * and lastname are not written, so a rebuilt order's getCustomer returns customer.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        /**
         * Write the values to the Parcel
         */
        parcel.writeString(this.id_order);
        parcel.writeString(this.customer);
        parcel.writeString(this.total_paid);
        parcel.writeString(this.ord_status);
        parcel.writeString(this.status_code);
        parcel.writeString(this.date_add);
        parcel.writeString(this.count_prods);
        parcel.writeString(this.order_number);
        parcel.writeString(this.shop_name);
        parcel.writeString(this.store_group_name);
        parcel.writeString(this.pr_qty);
        parcel.writeString(this.ord_status_code);
        parcel.writeString(mCustomerEmail);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any mismatch would shift every later
     * value into the wrong field.
     */
    OrderModel(Parcel parcel) {

        /**
         * Read the values from the Parcel and assign to our local variables
         */
        this.id_order = parcel.readString();
        this.customer = parcel.readString();
        this.total_paid = parcel.readString();
        this.ord_status = parcel.readString();
        this.status_code = parcel.readString();
        this.date_add = parcel.readString();
        this.count_prods = parcel.readString();
        this.order_number = parcel.readString();
        this.shop_name = parcel.readString();
        this.store_group_name = parcel.readString();
        this.pr_qty = parcel.readString();
        this.ord_status_code = parcel.readString();
        this.mCustomerEmail = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }
}
