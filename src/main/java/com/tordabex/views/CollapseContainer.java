/*
 * Collapsible section: init inflates a header and a content area, restores the open or closed flag
 * from shared preferences and wires header clicks to toggle it. The preference key joins the
 * current connection and the title. After inflation, onFinishInflate moves the children declared
 * in XML into the content layout. updateState turns the flag into content visibility and an icon,
 * and saves the flag on every call.
 */
package com.tordabex.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;

public class CollapseContainer extends RelativeLayout {
    boolean expanded = false;

    private String title = "";

    private LinearLayout contentLayout;
    private View expandIcon;

    private SharedPreferences prefs;

    public CollapseContainer(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // move the declared children (everything after the inflated header) into the content layout
        View child;
        // getChildAt returns null once index 1 is past the end; each removal shifts the next child
        // down to index 1, so the loop stops when only index 0 is left.
        while ((child = getChildAt(1)) != null) {
            removeView(child);
            contentLayout.addView(child);
        }
    }

    private void init(Context context) {
        //inflate
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collapse_container, this, true);

        TextView titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
        titleView.setText(title);

        View header = view.findViewById(R.id.main_section_title);
        contentLayout = (LinearLayout) view.findViewById(android.support.design.R.id.container);

        expandIcon = view.findViewById(R.id.section_main_expand_collapse_icon);

        // In the layout editor it returns before preferences are touched, so prefs stays null and
        // no state is restored or click handler set.
        if (isInEditMode()) return;
        prefs = MainApp.getInstance().getSharedPreferences("collapse_conteiner", 0);
        // Key example: connection A and title Details give A_Details; with no saved value the flag
        // starts false.
        expanded = prefs.getBoolean(MainApp.getInstance().getCurrentConnection() + "_" + title, false);
        updateState();
        header.setOnClickListener(new CollapseClickListener(this));
    }

    public CollapseContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CollapseContainer, 0, 0);

        // The title must be read before init, which uses it for the header text and the preference
        // key; the other constructors keep the field's initial value.
        title = typedArray.getString(0);

        init(context);
    }

    public CollapseContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    final void updateState() {
        // A true flag hides the content and shows the expand icon; false shows the content with
        // the collapse icon.
        if (expanded) {
            expandIcon.setBackgroundResource(R.drawable.ic_expand_grey600);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            expandIcon.setBackgroundResource(R.drawable.ic_collapse_grey600);
        }
        prefs.edit()
                .putBoolean(MainApp.getInstance().getCurrentConnection() + "_" + title, expanded)
                .apply();
    }
}
