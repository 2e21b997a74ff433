package com.tordabex.products;

import android.support.annotation.NonNull;

/**
 * An option with an id and a name, ordered by case-sensitive String comparison of names, so "Zeta"
 * sorts before "apple".
 */
public class SortableOption  implements Comparable<SortableOption>{
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(@NonNull SortableOption another) {
        return getName().compareTo(another.getName());
    }
}
