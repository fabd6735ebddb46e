/*
 * Parcelable record of an image path and a position, with equality and hash based on both fields.
 */
package com.prisario.photoeditor.puzzle.select;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectImage implements Parcelable {

    public static final Creator<SelectImage> CREATOR = new Creator<SelectImage>() {
        @Override
        public SelectImage createFromParcel(Parcel source) {
            return new SelectImage(source);
        }

        @Override
        public SelectImage[] newArray(int size) {
            return new SelectImage[size];
        }
    };

    public String path;
    public int position;

    public SelectImage() {

    }

    public SelectImage(String path) {
        this.path = path;
    }

    protected SelectImage(Parcel in) {
        super();
        // Reads position then path, the same order writeToParcel writes them; the two must stay in
        // step or each field is read from the wrong slot.
        position = in.readInt();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null) return false;
        // Compares exact classes, so a subclass instance never equals a SelectImage.
        if (getClass() != o.getClass()) return false;

        SelectImage that = (SelectImage) o;
        if (position != that.position) {
            return false;
        }
        return path != null ? path.equals(that.path) : that.path == null;
    }

    @Override
    public int hashCode() {
        int result = position;
        // Example: position 2 with a null path gives 2 * 31 + 0 = 62.
        result = result * 31 + (path != null ? path.hashCode() : 0);
        return result;
    }
}
