/*
 * Holds one reminder record: string ids and texts, a creation time and three int fields. Two
 * setters differ from plain assignment: setDynamicName and setDynamicHeadline store the result of
 * FourBytesCheck.hbsign2emoji instead of the raw argument. As a result, getDynamicName and
 * getDynamicHeadline return that method's output. Every other setter stores its argument
 * unchanged.
 */
package com.ali.painting.model;

import com.ali.painting.utils.FourBytesCheck;

//提醒消息记录
public class DynamicBean {

    private String dynamicId;
    private String dynamicJid;
    private String dynamicName;
    private String dynamicHeadline;
    private String dynamicUrl;
    private long dynamicCreatetime;
    /**
     * dynamicReqid and dynamicReqid2 are independent ints, both 0 until set.
     */
    private int dynamicReqid;
    private int dynamicReqid2;
    private int dynamicType;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getDynamicJid() {
        return dynamicJid;
    }

    public void setDynamicJid(String dynamicJid) {
        this.dynamicJid = dynamicJid;
    }

    public String getDynamicName() {
        return dynamicName;
    }

    /**
     * Runs the argument through FourBytesCheck.hbsign2emoji on every call, so passing back a value
     * read from getDynamicName runs it through a second time.
     */
    public void setDynamicName(String dynamicName) {
        this.dynamicName = FourBytesCheck.hbsign2emoji(dynamicName);
    }

    public String getDynamicHeadline() {
        return dynamicHeadline;
    }

    /**
     * Same handling as setDynamicName, applied each time the headline is set.
     */
    public void setDynamicHeadline(String dynamicHeadline) {
        this.dynamicHeadline = FourBytesCheck.hbsign2emoji(dynamicHeadline);
    }

    public int getDynamicReqid() {
        return dynamicReqid;
    }

    public void setDynamicReqid(int dynamicReqid) {
        this.dynamicReqid = dynamicReqid;
    }

    public int getDynamicReqid2() {
        return dynamicReqid2;
    }

    public void setDynamicReqid2(int dynamicReqid2) {
        this.dynamicReqid2 = dynamicReqid2;
    }

    public String getDynamicUrl() {
        return dynamicUrl;
    }

    public void setDynamicUrl(String dynamicUrl) {
        this.dynamicUrl = dynamicUrl;
    }

    public long getDynamicCreatetime() {
        return dynamicCreatetime;
    }

    public void setDynamicCreatetime(long dynamicCreatetime) {
        this.dynamicCreatetime = dynamicCreatetime;
    }
}
