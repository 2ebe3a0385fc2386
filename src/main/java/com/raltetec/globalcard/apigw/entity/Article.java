/*
 * Serializable holder for one Article under AreaInfo: a subtitle and its list of AreaNode entries,
 * with plain getters and setters.
 */
package com.raltetec.globalcard.apigw.entity;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable{

    private List<AreaNode> node;
    private String subtitle;

    public List<AreaNode> getNode() {
        return node;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setNode(List<AreaNode> node) {
        this.node = node;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
