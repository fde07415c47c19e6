package com.solritra.otto.events;

import com.solritra.persistence.model.User;

/**
 * Posted after a sign-in or sign-up with the stored user.
 */
public class UserLoggedInEvent {

    private User user;

    public UserLoggedInEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
