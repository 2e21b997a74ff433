/*
 * Maps an error code to a string resource for display: HTTP statuses 403, 404, 500 and 503, plus
 * app-specific codes from 1555550 up. Codes 1555555 and 1555575 break out of the switch to the
 * authentication message below it. Any unlisted code gets the unknown-connection message.
 */
package com.tordabex.util;

import com.Magento.MobileAssistant.R;

public class ConnectionErrorMapper {

	public static int getErrorMessageResId(int errorId) {
		switch (errorId) {
			case 403:
				return R.string.you_dont_have_permission;
			case 404:
				return R.string.err_no_module;
			case 500:
				return R.string.conn_error_500;
			case 503:
				return R.string.conn_error_503;
			case 1555550:
				return R.string.conn_error_no_internet;
			case 1555551:
				return R.string.conn_error_empty_url;
			case 1555552:
				return R.string.conn_error_no_response;
			case 1555553:
				return R.string.conn_error_empty_response;
			case 1555555:
			case 1555575:
				// reported as an authentication error
				break;
			case 1555557:
				return R.string.conn_error_unknown_cart_type;
			case 1555567:
				return R.string.err_module_disabled;
			case 1555571:
				return R.string.err_incorrect_certificate;
			case 1555578:
				return R.string.conn_error_action_forbidden;
			case 1555579:
				return R.string.conn_timedout_error;
			case 1555580:
				return R.string.user_disabled;
			case 1555581:
				return R.string.response_invalid;
			case 1555582:
				return R.string.server_not_available;
			default:
				return R.string.conn_error_unknown_connection_error;
		}
		// Reached only from the two authentication cases, since every other case returns inside
		// the switch.
		return R.string.conn_error_auth_error;
	}
}
