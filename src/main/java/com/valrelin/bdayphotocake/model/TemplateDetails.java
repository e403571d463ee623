/*
 * Holds a chosen template's ID and zip URL as two package-private strings with getters and
 * setters.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class TemplateDetails implements Serializable {
    String TemplateID;
    String ZipURLs;

    public String getTemplateID() {
        return TemplateID;
    }

    public void setTemplateID(String TemplateID) {
        this.TemplateID = TemplateID;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String ZipURLs) {
        this.ZipURLs = ZipURLs;
    }
}
