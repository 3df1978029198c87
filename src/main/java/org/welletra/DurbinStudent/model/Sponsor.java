/*
 * Holds a sponsor's id, name, logo and banner, built from JSON or restored from a Parcel. The JSON
 * constructor requires id and name, while logo and banner fall back to "" when absent.
 * writeToParcel and the Parcel constructor must keep the same order (int id, then name, logo,
 * banner) because Parcel values are read back by position.
 */
package org.welletra.DurbinStudent.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Sponsor implements Parcelable {
    private int id ;
    private String name, logo, banner;

    // Read from parcel
    protected Sponsor(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.banner = in.readString();
    }

    public Sponsor(JSONObject joSponsor) throws JSONException {
        id = joSponsor.getInt("id");
        name = joSponsor.getString("name");
        setLogo(joSponsor);
        setBanner(joSponsor);
    }

    public String getBanner() {
        return banner;
    }

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setBanner(JSONObject joSponsor) throws JSONException {
         // isNull is true both for a missing key and for a JSON null, so either case gives ""
         // instead of throwing. The same rule applies to the logo below.
         this.banner = !joSponsor.isNull("banner")?joSponsor.getString("banner"):"";
    }

    public void setLogo(JSONObject joSponsor) throws JSONException {
        this.logo = !joSponsor.isNull("logo")?joSponsor.getString("logo"):"";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeString(this.banner);
    }

    /**
     * This is the Parcelable factory Android looks up by the name CREATOR. It rebuilds instances
     * through the protected Parcel constructor.
     */
    public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };
}
