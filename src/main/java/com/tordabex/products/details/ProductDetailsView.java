/*
 * Contract that the presenter and load tasks use to drive the product details screen: clearing and
 * filling the description and info-card areas, toggling the image and general-card sections,
 * setting the name and id, and opening an image preview by pager position.
 */
package com.tordabex.products.details;

import com.tordabex.InfoCard;
import com.tordabex.base.detail.DetailView;

import java.util.List;

/**
 * View interface for displaying products details information
 **/
interface ProductDetailsView extends DetailView {
    void showImagePreview(int position);

    void clearDescription();

    void clearInfoCards();

    void showInfoCards(List<InfoCard> cards);

    void showDescription(String title, String content, String headerBg, String titleColor, String titleIcon);

    void showShortDescription(String title, String content, String headerBg, String titleColor, String titleIcon);

    void showImages();

    void hideImages();

    void setProductName(String name);

    void setItemId(String id);

    void showGeneralCard();

    void hideGeneralCard();
}
