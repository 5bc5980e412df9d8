/*
 * Response wrapping a single Article, which toString prints.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.article.Article;

public class ArticleResp {
    public Article article;

    @Override
    public String toString() {
        return "ArticleResp{" +
                "article=" + article +
                '}';
    }
}
