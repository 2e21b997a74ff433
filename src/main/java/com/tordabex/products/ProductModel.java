/*
 * Holds one product of an order, where the same value can sit in more than one field, such as
 * price or product_price, and id_product or product_id. Most getters choose between these
 * alternatives, preferring the one whose presence they test. The class also keeps a mutable
 * taken-quantity counter. It implements Parcelable, with writeToParcel and the Parcel constructor
 * handling the same fields in one fixed order.
 */
package com.tordabex.products;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordabex.orders.ProductAttributesModel;
import com.tordabex.util.ResponseParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents single product in order
 */
public class ProductModel implements Parcelable {

    /**
     * Most String fields start as "", so on a fresh instance their getters return "" rather than
     * null.
     */
    private String order_id = "";
    private String quantity = "";
    private String price = "";
    private String real_product_price = "";
    private String current_price = "";
    private String name = "";
    private int id_order = 0;
    private long product_id = 0;
    private long id_product = 0;
    /**
     * The null-initialised fields use null to mean absent. getQuantity, getPrice,
     * getProduct_image, getShop_name and getEan13 fall back to another field only while
     * product_quantity, product_price, product_image, store_group_name and ean are null.
     */
    private String product_quantity = null;
    /**
     * This is the count of units taken, stored as a decimal string; reduceQtyTake parses it, so it
     * must hold an integer.
     */
    private String mQtyTake = "0";
    private String product_price = null;
    private String wholesale_price = "";
    private String sku = "";
    private String product_name = "";
    private String type_id = "";
    private String model = "";
    private String product_regular_price = null;
    private String product_type = null;
    private List<ProductAttributesModel> product_variation = new ArrayList<>();
    private String product_image = null;
    private String thumbnail = "";
    private List<Map<String, String>> product_options = new ArrayList<>();
    private Map<String, String> prod_options = new HashMap<>();
    private String shop_name = "";
    private String store_group_name = null;
    private String status_code = "";
    private String status_title = "";
    private String stock_code = "";
    private String stock_title = "";
    private String ean13 = null;
    private String ean = null;
    private String upc = null;
    private String manufacturer_name = null;

    private String mBarcode = "";
    /**
     * The Gson annotation maps the JSON key "isbn" here; the next two fields map "warehouse_name"
     * and "location" the same way.
     */
    @SerializedName("isbn")
    private String mIsbn = "";
    @SerializedName("warehouse_name")
    private String mWarehouseName = "";
    @SerializedName("location")
    private String mLocation = "";

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ProductModel> CREATOR = new ProductEditView();

    public ProductModel() {
    }

    public String getBarcode() {
        return mBarcode;

    }

    public String getEan() {
        return ean;
    }

    /**
     * Returns ean whenever it is non-null, even if ean13 is also set; ean13 is used only when ean
     * is null.
     */
    public String getEan13() {
        if (ean != null) return ean;
        return ean13;
    }

    public String getIsbn() {
        return mIsbn;
    }

    public String getModel() {
        return model;
    }

    public String getOrder_id() {
        return order_id;
    }

    /**
     * product_price wins whenever it is non-null, even if it is empty; price is the fallback.
     */
    public String getPrice() {
        if (product_price != null) return product_price;
        return price;
    }

    public Map<String, String> getProd_options() {
        return prod_options;
    }

    /**
     * id_product wins only when it is positive. For example, id_product 0 with product_id 42 gives
     * 42, and id_product 7 with product_id 42 gives 7.
     */
    public long getProduct_id() {
        if (id_product > 0) return id_product;
        return product_id;
    }

    /**
     * product_image wins whenever it is non-null; thumbnail is the fallback.
     */
    public String getProduct_image() {
        if (product_image != null) return product_image;
        return thumbnail;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null or empty name yields product_name.
     */
    public String getProduct_name() {
        if (TextUtils.isEmpty(name)) return product_name;
        return name;
    }

    public String getProduct_quantity() {
        return product_quantity;
    }

    public String getProduct_type() {
        // type_id defaults to "", so product_type is used when type_id is empty.
        if (!TextUtils.isEmpty(type_id)) {
            return type_id;
        }
        return product_type;
    }

    public String getQtyTake() {
        return mQtyTake;
    }

    /**
     * product_quantity is used whenever it is non-null, and an empty value becomes "0" instead of
     * falling back. For example, product_quantity "" with quantity "5" returns "0", while null
     * with "5" returns "5".
     */
    public String getQuantity() {
        if (product_quantity != null) {
            return product_quantity.isEmpty() ? "0" : product_quantity;
        }
        return quantity.isEmpty() ? "0" : quantity;
    }

    public String getShop_name() {
        // store_group_name wins whenever it is non-null, even if it is empty.
        if (store_group_name != null) return store_group_name;
        return shop_name;
    }

    public String getSku() {
        // Cleaning runs on each call, and the stored sku is never reassigned.
        return ResponseParser.cleanText(sku);
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getStatus_title() {
        return status_title;
    }

    public String getStock_title() {
        return stock_title;
    }

    /**
     * Uses the same id choice as getProduct_id, rendered as a decimal string; for example,
     * id_product 0 with product_id 42 gives "42".
     */
    public String getStrProduct_id() {
        if (id_product > 0) {
            return String.valueOf(id_product);
        }
        return String.valueOf(product_id);
    }

    public String getUpc() {
        return upc;
    }

    public String getWarehouseName() {
        return mWarehouseName;
    }

    /**
     * Subtracts count and clamps the result at zero. For example, "3" reduced by 5 becomes "0",
     * while a negative count raises the value. Integer.parseInt throws NumberFormatException if
     * mQtyTake is not an integer string.
     */
    public void reduceQtyTake(int count) {
        int current = Integer.parseInt(mQtyTake);
        current -= count;
        if (current < 0) {
            current = 0;
        }
        mQtyTake = String.valueOf(current);
    }

    public void setBarcode(String barcode) {
        this.mBarcode = barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * The value must parse as an integer for any later reduceQtyTake call.
     */
    public void setQtyTake(String taken) {
        mQtyTake = taken;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "ProductModel{" +
                "order_id='" + order_id + '\'' +
                ", quantity='" + quantity + '\'' +
                ", price='" + price + '\'' +
                ", real_product_price='" + real_product_price + '\'' +
                ", current_price='" + current_price + '\'' +
                ", name='" + name + '\'' +
                ", id_order=" + id_order +
                ", product_id=" + product_id +
                ", id_product=" + id_product +
                ", product_quantity='" + product_quantity + '\'' +
                ", mQtyTake='" + mQtyTake + '\'' +
                ", product_price='" + product_price + '\'' +
                ", wholesale_price='" + wholesale_price + '\'' +
                ", sku='" + sku + '\'' +
                ", product_name='" + product_name + '\'' +
                ", type_id='" + type_id + '\'' +
                ", model='" + model + '\'' +
                ", product_regular_price='" + product_regular_price + '\'' +
                ", product_type='" + product_type + '\'' +
                ", product_variation=" + product_variation +
                ", product_image='" + product_image + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", product_options=" + product_options +
                ", prod_options=" + prod_options +
                ", shop_name='" + shop_name + '\'' +
                ", store_group_name='" + store_group_name + '\'' +
                ", status_code='" + status_code + '\'' +
                ", status_title='" + status_title + '\'' +
                ", stock_code='" + stock_code + '\'' +
                ", stock_title='" + stock_title + '\'' +
                ", ean13='" + ean13 + '\'' +
                ", ean='" + ean + '\'' +
                ", upc='" + upc + '\'' +
                ", manufacturer_name='" + manufacturer_name + '\'' +
                ", mBarcode='" + mBarcode + '\'' +
                ", mIsbn='" + mIsbn + '\'' +
                ", mWarehouseName='" + mWarehouseName + '\'' +
                ", mLocation='" + mLocation + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this order must match the Parcel constructor
        // exactly; any new field goes at the same place in both. product_variation,
        // product_options and prod_options are not written, so a rebuilt instance keeps their
        // empty defaults.
        dest.writeString(this.order_id);
        dest.writeString(this.quantity);
        dest.writeString(this.price);
        dest.writeString(this.real_product_price);
        dest.writeString(this.current_price);
        dest.writeString(this.name);
        dest.writeInt(this.id_order);
        dest.writeLong(this.product_id);
        dest.writeLong(this.id_product);
        dest.writeString(this.product_quantity);
        dest.writeString(this.mQtyTake);
        dest.writeString(this.product_price);
        dest.writeString(this.wholesale_price);
        dest.writeString(this.sku);
        dest.writeString(this.product_name);
        dest.writeString(this.type_id);
        dest.writeString(this.model);
        dest.writeString(this.product_regular_price);
        dest.writeString(this.product_type);
        dest.writeString(this.product_image);
        dest.writeString(this.thumbnail);
        dest.writeString(this.shop_name);
        dest.writeString(this.store_group_name);
        dest.writeString(this.status_code);
        dest.writeString(this.status_title);
        dest.writeString(this.stock_code);
        dest.writeString(this.stock_title);
        dest.writeString(this.ean13);
        dest.writeString(this.ean);
        dest.writeString(this.upc);
        dest.writeString(this.manufacturer_name);
        dest.writeString(this.mIsbn);
        dest.writeString(this.mWarehouseName);
        dest.writeString(this.mLocation);
        dest.writeString(this.mBarcode);
    }

    public ProductModel(String barcode) {
        // Only the barcode is set; every other field keeps its initial value.
        this.mBarcode = barcode;
    }

    protected ProductModel(Parcel in) {
        // Reads fields in the same order writeToParcel writes them.
        this.order_id = in.readString();
        this.quantity = in.readString();
        this.price = in.readString();
        this.real_product_price = in.readString();
        this.current_price = in.readString();
        this.name = in.readString();
        this.id_order = in.readInt();
        this.product_id = in.readLong();
        this.id_product = in.readLong();
        this.product_quantity = in.readString();
        this.mQtyTake = in.readString();
        this.product_price = in.readString();
        this.wholesale_price = in.readString();
        this.sku = in.readString();
        this.product_name = in.readString();
        this.type_id = in.readString();
        this.model = in.readString();
        this.product_regular_price = in.readString();
        this.product_type = in.readString();
        this.product_image = in.readString();
        this.thumbnail = in.readString();
        this.shop_name = in.readString();
        this.store_group_name = in.readString();
        this.status_code = in.readString();
        this.status_title = in.readString();
        this.stock_code = in.readString();
        this.stock_title = in.readString();
        this.ean13 = in.readString();
        this.ean = in.readString();
        this.upc = in.readString();
        this.manufacturer_name = in.readString();
        this.mIsbn = in.readString();
        this.mWarehouseName = in.readString();
        this.mLocation = in.readString();
        this.mBarcode = in.readString();
    }

}
