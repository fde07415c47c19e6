/*
 * Four platform categories as plain constants: mobile, web, desktop and TV.
 */
package com.solritra.persistence.model.enumeration;

public enum Platform {

	MOBILE,
	WEB,
	DESKTOP,
	TV

}
