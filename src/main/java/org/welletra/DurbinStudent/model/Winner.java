/*
 * Extends MinUser with what a user won and for which topic. parseWinner first reads the user part
 * through MinUser.parseMinUser. It then copies that user's id, names, picture, institute and point
 * into a new Winner through the six-argument super constructor.
 */
package org.welletra.DurbinStudent.model;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONObject;

public class Winner extends MinUser {
    private String winnable;
    private String topic;

    public Winner(MinUser user, String winnable, String topic) {
        super(user.getId(), user.getUserName(), user.getFullName(), user.getProfilePicUrl(), user.getInstitute(), user.getPoint());
        this.winnable = winnable;
        this.topic = topic;
    }

    public static Winner parseWinner(JSONObject json) {
        return new Winner(
                MinUser.parseMinUser(json),
                AppUtils.getStringJ(json, "winnable"),
                AppUtils.getStringJ(json, "topic")
        );
    }

    /**
     * Falls back in order: a non-empty institute, else district, else userName. For example, an
     * empty institute and a null district return the userName.
     */
    public String getSubtitle() {
        String subtitle;
        if (institute != null && institute.length() >= 1)
            subtitle = institute;
        else
            subtitle = district;
        if (subtitle == null || subtitle.length() < 1)
            subtitle = userName;
        return subtitle;
    }

    public String getTopic() {
        return topic;
    }

    public String getWinnable() {
        return winnable;
    }

    @Override
    public String toString() {
        return "Winner{" +
                "winnable='" + winnable + '\'' +
                ", topic='" + topic + '\'' +
                ", id=" + id +
                ", userName='" + userName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", point=" + point +
                '}';
    }
}
