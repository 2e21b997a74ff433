package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model keyed by id_currency; equality compares only the id.
 */
public class Currency {
	@SerializedName("id_currency")
	protected String mId = "";
	@SerializedName("name")
	protected String mName = "";

	public Currency(String id) {
		mId = id;
	}

	public Currency(String id, String name) {
		mId = id;
		mName = name;
	}

	@Override
	public boolean equals(Object o) {
		// hashCode is derived from the same id.
		if (this == o) return true;
		if (!(o instanceof Currency)) return false;
		String other = ((Currency) o).getId();
		return mId == null ? other == null : mId.equals(other);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}

	/**
	 * @return the mId
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}
}
