/*
 * A join row in narrator_audiobook that links one Narrator to one Audiobook, so a book can have
 * several narrators and a narrator several books. Both references cascade on delete and on update,
 * so removing either side also removes the link.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "narrator_audiobook")
public class NarratorAudiobook extends BaseModel {

    @Column(name = "narrator", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private Narrator narrator;

    @Column(name = "audiobook", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private Audiobook audiobook;

    /**
     * ActiveAndroid creates instances through this no-argument constructor when it loads rows.
     */
    public NarratorAudiobook() {
    }

    public NarratorAudiobook(Narrator narrator, Audiobook audiobook) {
        this.narrator = narrator;
        this.audiobook = audiobook;
    }

    public Narrator getNarrator() {
        return narrator;
    }

    public void setNarrator(Narrator narrator) {
        this.narrator = narrator;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

}
