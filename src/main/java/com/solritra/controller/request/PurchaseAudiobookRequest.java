/*
 * Names the audiobook to buy and the PurchaseType to buy it with; the constructor takes both, and
 * either value may be null since nothing checks it.
 */
package com.solritra.controller.request;

import com.solritra.controller.enumeration.PurchaseType;

public class PurchaseAudiobookRequest {

	private Integer audiobookId;
	private PurchaseType purchaseType;

	public PurchaseAudiobookRequest(Integer audiobookId, PurchaseType purchaseType) {
		super();
		this.audiobookId = audiobookId;
		this.purchaseType = purchaseType;
	}

	public Integer getAudiobookId() {
		return audiobookId;
	}

	public void setAudiobookId(Integer audiobookId) {
		this.audiobookId = audiobookId;
	}

	public PurchaseType getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(PurchaseType purchaseType) {
		this.purchaseType = purchaseType;
	}

}
