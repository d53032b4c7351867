/*
 * Holds one chat list entry: a user id, full name, message count and message text, all filled by
 * the constructor and changeable through setters.
 */
package com.garverio.bookwala.model;

public class ChatListItem {
    private int nUserId;
    /**
     * msg starts as an empty string, but the constructor always overwrites it, so a null argument
     * leaves it null.
     */
    private String full_name,msg="";
    /**
     * The count is kept as a string and is never parsed or incremented here.
     */
    private String msg_count;

    public ChatListItem(int nUserId, String full_name,String msg_count,String msg) {
        this.nUserId = nUserId;
        this.full_name = full_name;
        this.msg_count=msg_count;
        this.msg=msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getnUserId() {
        return nUserId;
    }

    public void setnUserId(int nUserId) {
        this.nUserId = nUserId;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }
}
