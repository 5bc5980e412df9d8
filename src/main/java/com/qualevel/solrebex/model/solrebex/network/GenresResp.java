/*
 * Response listing Genres entries; toString prints the list.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.genre.Genres;

import java.util.List;

public class GenresResp {
    public List<Genres> genres;

    @Override
    public String toString() {
        return "GenresResp{" +
                "genres=" + genres +
                '}';
    }
}
