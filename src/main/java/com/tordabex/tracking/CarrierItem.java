/*
 * Holds one carrier's id, name, contact details, logo resource and a selected flag, and defines
 * the sort order of carriers. Selected carriers sort before unselected ones, and within each group
 * names are compared without regard to case.
 */
package com.tordabex.tracking;

public class CarrierItem implements Comparable<CarrierItem> {
    private int carrierId;
    private String name;
    private String phone;
    private String website;
    private int logoRes = 0;
    private boolean selected = false;

    public CarrierItem(int id, String name, String website, String phone, int logoRes) {
        this.carrierId = id;
        this.name = name;
        this.website = website;
        this.phone = phone;
        this.logoRes = logoRes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getId() {
        return carrierId;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(CarrierItem item) {
        String second = item.getName().toLowerCase();
        String first = this.getName().toLowerCase();
        if (selected) {
            if (item.isSelected()) {
                if (first.compareTo(second) > 0 )
                    return 1;
                else if (first.compareTo(second) < 0)
                    return -1;
                else return 0;
            }
            return -1;
        } else {
            if (item.isSelected())
                return 1;
            return first.compareTo(second);
        }
    }
}
