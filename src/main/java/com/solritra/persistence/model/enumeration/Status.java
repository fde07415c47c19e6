/*
 * Three lifecycle states as plain constants: active, stored and deleted.
 */
package com.solritra.persistence.model.enumeration;

public enum Status {

	ACTIVE,
	STORED,
	DELETED

}
