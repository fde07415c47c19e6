package com.solritra.controller.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored. Both values are plain strings, such as "US" and "USD".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

    private String code;
    private String currency;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
