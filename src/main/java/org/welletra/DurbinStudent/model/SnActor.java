/*
 * Represents an actor record (id, name, picture URL, class, group and institute) and converts
 * between that form and JSON. parseActor and toJsonObj use the same six keys, with the picture
 * stored under "image", so toJsonArray output has the shape parseActorList reads. Both list
 * methods drop an element that fails with JSONException after printing its stack trace, so the
 * output can be shorter than the input.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnActor implements Serializable {
    private int id;
    private String name, profilePicUrl;
    private int actorClass;
    private int actorGroup;
    private String institute;

    public SnActor(int id, String name,
                   String profilePicUrl,
                   int actorClass,
                   int actorGroup,
                   String institute) {
        this.id = id;
        this.name = name;
        this.profilePicUrl = profilePicUrl;
        this.actorClass = actorClass;
        this.actorGroup = actorGroup;
        this.institute = institute;
    }

    public static SnActor parseActor(JSONObject joActor){
        return new SnActor(
                AppUtils.getIntJ(joActor,"id"),
                AppUtils.getStringJ(joActor,"name"),
                AppUtils.getStringJ(joActor,"image"),
                AppUtils.getIntJ(joActor,"class"),
                AppUtils.getIntJ(joActor,"group"),
                AppUtils.getStringJ(joActor,"institute")
        );
    }

    public static ArrayList<SnActor> parseActorList(JSONArray jaActor) {
        SnActor actor;
        ArrayList<SnActor> awardedStds = new ArrayList<>();
        for (int i = 0, l = jaActor.length(); i < l; i++) {
            try {
                // On failure the continue below skips the add, so a bad element never re-adds the
                // actor left in the variable by the previous iteration.
                actor = parseActor( jaActor.getJSONObject(i) );
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            awardedStds.add(actor);
        }
        return awardedStds;
    }

    /**
     * Iterates the given list directly, so a null list throws, and the output keeps the list's
     * order.
     */
    public static JSONArray toJsonArray(ArrayList<SnActor> actors){
        JSONArray jaActors = new JSONArray();
       for (SnActor actor: actors){
           try {
               jaActors.put(actor.toJsonObj());
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
        return jaActors;
    }

    public int getActorClass() {
        return actorClass;
    }

    public int getActorGroup() {
        return actorGroup;
    }

    public int getId() {
        return id;
    }

    public String getInstitute() {
        return institute;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    /**
     * Keys mirror those read by parseActor. JSONObject.put with a null value leaves that key out,
     * so an actor with a null name, picture or institute produces an object without that key.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject joActor = new JSONObject();
        joActor.put("id", getId());
        joActor.put("name", getName());
        joActor.put("image", getProfilePicUrl());
        joActor.put("class", getActorClass());
        joActor.put("group", getActorGroup());
        joActor.put("institute", getInstitute());
        return joActor;
    }

    @Override
    public String toString() {
        return "SnActor{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", actorClass=" + actorClass +
                ", actorGroup=" + actorGroup +
                ", institute='" + institute + '\'' +
                '}';
    }
}
