/*
 * Holds one room of the live list as plain strings, filled through its setters and read back
 * through its getters. Nothing is checked or converted, so any field is null until it is set.
 */
package com.example.administrator.dxuser.beans;

/** One live room of the live list: type is "未开始"/"回放"/"直播中" (or "0"/"1"/"2"). */
public class LiveTelecastList {
    private String id;
    private String img;
    private String des;
    private String title;
    private String subhead;
    /**
     * The viewer count stays text as it was given; parse it where a number is needed.
     */
    private String peopleNummber;
    /**
     * Both spellings of each state can arrive, so code that reads it must accept the words and the
     * digits.
     */
    private String type;
    private String pull_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getPeopleNummber() {
        return peopleNummber;
    }

    public void setPeopleNummber(String peopleNummber) {
        this.peopleNummber = peopleNummber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPull_url(String pull_url) {
        this.pull_url = pull_url;
    }
}
