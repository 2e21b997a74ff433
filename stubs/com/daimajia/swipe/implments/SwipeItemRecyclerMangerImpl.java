// Stand-in for daimajia AndroidSwipeLayout (not served by a registry):
// keeps the open rows of a RecyclerSwipeAdapter by position, restores them on the recycled row
// views, and in Single mode closes the other rows when one opens.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Map<SwipeLayout, RowBinding> bindings = new WeakHashMap<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(bindings.keySet())) {
            layout.close(false);
        }
    }

    public void bind(View view, int position) {
        int swipeLayoutId = adapter.getSwipeLayoutResourceId(position);
        SwipeLayout layout = (SwipeLayout) view.findViewById(swipeLayoutId);
        if (layout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        RowBinding binding = bindings.get(layout);
        if (binding == null) {
            binding = new RowBinding(layout);
            bindings.put(layout, binding);
            layout.addSwipeListener(binding);
        }
        binding.position = position;
        if (openPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    private class RowBinding implements SwipeLayout.SwipeListener {
        final SwipeLayout layout;
        int position;

        RowBinding(SwipeLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
                for (RowBinding other : new ArrayList<>(bindings.values())) {
                    if (other != this) {
                        other.layout.close(true);
                    }
                }
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
            openPositions.remove(position);
        }
    }
}
