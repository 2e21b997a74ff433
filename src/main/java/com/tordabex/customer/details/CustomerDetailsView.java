/*
 * Contract the presenter uses to drive the customer details screen: show and set methods push
 * loaded data into the header and tabs, refresh methods clear sections before a reload, and
 * sendEmail passes the customer's address to the screen.
 */
package com.tordabex.customer.details;

import com.tordabex.base.detail.DetailView;

import org.json.JSONObject;

@SuppressWarnings("ALL")
interface CustomerDetailsView extends DetailView {

	void showMainInfo(JSONObject j);

	void showOrders(JSONObject j);

	void setName(String name);

	void refreshOrders();

	void refreshMainInfo();

	void setDateText(String date);

	void showEmailContainer();

	void hideEmailContainer();

	void setTotal(String total);

    void setEmailText(String email);

	void refreshAddresses();

	void refreshMoreAddresses();

	void setTitleId(String id);

	void sendEmail(String email);
}
