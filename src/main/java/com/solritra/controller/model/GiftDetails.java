/*
 * Holds one available-credit count from JSON; as a primitive int it reads 0 when absent, and the
 * class is Serializable.
 */
package com.solritra.controller.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftDetails implements Serializable {

    private int availableCredit;

    public int getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(int availableCredit) {
        this.availableCredit = availableCredit;
    }
}
