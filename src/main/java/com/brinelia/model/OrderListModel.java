/*
 * Holds one order's fields as strings, each with a getter and setter. Quantity and amount stay
 * text, so any arithmetic or formatting happens in the code that fills or reads the model.
 */
package com.brinelia.model;

/**
 * One order of the customer's order history.
 */
public class OrderListModel {
    /**
     * The getters and setters keep the underscore form of these names, e.g. getOrder_id and
     * setDelivery_address, and each field stays null until set.
     */
    private String order_id, quantity, amount, delivery_address, order_status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }
}
