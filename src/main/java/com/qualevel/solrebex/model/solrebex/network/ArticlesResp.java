/*
 * Response holding a list of Articles plus an ad specification; toString prints both through their
 * own toString.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.article.Articles;

import java.util.List;

public class ArticlesResp {
    public AdSpec ad_spec;

    public List<Articles> articles;

    @Override
    public String toString() {
        return "ArticlesResp{" +
                "ad_spec=" + ad_spec +
                ", articles=" + articles +
                '}';
    }
}
