/*
 * Serializable group of stickers under one category name, plus a list of owned sticker strings.
 * All three fields start null and are filled by setters; getStickerArrayList returns the same list
 * that was set, not a copy.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SestycStickerMain implements Serializable {

    private String categoryName;
    private ArrayList<SestycSticker> stickerArrayList;
    private ArrayList<String> ownedStickers;

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<SestycSticker> getStickerArrayList() {
        return stickerArrayList;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setOwnedStickers(ArrayList<String> ownedStickers) {
        this.ownedStickers = ownedStickers;
    }

    public void setStickerArrayList(ArrayList<SestycSticker> stickerArrayList) {
        this.stickerArrayList = stickerArrayList;
    }
}
