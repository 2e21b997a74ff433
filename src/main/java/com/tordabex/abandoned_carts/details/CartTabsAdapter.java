/*
 * Pages a fixed set of tab fragments. Each tab has a title resource and an optional count badge,
 * kept in three parallel lists indexed by tab position. Tabs are added with addTab in display
 * order. createTabView builds a tab's custom view from the stored title and count, and setTabCount
 * updates both the stored count and, when it exists, the tab's live view.
 */
package com.tordabex.abandoned_carts.details;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

import java.util.ArrayList;
import java.util.List;

public class CartTabsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> titleResIds = new ArrayList<>();
    private final List<String> tabCounts = new ArrayList<>();
    private Activity activity;
    private TabLayout tabLayout;

    public CartTabsAdapter(FragmentManager fm, Activity activity, TabLayout tabLayout) {
        super(fm);
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    /**
     * The tab's position is its call order; a null totalCount hides the badge until setTabCount
     * supplies one.
     */
    public void addTab(Fragment pagerItemFragment, int titleId,String totalCount) {
        fragments.add(pagerItemFragment);
        titleResIds.add(titleId);
        tabCounts.add(totalCount);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public View createTabView(int tabNumber) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        TextView txtTitle = (TextView) view.findViewById(android.support.v4.R.id.title);
        txtTitle.setText(activity.getResources().getString(titleResIds.get(tabNumber)));
        TextView txtCount = (TextView) view.findViewById(R.id.count);
        String count = tabCounts.get(tabNumber);
        if (count != null) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(count);
        } else {
            txtCount.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * An index past the added tabs is ignored. The stored count is updated first, so a tab whose
     * custom view is not attached yet still gets the value when createTabView builds it.
     */
    public void setTabCount(int tabNumber, int value) {
        if (tabNumber >= tabCounts.size()) return;
        tabCounts.set(tabNumber, String.valueOf(value));

        TabLayout.Tab tab = tabLayout.getTabAt(tabNumber);
        if (tab == null) return;
        View customView = tab.getCustomView();
        if (customView == null) return;
        TextView txtCount = (TextView) customView.findViewById(R.id.count);
        txtCount.setVisibility(View.VISIBLE);
        txtCount.setText(String.valueOf(value));
    }
}
