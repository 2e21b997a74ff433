package com.tordabex.app_widget.widget;

/**
 * Special interface for widget task.
 */

interface WidgetUpdateTarget {}
