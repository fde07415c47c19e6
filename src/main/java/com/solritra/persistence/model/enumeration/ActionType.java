/*
 * Names three actions, save, update and delete, as plain constants.
 */
package com.solritra.persistence.model.enumeration;

public enum ActionType {

	ACTION_SAVE(),
	ACTION_UPDATE(),
	ACTION_DELETE();

}
