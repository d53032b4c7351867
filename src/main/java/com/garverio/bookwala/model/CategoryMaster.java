/*
 * Pairs a numeric category id with its text in a mutable holder; until set, the id is 0 and the
 * text is null.
 */
package com.garverio.bookwala.model;

public class CategoryMaster {
    private int ncategoryId;
    private String cCategory;

    public int getNcategoryId() {
        return ncategoryId;
    }

    public void setNcategoryId(int ncategoryId) {
        this.ncategoryId = ncategoryId;
    }

    public String getcCategory() {
        return cCategory;
    }

    public void setcCategory(String cCategory) {
        this.cCategory = cCategory;
    }
}
