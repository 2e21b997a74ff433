package com.tordabex.app_widget;

import com.tordabex.app_widget.widget.MobileAssistantWidgetMain;

/**
 * The home-screen widget provider under the name the code looks it up by
 * (application_package + ".app_widget.MobileAssistantWidget").
 */
public class MobileAssistantWidget extends MobileAssistantWidgetMain {
}
