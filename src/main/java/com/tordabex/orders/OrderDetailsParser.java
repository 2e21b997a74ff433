/*
 * Turns the JSON response for one order into lists of InfoCard title/value pairs, one list per
 * section: custom fields, billing, customer, customer note, shipping and totals. Each public
 * method takes the whole response, reads its "order_info" object and builds a fresh list. The
 * methods share no state beyond the Context used for localized titles, so they can be called in
 * any order. A field is read only when its key is present, so one parser handles responses whose
 * key sets differ. A JSONException is logged through Timber and ends that section early, returning
 * the cards built so far instead of throwing.
 */
package com.tordabex.orders;

import android.content.Context;
import android.content.res.Resources;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import timber.log.Timber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsParser
{
	/**
	 * Source of the Resources used for card titles. It is set once by the constructor and read by
	 * every method except parseCustomFields, which takes its titles from the JSON.
	 */
	Context context;
	
	/**
	 * Only stores the context; nothing is looked up until a parse method runs, and the context
	 * must be non-null by then for the methods that read resources.
	 */
	public OrderDetailsParser(Context contextNew)
	{
		context = contextNew;
	}
	
	/**
	 * Builds one card per entry of "order_info"."order_custom_fields". Each entry is itself an
	 * array: element 0 becomes the title and element 1 the value, so [["Gift note","Thanks"]]
	 * yields one card titled "Gift note". Titles come straight from the response, not from string
	 * resources.
	 */
	public ArrayList<InfoCard> parseCustomFields(JSONObject jsonResponse)
	{
		Timber.i("Parse additional data");
		
		JSONObject jsonOrderInfo = null;

		try
		{
			// A missing or non-object "order_info" throws here. The exception is only logged and
			// jsonOrderInfo stays null, which the check below turns into an empty result.
			jsonOrderInfo = jsonResponse.getJSONObject("order_info");
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		ArrayList<InfoCard> infoCards = new ArrayList<InfoCard>();

		// A null order_info and an absent key both fall through to the warning below and an empty
		// list; only the branch inside can return cards.
		if(jsonOrderInfo != null && jsonOrderInfo.has("order_custom_fields"))
		{
			try
			{
				// getJSONArray throws if the key holds anything other than an array, which skips
				// the loop and returns the still empty list.
				JSONArray jsonCustomField = jsonOrderInfo.getJSONArray("order_custom_fields");
				
				int nAdditionalCount = jsonCustomField.length();
				
				for(int i = 0; i < nAdditionalCount; i++)
				{
					// Each element must itself be an array; an object or string here throws and
					// stops the loop, keeping cards already added from earlier elements.
					JSONArray jsonObject = jsonCustomField.getJSONArray(i);

					// An inner array with fewer than two elements makes getString(1) throw. A
					// malformed entry at index 2 of five therefore leaves only the first two
					// cards. Elements past index 1 are ignored.
					InfoCard card = new InfoCard(jsonObject.getString(0), jsonObject.getString(1));

					infoCards.add(card);
				}
			}
			catch (JSONException jsonEx)
			{
				Timber.e(jsonEx);
			}

			// Returning inside the branch means the warning below is logged only when there was
			// nothing to parse.
			return infoCards;
		}
		
		Timber.w("Order info = null or not order custom fields");
		
		return infoCards;
	}
	
	/**
	 * Collects address, contact and payment-method cards from every billing- and invoice-style key
	 * the response may carry. The fixed order of the checks below is the order of the cards in the
	 * list. Several keys share one title (b_postcode, b_zip and b_zipcode all use the postcode
	 * label), so a response sending more than one of them yields several cards with the same
	 * title.
	 */
	public ArrayList<InfoCard> parseBilling(JSONObject jsonResponse)
	{
		Timber.i("Parse billing");
		
		JSONObject jsonOrderInfo = null;
		try
		{
			jsonOrderInfo = jsonResponse.getJSONObject("order_info");
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		ArrayList<InfoCard> infoCards = new ArrayList<InfoCard>();

		// Unlike parseCustomFields, this returns at once when order_info is absent. A present
		// order_info with none of the keys below gives an empty list and no warning.
		if(jsonOrderInfo == null)
		{
			Timber.w("Order info = null");
			return infoCards;
		}

		// One try covers every lookup, so a getString that throws partway through ends the
		// section. Cards for keys checked earlier are kept, and later keys are never read.
		try
		{
			// Resources are fetched once and reused for every title.
			Resources resources = context.getResources();
			//billing
			if	(jsonOrderInfo.has("billing_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("billing_name")));

			if	(jsonOrderInfo.has("billing_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("billing_company")));
			
			if  (jsonOrderInfo.has("billing_street_address"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_street), jsonOrderInfo.getString("billing_street_address")));
			
			if	(jsonOrderInfo.has("billing_suburb"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_suburb), jsonOrderInfo.getString("billing_suburb")));

			if	(jsonOrderInfo.has("billing_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("billing_city")));			

			if	(jsonOrderInfo.has("billing_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("billing_postcode")));			

			if	(jsonOrderInfo.has("billing_state"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_state), jsonOrderInfo.getString("billing_state")));			

			if	(jsonOrderInfo.has("billing_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("billing_country")));			

			//invoicing
			if	(jsonOrderInfo.has("i_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("i_name")));
			
			if	(jsonOrderInfo.has("i_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("i_company")));
			
			if	(jsonOrderInfo.has("p_method"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_p_method), jsonOrderInfo.getString("p_method")));
			
			//payment
			if	(jsonOrderInfo.has("p_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("p_name")));
			
			if	(jsonOrderInfo.has("p_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("p_company")));

			if  (jsonOrderInfo.has("p_address_1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_1), jsonOrderInfo.getString("p_address_1")));
			
			if  (jsonOrderInfo.has("p_address_2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_2), jsonOrderInfo.getString("p_address_2")));
			
			if	(jsonOrderInfo.has("p_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("p_city")));
			
			if	(jsonOrderInfo.has("p_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("p_postcode")));
			
			if	(jsonOrderInfo.has("p_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("p_country")));
			
			if	(jsonOrderInfo.has("p_zone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_zone), jsonOrderInfo.getString("p_zone")));

			//invoicing
			if	(jsonOrderInfo.has("i_address1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address), jsonOrderInfo.getString("i_address1")));
			
			// i_address2 takes its title from order_info_address_line_2, while p_address_2 and
			// b_address_2 use order_info_address_2; these are separate string resources.
			if  (jsonOrderInfo.has("i_address2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_line_2), jsonOrderInfo.getString("i_address2")));
			
			if	(jsonOrderInfo.has("i_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("i_city")));
			
			if	(jsonOrderInfo.has("i_state"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_state), jsonOrderInfo.getString("i_state")));
			
			if	(jsonOrderInfo.has("i_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("i_postcode")));
			
			if	(jsonOrderInfo.has("i_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("i_country")));
			
			if	(jsonOrderInfo.has("i_other"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_other), jsonOrderInfo.getString("i_other")));
			
			//phone_item
			if	(jsonOrderInfo.has("i_phone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone_home), jsonOrderInfo.getString("i_phone"), "phone_item", true, false, true));    
			
			// Phone and email cards use the six-argument InfoCard constructor with a type string
			// such as "phone_item". Plain fields use the two-argument form with only title and
			// value.
			if	(jsonOrderInfo.has("i_phone_mobile"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone_mobile), jsonOrderInfo.getString("i_phone_mobile"), "phone_item", true, false, true));    

			// payment_method_mag reuses the payment-method title of p_method, so a response
			// carrying both shows two cards with that title.
			if	(jsonOrderInfo.has("payment_method_mag"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_p_method), jsonOrderInfo.getString("payment_method_mag")));

			if	(jsonOrderInfo.has("b_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("b_name")));
			
			if	(jsonOrderInfo.has("b_email"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_email), jsonOrderInfo.getString("b_email"), "email_item", true, false, true));
			
			if	(jsonOrderInfo.has("b_telephone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone), jsonOrderInfo.getString("b_telephone"), "phone_item", true, false, true));
			
			if	(jsonOrderInfo.has("b_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("b_company")));
			
			if	(jsonOrderInfo.has("b_address"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address), jsonOrderInfo.getString("b_address")));
			
			if	(jsonOrderInfo.has("b_address_1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_1), jsonOrderInfo.getString("b_address_1")));

			if	(jsonOrderInfo.has("b_address_2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_2), jsonOrderInfo.getString("b_address_2")));

			if	(jsonOrderInfo.has("b_street"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_street), jsonOrderInfo.getString("b_street")));
			
			if	(jsonOrderInfo.has("b_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("b_city")));			
			
			if	(jsonOrderInfo.has("b_region"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_region), jsonOrderInfo.getString("b_region")));			

			if	(jsonOrderInfo.has("b_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("b_postcode")));	

			if	(jsonOrderInfo.has("b_zip"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("b_zip")));	

			if	(jsonOrderInfo.has("b_zipcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("b_zipcode")));	

			// b_country_id and b_country both map to the country title. Each one present adds its
			// own card, with the id card first.
			if	(jsonOrderInfo.has("b_country_id"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("b_country_id")));

			if	(jsonOrderInfo.has("b_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("b_country")));

			if	(jsonOrderInfo.has("b_state"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_state), jsonOrderInfo.getString("b_state")));			
			
			if	(jsonOrderInfo.has("b_phone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone), jsonOrderInfo.getString("b_phone"), "phone_item", true, false, true));
			
			if	(jsonOrderInfo.has("b_phone_1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone), jsonOrderInfo.getString("b_phone_1"), "phone_item", true, false, true));
			
			if	(jsonOrderInfo.has("b_phone_2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone_mobile), jsonOrderInfo.getString("b_phone_2"), "phone_item", true, false, true));    
			
			if	(jsonOrderInfo.has("b_fax"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_fax), jsonOrderInfo.getString("b_fax"), "phone_item", true));    
		}
		catch(JSONException jsonEx)
		{
			// The exception is only logged, and the partly filled list is still returned below.
			Timber.e(jsonEx);
		}

		return infoCards;
	}
	
	/**
	 * Builds up to four cards from the customer, telephone, email and comment keys, each added
	 * only when its key is present.
	 */
	public ArrayList<InfoCard> parseCustomer(JSONObject jsonResponse)
	{
		Timber.i("Parse customer info");
		
        JSONObject jsonOrderInfo = null;
		try
		{
			jsonOrderInfo = jsonResponse.getJSONObject("order_info");
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		ArrayList<InfoCard> infoCards = new ArrayList<InfoCard>();

		if(jsonOrderInfo == null)
		{
			Timber.w("Order info = null");
			return infoCards;
		}

		// Fetched outside the try, unlike parseBilling, because getResources throws no
		// JSONException; the catch only has to cover the getString calls.
		Resources resources = context.getResources();
		
		try
		{
			if	(jsonOrderInfo.has("customer"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_customer), jsonOrderInfo.getString("customer")));

			// Telephone and email use the six-argument constructor with the "phone_item" and
			// "email_item" type strings, matching the contact cards in parseBilling and
			// parseShipping.
			if	(jsonOrderInfo.has("telephone"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_phone), jsonOrderInfo.getString("telephone"), "phone_item", true, false, true));    
			
			if	(jsonOrderInfo.has("email"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_email), jsonOrderInfo.getString("email"), "email_item", true, false, true));    
			
			if	(jsonOrderInfo.has("comment"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_comment), jsonOrderInfo.getString("comment")));
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		return infoCards;
	}

	/**
	 * Returns at most one card, for "customer_note". It uses the three-argument InfoCard
	 * constructor and is titled from order_details_customer_note_item_title.
	 */
	public ArrayList<InfoCard> parseCustomerNote(JSONObject jsonResponse)
	{
		Timber.i("Parse customer note");

		// The list is created before order_info is read, but the outcome matches the other
		// methods: an empty list on any lookup failure.
		ArrayList<InfoCard> infoCards = new ArrayList<InfoCard>();
		
		JSONObject jsonOrderInfo = null;
		try
		{
			jsonOrderInfo = jsonResponse.getJSONObject("order_info");
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}
		
		if(jsonOrderInfo == null)
		{
			Timber.w("Order info = null");
			return infoCards;
		}
		
		// Without the key, the method returns the empty list and logs nothing further.
		if(jsonOrderInfo.has("customer_note"))
		{
			try
			{
				String customerNote = jsonOrderInfo.getString("customer_note");
				// An empty note is dropped, so "customer_note": "" returns an empty list, the same
				// as a response without the key.
				if (!customerNote.isEmpty())
					infoCards.add(new InfoCard(context.getResources().getString(R.string.order_details_customer_note_item_title), customerNote, true));
			}
			catch(JSONException jsonEx)
			{
				Timber.e(jsonEx);
			}
		}
		
		return infoCards;
	}
	
	/**
	 * Works like parseBilling for the delivery side. It turns delivery_*, d_*, s_* and
	 * shipping-method keys into cards in the order checked, and several keys can share one title.
	 */
	public ArrayList<InfoCard> parseShipping(JSONObject jsonResponse)
	{
		Timber.i("Parse shipping");
		
		JSONObject jsonOrderInfo = null;
		try
		{
			jsonOrderInfo = jsonResponse.getJSONObject("order_info");
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		ArrayList<InfoCard> infoCards = new ArrayList<InfoCard>();

		if(jsonOrderInfo == null)
		{
			Timber.w("Order info = null");
			return infoCards;
		}

        // Looked up before the try, as in parseCustomer. Any JSONException from the getString
        // calls below ends the section and keeps the cards added so far.
        Resources resources = context.getResources();
		try
		{
			if	(jsonOrderInfo.has("delivery_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("delivery_name")));

			if	(jsonOrderInfo.has("delivery_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("delivery_company")));
			
			if	(jsonOrderInfo.has("delivery_street_address"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_street), jsonOrderInfo.getString("delivery_street_address")));
			
			if	(jsonOrderInfo.has("delivery_suburb"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_suburb), jsonOrderInfo.getString("delivery_suburb")));

			if	(jsonOrderInfo.has("delivery_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("delivery_city")));			

			if	(jsonOrderInfo.has("delivery_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("delivery_postcode")));			

			if	(jsonOrderInfo.has("delivery_state"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_state), jsonOrderInfo.getString("delivery_state")));			

			if	(jsonOrderInfo.has("delivery_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("delivery_country")));			

			//delivery
			if	(jsonOrderInfo.has("d_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("d_name")));
			
			if	(jsonOrderInfo.has("d_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("d_company")));

			if  (jsonOrderInfo.has("d_address1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address), jsonOrderInfo.getString("d_address1")));

			if  (jsonOrderInfo.has("d_address2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_line_2), jsonOrderInfo.getString("d_address2")));
			
			if	(jsonOrderInfo.has("d_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("d_city")));
			
			if	(jsonOrderInfo.has("d_state"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_state), jsonOrderInfo.getString("d_state")));
			
			if	(jsonOrderInfo.has("d_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("d_postcode")));
			
			if	(jsonOrderInfo.has("d_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("d_country")));
			
			if	(jsonOrderInfo.has("d_other"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_other), jsonOrderInfo.getString("d_other")));
			
			//phone_item
			if	(jsonOrderInfo.has("d_phone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone_home), jsonOrderInfo.getString("d_phone"), "phone_item", true, false, true));    
			
			if	(jsonOrderInfo.has("d_phone_mobile"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone_mobile), jsonOrderInfo.getString("d_phone_mobile"), "phone_item", true, false, true));    
			
			// s_method and shipping_method_mag both use the shipping-method title, so each one
			// present adds its own card.
			if	(jsonOrderInfo.has("s_method"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_s_method), jsonOrderInfo.getString("s_method")));

			if	(jsonOrderInfo.has("shipping_method_mag"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_s_method), jsonOrderInfo.getString("shipping_method_mag")));

			if	(jsonOrderInfo.has("s_name"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_name), jsonOrderInfo.getString("s_name")));
			
			if	(jsonOrderInfo.has("s_email"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_email), jsonOrderInfo.getString("s_email"), "email_item", true, false, true));    
			
			if	(jsonOrderInfo.has("s_company"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_company), jsonOrderInfo.getString("s_company")));
			
			if	(jsonOrderInfo.has("s_address"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address), jsonOrderInfo.getString("s_address")));

			if	(jsonOrderInfo.has("s_address_1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_1), jsonOrderInfo.getString("s_address_1")));
			
			if	(jsonOrderInfo.has("s_address_2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_address_2), jsonOrderInfo.getString("s_address_2")));

			if	(jsonOrderInfo.has("s_street"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_street), jsonOrderInfo.getString("s_street")));

			if	(jsonOrderInfo.has("s_city"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_city), jsonOrderInfo.getString("s_city")));

			if	(jsonOrderInfo.has("s_region"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_region), jsonOrderInfo.getString("s_region")));

			if	(jsonOrderInfo.has("s_postcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("s_postcode")));

			// s_postcode, s_zip and s_zipcode all map to the postcode title, so a response with
			// two of them yields two postcode cards.
			if	(jsonOrderInfo.has("s_zip"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("s_zip")));

			if	(jsonOrderInfo.has("s_zipcode"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_postcode), jsonOrderInfo.getString("s_zipcode")));

			if	(jsonOrderInfo.has("s_country_id"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("s_country_id")));

			if	(jsonOrderInfo.has("s_country"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_country), jsonOrderInfo.getString("s_country")));

			if	(jsonOrderInfo.has("s_state"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_state), jsonOrderInfo.getString("s_state")));			

			if	(jsonOrderInfo.has("s_phone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone), jsonOrderInfo.getString("s_phone"), "phone_item", true, false, true));

			if	(jsonOrderInfo.has("s_phone_1"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone), jsonOrderInfo.getString("s_phone_1"), "phone_item", true, false, true));

			if	(jsonOrderInfo.has("s_phone_2"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone_mobile), jsonOrderInfo.getString("s_phone_2"), "phone_item", true, false, true));    

			if	(jsonOrderInfo.has("s_telephone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_phone), jsonOrderInfo.getString("s_telephone"), "phone_item", true, false, true));    

			if	(jsonOrderInfo.has("s_fax"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_fax), jsonOrderInfo.getString("s_fax"), "phone_item", true, false, true));    

			if	(jsonOrderInfo.has("s_zone"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_zone), jsonOrderInfo.getString("s_zone")));
			
		}
		catch(JSONException jsonEx)
		{
			// The exception is logged and swallowed, as in the other sections.
			Timber.e(jsonEx);
		}

		return infoCards;
	}
	
	/**
	 * Gathers amount cards from order_info in the order checked, then appends title/value pairs
	 * from the top-level "order_total" array, then a last group of order_info totals. Amounts are
	 * copied as strings with no arithmetic or formatting, so a numeric 12.5 in the JSON becomes
	 * the text "12.5".
	 */
	public ArrayList<InfoCard> parseTotals(JSONObject jsonResponse)
	{
		Timber.i("Parse totals");
		
		JSONObject jsonOrderInfo = null;
		try
		{
			jsonOrderInfo = jsonResponse.getJSONObject("order_info");
		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		ArrayList<InfoCard> infoCards = new ArrayList<InfoCard>();
		
		if(jsonOrderInfo == null)
		{
			Timber.w("Order info = null");
			return infoCards;
		}

		try
		{
			// discount and d_amount below share the order_info_d_amount title, so both can appear
			// as separate cards.
			Resources resources = context.getResources();
			if	(jsonOrderInfo.has("total_products"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_total_products), jsonOrderInfo.getString("total_products")));

			if	(jsonOrderInfo.has("total_products_wt"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_total_products_wt), jsonOrderInfo.getString("total_products_wt")));	

			if	(jsonOrderInfo.has("total_discounts"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_total_discounts), jsonOrderInfo.getString("total_discounts")));	

			if	(jsonOrderInfo.has("total_shipping"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_total_shipping), jsonOrderInfo.getString("total_shipping")));	

			if	(jsonOrderInfo.has("total_wrapping"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_total_wrapping), jsonOrderInfo.getString("total_wrapping")));	

			if	(jsonOrderInfo.has("total_paid_real"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_total_paid_real), jsonOrderInfo.getString("total_paid_real")));	
			
			if	(jsonOrderInfo.has("discount"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_d_amount), jsonOrderInfo.getString("discount")));	
			
			if	(jsonOrderInfo.has("subtotal"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_subtotal), jsonOrderInfo.getString("subtotal")));	

			if	(jsonOrderInfo.has("sh_amount"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_sh_amount), jsonOrderInfo.getString("sh_amount")));	

			if	(jsonOrderInfo.has("tax_amount"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_tax_amount), jsonOrderInfo.getString("tax_amount")));	

			if	(jsonOrderInfo.has("d_amount"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_d_amount), jsonOrderInfo.getString("d_amount")));	

			if	(jsonOrderInfo.has("g_total"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_g_total), jsonOrderInfo.getString("g_total")));	

			// t_paid, t_refunded and t_due are added in that order whenever present; nothing
			// checks that they agree with each other.
			if	(jsonOrderInfo.has("t_paid"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_t_paid), jsonOrderInfo.getString("t_paid")));

			if	(jsonOrderInfo.has("t_refunded"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_t_refunded), jsonOrderInfo.getString("t_refunded")));

			if	(jsonOrderInfo.has("t_due"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_t_due), jsonOrderInfo.getString("t_due")));

			if (jsonOrderInfo.has("coupon_discount"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_coupon_discount), jsonOrderInfo.getString("coupon_discount")));

			if (jsonOrderInfo.has("shipping_cost"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_shipping_cost), jsonOrderInfo.getString("shipping_cost")));

			if (jsonOrderInfo.has("payment_surcharge"))
				infoCards.add(new InfoCard(resources.getString(R.string.order_info_payment_surcharge), jsonOrderInfo.getString("payment_surcharge")));
			
			// title/value pairs listed at the top level of the response
			if(jsonResponse.has("order_total"))
			{
				// Read from jsonResponse, not jsonOrderInfo. The top-level "order_total" must be
				// an array of objects, while the order_info key of the same name is read as a
				// single string further down. If the top-level value is not an array, the
				// exception skips every card after this point.
				JSONArray items = jsonResponse.getJSONArray("order_total");
				if (items.length() > 0)
				{
					for(int i = 0; i < items.length(); i++)
					{
						JSONObject jsonObj = items.getJSONObject(i);

						// Title and value are taken verbatim from each object, so
						// {"title":"Tax","value":"2.00"} adds a card titled Tax. An element
						// missing either key throws and ends the section.
						infoCards.add(new InfoCard(jsonObj.getString("title"), jsonObj.getString("value")));
					}
				}
			}

			// These order_info totals are checked after the top-level pairs, so when both are
			// present they follow them in the list.
			if	(jsonOrderInfo.has("order_subtotal"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_order_subtotal), jsonOrderInfo.getString("order_subtotal")));

			if	(jsonOrderInfo.has("order_shipment"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_order_shipment), jsonOrderInfo.getString("order_shipment")));

			if	(jsonOrderInfo.has("order_payment"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_order_payment), jsonOrderInfo.getString("order_payment")));

			// total_paid and order_total share the str_total title, so a response with both gets
			// two total cards.
			if	(jsonOrderInfo.has("total_paid"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_total), jsonOrderInfo.getString("total_paid")));

			if	(jsonOrderInfo.has("order_total"))
				infoCards.add(new InfoCard(resources.getString(R.string.str_total), jsonOrderInfo.getString("order_total")));
			

		}
		catch(JSONException jsonEx)
		{
			Timber.e(jsonEx);
		}

		// The list may hold only part of the expected totals if a lookup threw above.
		return infoCards;
	}
}
