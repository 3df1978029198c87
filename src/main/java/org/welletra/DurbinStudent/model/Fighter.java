/*
 * Extends a minimal user record with a marks score. It is built from JSON by first parsing the
 * user part with MinUser.parseMinUser and then reading "mark". It also supplies a one-line
 * subtitle and converts itself to a Thumbnail for code that takes that type.
 */
package org.welletra.DurbinStudent.model;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONObject;

public class Fighter extends MinUser{
    private double marks;

    /**
     * Private, so instances come only from parseFighter, which copies each user field of the
     * parsed MinUser into this subclass.
     */
    private Fighter(MinUser minUser, double marks) {
        super(minUser.getId(), minUser.getUserName(), minUser.getFullName(),
                minUser.getProfilePicUrl(), minUser.getInstitute(),
                minUser.getDistrict(), minUser.getPoint());
        this.marks = marks;
    }

    public static Fighter parseFighter(JSONObject jsFighter) {
        MinUser minUser = MinUser.parseMinUser(jsFighter);
        return new Fighter(minUser,
                AppUtils.getDoubleJ(jsFighter, "mark", 0));
    }

    public double getMarks() {
        return marks;
    }

    public String getSubtitle() {
        // institute, else district, else user name
        String subtitle = AppUtils.isEmpty(getInstitute()) ? getDistrict() : getInstitute();
        // For example, an empty institute and a district of "North" give "North"; if the district
        // is empty too, the user name is returned.
        return AppUtils.isEmpty(subtitle) ? getUserName() : subtitle;
    }

    @Override
    public String toString() {
        return "Fighter{" +
                "marks=" + marks +
                ", id=" + getId() +
                ", userName='" + getUserName() + '\'' +
                ", fullName='" + getFullName() + '\'' +
                ", profilePicUrl='" + getProfilePicUrl() + '\'' +
                ", institute='" + getInstitute() + '\'' +
                ", district='" + getDistrict() + '\'' +
                ", point=" + getPoint() +
                '}';
    }

    public Thumbnail toThumbnail() {
        return new Thumbnail(
                getId(),
                getPoint(),
                getFullName(),
                getProfilePicUrl(),
                getUserName(),
                getInstitute()
        );
    }
}
