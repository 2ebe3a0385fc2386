/*
 * Serializable holder for a titled group of Article entries, the top level of a title, article and
 * node nesting, with plain getters and setters that do no checking.
 */
package com.raltetec.globalcard.apigw.entity;

import java.io.Serializable;
import java.util.List;

public class AreaInfo implements Serializable{

    private List<Article> article;
    private String title;

    public List<Article> getArticle() {
        return article;
    }

    public String getTitle() {
        return title;
    }

    public void setArticle(List<Article> article) {
        this.article = article;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
