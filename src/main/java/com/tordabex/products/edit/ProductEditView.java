/*
 * View contract a product-edit presenter drives: setters for product fields, switches for image
 * and upload progress, language choices, image views with their menus, permission requests that
 * lead to the camera or gallery, save confirmation and enabling, and access to the host activity
 * and window token.
 */
package com.tordabex.products.edit;

import android.app.Activity;
import android.os.IBinder;
import android.widget.ImageView;

import com.tordabex.base.detail.DetailView;
import com.tordabex.products.edit.model.ValueText;

import java.util.List;

public interface ProductEditView extends DetailView {

    public IBinder getRootWindowToken();

    public void setSaveEnabled (boolean enable);

    public void setQuantity2(String quantity);

    public void setIsbn2(String isbn);

    public void requestImagePermissions(boolean toSettings);

    public void setProductName(String productName);

    public void setUpc2(String upc);

    public void setEan13OrJan2(String ean13OrJan);

    public void setPrice(String price);

    public void showImageProgress();

    public void hideImageProgress();

    /**
     * In MyBaseEditFragment this must come first, since it creates the views that setUploadCount,
     * setUploadProgress and showUploadFinished use.
     */
    public void showUploadProgress();

    public void setUploadCount(int count);

    public void setUploadProgress(int count);

    public void showUploadFinished ();

    public void setLanguages(List<ValueText> items);

    public void addImageView(ImageView view);

    public void bindImageMenu (ImageView view);

    public void cancelUpload ();

    public void setContentVisible(boolean visible);

    public void requestStoragePermission(boolean toSettings);

    public void showSaveConfirmation();

    public Activity getHostActivity();
}
