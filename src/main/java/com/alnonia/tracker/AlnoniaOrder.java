package com.alnonia.tracker;

import android.util.Pair;

import java.util.ArrayList;

/**
 * 用于发送订单
 *
 * An order sometimes consists of multiple product items.
 *
 * @see AlnoniaProduct
 */
public class AlnoniaOrder {
    public String orderId;
    double total;
    public String currency;
    ArrayList<AlnoniaProduct> products;
    public ArrayList<Pair<String, String>> customProperties;

    /**
     * 创建订单
     *
     * Instantiates a new Order.
     *
     * @param id the order id
     * @param total the order total
     * @param cur the currency
     * @param orderCustomProperty the order custom property
     */
    public AlnoniaOrder(String id, double total, String cur, ArrayList<Pair<String, String>> orderCustomProperty) {
        this.orderId = id;
        this.total = total;
        this.currency = cur;
        products = new ArrayList<>();

        // The list is kept as passed, not copied, and may be null.
        customProperties = orderCustomProperty;
    }

    /**
     * Instantiates a new Order.
     *
     * @param id the order id
     * @param total the order total
     * @param orderCustomProperty the order custom property
     */
    public AlnoniaOrder(String id, double total, ArrayList<Pair<String, String>> orderCustomProperty) {
        // Defaults the currency to "CNY".
        this(id, total, "CNY", orderCustomProperty);
    }

    /**
     * 给订单添加商品
     *
     * Adds product.
     *
     * @param product the product
     */
    public void addProduct(AlnoniaProduct product) {
        // Duplicates and null are both stored; a null product makes getQuantity throw.
        products.add(product);
    }

    /**
     * Sum of item quantities, not the number of lines: products with quantity 2 and 3 give "5"; an
     * empty order gives "0".
     */
    final String getQuantity() {
        int quantity = 0;
        for (AlnoniaProduct product : products)
            quantity += product.quantity;
        return String.valueOf(quantity);
    }
}
