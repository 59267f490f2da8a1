/*
 * Describes one category stored by Realm, with the same fields and behaviour as SeriesCategory: an
 * id, a name, an active flag and a type number. Both constructors set isActive to true, so it
 * stays true unless setActive changes it, and type stays 0 until setType is called.
 */
package com.norlabex.cat.fcd.player.model;

import io.realm.RealmObject;

import java.io.Serializable;

public class VodCategory extends RealmObject implements Serializable {
    private int category_id;
    private String category_name;
    /**
     * A boxed Boolean, so it can be set to null, and getActive then returns null.
     */
    private Boolean isActive;
    private int type;

    /**
     * Realm creates instances through a no-argument constructor, so this one has to stay public.
     */
    public VodCategory(){
        this.isActive =true;
    }

    public VodCategory(int category_id, String category_name){
        this.isActive =true;
        this.category_id = category_id;
        this.category_name = category_name;
    }

    @Override
    public String toString() {
        // The label printed is LiveCategory, and only the id and name are shown; type and the
        // active flag are not printed.
        return "LiveCategory{" +
                "category_id='" + category_id +
                '\'' +
                ", category_name='" + category_name + '\'' +
                '}';
    }

    public Boolean getActive() {
        return isActive;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }


    public int getType() {
        return type;
    }

    public void setActive(Boolean active) {
        this.isActive = active;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
