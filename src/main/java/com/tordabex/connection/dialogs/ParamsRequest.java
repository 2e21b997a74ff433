package com.tordabex.connection.dialogs;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

 /**
  * Typed subclass of TypeToken that keeps a reference to the colour dialog.
  */
 class ParamsRequest extends TypeToken<Map<String, String>> {
        final StatusColorDialog fragment;

        ParamsRequest(StatusColorDialog fragment) {
            this.fragment = fragment;
        }
    }
