/*
 * Join row that links one Author to one Audiobook. Deleting or updating either referenced row
 * cascades to this row. Instances sort by author name, so sorting a list of links gives an
 * alphabetical author order.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import lombok.Getter;
import lombok.Setter;

@Table(name="author_audiobook")
public class AuthorAudiobook extends BaseModel implements Comparable<AuthorAudiobook>{

    @Column(name="author", onDelete= Column.ForeignKeyAction.CASCADE, onUpdate= Column.ForeignKeyAction.CASCADE)
    @Getter
    @Setter
    private Author author;

    @Column(name="audiobook", onDelete= Column.ForeignKeyAction.CASCADE, onUpdate= Column.ForeignKeyAction.CASCADE)
    @Getter
    @Setter
    private Audiobook audiobook;

    public AuthorAudiobook() {
        super();
    }

    public AuthorAudiobook(Author author, Audiobook audiobook) {
        super();
        this.author = author;
        this.audiobook = audiobook;
    }

    @Override
    public int compareTo(AuthorAudiobook another) {
        // Uses case-sensitive String ordering, so "Zed" sorts before "adam". A null author or a
        // null name on either side throws NullPointerException.
        return this.author.getName().compareTo(another.getAuthor().getName());
    }
}
