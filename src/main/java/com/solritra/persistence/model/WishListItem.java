/*
 * Links one wish-list entry from the server's JSON to a saved audiobook, stored in the
 * wish_list_item table.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entry of the user's wish list; its code is the server's wishListItemId.
 */
@Table(name = "wish_list_item")
@JsonIgnoreProperties(ignoreUnknown = true)
public class WishListItem extends BaseModel {

    /**
     * A second entry with the same code replaces the stored row instead of failing the insert.
     */
    @Column(name = "code", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @JsonProperty("id")
    private Integer code;

    /**
     * Stored as a reference to the audiobook's row and declared ON DELETE CASCADE, so deleting
     * that audiobook row also deletes this entry.
     */
    @Column(name = "audiobook", onDelete = Column.ForeignKeyAction.CASCADE)
    private Audiobook audiobook;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }
}
