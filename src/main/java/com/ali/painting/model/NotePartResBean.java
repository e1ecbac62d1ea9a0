/*
 * Holds a response's result code, uuid, note id and comment count. The fields have package access,
 * so same-package code can read and write them without the getters.
 */
package com.ali.painting.model;

//上传部分的response bean
public class NotePartResBean {
    int resultcode;
    String uuid;
    int noteid = 0;
    /**
     * Starts at -1 rather than 0, so before setComnum runs the getter reports -1, not a zero
     * count.
     */
    int comnum = -1;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public int getNoteid() {
        return noteid;
    }

    public void setNoteid(int noteid) {
        this.noteid = noteid;
    }

    public int getComnum() {
        return comnum;
    }

    public void setComnum(int comnum) {
        this.comnum = comnum;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
