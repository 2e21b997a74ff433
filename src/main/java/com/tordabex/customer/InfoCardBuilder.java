/*
 * Turns customer JSON objects from server responses into ordered lists of InfoCard label/value
 * pairs. There is one parse method per section: a stored address, billing details, account details
 * and shipping details. Each method checks a fixed sequence of keys and, for every key present,
 * pairs a localized label from string resources with the string value, so the list order follows
 * the code's order rather than the JSON's. The billing and shipping parsers first descend into a
 * nested user_info object when one exists, and the account parser picks between general_info and
 * user_info. A JSONException is logged and ends parsing, leaving whatever cards were already
 * added.
 */
package com.tordabex.customer;

import android.content.Context;
import android.content.res.Resources;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;

import timber.log.Timber;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the Context, so one instance can serve any number of parse calls; each
 * call builds and returns a new list.
 */
public class InfoCardBuilder {

    /**
     * Only used to reach Resources for card labels, so it must be non-null before any parse method
     * receives a non-empty object.
     */
    Context context;

    public InfoCardBuilder(Context ctx) {
        this.context = ctx;
    }

    /**
     * Keys are matched exactly and each is optional; a missing key just skips its card, and any
     * key not listed here is ignored. For example {"first_name":"Ann","city":"Rome"} yields two
     * cards, first name then city, with no street or phone cards.
     */
    public ArrayList<InfoCard> parseAddress(JSONObject json) {

        ArrayList<InfoCard> res = new ArrayList<InfoCard>();

        // A null or empty object returns an empty list without touching resources.
        if (json != null && json.length() > 0) {
            try {

                // Fetched once per call and reused for every label below.
                Resources resources = context.getResources();

                if (json.has("alias"))
                    res.add(new InfoCard(resources.getString(R.string.str_address_alias),
                            json.getString("alias")));

                if (json.has("first_name"))
                    res.add(new InfoCard(resources.getString(R.string.str_firstname),
                            json.getString("first_name")));

                if (json.has("last_name"))
                    res.add(new InfoCard(resources.getString(R.string.str_lastname),
                            json.getString("last_name")));

                if (json.has("company"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_company),
                            json.getString("company")));

                if (json.has("address1"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_address_1),
                            json.getString("address1")));

                if (json.has("address2"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_address_2),
                            json.getString("address2")));

                if (json.has("postcode"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_postcode),
                            json.getString("postcode")));

                if (json.has("city"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_city),
                            json.getString("city")));

                if (json.has("state"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_state),
                            json.getString("state")));

                if (json.has("country"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_country),
                            json.getString("country")));

                // Phone numbers use the longer InfoCard constructor with the "phone_item" tag and
                // extra flags, which the other address fields do not get; the home phone card
                // comes before the mobile one.
                if (json.has("phone")) {
                    InfoCard phone = new InfoCard(resources.getString(R.string.order_info_phone_home),
                            json.getString("phone"), "phone_item", true, true, true);
                    res.add(phone);
                }

                if (json.has("phone_mobile")) {

                    InfoCard phoneMobile = new InfoCard(resources.getString(R.string.order_info_phone),
                            json.getString("phone_mobile"), "phone_item", true, true, true);

                    res.add(phoneMobile);
                }

                if (json.has("other"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_other),
                            json.getString("other")));

            } catch (JSONException ex) {
                // Logging instead of rethrowing means callers always get a list; after a failure
                // it holds only the cards added before the failing key.
                Timber.e(ex);
            }
        }

        return res;
    }

    /**
     * The argument may be a full response carrying user_info.billing_info or the billing object
     * itself; both are read with the same b_-prefixed keys. If user_info exists but has no
     * billing_info, the outer object is read directly.
     */
    public ArrayList<InfoCard> parseBillingInfo(JSONObject json) {

        ArrayList<InfoCard> res = new ArrayList<InfoCard>();

        // The descent is best-effort: if user_info or billing_info is not an object, the exception
        // is logged and the original object is parsed instead.
        if (json.has("user_info")) {
            try {
                JSONObject j = json.getJSONObject("user_info");
                if (j != null) {
                    if (j.has("billing_info"))
                        json = j.getJSONObject("billing_info");
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        if (json != null && json.length() > 0) {
            try {
                Resources resources = context.getResources();

                if (json.has("b_firstname"))
                    res.add(new InfoCard(resources.getString(R.string.str_firstname),
                            json.getString("b_firstname")));

                if (json.has("b_lastname"))
                    res.add(new InfoCard(resources.getString(R.string.str_lastname),
                            json.getString("b_lastname")));

                if (json.has("b_company"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_company),
                            json.getString("b_company")));

                if (json.has("b_address_1"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_address_1),
                            json.getString("b_address_1")));

                if (json.has("b_address_2"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_address_2),
                            json.getString("b_address_2")));

                if (json.has("b_city"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_city),
                            json.getString("b_city")));

                if (json.has("b_postcode"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_postcode),
                            json.getString("b_postcode")));

                if (json.has("b_state"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_state),
                            json.getString("b_state")));

                if (json.has("b_country"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_country),
                            json.getString("b_country")));

                // Unlike the address parser, billing phone and email use the five-argument
                // constructor, tagged "phone_item" and "email_item" respectively.
                if (json.has("b_phone"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_phone),
                            json.getString("b_phone"), "phone_item", true, true));

                if (json.has("b_email")) {
                    res.add(new InfoCard(resources.getString(R.string.str_email),
                            json.getString("b_email"), "email_item", true, true));
                }
            } catch (JSONException ex) {
                Timber.e(ex);
            }
        }

        return res;
    }

    /**
     * Returns an empty list when neither general_info nor user_info is present; general_info wins
     * when both are. Apart from the combined name, each card comes from one optional key of the
     * chosen object.
     */
    public ArrayList<InfoCard> parseAccountInfo(JSONObject json) {

        ArrayList<InfoCard> res = new ArrayList<InfoCard>();
        if (json != null && json.length() > 0) {

            try {

                JSONObject obj = null;

                // If general_info exists but is not an object, getJSONObject throws, the user_info
                // fallback is skipped, and the empty list is returned after logging.
                if (json.has("general_info"))
                    obj = json.getJSONObject("general_info");

                if (obj == null) {

                    if (json.has("user_info"))
                        obj = json.getJSONObject("user_info");
                }

                if (obj == null)
                    return res;

                Resources resources = context.getResources();

                // Builds the display name from firstname and lastname, adding the space only after
                // a first name: {"firstname":"Ann","lastname":"Lee"} gives "Ann Lee", lastname
                // alone gives "Lee".
                String name = "";
                if (obj.has("firstname")) {
                    name += obj.getString("firstname");
                }

                if (obj.has("lastname")) {
                    if (!name.isEmpty()) {
                        name += " ";
                    }
                    name += obj.getString("lastname");
                }

                // A name key replaces whatever was assembled above, so
                // {"firstname":"Ann","name":"A. Lee"} shows "A. Lee".
                if (obj.has("name")) {
                    name = obj.getString("name");
                }

                // Added even when none of the three name keys exists, so the list for a found
                // object begins with this card, whose value may be empty.
                res.add(new InfoCard(resources.getString(R.string.str_name), name));

                if (obj.has("username"))
                    res.add(new InfoCard(resources.getString(R.string.str_username),
                            obj.getString("username")));

                if (obj.has("role"))
                    res.add(new InfoCard(resources.getString(R.string.str_role),
                            obj.getString("role")));

                if (obj.has("nickname"))
                    res.add(new InfoCard(resources.getString(R.string.str_nickname),
                            obj.getString("nickname")));

                if (obj.has("full_name"))
                    res.add(new InfoCard(resources.getString(R.string.str_display_name),
                            obj.getString("full_name")));

                if (obj.has("website"))
                    res.add(new InfoCard(resources.getString(R.string.str_website),
                            obj.getString("website")));

                if (obj.has("address"))
                    res.add(new InfoCard(resources.getString(R.string.str_address),
                            obj.getString("address")));

                if (obj.has("company"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_company),
                            obj.getString("company")));

                if (obj.has("zip"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_postcode),
                            obj.getString("zip")));

            } catch (JSONException ex) {
                Timber.e(ex);
            }
        }

        return res;
    }

    /**
     * Mirrors parseBillingInfo with shipping_info and s_-prefixed keys, but produces no phone or
     * email cards.
     */
    public ArrayList<InfoCard> parseShippingInfo(JSONObject json) {

        ArrayList<InfoCard> res = new ArrayList<InfoCard>();

        if (json.has("user_info")) {
            try {
                JSONObject j = json.getJSONObject("user_info");
                if (j != null) {
                    if (j.has("shipping_info"))
                        json = j.getJSONObject("shipping_info");
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        if (json != null && json.length() > 0) {

            try {
                Resources resources = context.getResources();

                if (json.has("s_firstname"))
                    res.add(new InfoCard(resources.getString(R.string.str_firstname),
                            json.getString("s_firstname")));

                if (json.has("s_lastname"))
                    res.add(new InfoCard(resources.getString(R.string.str_lastname),
                            json.getString("s_lastname")));

                if (json.has("s_company"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_company),
                            json.getString("s_company")));

                if (json.has("s_address_1"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_address_1),
                            json.getString("s_address_1")));

                if (json.has("s_address_2"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_address_2),
                            json.getString("s_address_2")));

                if (json.has("s_city"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_city),
                            json.getString("s_city")));

                if (json.has("s_postcode"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_postcode),
                            json.getString("s_postcode")));

                if (json.has("s_state"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_state),
                            json.getString("s_state")));

                if (json.has("s_country"))
                    res.add(new InfoCard(resources.getString(R.string.order_info_country),
                            json.getString("s_country")));

            } catch (JSONException ex) {
                Timber.e(ex);
            }
        }

        return res;
    }
}
