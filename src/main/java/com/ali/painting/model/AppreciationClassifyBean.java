/*
 * Holds five values, classid, classinfo, flag, url and nativeImageId, set and read through plain
 * accessors with no checks. Ints read 0 and strings null until set.
 */
package com.ali.painting.model;

public class AppreciationClassifyBean {

    private int classid;
    private String classinfo;
    private int flag;
    private String url;
    /**
     * This int sits beside url, and nothing here links the two or chooses between them.
     */
    private int nativeImageId;

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getClassinfo() {
        return classinfo;
    }

    public void setClassinfo(String classinfo) {
        this.classinfo = classinfo;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNativeImageId() {
        return nativeImageId;
    }

    public void setNativeImageId(int nativeImageId) {
        this.nativeImageId = nativeImageId;
    }

}
