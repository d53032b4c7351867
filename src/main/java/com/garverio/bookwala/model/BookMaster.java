/*
 * A mutable record for one book. It holds text fields and the price as strings, and the id and
 * sale flag as ints, each read and written through plain getters and setters that do no checks.
 */
package com.garverio.bookwala.model;

public class BookMaster {
    /**
     * These fields have package access, so classes in this package can read or write them directly
     * without going through the setters. The price is kept as text, so no numeric parsing happens
     * here.
     */
    String cauthor,cbookLoc,cbookPrice,cCategory,ctitle,imagePath;
    /**
     * Both fields are 0 until set. is_sold is an int rather than a boolean, so the setter accepts
     * any value.
     */
    int nbookId,is_sold;

    public int getIs_sold() {
        return is_sold;
    }

    public void setIs_sold(int is_sold) {
        this.is_sold = is_sold;
    }

    public int getNbookId() {
        return nbookId;
    }

    public void setNbookId(int nbookId) {
        this.nbookId = nbookId;
    }

    public String getCbookLoc() {
        return cbookLoc;
    }

    public void setCbookLoc(String cbookLoc) {
        this.cbookLoc = cbookLoc;
    }

    public String getCbookPrice() {
        return cbookPrice;
    }

    public void setCbookPrice(String cbookPrice) {
        this.cbookPrice = cbookPrice;
    }

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public String getCauthor() {
        return cauthor;
    }

    public void setCauthor(String cauthor) {
        this.cauthor = cauthor;
    }

    public String getcCategory() {
        return cCategory;
    }

    public void setcCategory(String cCategory) {
        this.cCategory = cCategory;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
