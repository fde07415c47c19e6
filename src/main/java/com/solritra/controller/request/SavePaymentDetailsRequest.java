/*
 * Carries a payment method with its nonce string and a flag about non-SCA cards.
 */
package com.solritra.controller.request;

import com.solritra.controller.enumeration.PaymentMethod;

public class SavePaymentDetailsRequest {

	private PaymentMethod paymentMethod;
	private String paymentMethodNonce;
	private boolean allowNonScaCards;



	public SavePaymentDetailsRequest(PaymentMethod paymentMethod, String paymentMethodNonce) {
		this.paymentMethod = paymentMethod;
		this.paymentMethodNonce = paymentMethodNonce;
		// A boolean field would start false; the constructor sets it true, so every new request
		// allows non-SCA cards until setAllowNonScaCards(false) is called.
		this.allowNonScaCards = true;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentMethodNonce() {
		return paymentMethodNonce;
	}

	public void setPaymentMethodNonce(String paymentMethodNonce) {
		this.paymentMethodNonce = paymentMethodNonce;
	}

	public boolean isAllowNonScaCards() {
		return allowNonScaCards;
	}

	public void setAllowNonScaCards(boolean allowNonScaCards) {
		this.allowNonScaCards = allowNonScaCards;
	}
}
