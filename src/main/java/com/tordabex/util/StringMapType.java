/*
 * Gson type token for Map<String, String>, used when parsing the status color JSON.
 */
package com.tordabex.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class StringMapType extends TypeToken<Map<String, String>> {
}
