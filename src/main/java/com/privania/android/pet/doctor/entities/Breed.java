/*
 * ORMLite table row for a pet breed, keyed by a String id, which QuestionDBManager saves whenever
 * a question's pet is saved.
 */
package com.privania.android.pet.doctor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Breed implements Serializable {
    /**
     * The id is the primary key, so createOrUpdate replaces the row with the same id instead of
     * adding a second one.
     */
    @DatabaseField(id = true)
	private String id;
    @DatabaseField
    private String initial;
    @DatabaseField
    private String name;
    @DatabaseField
    private String photo;
    @DatabaseField
    private String intro;
    @DatabaseField
    private int species;
    @DatabaseField
    private boolean is_common;
    @DatabaseField
    private int created_at;
    @DatabaseField
    private int updated_at;

    public void setId(String id) {
        this.id = id;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setSpecies(int species) {
        this.species =species;
    }

    public void setIs_common (boolean is_common) {
        this.is_common = is_common;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getInitial() {
        return initial;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Returns the String field typed as Object, so callers need a cast or toString to use it as
     * text.
     */
    public Object getIntro() {
        return intro;
    }

    public int getSpecies() {
        return species;
    }

    /**
     * The boolean column is read through getIs_common rather than an is-prefixed accessor.
     */
    public boolean getIs_common() {
        return is_common;
    }
    public int getCreated_at() {
        return created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }
}
