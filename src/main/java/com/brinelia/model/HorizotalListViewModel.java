/*
 * Holds one product as four strings (description, image, price, id). Each field is read and
 * written only through its getter and setter, and the price stays text rather than a number.
 */
package com.brinelia.model;

/**
 * One product as the product grids and lists show it.
 */
public class HorizotalListViewModel {
    /**
     * Every field is null until its setter runs, and nothing here checks or converts the values.
     */
    private String description, image, price, id;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
