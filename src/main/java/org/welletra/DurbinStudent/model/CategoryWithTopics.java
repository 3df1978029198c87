/*
 * Extends Category with the topics that belong to it. parseCategoryList walks a JSON array and
 * hands each object to parseCategory. parseCategory reads the category id first, then passes that
 * id together with the nested "topics" array to TutTopic.parseTopicList.
 */
package org.welletra.DurbinStudent.model;

import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getJSONArrayJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWithTopics extends Category {
    private ArrayList<TutTopic> topics;

    public CategoryWithTopics(int id, String nameBn, String nameEn, int priority, ArrayList<TutTopic> topics) {
        super(id, nameBn, nameEn, priority);
        this.topics = topics;
    }

    public static CategoryWithTopics parseCategory(int tClass, JSONObject temp) {
        // The id is read before anything else because parseTopicList needs it to tie each topic to
        // its category.
        int catId = getIntJ(temp, "id");
        ArrayList<TutTopic> topics = TutTopic.parseTopicList(catId,getJSONArrayJ(temp, "topics"));
        return new CategoryWithTopics(
            catId,
            getStringJ(temp, "name_bn"),
            getStringJ(temp, "name_en"),
            getIntJ(temp, "priority"),
            topics
        );
    }

    /**
     * An empty array gives an empty list. If getJSONObject rejects an element with JSONException,
     * the stack trace is printed and that element is skipped, so the result can hold fewer entries
     * than arr.
     */
    public static ArrayList<CategoryWithTopics> parseCategoryList(int tClass, JSONArray arr) {
        ArrayList<CategoryWithTopics> categories=new ArrayList<>();
        JSONObject temp;
        for (int i=0,l=arr.length();i<l;i++){
            try {
                temp=arr.getJSONObject(i);
                categories.add(parseCategory(tClass, temp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    public ArrayList<TutTopic> getTopicList() {
        return topics;
    }

    /**
     * The output holds only the topic list, so the inherited id and names do not appear in it.
     */
    @Override
    public String toString() {
        return "TutCategoryWithAllTopics{" +
                "topicList=" + topics +
                '}';
    }
}
