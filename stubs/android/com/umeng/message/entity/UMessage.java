/*
 * Stand-in for Umeng's push SDK (com.umeng.message.entity): a push message as the handlers read it.
 */
package com.umeng.message.entity;

public class UMessage {
    public int builder_id;
    public String title;
    public String text;
}
