package com.qualevel.solrebex.model.solrebex;

/**
 * Request body that updates the user's birthday.
 */
public class Birthday {
    String birthday;

    public Birthday(String birthday) {
        this.birthday = birthday;
    }
}
