package com.tordabex.connection.dialogs;

import b.c.e.c.a_2;

import java.util.Map;

 /**
  * Typed subclass of a_2 that keeps a reference to the colour dialog.
  */
 class ParamsRequest extends a_2<Map<String, String>> {
        final StatusColorDialog fragment;

        ParamsRequest(StatusColorDialog fragment) {
            this.fragment = fragment;
        }
    }
