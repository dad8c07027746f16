/*
 * Id and name pair that Android can flatten into a Parcel. writeToParcel writes the id and then
 * the name, and CREATOR reads them back in that same order to rebuild a Tag, so the two must stay
 * in step.
 */
package com.brilaren.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unit search tag. Parcelable so that a list of tags can be put into a Bundle.
 */
public class Tag implements Parcelable {

    private Long tagId;

    private String tagName;

    public Tag() {
    }

    public Tag(Long tagId) {
        this.tagId = tagId;
    }

    public Tag(Long tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * writeValue keeps a null id or name as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tagId);
        dest.writeValue(tagName);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {

        @Override
        public Tag createFromParcel(Parcel source) {
            // The id was written first, so it must be read first; swapping the two reads would
            // cast a Long to String and throw ClassCastException.
            Long tagId = (Long) source.readValue(Long.class.getClassLoader());
            String tagName = (String) source.readValue(String.class.getClassLoader());
            return new Tag(tagId, tagName);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

}
