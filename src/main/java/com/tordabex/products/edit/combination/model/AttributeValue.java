/*
 * Models one attribute value of a group, parsed by Gson and passed between screens as a
 * Parcelable. Two flags come in raw: a string where "1" marks a color group, and an int where 1
 * marks use by a combination. The accessors below turn these into booleans. writeToParcel and the
 * Parcel constructor handle all seven fields in the same order.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttributeValue implements Parcelable {

    @Expose
    @SerializedName("id_attribute")
    private int id = 0;

    @SerializedName("name")
    private String name = "";

    @SerializedName("id_attribute_group")
    private int groupId = 0;

    @SerializedName("is_color_group")
    private String isColorGroup = "0";

    @SerializedName("color")
    private String color;

    @SerializedName("texture")
    private String texture;

    @SerializedName("used_by_combination")
    private int usedByCombination = 0;

    public AttributeValue(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * True only for the exact string "1". Values such as "0", "true" or "01" all give false.
     */
    public boolean isColorGroup() {
        return (isColorGroup.equals("1") ? true : false);
    }

    public String getTexture() {
        return texture;
    }

    /**
     * Stores 1 or 0, so the flag round-trips through the int field that Gson and the parcel use.
     */
    public void setUsedByCombination(boolean flag) {
        if (flag) {
            this.usedByCombination = 1;
        } else {
            this.usedByCombination = 0;
        }
    }

    /**
     * Any value other than 1 reads as false, for example 2 coming from the server.
     */
    public boolean isUsedByCombination() {
        return (usedByCombination == 1) ? true : false;
    }

    public static final Creator<AttributeValue> CREATOR = new AttributeValueCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(groupId);
        dest.writeString(isColorGroup);
        dest.writeString(color);
        dest.writeString(texture);
        dest.writeInt(usedByCombination);
    }

    AttributeValue(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.groupId = in.readInt();
        this.isColorGroup = in.readString();
        this.color = in.readString();
        this.texture = in.readString();
        this.usedByCombination = in.readInt();
    }
}
