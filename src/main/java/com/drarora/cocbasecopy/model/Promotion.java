/*
 * Plain data holder for one promotion card. It keeps an item type and a card type as ints, plus
 * display text, an image URL, and targets given as a package, page URL, page ID or video URL.
 * Fields are read and written only through accessors, and nothing here validates them.
 */
package com.drarora.cocbasecopy.model;

public class Promotion {
    private int cardType;
    private String details;
    private String imageUrl;
    private int itemType;
    private String targetPackage;
    private String targetPageId;
    private String targetPageUrl;
    private String targetVideoUrl;
    private String title;

    /**
     * Leaves both int types at 0 and every string null, so callers fill it through the setters.
     */
    public Promotion() {
    }

    /**
     * Arguments come in a different order from the fields: targetPageUrl precedes targetPageId.
     * Swapping them at a call site still compiles and mixes the two values.
     */
    public Promotion(int itemType, int cardType, String title, String details, String imageUrl, String targetPackage, String targetPageUrl, String targetPageId, String targetVideoUrl) {
        this.itemType = itemType;
        this.cardType = cardType;
        this.title = title;
        this.details = details;
        this.imageUrl = imageUrl;
        this.targetPackage = targetPackage;
        this.targetPageUrl = targetPageUrl;
        this.targetPageId = targetPageId;
        this.targetVideoUrl = targetVideoUrl;
    }

    public String getTargetVideoUrl() {
        return this.targetVideoUrl;
    }

    public void setTargetVideoUrl(String targetVideoUrl) {
        this.targetVideoUrl = targetVideoUrl;
    }

    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getCardType() {
        return this.cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetPageId() {
        return this.targetPageId;
    }

    public void setTargetPageId(String targetPageId) {
        this.targetPageId = targetPageId;
    }

    public String getDetails() {
        return this.details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetPackage() {
        return this.targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getTargetPageUrl() {
        return this.targetPageUrl;
    }

    public void setTargetPageUrl(String targetPageUrl) {
        this.targetPageUrl = targetPageUrl;
    }
}
