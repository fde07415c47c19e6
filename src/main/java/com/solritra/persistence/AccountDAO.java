/*
 * Reads the first stored User row through an ActiveAndroid select query.
 */
package com.solritra.persistence;

import com.activeandroid.query.Select;
import com.solritra.persistence.model.User;

public class AccountDAO {
    public User getUser() {
        return new Select().from(User.class).executeSingle();
    }
}
