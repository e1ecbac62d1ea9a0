/*
 * Holds two strings, code and mark, through plain accessors. Both stay null until set.
 */
package com.ali.painting.model;

public class BuyPointBean {

    private String code;
    private String mark;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

}
