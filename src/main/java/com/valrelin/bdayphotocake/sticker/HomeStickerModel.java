/*
 * Serializable holder pairing a name with a list of StickerModel entries and a list of
 * CategorySticker entries. Its setters store the given list references and its getters return
 * them, so a caller that changes a returned list changes this object's contents too.
 */
package com.valrelin.bdayphotocake.sticker;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeStickerModel implements Serializable {
    private String name;
    private ArrayList<StickerModel> backgroundModels;
    private ArrayList<CategorySticker> categoryBackgrounds;

    public ArrayList<StickerModel> getBackgroundModels() {
        return backgroundModels;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CategorySticker> getCategoryBackgrounds() {
        return categoryBackgrounds;
    }
    public void setBackgroundModels(ArrayList<StickerModel> backgroundModels) {
        this.backgroundModels = backgroundModels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryBackgrounds(ArrayList<CategorySticker> categoryBackgrounds) {
        this.categoryBackgrounds = categoryBackgrounds;
    }
}
