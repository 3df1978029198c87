/*
 * Stands in for the project's missing model.Option: one answer choice of a fight or contest
 * Problem (Parcelable, read from and written back to JSON for the problem pages). Keys as
 * model/McqOption uses them: id, body, image.
 */
package org.welletra.DurbinStudent.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.TextFormatter;

public class Option implements Parcelable {
    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    private int id;
    private String body;
    private String image;

    /**
     * Missing keys give id 0 and empty texts. The body's math delimiters are turned into the
     * page's spans, as Problem does for its own body.
     */
    public Option(JSONObject object) throws JSONException {
        if (object == null) throw new JSONException("option is null");
        this.id = AppUtils.getIntJ(object, "id", 0);
        this.body = TextFormatter.formatMathCode(AppUtils.getStringJ(object, "body"));
        this.image = AppUtils.getStringJ(object, "image");
    }

    protected Option(Parcel in) {
        id = in.readInt();
        body = in.readString();
        image = in.readString();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("body", body);
        object.put("image", image);
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(body);
        dest.writeString(image);
    }
}
