/*
 * Decides whether a video is allowed at the current server time. ruleAllow takes the first stored
 * rule in effect now, then checks that the class of the video's topic appears in that rule's JSON
 * class array. No rules, no rule in effect, or an unlisted class all give false.
 */
package org.welletra.DurbinStudent.config;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import org.welletra.DurbinStudent.database.RuleStorage;
import org.welletra.DurbinStudent.database.TutTopicDao;
import org.welletra.DurbinStudent.model.Rule;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.model.VideoItem;
import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleRules {
    /**
     * Returns -1 when no topic matches the video's topic id, and -1 is then searched for like any
     * other id.
     */
    private static int topicUserClass(Context ctx, VideoItem vi) {
        TutTopicDao tutTopicDao = new TutTopicDao(ctx);
        TutTopic topic = tutTopicDao.getTutTopic(vi.getTopicId());
        if (topic == null)
            return -1;

        return topic.getUserClass();
    }

    /**
     * Entries that can't be read as ints are skipped, and an empty array gives false.
     */
    private static boolean containsId(int classId, JSONArray jaClass) {
        int len = jaClass.length();
        for (int i=0; i<len; i++) {
            int currId;

            try {
                currId = jaClass.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            if (currId == classId)
                return true;
        }

        return false;
    }

    public static boolean ruleAllow(Context ctx, VideoItem vi) {
        boolean allow = false;
        RuleStorage ruleStorage = new RuleStorage(ctx);
        List<Rule> ruleList = ruleStorage.rules();
        Calendar thatDay = Calendar.getInstance();
        // The clock value is treated as seconds and scaled to milliseconds for both Calendar and
        // the one-off window.
        long currMillis = ServerClock.getCurrentTime(ctx) * 1000L;
        thatDay.setTimeInMillis(currMillis);

        // Only the first rule in effect at the current time decides.
        Rule rule = null;
        for (Rule currRule : ruleList) {
            boolean yes = false;

            switch (currRule.getRepeatType()) {
                case 1: // no repeat
                    // Any exception while reading the times leaves yes false, so the rule is
                    // skipped, as is a repeat type outside 1 to 4.
                    try {
                        long startAt = AppUtils.getTimeStamp(currRule.getStartAt());
                        long endAt = AppUtils.getTimeStamp(currRule.getEndAt());

                        if (currMillis>=startAt && currMillis<=endAt)
                            yes = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 2: // weekly
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so rule day 0 means Sunday, and a
                    // Wednesday gives 4-1=3.
                    if (currRule.getDay() == thatDay.get(Calendar.DAY_OF_WEEK)-1)
                        yes = true;
                    break;

                case 3: // monthly
                    if (currRule.getDate() == thatDay.get(Calendar.DATE))
                        yes = true;
                    break;

                case 4: // yearly
                    // Calendar.MONTH is zero-based, so a rule for 5 March needs date 5 and month
                    // 2.
                    if ( (currRule.getDate() == thatDay.get(Calendar.DATE))
                            && (currRule.getMonth() == thatDay.get(Calendar.MONTH)))
                        yes = true;
                    break;
            }

            if (yes) {
                rule = currRule;
                allow = true;
                break;
            }
        }

        if (allow) {
            // A rule in effect that doesn't list the class denies access, even if a later rule
            // would allow it.
            allow = containsId(topicUserClass(ctx, vi), rule.getJaClasses());
        }

        return allow;
    }
}
