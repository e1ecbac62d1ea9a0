/*
 * Holds a note's title and its creation time as a long. Until set, these are null and 0.
 */
package com.ali.painting.model;

public class NativeNote {

    private String noteTitle;
    private long createTime;

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
