/*
 * Turns a period spinner position into two MM/dd/yyyy strings under the keys date_from and
 * date_to, and leaves the range math for each known period to AppHelper.getDateRange.
 */
package com.tordabex.app_widget;

import android.app.Activity;
import android.content.Context;

import com.tordabex.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateRangeHelper {
    public HashMap<String, String> buildDateRange(int selectedPos, Context context, Activity activity){
        HashMap<String, String> dateValues = new HashMap<String, String>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateFrom = "";
        // dateTo defaults to today and is kept unless a range is found below.
        String dateTo = dateFormat.format(new Date());
        Calendar check_date = Calendar.getInstance();
        check_date.setTime(new Date());
        HashMap<String, String> dateRange = null;
        AppHelper appHelper = AppHelper.getInstance();
        // pick the range for the selected period
        switch (selectedPos){
            case 0:
                dateRange = appHelper.getDateRange("today", dateFormat);
                break;
            case 1:
                dateRange = appHelper.getDateRange("3_days", dateFormat);
                break;
            case 2:
                dateRange = appHelper.getDateRange("this_week", dateFormat);
                break;
            case 3:
                dateRange = appHelper.getDateRange("this_month", dateFormat);
                break;
            case 4:
                dateRange = appHelper.getDateRange("prev_month", dateFormat);
                break;
            case 5:
                dateRange = appHelper.getDateRange("this_quarter", dateFormat);
                break;
            case 6:
                dateRange = appHelper.getDateRange("this_year", dateFormat);
                break;
            default:
                // Any other position, such as -1 or 7, yields today for both ends.
                dateFrom = dateTo;
                break;
        }

        // If getDateRange returns null for a listed position, dateFrom stays the empty string and
        // dateTo stays today.
        if(dateRange != null){
            dateFrom = (String) dateRange.get("date_from");
            dateTo = (String) dateRange.get("date_to");
        }
        dateValues.put("date_from", dateFrom);
        dateValues.put("date_to", dateTo);

        return dateValues;
    }
}
