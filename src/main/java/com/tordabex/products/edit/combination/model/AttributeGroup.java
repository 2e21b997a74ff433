/*
 * Models an attribute group parsed from JSON by Gson, with an id, a name and its values. Only the
 * id and name go into a Parcel. A restored copy keeps the empty list from the field initializer,
 * which runs before the Parcel constructor body.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AttributeGroup implements Parcelable {

    @Expose
    @SerializedName("id_attribute_group")
    private int id = 0;

    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("attributes")
    private List<AttributeValue> attributes = new ArrayList<>();

    public AttributeGroup(int id) {
        this.id = id;
    }

    /**
     * Never returns null. A null list, which Gson may leave from a JSON null, is replaced by an
     * empty one that callers can add to.
     */
    public List<AttributeValue> getAttributes() {
        if(attributes == null) {
            attributes = new ArrayList<>();
        }
        return attributes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Creator<AttributeGroup> CREATOR = new AttributeGroupCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public AttributeGroup() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Reads id and then name, the order writeToParcel writes them. Changing one order without the
     * other shifts the values.
     */
    AttributeGroup(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }
}
