package com.brinelia.model;

/**
 * One size option of a product: its name, option id and attribute id.
 */
public class ProductSizeModel {
    private String size, id, mainId;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }
}
