/*
 * Holds a country id and name that Gson reads from id_country and name. Two countries are equal
 * when their ids match, whatever their names.
 */
package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

public class Country {
	@SerializedName("id_country")
	protected String mId = "";
	@SerializedName("name")
	protected String mName = "";

	public Country(String id) {
		mId = id;
	}

	public Country(String id, String name) {
		mId = id;
		mName = name;
	}

	@Override
	public boolean equals(Object o) {
		return mId.equals(((Country)o).getId());
	}

	@Override
	public int hashCode() {
		// A constant keeps hashCode consistent with equals, which looks only at the id.
		return 1;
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
