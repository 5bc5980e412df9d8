/*
 * Holds the history list from a reply. getHistories returns the list itself, which stays null
 * unless the reply fills it.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.user.History;

import java.util.List;

/**
 * The signed-in user's watch history.
 */
public class UserHistoryResp {
    List<History> histories;

    public List<History> getHistories() {
        return histories;
    }
}
