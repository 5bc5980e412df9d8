/*
 * Public holder for a user record: email, language, four preference flags, linked services,
 * chases, histories, device ids, name, photo, avatar, birthday, status and msg. It has no logic;
 * lists and objects stay null until assigned, so callers check them before use, and the booleans
 * default to false.
 */
package com.qualevel.solrebex.model.solrebex.user;

import java.util.List;

public class UserResult {
    public String email;
    public String language;
    public boolean promotion_messages;
    public boolean live_remainders;
    public boolean update_remainders;
    public boolean edm;
    public UserServices services;
    /**
     * Uses the same Chase and History types that UserInfo keeps, so these lists fit
     * UserInfo.setChases and setHistories.
     */
    public List<Chase> chases;
    public List<History> histories;
    public List<String> devices;
    public UserName name;
    public UserImage photo;

    public String avatar;
    public int status;
    public String msg;
    public String birthday;

    @Override
    public String toString() {
        return "UserResult{" +
                ", email='" + email + '\'' +
                ", language='" + language + '\'' +
                ", promotion_messages=" + promotion_messages +
                ", live_remainders=" + live_remainders +
                ", update_remainders=" + update_remainders +
                ", edm=" + edm +
                ", services=" + services +
                ", chases=" + chases +
                ", histories=" + histories +
                ", devices=" + devices +
                ", name=" + name +
                ", avatar=" + avatar +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", birthday='" + birthday + '\'' +
                '}';
    }
}
