/*
 * Mutable holder for one list item with an int image, an int background, a text label and an
 * adicon string. Getters return fields exactly as set; unset ints read as 0 and unset strings as
 * null, since nothing initialises them.
 */
package com.valbedor.bubble.callscreen.gs;

public class MainFragOneGS {
    private int item_image;
    private String item_text;
    private int item_background;
    private String adicon;

    public String getAdicon() {
        return adicon;
    }

    public void setAdicon(String adicon) {
        this.adicon = adicon;
    }

    public int getItem_image() {
        return item_image;
    }

    public void setItem_image(int item_image) {
        this.item_image = item_image;
    }

    public String getItem_text() {
        return item_text;
    }

    public void setItem_text(String item_text) {
        this.item_text = item_text;
    }

    public int getItem_background() {
        return item_background;
    }

    public void setItem_background(int item_background) {
        this.item_background = item_background;
    }
}
