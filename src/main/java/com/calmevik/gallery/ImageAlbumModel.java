/*
 * Holds one image path and a selection flag, and implements Parcelable so the model can be written
 * to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order: the string first, then one byte. equals is not overridden, so lists compare these objects
 * by reference.
 */
package com.calmevik.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageAlbumModel implements Parcelable {
    public String path;
    public boolean isSelected;

    public ImageAlbumModel() {
    }

    public ImageAlbumModel(Parcel in) {
        path = in.readString();
        // Any non-zero byte reads as selected, which matches the 1 or 0 that writeToParcel writes.
        isSelected = in.readByte() != 0;
    }

    /**
     * The platform looks up this static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<ImageAlbumModel> CREATOR = new Creator<ImageAlbumModel>() {
        @Override
        public ImageAlbumModel createFromParcel(Parcel in) {
            return new ImageAlbumModel(in);
        }

        @Override
        public ImageAlbumModel[] newArray(int size) {
            return new ImageAlbumModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }



    @Override
    public String toString() {
        return "ImageAlbumModel{" +
                "path='" + path + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // The order must mirror the Parcel constructor: path first, then the flag as 1 or 0.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
