package com.alnonia.tracker;

import android.util.Pair;

import java.util.ArrayList;

/**
 * 如果订单上有商品
 *
 * Product sku in an order.
 *
 * @see AlnoniaOrder
 */
public class AlnoniaProduct {
    public String productName;
    public String sku;
    public String category;
    public double unitPrice;
    /**
     * Summed as int by AlnoniaOrder.getQuantity, so very large totals overflow.
     */
    public int quantity;
    public String currency;
    public ArrayList<Pair<String, String>> customProperties;


    /**
     * 创建商品条目
     *
     * Instantiates a product.
     *
     * @param productName the product name
     * @param sku the SKU
     * @param category the category
     * @param unitPrice the unit price
     * @param quantity the quantity
     * @param currency     the currency
     * @param productCustomProperty the custom properties
     */
    public AlnoniaProduct(String productName, String sku, String category, double unitPrice, int quantity, String currency, ArrayList<Pair<String, String>> productCustomProperty) {
        this.productName = productName;
        this.sku = sku;
        this.category = category;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.currency = currency;
        // Stored by reference; later changes to the list show up here.
        this.customProperties = productCustomProperty;
    }

    /**
     * Instantiates a product.
     *
     * @param productName the product name
     * @param sku the SKU
     * @param category the category
     * @param unitPrice the unit price
     * @param quantity the quantity
     * @param productCustomProperty the custom properties
     */
    public AlnoniaProduct(String productName, String sku, String category, double unitPrice, int quantity, ArrayList<Pair<String, String>> productCustomProperty) {
        // Defaults the currency to "CNY".
        this(productName, sku, category, unitPrice, quantity, "CNY", productCustomProperty);
    }
}
