/*
 * Mutable holder for one ad entry: a string icon, link, title and description, plus an optional
 * integer icon in RIcon. Each field has its own getter and setter with no checks, and unset fields
 * read as null.
 */
package com.valbedor.bubble.callscreen.gs;

public class AdsGS {
    private String Icon;
    private String Link;
    private String Title;
    private String Disc;
    private Integer RIcon;

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDisc() {
        return Disc;
    }

    public void setDisc(String disc) {
        Disc = disc;
    }

    public Integer getRIcon() {
        return RIcon;
    }

    public void setRIcon(Integer RIcon) {
        this.RIcon = RIcon;
    }
}
