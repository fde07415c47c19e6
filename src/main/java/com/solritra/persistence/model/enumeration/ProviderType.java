/*
 * Two provider kinds as plain constants, with no fields or methods.
 */
package com.solritra.persistence.model.enumeration;

public enum ProviderType {

	USER,
	FINDAWAY

}
