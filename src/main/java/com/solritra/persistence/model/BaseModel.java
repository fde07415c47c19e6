/*
 * Common base for these models, which adds Serializable on top of ActiveAndroid's Model.
 */
package com.solritra.persistence.model;

import com.activeandroid.Model;

import java.io.Serializable;

public abstract class BaseModel extends Model implements Serializable {
}
