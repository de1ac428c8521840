/*
 * Holds one genre, either decoded by Gson from the id and genre keys or built directly from a name
 * and an optional id.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drareno.drareno.utils.StringUtils;

import java.io.Serializable;

public class Category implements Serializable{

    public Category(){
    }

    public Category(long id, String categoryName) {
        this.id = id;
        this.categoryName = categoryName;
    }

    public Category(String categoryName) {
        this.categoryName = categoryName;
    }

    @Expose
    @SerializedName("id")
    private Long id;
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("genre")
    private String categoryName;

    public long getId() {
        // A category made by the no-arg or name-only constructor, or decoded without an id,
        // reports 0.
        return id != null ? id : 0;
    }

    public void setId(long id) {
        this.id = id;
    }

    @NonNull
    public String getCategoryName() {
        return StringUtils.nonNull(categoryName);
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
