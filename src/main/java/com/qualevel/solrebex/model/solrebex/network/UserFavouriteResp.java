package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.user.Chase;

import java.util.List;

/**
 * The signed-in user's chased (favourite) programmes.
 */
public class UserFavouriteResp {
    List<Chase> chases;

    public List<Chase> getChases() {
        return chases;
    }
}
