package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

public class LangValue {
    @SerializedName("id_lang")
    protected String idLang;
    @SerializedName("value")
    protected String value;

    public LangValue(String idLang) {
        this.idLang = idLang;
    }

    @Override
    public boolean equals(Object o) {
        // Equality by language id only; hashCode is derived from the same id.
        if (this == o) return true;
        if (!(o instanceof LangValue)) return false;
        String other = ((LangValue) o).idLang;
        return idLang == null ? other == null : idLang.equals(other);
    }

    @Override
    public int hashCode() {
        return idLang == null ? 0 : idLang.hashCode();
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    public LangValue(String idLang, String value) {
        this.idLang = idLang;
        this.value = value;
    }
}
