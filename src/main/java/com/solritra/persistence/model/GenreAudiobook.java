/*
 * Join row that links one Genre to one Audiobook. Deleting or updating either referenced row
 * cascades to the link. It has no ordering or equality rules of its own.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import lombok.Getter;
import lombok.Setter;

@Table(name="genre_audiobook")
public class GenreAudiobook extends BaseModel {

    @Column(name="genre", onDelete= Column.ForeignKeyAction.CASCADE, onUpdate= Column.ForeignKeyAction.CASCADE)
    @Getter
    @Setter
    private Genre genre;

    @Column(name="audiobook", onDelete= Column.ForeignKeyAction.CASCADE, onUpdate= Column.ForeignKeyAction.CASCADE)
    @Getter
    @Setter
    private Audiobook audiobook;

    public GenreAudiobook() {
        super();
    }

    /**
     * Only sets the references. The row is not saved until it is persisted.
     */
    public GenreAudiobook(Genre genre, Audiobook audiobook) {
        super();
        this.genre = genre;
        this.audiobook = audiobook;
    }
}
