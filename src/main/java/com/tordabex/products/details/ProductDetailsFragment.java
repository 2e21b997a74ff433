/*
 * Shows one product's details: a swipeable image pager, a general card with the name and id,
 * expandable info cards, HTML description cards and an edit button. The product comes from
 * bindData or from saved state, and a presenter built in onViewCreated loads the data and calls
 * back through the view methods here. Small listener classes route clicks, menu items and billing
 * events back into this fragment. Billing needs billingInventory to be set: setupBilling leads to
 * startPurchase, and a successful purchase shows a thank-you toast and then opens the editor.
 */
package com.tordabex.products.details;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.SkuDetails;
import com.tordabex.products.ProductModel;
import com.tordabex.products.edit.presta.ProductEditFragmentPresta;
import com.viewpagerindicator.CirclePageIndicator;

import timber.log.Timber;

import java.util.List;

public class ProductDetailsFragment extends DetailFragment implements ProductDetailsView {


    private TextView nameView;

    /**
     * Saved under the "item" key and restored in onCreate, so the shown product survives
     * recreation.
     */
    private ProductModel product;

    private ImagePagerAdapter imageAdapter;

    private ViewPager pager;

    private CirclePageIndicator indicator;

    private BillingHelper billingHelper;
    /**
     * Built along with the fragment, so this one listener handles every purchase launched from
     * startPurchase.
     */
    private BillingHelper.PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    private View imagesLayout;
    private View generalCard;

    private LinearLayout descriptionContainer;
    /**
     * Package-visible so ExpandCollapseListener can read its visibility to choose between collapse
     * and expand.
     */
    LinearLayout infoContainer;

    private FloatingActionButton editButton;


    private ImageView expandIcon;

    private TextView itemIdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, and the product arrives only through bindData.
        if (savedInstanceState != null)
            product = savedInstanceState.getParcelable("item");
    }

    @Override
    public void bindData(Object data) {
        product = (ProductModel) data;
        // Before onViewCreated there is no presenter yet; the product is passed to it when it is
        // created there.
        if (presenter != null)
            ((ProductDetailsPresenter) presenter).setProduct(product);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates into the toolbar's own menu instead of the passed menu, clearing it first so
        // repeated calls do not duplicate items.
        Menu actionsMenu = toolbar.getMenu();
        actionsMenu.clear();
        inflater.inflate(R.menu.details_menu, actionsMenu);

        toolbar.setOnMenuItemClickListener(new RefreshMenuListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_details, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        expandIcon = (ImageView) rootView.findViewById(R.id.expand_collapse_icon);
        descriptionContainer = (LinearLayout) rootView.findViewById(R.id.description_container);

        generalCard = rootView.findViewById(R.id.generalCard);

        billingHelper = new BillingHelper(getActivity().getApplicationContext());

        //load our elements
        nameView = (TextView) rootView.findViewById(R.id.product_name);
        itemIdView = (TextView) rootView.findViewById(R.id.item_id);

        editButton = (FloatingActionButton) rootView.findViewById(R.id.action_edit);

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        infoContainer = (LinearLayout) rootView.findViewById(R.id.container);

        imagesLayout = rootView.findViewById(R.id.product_images_layout);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the action bar title is turned off,
        // matching the setting made in onViewCreated.
        if (!hidden)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item that reaches this method is treated as back and reported as handled.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("item", product);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // A new presenter is built each time the view is created, so it starts from the current
        // product field.
        presenter = new ProductDetailsPresenter(this);
        ((ProductDetailsPresenter) presenter).setProduct(product);
        super.onViewCreated(view, savedInstanceState);

        // Without a product, the pager, the listeners and the data load are all skipped, leaving
        // the bare layout.
        if (product == null)
            return;

        // The adapter shares the presenter's image list, which ProductLoadTask clears before each
        // load; refreshImages then rebuilds the pages.
        imageAdapter = new ImagePagerAdapter(this, ((ProductDetailsPresenter) presenter).getImages());
        pager.setAdapter(imageAdapter);
        indicator.setViewPager(pager);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        presenter.loadData();

        expandIcon.setOnClickListener(new ExpandCollapseListener(this));
        editButton.setOnClickListener(new EditClickListener(this));
    }

    public void reload() {
        presenter.loadData();
    }

    /**
     * Needs billingInventory to be non-null; it is called after billing setup succeeds, or when
     * setup throws IllegalStateException, and billing exceptions are only logged.
     */
    final void startPurchase() {
        try {
            // 1008 is the purchase request code
            billingHelper.launchPurchaseFlow(getActivity(), billingInventory.getProductId(), billingInventory.getItemType(),
                    1008, purchaseListener, "");
        } catch (BillingHelper.BillingException e) {
            Timber.e(e);
        }
    }

    final void onPurchaseSuccess() {
        // When the fragment is detached, the thank-you toast is skipped, but openEditor is still
        // called.
        if (getActivity() != null)
            showToastMessage(getActivity().getResources().getString(R.string.msg_thank_you_for_purchase));

        openEditor();
    }

    void openEditor() {
        // 5009 is the module version required for editing
        if (!ModuleVersionChecker.getInstance().meetsMinVersion(5009)) {
            ModuleVersionChecker.getInstance().showRequiresUpdate(getActivity(), getContext(),
                    5009);
            return;
        }
        // With one pane the one-pane activity is used; with two panes the two-pane activity opens
        // screen 8 with the product.
        if (!MainApp.getInstance().isTwoPane()) {
            DetailFragment editFragment = new ProductEditFragmentPresta();
            editFragment.bindData(product);
            ((OnePaneActivity) getActivity()).showFragment("productEditFragment", editFragment);
        } else
            ((TwoPaneActivity) getActivity()).openFragment(8,
                    product);
    }

    /**
     * Holds the product id and item type for the purchase; while it is null, setupBilling does
     * nothing. It is package-visible so PurchaseFinishedListener can use its title in the
     * analytics event.
     */
    SkuDetails billingInventory;


    @Override
    public void setItemId(String id) {
        itemIdView.setText(id);
    }

    @Override
    public void hideGeneralCard() {
        generalCard.setVisibility(View.GONE);
    }

    @Override
    public void clearInfoCards() {
        infoContainer.removeAllViews();
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public void collapseDescription() {
        infoContainer.setVisibility(View.GONE);
        expandIcon.setImageResource(R.drawable.ic_action_expand);
    }

    public void setupBilling() {
        if (billingInventory == null)
            return;

        // An IllegalStateException from setup is logged, and the purchase is launched at once
        // without waiting for a setup callback.
        try {
            billingHelper.startSetup(new BillingSetupListener(this));
        } catch (IllegalStateException e) {
            Timber.e(e);

            startPurchase();
        }
    }

    @Override
    public void showInfoCards(List<InfoCard> fields) {
        int fieldsCount = fields.size();
        // Cards are only appended, so callers must clear the container first, as ProductLoadTask
        // does in onPreExecute.
        for (int i = 0; i < fieldsCount; i++) {
            View infoCard;
            // Inflating with a null parent means the layout params declared on the card's root are
            // not applied.
            infoCard = LayoutInflater.from(getActivity())
                    .inflate(R.layout.info_card_item, null);

            ((TextView) infoCard.findViewById(R.id.title)).setText(fields.get(i).getTitle());
            ((TextView) infoCard.findViewById(R.id.value)).setText(fields.get(i).getValue());
            // Values exactly equal to the published or unpublished string are tinted with the
            // success or fail color, and all other values keep the default color.
            if (fields.get(i).getValue().equals(getResources().getString(R.string.published)))
                ((TextView) infoCard.findViewById(R.id.value)).setTextColor(getResources().getColor(R.color.succes));
            if (fields.get(i).getValue().equals(getResources().getString(R.string.unpublished)))
                ((TextView) infoCard.findViewById(R.id.value)).setTextColor(getResources().getColor(R.color.fail));

            infoContainer.addView(infoCard);
        }
    }

    public void refreshImages() {
        // Because the adapter returns POSITION_NONE, this rebuilds every page from the shared
        // list.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void showImagePreview(int position) {
        // The preview uses getName while thumbnails use getDefaultName; a null name opens no
        // dialog.
        String url = imageAdapter.getItem(position).getName();
        if (url == null)
            return;

        // The dialog can be cancelled by back or by an outside touch, and the show listener is
        // attached before show so it runs when the dialog appears.
        Dialog previewDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        previewDialog.setCancelable(true);
        previewDialog.setCanceledOnTouchOutside(true);
        previewDialog.setContentView(R.layout.image_preview);
        previewDialog.setOnShowListener(new PreviewDialogListener(this, previewDialog, url));
        previewDialog.show();
    }

    public void expandDescription() {
        infoContainer.setVisibility(View.VISIBLE);
        expandIcon.setImageResource(R.drawable.ic_action_collapse);
    }

    @Override
    public void showGeneralCard() {
        generalCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProductName(String name) {
        nameView.setText(name);
    }

    @Override
    public void hideImages() {
        imagesLayout.setVisibility(View.GONE);
    }

    @Override
    public void showImages() {
        imagesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearDescription() {
        descriptionContainer.removeAllViews();
    }

    @Override
    public void showShortDescription(String title, String content, String headerBg, String titleColor, String titleIcon) {
        WebView webView = new WebView(getActivity());

        // The content is loaded as an HTML string in UTF-8 rather than fetched from a URL.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

        View cardView = LayoutInflater.from(getActivity()).inflate(R.layout.info_card, null);

        // The card gets a fixed localized title and the description icon.
        bindCard(cardView, webView, getActivity().getResources().getString(R.string.str_short_description), R.drawable.ic_action_description);
    }

    @Override
    public void showDescription(String title, String content, String headerBg, String titleColor, String titleIcon) {
        WebView webView = new WebView(getActivity());

        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

        View cardView = LayoutInflater.from(getActivity()).inflate(R.layout.info_card, null);

        bindCard(cardView, webView, getActivity().getResources().getString(R.string.str_description), R.drawable.ic_action_description);
    }

    public void addInfoCard(View cardView, LinearLayout.LayoutParams layoutParams) {
        descriptionContainer.addView(cardView, layoutParams);
    }

    private void bindCard(View infoCard, View contentView, String title, int icon) {
        // A null title leaves the card's title row as the layout defines it.
        if (title != null) {
            ((TextView) infoCard.findViewById(R.id.card_title)).setText(title);
            infoCard.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
            ((LinearLayout) infoCard.findViewById(R.id.title_layout)).setVisibility(View.VISIBLE);

            // An icon value of zero or below means no icon, while any positive resource id is
            // shown.
            if (icon > 0) {
                ImageView iconView = (ImageView) infoCard.findViewById(R.id.card_icon);
                iconView.setImageResource(icon);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout container = (LinearLayout) infoCard.findViewById(R.id.card_layout);

        // The card body is cleared so that only the given content view remains.
        container.removeAllViews();

        // A view may have only one parent, so an existing parent is emptied first; this removes
        // every child of that parent, not just the content view.
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeAllViews();

        container.addView(contentView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // These margins are in pixels: 4 on the left, top and right, and 6 at the bottom.
        layoutParams.setMargins(4, 4, 4, 6);

        // Cards are appended in call order, so the container must be cleared between loads, as
        // clearDescription does.
        addInfoCard(infoCard, layoutParams);
    }
}
