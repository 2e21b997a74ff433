/*
 * Reads the status rows stored for the current connection into StatusItem entries and finds an
 * entry's position by code, so a status spinner can be filled and preselected.
 */
package com.tordabex.util;

import android.content.ContentValues;
import android.content.Context;

import com.tordabex.MainApp;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.widgets.StatusItem;

import java.util.List;

/**
 * The order statuses stored for the current connection, as spinner items.
 */
public class StatusUtils {

    /**
     * Name and code of each stored status of the current connection, in stored order; empty when none is stored.
     */
    public static StatusItem[] getStatuses(Context context) {
        // The current connection must be set, since its connectionId is read directly.
        List<ContentValues> statuses = new StoreStatusDao(context)
                .getByConnection(MainApp.getInstance().getCurrentConnection().connectionId);
        if (statuses == null) {
            return new StatusItem[0];
        }
        StatusItem[] items = new StatusItem[statuses.size()];
        for (int i = 0; i < statuses.size(); i++) {
            ContentValues cv = statuses.get(i);
            // Every row needs both a name and a code value; a missing one makes get() return null
            // and toString() throw.
            items[i] = new StatusItem(cv.get("name").toString(), cv.get("code").toString());
        }
        return items;
    }

    /**
     * Position of the item with this code; 0 (the first item) when none has it.
     */
    public static int indexOfCode(String code, StatusItem[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getCode().equals(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same result as indexOfCode: code "complete" in [pending, complete] gives 1, and an unknown
     * code gives 0.
     */
    public static int getStatusPosition(String code, StatusItem[] items) {
        return indexOfCode(code, items);
    }
}
