package com.example.administrator.dxuser.beans;

/** One banner slide of the live list. */
public class ItemArticle {
    /**
     * Written only through setImageUrl; this class has no getter.
     */
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
