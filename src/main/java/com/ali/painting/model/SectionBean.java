/*
 * Plain holder for one section's data: id, name, logo, about text, comtime, a post count, a
 * version, a raw JSON array string and a list of admins. It has no logic, and nothing here keeps
 * these fields consistent with each other.
 */
package com.ali.painting.model;

import java.util.ArrayList;

public class SectionBean {

    private int id;
    private String name;
    private String logo;
    private String about;
    private long comtime;
    private int posts;
    private int version;
    /**
     * Kept as raw text; nothing in this class parses it.
     */
    private String jsonArray;
    /**
     * Null until setAdminList is called.
     */
    private ArrayList<AdminInfoBean> adminList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public long getComtime() {
        return comtime;
    }

    public void setComtime(long comtime) {
        this.comtime = comtime;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(String jsonArray) {
        this.jsonArray = jsonArray;
    }

    public ArrayList<AdminInfoBean> getAdminList() {
        return adminList;
    }

    public void setAdminList(ArrayList<AdminInfoBean> adminList) {
        // The list is stored by reference, not copied, so later changes by the caller show through
        // getAdminList.
        this.adminList = adminList;
    }

}
