package com.tordabex.orders;

/**
 * One entry of a product's "product_variation" list; Gson fills it from the reply, and nothing
 * reads its fields.
 */
public class ProductAttributesModel {
}
