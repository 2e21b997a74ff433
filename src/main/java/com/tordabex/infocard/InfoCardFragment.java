/*
 * Builds info card views from lists of InfoCard items: the addCard overloads delegate to
 * buildCard, which inflates the card frame, fills the title and icon, adds one row per item
 * through buildInfoItem and optionally wires expand and collapse. Rows get click, focus and
 * long-click listeners by item type and flags, and selectMode is shared with those listeners to
 * tell a text-selecting long press from a plain tap. Expanded state is kept in preferences per key
 * and per current connection id, so toggleCard and isCardExpanded read and write the same names.
 * onCreate must run before cards are built, since it sets the context used for inflation.
 */
package com.tordabex.infocard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import com.tordabex.MainApp;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.AppHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import timber.log.Timber;

import java.util.ArrayList;

/**
 * Base fragment that builds info cards from {@link InfoCard} items.
 */
public class InfoCardFragment extends Fragment {

    /** Current assistant app context */
    public Context context;
    /** Represents this activity by calling getActivity() */
    public Activity activity;

    /**
     * Passed to AppHelper.getColor to choose the colour of status_item values.
     */
    protected String itemType;

    /**
     * Looked up from the activity layout in onCreate; stays null if that view is absent or is not
     * a SmoothProgressBar.
     */
    protected SmoothProgressBar progressBar;

    protected TextView emptyView;

    protected View rootView;

    protected View cardView;

    /**
     * Set to true by a long press on a selectable value; FocusSelectListener reads and clears it,
     * so the focus that follows the long press selects text instead of being forwarded as a click,
     * and ContactClickListener clears it when a call is placed.
     */
    boolean selectMode = false;

    /**
     * Shows or hides the empty-state text, using GONE rather than INVISIBLE so a hidden status
     * frees its space; does nothing while emptyView is unassigned.
     */
    protected void setStatusVisible(boolean isVisible) {
        if (emptyView == null) {
            return;
        }

        int visibility = (isVisible) ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
    }

    /**
     * True only while the fragment is attached to an activity and is neither being detached nor
     * removed, so callers can skip work that needs getActivity().
     */
    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    public void showToast(String message) {
        // Without this guard getActivity() could be null and the toast could not be created.
        if (!isFragmentActive()) {
            return;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields hold the same host activity; context is what buildCard and buildInfoItem
        // inflate with, so cards need onCreate to have run first.
        this.context = getActivity();
        this.activity = getActivity();

        // A view with this id of some other type throws ClassCastException, which is logged and
        // leaves progressBar null.
        try {
            progressBar = (SmoothProgressBar) activity.findViewById(R.id.progress_bar);
        } catch (ClassCastException ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Create an info card with a row for every item
     * @param cardContents card items
     * @param cardTitle Title of info card
     * @return View info card
     */
    protected View addCard(ArrayList<InfoCard> cardContents, String cardTitle) {
        // Passes 0 as the icon, which fails the greater-than-zero check in buildCard, so the card
        // shows no icon.
        return addCard(cardContents, cardTitle, 0);
    }

    /**
     * Create an info card with a row for every item
     * @param cardContents card items
     * @param cardTitle Title of info card
     * @param drawableRes Icon
     */
    protected View addCard(ArrayList<InfoCard> cardContents, String cardTitle, @DrawableRes int drawableRes) {
        // Plain rows with no title listener and no expand control.
        return buildCard(cardContents, cardTitle, drawableRes, R.layout.info_card_item, null, false, null);
    }

    /**
     * Create an info card with a row for every item
     * @param drawableRes Icon resource
     * @param cardContents InfoCard Information for the Card
     * @param cardTitle Card Title
     * @param isExpandable show expand control
     * @param expandKey for cache expand state
     * @return View info card
     */
    protected View addCard(ArrayList<InfoCard> cardContents, String cardTitle, @DrawableRes int drawableRes, boolean isExpandable, String expandKey) {
        return buildCard(cardContents, cardTitle, drawableRes, R.layout.info_card_item, null, isExpandable, expandKey);
    }

    /**
     * Build a custom card view.
     * @param drawableRes Card drawable icon resource
     * @param cardContents InfoCard Card items
     * @param cardTitle Card title
     * @param layoutContentId layout used for each item row
     * @return View info card
     */
    protected View buildCard(ArrayList<InfoCard> cardContents, String cardTitle, @DrawableRes int drawableRes, int layoutContentId, View.OnClickListener onClickListener, boolean isExpandable, String expandKey) {
        // Inflated without a parent, so the caller has to add the returned view to a container
        // itself.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.info_card, null);

        LinearLayout titleLayout = null;
        // Title bar, divider and icon appear only when a title is given; with a null title
        // titleLayout stays null and no expand listener can be attached further down.
        if (cardTitle != null) {
            titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
            titleLayout.setVisibility(View.VISIBLE);
            if (onClickListener != null) {
                titleLayout.setOnClickListener(onClickListener);
            }
            ((TextView) rootView.findViewById(R.id.card_title)).setText(cardTitle);
            rootView.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
            if (drawableRes > 0) {
                ImageView iconView = ((ImageView) rootView.findViewById(R.id.card_icon));
                iconView.setImageResource(drawableRes);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout contentsLayout = (LinearLayout) rootView.findViewById(R.id.card_layout);

        // Set the item contents
        contentsLayout.removeAllViews();
        for (int i = 0, contentSize = cardContents.size(); i < contentSize; i++) {
            View customCard = buildInfoItem(cardContents.get(i), layoutContentId);
            contentsLayout.addView(customCard);
        }

        if (isExpandable) {
            rootView.findViewById(R.id.expand_collapse_icon).setVisibility(View.VISIBLE);
            // Restores the saved state for expandKey; with no saved state the card starts
            // expanded.
            if (isCardExpanded(expandKey)) {
                expandCard(rootView);
            } else {
                collapseCard(rootView);
            }
            // When the card is expandable, this ExpandClickListener replaces any onClickListener
            // set on the title above.
            if (titleLayout != null) {
                titleLayout.setOnClickListener(new ExpandClickListener(this, rootView, expandKey));
            }
        }
        return rootView;
    }

    /**
     * Inflate a single item row
     * @param field The item field
     * @return Custom view for the item row
     */
    protected View buildInfoItem(InfoCard field, int layoutContentId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View.OnClickListener listener = null;
        View rowView = layoutInflater.inflate(layoutContentId, null);

        // info_main_item rows keep their label unchanged; every other row layout gets a trailing
        // colon.
        boolean isInfoRow = layoutContentId == R.layout.info_main_item;
        // Field label
        String fieldKey = field.getTitle();

        // Field value
        String fieldVal = field.getValue();
        TextView fieldValRow;
        fieldValRow = (TextView) rowView.findViewById(R.id.value);

        // Set the field label
        TextView fieldKeyRow = (TextView) rowView.findViewById(android.support.v4.R.id.title);
        // Example: "Email" becomes "Email:", "Total:" stays as it is, and an empty label is left
        // empty; the length check keeps substring from running with a negative index on an empty
        // string.
        if (!isInfoRow && fieldKey.length() > 0 && !fieldKey.substring(fieldKey.length() - 1).equals(":")) {
            fieldKey += ":";
        }
        fieldKeyRow.setText(fieldKey);

        // Set the type of View for the value
        if (field.getType() != null) {
            // Stays 0 for types not matched below, so no drawable id is chosen for them.
            int drawableRes = 0;

            String fieldType = field.getType();
            switch (fieldType) {
                // Email and phone rows make the whole row tappable, show an underlined,
                // non-selectable value, and use the light icon in two-pane mode and the dark one
                // otherwise.
                case "email_item":
                    listener = new EmailClickListener(this, fieldVal);
                    rowView.setOnClickListener(listener);
                    drawableRes = R.drawable.ic_action_email_dark;
                    if (MainApp.getInstance().isTwoPane()) {
                        drawableRes = R.drawable.ic_action_email_light;
                    }
                    fieldValRow.setTextIsSelectable(false);
                    fieldValRow.setPaintFlags(fieldValRow.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                    break;
                case "phone_item":
                    listener = new ContactClickListener(this, fieldVal);
                    rowView.setOnClickListener(listener);
                    drawableRes = R.drawable.ic_action_phone_dark;
                    if (MainApp.getInstance().isTwoPane()) {
                        drawableRes = R.drawable.ic_action_phone_light;
                    }
                    fieldValRow.setTextIsSelectable(false);
                    fieldValRow.setPaintFlags(fieldValRow.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
                    break;
                case "status_item":
                    // With one pane the text is white and colored only when itemType maps to a color
                    // other than black, keeping it readable on the default background.
                    int color = AppHelper.getColor(itemType, Color.BLACK);
                    if (MainApp.getInstance().isTwoPane()) {
                        fieldValRow.setTextColor(color);
                    } else {
                        fieldValRow.setTextColor(Color.WHITE);
                        if (color != Color.BLACK) {
                            fieldValRow.setBackgroundColor(color);
                        }
                    }
                    drawableRes = R.drawable.ic_action_edit_dark;
                    if (MainApp.getInstance().isTwoPane()) {
                        drawableRes = R.drawable.ic_action_edit_light;
                    }
                    fieldValRow.setTextIsSelectable(false);
                    break;
            }

            // Clickable rows get the link colour, which overrides any status colour set above,
            // plus a clickable background; without a visible icon the row gets 3px left and right
            // and 10px top and bottom padding.
            if (field.isClickable()) {
                fieldValRow.setTextColor(ContextCompat.getColor(context, R.color.email_color));
                View itemLayout = rowView.findViewById(R.id.item_layout);
                itemLayout.setBackgroundResource(R.drawable.clickable_item_card);
                if (!field.isIconVisible()) {
                    itemLayout.setPadding(3, 10, 3, 10);
                }
            }

            // Not every row layout has an icon view, hence the null check; the icon becomes
            // visible only when the item asks for it.
            ImageView icon = (ImageView) rowView.findViewById(android.support.v4.R.id.icon);
            if (icon != null) {
                icon.setImageResource(drawableRes);
                if (field.isIconVisible()) {
                    icon.setVisibility(View.VISIBLE);
                }
            }

            // Selectable values reuse the row listener (null for status and unmatched types), turn
            // plain focus into a click through FocusSelectListener, and enter selectMode on a long
            // press through LongClickSelectListener.
            if (field.isSelectable()) {
                fieldValRow.setOnClickListener(listener);
                fieldValRow.setOnFocusChangeListener(new FocusSelectListener(this));
                fieldValRow.setTextIsSelectable(true);
                fieldValRow.setOnLongClickListener(new LongClickSelectListener(this));
            }
        }
        fieldValRow.setText(fieldVal);
        return rowView;
    }

    /**
     * Decides from whether the card content is currently visible, then saves the new state under
     * the key plus the current connection id, e.g. key "orders" with connection 3 gives
     * "orders_3", the same name isCardExpanded reads.
     */
    void toggleCard(View view, String key) {
        View cardLayout = view.findViewById(R.id.card_layout);
        PreferenceController pc = PreferenceController.getInstance();
        if (cardLayout.getVisibility() == View.VISIBLE) {
            collapseCard(view);
            pc.setBoolean(key + "_" + MainApp.getInstance().getCurrentConnection().getConnectionId(), false);
        } else {
            expandCard(view);
            pc.setBoolean(key + "_" + MainApp.getInstance().getCurrentConnection().getConnectionId(), true);
        }
    }

    /**
     * Hides the rows and the divider and shows the expand arrow; does nothing when the view has no
     * card_layout. expandCard mirrors this with the collapse arrow.
     */
    private void collapseCard(View view) {
        View cardLayout = view.findViewById(R.id.card_layout);
        View divider = view.findViewById(R.id.title_divider);
        if (cardLayout == null) {
            return;
        }
        cardLayout.setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.expand_collapse_icon)).setImageResource(R.drawable.ic_action_expand);

        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    private void expandCard(View view) {
        View cardLayout = view.findViewById(R.id.card_layout);
        View divider = view.findViewById(R.id.title_divider);
        if (cardLayout == null) {
            return;
        }
        cardLayout.setVisibility(View.VISIBLE);
        ((ImageView)view.findViewById(R.id.expand_collapse_icon)).setImageResource(R.drawable.ic_action_collapse);

        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    // cards are expanded unless a collapsed state was saved for the key
    private boolean isCardExpanded(String key) {
        PreferenceController pc = PreferenceController.getInstance();
        // Short-circuits: null or empty keys never reach the preference store, and a key with no
        // saved entry returns true before getBoolean is called.
        return key == null || key.isEmpty() || !pc.contains(key + "_" + MainApp.getInstance().getCurrentConnection().getConnectionId()) ||
                pc.getBoolean(key + "_" + MainApp.getInstance().getCurrentConnection().getConnectionId());
    }
}
