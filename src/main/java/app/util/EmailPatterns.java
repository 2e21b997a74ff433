/*
 * Gives the sign-in form one shared e-mail pattern, the platform's own address pattern.
 */
package app.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The pattern e-mail addresses are checked against.
 */
public final class EmailPatterns {
    public static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;
}
