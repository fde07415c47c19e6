/*
 * Maps a narrator from the server's JSON onto a row of the narrator table, with Jackson and
 * ActiveAndroid sharing the same two fields.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown lets the parse succeed when the JSON carries keys other than id and name.
 */
@Table(name = "narrator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Narrator extends BaseModel {
    /**
     * The server "id" is stored as code. A duplicate code replaces the existing row.
     */
    @Column(name = "code", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @JsonProperty("id")
    private Integer code;

    /**
     * Indexed for lookups by name.
     */
    @Column(name = "name", index = true)
    private String name;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
