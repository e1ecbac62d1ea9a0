/*
 * Holds one comment's author name and id, content, title, time and read value, together with the
 * id, reply id and type of a note. Every field is a plain value, set and read through its accessor
 * with no checks.
 */
package com.ali.painting.model;

public class Comment {

    private String commentAuthor;
    /**
     * The author id is a String, while the note ids below are ints, so the two aren't compared
     * directly.
     */
    private String commentAuthorId;
    private String commentContent;
    private String commentTitle;
    /**
     * A long that is stored as given; nothing here converts it or sets its unit.
     */
    private long commentTime;
    /**
     * This is an int, not a boolean, and any value passes through unchanged.
     */
    private int commentRead;
    /**
     * The ints all read 0 until set, so a note id of 0 can't be told apart from an unset one.
     */
    private int noteId;
    private int noteReplyId;
    private int noteType;

    public String getCommentAuthor() {
        return commentAuthor;
    }

    public void setCommentAuthor(String commentAuthor) {
        this.commentAuthor = commentAuthor;
    }

    public String getCommentAuthorId() {
        return commentAuthorId;
    }

    public void setCommentAuthorId(String commentAuthorId) {
        this.commentAuthorId = commentAuthorId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public int getCommentRead() {
        return commentRead;
    }

    public void setCommentRead(int commentRead) {
        this.commentRead = commentRead;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public int getNoteReplyId() {
        return noteReplyId;
    }

    public void setNoteReplyId(int noteReplyId) {
        this.noteReplyId = noteReplyId;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

}
