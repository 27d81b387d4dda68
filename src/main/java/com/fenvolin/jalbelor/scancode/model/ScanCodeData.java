/*
 * Holds one scan toolbar entry (an id, an icon URL, a bridge jump link and a title) and makes it
 * Parcelable so it can travel in Intents or Bundles. writeToParcel writes the four strings in the
 * order id, imageUrl, jumpJSBUrl, title, and the Parcel constructor reads them back in that same
 * order. CREATOR hands each parcel to that constructor.
 */
package com.fenvolin.jalbelor.scancode.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanCodeData implements Parcelable {

    private String id;
    /**
     * 图标URL
     */
    private String imageUrl;
    /**
     * 跳转链接地址（bridge地址）
     */
    private String jumpJSBUrl;

    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpJSBUrl() {
        return jumpJSBUrl;
    }

    public void setJumpJSBUrl(String jumpJSBUrl) {
        this.jumpJSBUrl = jumpJSBUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; reordering either side
     * would swap values between fields.
     */
    protected ScanCodeData(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        jumpJSBUrl = in.readString();
        title = in.readString();
    }

    public ScanCodeData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(jumpJSBUrl);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Only strings are written, with no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<ScanCodeData> CREATOR = new Creator<ScanCodeData>() {
        @Override
        public ScanCodeData createFromParcel(Parcel source) {
            return new ScanCodeData(source);
        }

        @Override
        public ScanCodeData[] newArray(int size) {
            return new ScanCodeData[size];
        }
    };
}
