/*
 * Plain mutable holder for one font entry: an id stored in fontId, a name, the strings fid, fimage
 * and ffile, a local file path, an SD-storage flag and an ads flag, each with a getter and setter;
 * @Keep stops code shrinking from removing or renaming it.
 */
package com.valrelin.bdayphotocake.model;

import androidx.annotation.Keep;

@Keep
public class FontModel {
    public boolean isStoreSd;
    /**
     * Starts as a boxed zero, as filePath starts as an empty string, so both read non-null until a
     * setter stores null.
     */
    public Long isshowads = Long.valueOf(0);
    public int fontId;
    public String name, filePath = "", fid, fimage, ffile;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getId() {
        return fontId;
    }

    public void setId(int id) {
        fontId = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFimage() {
        return fimage;
    }

    public void setFimage(String fimage) {
        this.fimage = fimage;
    }

    public String getFfile() {
        return ffile;
    }

    public void setFfile(String ffile) {
        this.ffile = ffile;
    }

    public Long getIsshowads() {
        return isshowads;
    }

    public void setIsshowads(Long isshowads) {
        this.isshowads = isshowads;
    }

    public void setStoreSd(boolean storeSd) {
        isStoreSd = storeSd;
    }

    public boolean isStoreSd() {
        return isStoreSd;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
