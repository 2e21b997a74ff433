/*
 * Base screen for editing a product: it implements ProductEditView so a BaseProductEditPresenter,
 * reached by casting the inherited presenter, can push field values, languages, images and upload
 * progress into the views. User actions flow back through small listener classes for the toolbar,
 * spinner and images. Adding an image passes permission checks, then the camera or gallery, and
 * results return through onRequestPermissionsResult and onActivityResult keyed by request code.
 * The upload snackbar is built by the first showUploadProgress, and setUploadCount,
 * setUploadProgress and showUploadFinished rely on the views it creates.
 */
package com.tordabex.products.edit;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.activity.barcode.SimpleBarcodeScannerActivity;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.pickup.BaseSpinnerAdapter;
import com.tordabex.products.edit.model.ValueText;
import com.tordabex.views.CollapseContainer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class MyBaseEditFragment extends DetailFragment implements ProductEditView  {

    /**
     * Toggled only by showImageProgress and hideImageProgress.
     */
    protected View mAddImageProgressBar;
    protected SwitchCompat mEnableProduct;
    protected TextView mProductName;
    protected TextView mIsbn;
    protected TextView mEan13OrJan;

    protected TextView mUpc;

    protected TextView mQuantity;

    protected TextView mPrice;

    protected TableRow mProductQuantityRow;

    protected TableRow mMinimumQuantityRow;

    protected TableRow mAvailabilityDateRow;

    protected TableRow mBehaviorWhenOutOfStockRaw;

    protected Spinner mLanguagesSpinner;
    protected LinearLayout mImagesList;

    protected CollapseContainer mProductQuantityContainer;

    /**
     * Upload snackbar and its inner views: null until the first showUploadProgress builds them,
     * then reused for later uploads and read by HideUploadProgressTask.
     */
    Snackbar uploadSnackbar;
    TextView uploadStartCount;
    TextView uploadFinishCount;
    ProgressBar uploadProgress;
    View finishedView;
    View uploadCountContainer;
    /**
     * Created by the first setLanguages call and kept, together with the list from that call.
     */
    private ArrayAdapter languageAdapter;
    /**
     * Null until onCreateOptionsMenu runs, which is why setSaveEnabled checks it.
     */
    MenuItem saveMenuItem;

    /**
     * Starts the camera with a new MediaStore entry as its output. The uri goes to the presenter
     * first because case 1 of onActivityResult reads nothing from the result intent and relies on
     * applyPendingImage. Request code is 2 when settingsImage is set, else 1.
     */
    private void launchCamera(boolean settingsImage) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = createImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((BaseProductEditPresenter) presenter).setPendingUri(uri);
        startActivityForResult(intent, settingsImage ? 2 : 1);
    }

    /**
     * Opens a chooser for any image type under request code 4 when settingsImage is set, else 3;
     * for 3 onActivityResult takes the picked uri from the result.
     */
    private void launchGallery(boolean settingsImage) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, getString(R.string.select_image));
        startActivityForResult(chooser, settingsImage ? 4 : 3);
    }

    /**
     * Inserts a row into external MediaStore images titled with the local time to the second plus
     * .jpg, and returns its content uri as the capture target.
     */
    private Uri createImageUri() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        return getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Explains the need for storage access; agreeing requests WRITE_EXTERNAL_STORAGE again under
     * the same request code through WriteStoragePermissionListener, and declining just closes the
     * dialog.
     */
    private void showWriteStoragePermissionDialog(int requestCode) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_write_external_storage_title)
                .setMessage(R.string.permission_write_external_storage_on_image_message)
                .setPositiveButton(R.string.button_agree, new WriteStoragePermissionListener(this, requestCode))
                .setNegativeButton(R.string.button_disagree, null)
                .show();
    }

    /**
     * Rationale for the barcode scanner; agreeing requests CAMERA under the given request code.
     */
    private void showCameraPermissionDialog(int requestCode) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_camera_allow_on_qr_code_title)
                .setMessage(R.string.permission_camera_allow_on_barcode_message)
                .setPositiveButton(R.string.button_agree, (dialogInterface, i) -> requestPermissions(new String[]{android.Manifest.permission.CAMERA}, requestCode))
                .setNegativeButton(R.string.button_disagree, null)
                .show();
    }

    @Override
    public void showUploadFinished() {
        uploadProgress.setVisibility(View.GONE);
        finishedView.setVisibility(View.VISIBLE);
        uploadCountContainer.setVisibility(View.GONE);
        // After 2000 ms HideUploadProgressTask resets and dismisses the snackbar; new Handler()
        // binds to the calling thread's looper, so this must be called on a thread that has one,
        // normally the main thread.
        new Handler().postDelayed(new HideUploadProgressTask(this), 2000);
    }

    @Override
    public void hideImageProgress() {
        mAddImageProgressBar.setVisibility(View.GONE);
    }

    @Override
    public IBinder getRootWindowToken() {
        return rootView.getWindowToken();
    }

    @Override
    public void showSaveConfirmation() {
        // Only the positive button calls the presenter's saveProduct; cancel closes the dialog
        // with no action.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.product_saving_confirmation_title)
                .setMessage(R.string.product_saving_confirmation_message)
                .setPositiveButton(R.string.btn_save,
                        (dialog, which) -> ((BaseProductEditPresenter) presenter).saveProduct())
                .setNegativeButton(R.string.cancel, null)
                .show();;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Calls made before the toolbar menu exists are dropped, and onCreateOptionsMenu then
        // starts the item disabled.
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Barcode scans use request codes 9 here, 7 in scanIsbn and 6 in scanUpc, both for the
     * permission request and for the scanner activity.
     */
    protected void scanEan13OrJan() {
        startBarcodeScan(9);
    }

    @Override
    public void setQuantity2(String quantity) {
        mQuantity.setText(quantity);
    }

    @Override
    public void setIsbn2(String isbn) {
        mIsbn.setText(isbn);
    }

    @Override
    public void requestImagePermissions(boolean toSettings) {
        // Title and message are chosen by which permissions are missing: both, camera only, or
        // storage only. titleID stays 0 only when both are granted, and then the camera starts at
        // once.
        int messageID = 0;
        int titleID = 0;
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            titleID = R.string.permission_camera_and_storage_title;
            messageID = R.string.permission_camera_and_storage_message;
        } else if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            titleID = R.string.permission_camera_allow_on_qr_code_title;
            messageID = R.string.permission_camera_allow_on_capture_image_message;
        } else if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            titleID = R.string.permission_write_external_storage_title;
            messageID = R.string.permission_write_external_storage_on_image_message;
        }

        if (titleID == 0) {
            launchCamera(toSettings);
        } else {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Both permissions are requested even if one is granted, in this order, so
            // onRequestPermissionsResult reads camera at index 0 and storage at index 1; e.g.
            // toSettings false gives code 3, and granting both calls launchCamera(false).
            int requestCode = toSettings ? 4 : 3;
            // A rationale is shown if either permission wants one; its agree button makes the same
            // request.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(permissions, requestCode, titleID, messageID);
            } else {
                requestPermissions(permissions, requestCode);
            }
        }
    }

    @Override
    public void setProductName(String productName) {
        mProductName.setText(productName);
    }

    @Override
    public void setUpc2(String upc) {
        mUpc.setText(upc);
    }

    @Override
    public void setEan13OrJan2(String ean13OrJan) {
        mEan13OrJan.setText(ean13OrJan);
    }

    @Override
    public void setPrice(String price) {
        mPrice.setText(price);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored before any request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 1: photo taken by the camera, 3: image picked from the gallery
        switch (requestCode) {
            case 1:
                ((BaseProductEditPresenter) presenter).applyPendingImage();
                break;
            case 3:
                // getData() of the gallery result is the picked image's uri; a null intent is
                // skipped.
                if (data != null) {
                    ((BaseProductEditPresenter) presenter).addImage(data.getData());
                }
                break;
        }
    }

    protected void scanIsbn() {
        startBarcodeScan(7);
    }

    protected void scanUpc() {
        startBarcodeScan(6);
    }

    @Override
    public void showImageProgress() {
        mAddImageProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items go into the fragment's own toolbar, not the menu passed in; clearing it first
        // keeps repeated calls from duplicating items.
        Menu detailMenu = toolbar.getMenu();
        detailMenu.clear();
        inflater.inflate(R.menu.details_menu, detailMenu);
        saveMenuItem = detailMenu.findItem(R.id.action_save);
        // Stays disabled until the presenter calls setSaveEnabled(true).
        saveMenuItem.setEnabled(false);
        saveMenuItem.setVisible(true);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        // Attached only here, so spinner selections made before this call reach no listener.
        mLanguagesSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
    }

    @Override
    public void showUploadProgress() {
        // The snackbar is built once and its inner views kept in fields; later calls only show the
        // bar and counters again and hide the finished view.
        if (uploadSnackbar == null) {
            uploadSnackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
            // 10,000,000 ms, about 2.8 hours, keeps the snackbar up in practice until
            // HideUploadProgressTask dismisses it.
            uploadSnackbar.setDuration(10_000_000);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) uploadSnackbar.getView();
            layout.setBackgroundResource(R.color.white);
            TextView tv = layout.findViewById(R.id.snackbar_text);
            // The stock text is hidden, and the custom layout is inserted as the first child of
            // the snackbar layout.
            tv.setVisibility(View.INVISIBLE);
            View snackView = getActivity().getLayoutInflater().inflate(R.layout.progress_upload_files, null);
            uploadStartCount = snackView.findViewById(R.id.count_file_start_upload);
            uploadFinishCount = snackView.findViewById(R.id.count_file_finish_upload);
            uploadProgress = snackView.findViewById(R.id.progress);
            uploadProgress.getProgressDrawable().setColorFilter(getContext().getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
            finishedView = snackView.findViewById(R.id.finished);
            uploadCountContainer = snackView.findViewById(R.id.container_upload_count);
            layout.addView(snackView, 0);
        } else {
            uploadProgress.setVisibility(View.VISIBLE);
            finishedView.setVisibility(View.GONE);
            uploadCountContainer.setVisibility(View.VISIBLE);
        }

        if (!uploadSnackbar.isShown()) {
            uploadSnackbar.show();
            // Runs only when the snackbar was not already showing; e.g. at density 2.0, 60 dp
            // becomes 120 px of bottom padding so the main container ends above the snackbar.
            int move = (int) (60 * getContext().getResources().getDisplayMetrics().density);
            rootView.findViewById(R.id.main_container).setPadding(0, 0, 0, move);
        }
    }

    @Override
    public void addImageView(ImageView view) {
        // Appends at the end of the image row, so images appear in call order.
        mImagesList.addView(view);
    }

    @Override
    public void bindImageMenu(ImageView view) {
        view.setOnClickListener(new ImageClickListener(this, view));
    }

    @Override
    public void setLanguages(List<ValueText> items) {
        // The spinner shows only when there is more than one language; with zero or one it is
        // hidden.
        mLanguagesSpinner.setVisibility(items.size() > 1? View.VISIBLE : View.GONE);
        // Later calls only refresh the adapter, which still holds the list from the first call, so
        // new items must be put into that same list object to appear.
        if (languageAdapter == null) {
            languageAdapter = new LanguageAdapter(items);
            languageAdapter.setDropDownViewResource(R.layout.item_spinner_language_checked);
            mLanguagesSpinner.setAdapter(languageAdapter);
        } else {
            languageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setContentVisible(boolean visible) {
        View container = rootView.findViewById(R.id.main_container);
        // The null check lets this run on a layout without main_container.
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With camera access the scanner activity starts under intentCode; without it the permission
     * is requested under the same code, unless a rationale is due, in which case the dialog is
     * shown with code 111 instead.
     */
    public void startBarcodeScan(int intentCode) {
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showCameraPermissionDialog(111);
                return;
            }
            String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
            requestPermissions(PERMISSIONS_CAMERA, intentCode);
        } else {
            Intent scanIntent = new Intent(getContext().getApplicationContext(), SimpleBarcodeScannerActivity.class);
            startActivityForResult(scanIntent, intentCode);
        }
    }

    @Override
    public void setUploadCount(int count) {
        // The total becomes the bar's maximum, so setUploadProgress fills it in proportion: e.g. 2
        // finished of 4 shows half.
        uploadStartCount.setText(String.valueOf(count));
        uploadProgress.setMax(count);
    }

    /**
     * Agree passes the same permissions and request code to requestPermissions through
     * PermissionRequestListener, so the answer reaches onRequestPermissionsResult as if asked
     * directly.
     */
    private void showPermissionRationale(final String[] permissions, final int requestCode, int title, int message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_agree, new PermissionRequestListener(this, permissions, requestCode)
                ).setNegativeButton(R.string.button_disagree, null)
                .show();
    }

    @Override
    public void requestStoragePermission(boolean toSettings) {
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            int requestCode = toSettings ? 2 : 1;
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showWriteStoragePermissionDialog(requestCode);
                return;
            }
            String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(PERMISSIONS_STORAGE, requestCode);
        } else {
            launchGallery(toSettings);
        }
    }

    @Override
    public void setUploadProgress(int count) {
        uploadFinishCount.setText(String.valueOf(count));
        uploadProgress.setProgress(count);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Nothing happens unless the first permission was granted; for 1 and 2 that is storage,
        // for 3 and 4 it is camera, and a capture also needs storage at index 1.
        if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 1, 2: storage for the gallery; 3, 4: camera and storage for a capture
            switch (requestCode) {
                case 1:
                    launchGallery(false);
                    break;
                case 2:
                    launchGallery(true);
                    break;
                case 3:
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        launchCamera(false);
                    }
                    break;
                case 4:
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        launchCamera(true);
                    }
                    break;
            }
        }
    }

    /**
     * Spinner adapter over ValueText items that labels each row with its text and asks the bound
     * spinner for the current selection.
     */
    public static class SpinnerValueAdapter extends BaseSpinnerAdapter<ValueText> {

        private List<ValueText> items;
        private Spinner spinner;

        public SpinnerValueAdapter(List<ValueText> items, Spinner spinner) {
            super(items);
            this.items = items;
            this.spinner = spinner;
        }

        @Override
        protected int getSelectedPosition() {
            return spinner.getSelectedItemPosition();
        }

        @Override
        protected String getItemLabel(int position) {
            return items.get(position).getText();
        }
    }

    /**
     * Shows each language's text in item_spinner_languages rows, with the application context from
     * MainApp rather than the fragment's.
     */
    public static class LanguageAdapter extends ArrayAdapter<ValueText> {
        private List<ValueText> languages;

        public LanguageAdapter(List<ValueText> languages) {
            super(MainApp.getInstance(), R.layout.item_spinner_languages, languages);
            this.languages = languages;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is given and inflates a new row otherwise.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_languages, null);
            }
            // The row layout must contain a view with android.support.v4.R.id.text, or textView is
            // null here.
            TextView textView = view.findViewById(android.support.v4.R.id.text);
            textView.setText(languages.get(position).getText());
            return view;
        }
    }
}
