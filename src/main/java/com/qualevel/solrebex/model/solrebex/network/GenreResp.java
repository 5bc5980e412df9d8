/*
 * Response carrying one Genre and its ad specification, both included in toString.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.genre.Genre;

public class GenreResp {

    public AdSpec ad_spec;
    public Genre genre;

    @Override
    public String toString() {
        return "GenreResp{" +
                "ad_spec=" + ad_spec +
                ", genre=" + genre +
                '}';
    }
}
