/*
 * Pager adapter for a tabbed screen that keeps each tab's fragment, title resource and optional
 * count text in three lists indexed by tab position. addTab appends to all three together,
 * createTabView builds a tab's custom view from them, and updateTabCount changes the stored count
 * and any custom view already on the TabLayout.
 */
package com.tordabex.orders.details;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<Integer> titleIds = new ArrayList<Integer>();
	private final List<String> countTexts = new ArrayList<String>();
	private Context context;
	private TabLayout tabLayout;

	TabsPagerAdapter(FragmentManager fm, Context context, TabLayout tabLayout) {
		super(fm);
		this.context = context;
		this.tabLayout = tabLayout;
	}

	void addTab(Fragment fragment, int title, String countText) {
		fragments.add(fragment);
		titleIds.add(title);
		countTexts.add(countText);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * A null count text hides the count view; any other text is shown as is.
	 */
	View createTabView(int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
		TextView tv = (TextView) v.findViewById(android.support.v4.R.id.title);
		tv.setText(context.getResources().getString(titleIds.get(position)));

		TextView countView = (TextView) v.findViewById(R.id.count);
		String countText = countTexts.get(position);
		if (countText != null) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(countText);
		} else {
			countView.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * The count is stored first, so a custom view created later shows it; for example,
	 * updateTabCount(0, 12) stores "12" and, if tab 0 has a custom view, shows 12 there.
	 */
	void updateTabCount(int tabIndex, int count) {
		if (tabIndex >= countTexts.size()) {
			return;
		}

		Timber.i("updateCount: " + count);
		countTexts.set(tabIndex, String.valueOf(count));

		TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
		if (tab == null) {
			return;
		}

		View tabView = tab.getCustomView();
		// Tabs without a custom view have no count display, so only the stored text changes.
		if (tabView == null) {
			return;
		}

		TextView countView = ((TextView) tabView.findViewById(R.id.count));
		countView.setVisibility(View.VISIBLE);
		countView.setText(String.valueOf(count));
	}
}
