/*
 * Holds a compact user profile (id, points, name, image, username and institute). It can be built
 * from JSON, from a Parcel, from explicit values, or from values kept in UserPrefs. createMine
 * starts from the private empty constructor and fills each field through its setter. getMinUser
 * copies every field except institute into a MinUser. writeToParcel and the Parcel constructor
 * both use two ints followed by four strings in one fixed order, which must stay in step.
 */
package org.welletra.DurbinStudent.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.welletra.DurbinStudent.config.UserPrefs;
import org.json.JSONException;
import org.json.JSONObject;

public class Thumbnail implements Parcelable {
    private int id, point;
    private String name, image, username, institute;

    private Thumbnail() {
    }

    public Thumbnail(int id, int point, String name, String image, String username, String institute) {
        this.id = id;
        this.point = point;
        this.name = name;
        this.image = image;
        this.username = username;
        this.institute = institute;
    }

    // Dejsonizing constructor
    public Thumbnail(JSONObject joUser) throws JSONException {
        // Every key is required and any missing one throws JSONException. Note that the JSON key
        // "points" fills the point field.
        id = joUser.getInt("id");
        name = joUser.getString("name");
        username = joUser.getString("username");
        image = joUser.getString("image");
        point = joUser.getInt("points");
        institute = joUser.getString("institute");
    }

    // Read from parcel
    protected Thumbnail(Parcel in) {
        // The read order must match writeToParcel exactly: id, point, name, image, username,
        // institute.
        this.id = in.readInt();
        this.point = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.username = in.readString();
        this.institute = in.readString();
    }

    public static Thumbnail createMine(Context context) {
        // The private constructor leaves every field at its default until the setters below run,
        // so each profile value comes only from UserPrefs.
        Thumbnail user = new Thumbnail();
        user.setId(UserPrefs.getUserID(context));
        user.setUsername(UserPrefs.getUserName(context));
        user.setName(UserPrefs.getFullName(context));
        user.setInstitute(UserPrefs.getUserInstitution(context));
        user.setImage(UserPrefs.getUserProPicURL(context));
        user.setPoint(UserPrefs.getUserPoints(context));
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getInstitute() {
        return institute;
    }

    public MinUser getMinUser() {
        // Arguments are passed as id, username, name, image, point. The institute is not carried
        // over.
        return new MinUser(getId(), getUsername(), getName(), getImage(), getPoint());
    }

    public String getName() {
        return name;
    }

    public int getPoint() {
        return point;
    }

    public String getUsername() {
        return username;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.point);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.username);
        dest.writeString(this.institute);
    }

    /**
     * This is the Parcelable factory Android looks up by the name CREATOR. It delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel in) {
            return new Thumbnail(in);
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };
}
