/*
 * Maps a dark-theme flag to a concrete color for each UI role. Every method picks one of two color
 * resources and resolves it through ContextCompat into a color int. The methods share no state and
 * can be called in any order. Several roles share a resource, such as gray600 in light theme for
 * primary dark, disabled error and black.
 */
package com.tordabex.common

import android.content.Context
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import com.Magento.MobileAssistant.R

object ColorResolver {
    @ColorInt
    fun primaryColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        // Example: true picks color_primary and false picks color_primary_dark.
        val colorId = if (didUserEnableDarkTheme) R.color.color_primary else R.color.color_primary_dark
        // Returns the resolved color value rather than the resource id, matching the @ColorInt
        // contract.
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun facebookColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        val colorId = if (didUserEnableDarkTheme) R.color.facebook else R.color.facebook_disabled
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun errorColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        // In dark theme this shares holo_red_light with disabledErrorColor, so the two differ only
        // in light theme, where they are red versus gray600.
        val colorId = if (didUserEnableDarkTheme) R.color.holo_red_light else R.color.red
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun errorHighlightColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        // Light theme falls back to the inverse primary text color rather than a dedicated error
        // tone.
        val colorId = if (didUserEnableDarkTheme) R.color.color_dark_error_high_light else R.color.color_text_primary_inverse
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun primaryDarkColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        val colorId = if (didUserEnableDarkTheme) R.color.color_primary_dark else R.color.gray600
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun disabledErrorColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        val colorId = if (didUserEnableDarkTheme) R.color.holo_red_light else R.color.gray600
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun transparentWhiteColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        // Dark theme returns plain white, and only the light theme variant is half transparent.
        val colorId = if (didUserEnableDarkTheme) R.color.white else R.color.half_transparent_white
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun blackColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        // Light theme gets gray600, the same value that primaryDarkColor and disabledErrorColor
        // return there.
        val colorId = if (didUserEnableDarkTheme) R.color.solid_black else R.color.gray600
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun lightGrayColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        val colorId = if (didUserEnableDarkTheme) R.color.white else R.color.light_gray
        return ContextCompat.getColor(context, colorId)
    }

    @ColorInt
    fun accentRedColor(context: Context, didUserEnableDarkTheme: Boolean): Int {
        // Light theme reuses color_primary, the value primaryColor returns in dark theme.
        val colorId = if (didUserEnableDarkTheme) R.color.red else R.color.color_primary
        return ContextCompat.getColor(context, colorId)
    }
}
