/*
 * Gathers everything for a gift purchase: the plan pricing, recipient email and name, sender text,
 * message and an optional later send date, all set by one six-argument constructor.
 */
package com.solritra.controller.request;

import java.util.Date;

public class PurchaseGiftRequest {

	private Integer planPricingId;
	private String recipientEmail;
	private String from;
	private String recipientName;
	private String message;
	/**
	 * Stores the caller's Date object itself; since Date is mutable, changing that object later
	 * also changes this request.
	 */
	private Date futureSendDate;

	/**
	 * Arguments are stored in the order they are listed, with no validation, so a null email or
	 * message passes through unchanged.
	 */
	public PurchaseGiftRequest(Integer planPricingId, String recipientEmail, String from, String recipientName, String message, Date futureSendDate) {
		this.planPricingId = planPricingId;
		this.recipientEmail = recipientEmail;
		this.from = from;
		this.recipientName = recipientName;
		this.message = message;
		this.futureSendDate = futureSendDate;
	}

	public Integer getPlanPricingId() {
		return planPricingId;
	}

	public void setPlanPricingId(Integer planPricingId) {
		this.planPricingId = planPricingId;
	}

	public String getRecipientEmail() {
		return recipientEmail;
	}

	public void setRecipientEmail(String recipientEmail) {
		this.recipientEmail = recipientEmail;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getFutureSendDate() {
		return futureSendDate;
	}

	public void setFutureSendDate(Date futureSendDate) {
		this.futureSendDate = futureSendDate;
	}

}
