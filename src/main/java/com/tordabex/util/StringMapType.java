package com.tordabex.util;

import b.c.e.c.a_2;

import java.util.Map;

/**
 * Type token subclass; its generic superclass carries Map<String, String> so the parser can
 * rebuild the parameterized type at runtime.
 */
final class StringMapType extends a_2<Map<String, String>> {
}
