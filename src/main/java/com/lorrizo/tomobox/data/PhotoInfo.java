/*
 * Holds one album photo's fields on top of MediaInfo, with a getter and setter for each.
 */
package com.lorrizo.tomobox.data;

/**
 * A photo of an album: its MediaInfo plus the id, cover URIs, source type and favourite flag.
 */
public class PhotoInfo extends MediaInfo {
    /**
     * value is the int stored in photoType; SYSTEM is 1.
     */
    public enum Type {
        SYSTEM(1);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * Strings start empty rather than null.
     */
    private String photoId = "";
    private String photoCover = "";
    private String photoCoverFull = "";
    /**
     * Starts at 0, which matches no Type constant until the setter runs.
     */
    private int photoType;
    private boolean isFavorite;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoCover() {
        return photoCover;
    }

    public void setPhotoCover(String photoCover) {
        this.photoCover = photoCover;
    }

    public String getPhotoCoverFull() {
        return photoCoverFull;
    }

    public void setPhotoCoverFull(String photoCoverFull) {
        this.photoCoverFull = photoCoverFull;
    }

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Bean-style name for the isFavorite field, read back through isFavorite().
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
