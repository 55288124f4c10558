package com.bralerix.dynamicpaper.info;

/**
 * One picture of a listing page: picPath is its detail page, picLink its thumbnail.
 */
public class PicInfo {
    private String picPath;
    private String picLink;

    public PicInfo(String picPath, String picLink) {
        this.picPath = picPath;
        this.picLink = picLink;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getPicLink() {
        return picLink;
    }
}
