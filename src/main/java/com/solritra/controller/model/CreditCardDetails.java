package com.solritra.controller.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored. The card type is the display name the server sends, such
 * as "Visa" or "MasterCard".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardDetails {

    private String cardType;
    private String maskedNumber;
    private String lastFourDigits;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public void setMaskedNumber(String maskedNumber) {
        this.maskedNumber = maskedNumber;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }
}
