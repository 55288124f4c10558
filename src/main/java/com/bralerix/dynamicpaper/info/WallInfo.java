package com.bralerix.dynamicpaper.info;

/**
 * A video category: its name and its picture's resource id.
 */
public class WallInfo {
    private String wallName;
    private int picture;

    public WallInfo(String wallName, int picture) {
        this.wallName = wallName;
        this.picture = picture;
    }

    public String getWallName() {
        return wallName;
    }

    /**
     * The picture's resource id as decimal text.
     */
    public String getPicUrl() {
        return String.valueOf(picture);
    }
}
