package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model keyed by id_currency; equality compares only the id and casts without checking the type.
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
		// equals is overridden without hashCode, so hashed collections may treat equal ids as
		// different.
		return mId.equals(((Currency)o).getId());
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
