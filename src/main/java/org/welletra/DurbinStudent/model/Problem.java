/*
 * Represents one multiple-choice question with its options, the correct answer and the option the
 * user picked, where 0 means none. It is built from JSON, with the body passed through
 * TextFormatter.formatMathCode, or from a Parcel. It can be written back out with toJson. Contest
 * and Fight set the selection from stored answers, and getVerdict grades it.
 */
package org.welletra.DurbinStudent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.TextFormatter;
import org.welletra.DurbinStudent.exception.AppException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Problem implements Parcelable {
    public static final Creator<Problem> CREATOR = new Creator<Problem>() {
        @Override
        public Problem createFromParcel(Parcel in) {
            return new Problem(in);
        }

        @Override
        public Problem[] newArray(int size) {
            return new Problem[size];
        }
    };
    private int id;
    private String body;
    private String image;

    private String solution;
    private int answer;
    /**
     * 0 stands for no selection, and getVerdict relies on that.
     */
    private int selected = 0;
    private ArrayList<Option> options;

    /**
     * The selection is read only when "selected" is present and non-null, and otherwise stays 0.
     * Each option is parsed in array order.
     */
    public Problem(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.body = TextFormatter.formatMathCode(object.getString("body"));
        this.image = object.getString("image");
        this.answer = object.getInt("answer");
        this.options = new ArrayList<>();
        JSONArray options = object.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            this.options.add(new Option(options.getJSONObject(i)));
        }

        if (object.has("selected") && !object.isNull("selected")) {
            selected = object.getInt("selected");
        }
    }

    /**
     * The order must match writeToParcel, including selected being last.
     */
    protected Problem(Parcel in) {
        id = in.readInt();
        body = in.readString();
        image = in.readString();
        solution = in.readString();
        answer = in.readInt();
        options = in.createTypedArrayList(Option.CREATOR);
        selected = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAnswer() {
        return answer;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getSelected() {
        return selected;
    }

    public String getSolution() {
        return solution;
    }

    /**
     * Throws AppException when nothing is selected. Otherwise it returns 1 for a match with the
     * answer and 0 for a mismatch. For example, answer 2 with selection 2 gives 1.
     */
    public int getVerdict() throws AppException {
        if (selected == 0) throw new AppException();
        return selected == answer ? 1 : 0;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Options keep their list positions in the array. With org.json, a null image or solution
     * leaves that key out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", getId());
        object.put("body", getBody());
        object.put("image", getImage());
        object.put("solution", getSolution());
        object.put("selected", getSelected());
        object.put("answer", getAnswer());
        JSONArray options = new JSONArray();
        for (int i = 0; i < this.options.size(); i++) {
            options.put(i, this.options.get(i).toJson());
        }
        object.put("options", options);
        return object;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(body);
        dest.writeString(image);
        dest.writeString(solution);
        dest.writeInt(answer);
        dest.writeTypedList(options);
        dest.writeInt(selected);
    }
}
