/*
 * Stores the signed-in student's profile, API token, settings and menu counters in the default
 * SharedPreferences, with one static getter and setter per key. Most methods first call initPrefs,
 * which lazily creates a single prefs instance and a single editor that every setter shares.
 * Because the editor is shared, pending edits from different setters land in it together until the
 * next apply or commit. saveUserPrefs fills the profile keys after login, the getters read them
 * back with their defaults, and signOut clears them along with three local tables and the saved
 * profile picture.
 */
package org.welletra.DurbinStudent.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.database.PostStorage;
import org.welletra.DurbinStudent.database.SubjectDao;
import org.welletra.DurbinStudent.model.MinUser;
import org.welletra.DurbinStudent.model.SnActor;
import org.welletra.DurbinStudent.model.UserProfile;

public class UserPrefs {

    private static final String TAG = UserPrefs.class.getSimpleName();
    /**
     * Created lazily and shared by every static reader; it stays null until a method that takes a
     * Context runs, and the no-argument getLangSettings depends on that.
     */
    private static SharedPreferences prefs;
    /**
     * One editor for the whole process: puts and removes from any setter build up here and are
     * written together by whichever apply or commit runs next.
     */
    private static SharedPreferences.Editor editor;

    /**
     * The same value getStudentGenderName returns for code 0 or for any unknown code.
     */
    public static final String unspecifiedGender = AppConstants.genders[0];


    /**
     * Each shared object is created only once, so the Context matters only on the first call that
     * finds the field null. The apply right after edit() writes an editor that has no changes yet.
     */
    private static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.apply();
        }
    }

    /**
     * Maps the stored picture URL to a file under AppConstants.baseDir by keeping only what
     * follows the first slash: "pics/me.jpg" becomes "me.jpg", and a URL with no slash is used
     * whole because indexOf gives -1 and the substring starts at 0. Any exception is printed and
     * swallowed.
     */
    private static void deleteProfilePicFile(Context context) {

        try {
            String profilePic = getUserProPicURL(context);
            File file = new File(AppConstants.baseDir.getAbsolutePath(), profilePic.substring(profilePic.indexOf('/') + 1));
            if(file.exists()){
                if(file.delete()){
                    Logger.d(TAG, "Existing profile picture deleted.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty string when no token is stored, which is also the state after signOut.
     */
    public static String getApiToken(Context context) {
        initPrefs(context);
        return prefs.getString("STD_XTOKEN", "");
    }

    /**
     * The last argument is true only when the language setting is exactly 1.
     */
    public static String getClassGroupText(Context context) {
        return AppUtils.getClassGroupText(
                getUserClass(context),
                getUserGroup(context),
                getLangSettings(context) == 1);
    }

    /**
     * Builds the object from five separate preference reads.
     */
    public static MinUser getCurMinUser(Context context) {
        return new MinUser(
                getUserID(context),
                getUserName(context),
                getFullName(context),
                getUserProPicURL(context),
                getUserPoints(context));
    }

    /**
     * Generic string read; a missing key comes back as an empty string.
     */
    public static String getData(Context context, String key) {
        initPrefs(context);
        return prefs.getString(key, "");
    }

    public static boolean getData(Context context, String key, boolean defValue) {
        initPrefs(context);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Groups 5, 6, 7, 8, 10 and 12 each have their own key; any other value, such as 9 or 20,
     * reads the mentor key. A missing key gives 0.
     */
    public static int getDaysLeft(Context context, int group) {
        initPrefs(context);
        return prefs.getInt(
                group == 5 ? "pref_cls_unlock_5"
                        : group == 6 ? "pref_cls_unlock_6"
                        : group == 7 ? "pref_cls_unlock_7"
                        : group == 8 ? "pref_cls_unlock_8"
                        : group == 10 ? "pref_cls_unlock_ssc"
                        : group == 12 ? "pref_cls_unlock_hsc" : "pref_cls_unlock_mentor",
                0);
    }

    public static boolean getDialogNeverShow(Context context, String tag) {
        initPrefs(context);
        return prefs.getBoolean(tag, false);
    }

    /**
     * When nothing is stored, the default is 10 ms before the current time, so an unset end time
     * already lies in the past.
     */
    public static long getEndTime(Context context) {
        initPrefs(context);
        return prefs.getLong("remaining_time", System.currentTimeMillis() - 10);
    }

    /**
     * A name made only of whitespace comes back as an empty string; any other name is returned
     * untrimmed.
     */
    public static String getFullName(Context context) {
        initPrefs(context);
        String name = prefs.getString("STD_NAME_FULL", "");
        return name.trim().length() < 1 ? "" : name;
    }

    /**
     * Defaults to 1; isImageLoadingAllowed interprets 0, 2 and every other value.
     */
    public static int getImageSettings(Context context) {
        initPrefs(context);
        return prefs.getInt("IMAGE_LOAD", 1);
    }

    public static int getInstNotifSettings(Context context) {
        initPrefs(context);
        return prefs.getInt("INSTANT_NOTIF", 1);
    }

    /**
     * This variant has no Context and cannot set up prefs, so it returns -1 until some other
     * method has called initPrefs, as well as when the key is unset.
     */
    public static int getLangSettings() {
        return prefs == null ? -1 : prefs.getInt("LANGUAGE_PREF_EN_OR_BN", -1);
    }

    /**
     * -1 means no language has been chosen; elsewhere in this class a value of 1 selects the
     * Bengali labels.
     */
    public static int getLangSettings(Context context) {
        initPrefs(context);

        return prefs.getInt("LANGUAGE_PREF_EN_OR_BN", -1);
    }

    public static long getLastPostTime(Context context) {
        initPrefs(context);
        return prefs.getLong("last_post_time", 0);
    }

    /**
     * This getter and the menu getters below read the counters that saveMainMenuStats writes
     * together; each defaults to 0.
     */
    public static int getMenuCareerSeen(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_careerSeen", 0);
    }

    public static int getMenuCareerTot(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_careerTot", 0);
    }

    public static int getMenuContestJoined(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_contJoined", 0);
    }

    public static int getMenuContestTotal(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_contTotal", 0);
    }

    public static int getMenuNewsSeen(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_newsSeen", 0);
    }

    public static int getMenuNewsTotal(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_newsTotal", 0);
    }

    public static int getMenuPostSeen(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_postsSeen", 0);
    }

    public static int getMenuPostTotal(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_postsTotal", 0);
    }

    public static int getMenuSSSolved(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_ssSolved", 0);
    }

    public static int getMenuSSTotal(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_ssTot", 0);
    }

    public static int getMenuUniSeen(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_uniSeen", 0);
    }

    public static int getMenuUniTot(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_uniTot", 0);
    }

    public static int getMenuVideoSeen(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_vidSeen", 0);
    }

    public static int getMenuVideoTotal(Context context) {
        initPrefs(context);
        return prefs.getInt("pref_vidTot", 0);
    }

    /**
     * Uses getShowableName's length rule to prefer the full name over the user name.
     */
    public static String getOwnShowableName(Context context) {
        return getShowableName(getCurMinUser(context));
    }

    /**
     * Gathers six separate preference reads; the institution comes from getUserInstitution, which
     * sets up prefs but not the editor.
     */
    public static SnActor getOwnselfAsSNActor(Context context) {
        return new SnActor(
                getUserID(context),
                getFullName(context),
                getUserProPicURL(context),
                getUserClass(context),
                getUserGroup(context),
                getUserInstitution(context));
    }

    /**
     * A null full name, or one of length 0 or 1, falls back to the user name; for example "A"
     * gives the user name while "Al" is kept.
     */
    public static String getShowableName(MinUser minUser) {
        String fullName = minUser.getFullName();
        String userName = minUser.getUserName();
        return fullName != null && fullName.length() > 1 ? fullName : userName;
    }

    /**
     * Codes 0, 1 and 2 select the matching genders entry; any other stored code, and a missing
     * key, give entry 0.
     */
    public static String getStudentGenderName(Context context) {
        initPrefs(context);
        int genderCode = prefs.getInt("GENDER", 0);

        switch (genderCode) {
            case 0:
                return AppConstants.genders[0];
            case 1:
                return AppConstants.genders[1];
            case 2:
                return AppConstants.genders[2];
            default:
                return AppConstants.genders[0];
        }
    }

    public static int getStudentGenderNo(Context context) {
        initPrefs(context);
        return prefs.getInt("GENDER", 0);
    }

    /**
     * Falls back to a number kept in the string resources when no support number has been saved.
     */
    public static String getSupportNumber(Context context) {
        initPrefs(context);
        return prefs.getString("phone_number_support", context.getString(R.string._01777667999));
    }

    /**
     * A missing or whitespace-only address comes back as an empty string.
     */
    public static String getUserAddress(Context context) {
        initPrefs(context);
        String address = prefs.getString("ADDRESS", "");
        if (address == null || address.trim().length() < 1) {
            address = "";
        }
        return address;
    }

    /**
     * Defaults to 1 when no class is stored.
     */
    public static int getUserClass(Context context) {
        initPrefs(context);
        return prefs.getInt("CLASS", 1);
    }

    /**
     * Classes below 10 index the level tables at u_class - 5, so class 5 maps to entry 0 and class
     * 9 to entry 4. Above that, 10 and 11 give SSC, 12 through 19 give HSC, exactly 20 gives
     * Mentor, and anything higher gives "Unknown Class!". Each label has a Bengali form, used when
     * the language setting is 1.
     */
    public static String getUserClassStr(Context context) {
        int u_class = getUserClass(context);
        boolean isBn = getLangSettings(context) == 1;
        if (u_class < 10) {
            return isBn ? AppConstants.classLevelsBengali[u_class - 5] : AppConstants.classLevels[u_class - 5];
        } else {
            return u_class < 12 ? isBn ? "এস.এস.সি." : "SSC"
                    : u_class < 20 ? isBn ? "এইচ.এস.সি." : "HSC" : u_class == 20 ? isBn ? "মেন্টর" : "Mentor" : "Unknown Class!";
        }
    }

    /**
     * Unlike the other text getters, an empty contact number is replaced with the visible
     * placeholder "<Not Set>".
     */
    public static String getUserContactNo(Context context) {
        initPrefs(context);
        String contact = prefs.getString("CONTACT_NO", "");
        if (contact == null || contact.trim().length() < 1) {
            contact = "<Not Set>";
        }
        return contact;
    }

    public static String getUserCoverPicURL(Context context) {
        initPrefs(context);
        String pic = prefs.getString("COVER_PIC_URL", "");
        if (pic == null || pic.trim().length() < 1) {
            pic = "";
        }
        return pic;
    }

    public static String getUserDistrict(Context context) {
        initPrefs(context);
        String district = prefs.getString("DISTRICT", "");
        if (district == null || district.trim().length() < 1) {
            district = "";
        }
        return district;
    }

    /**
     * Needs at least 4 characters after trimming; a shorter value such as "12" comes back empty.
     */
    public static String getUserDob(Context context) {
        initPrefs(context);
        String dob = prefs.getString("DATE_OF_BIRTH", "");
        if (dob == null || dob.trim().length() < 4) {
            dob = "";
        }
        return dob;
    }

    public static String getUserEmail(Context context) {
        initPrefs(context);
        String email = prefs.getString("EMAIL", "");
        if (email == null || email.trim().length() < 1) {
            email = "";
        }
        return email;
    }

    /**
     * Defaults to 0 when no group is stored.
     */
    public static int getUserGroup(Context context) {
        initPrefs(context);
        return prefs.getInt("GROUP", 0);
    }

    public static String getUserGroupName(Context context) {
        return AppUtils.getUserGroupName(getUserGroup(context), getLangSettings(context) == 1);
    }

    /**
     * -1 is both the default and the not-logged-in marker that isLoggedIn tests; any negative id
     * is logged at error level.
     */
    public static int getUserID(Context context) {
        initPrefs(context);
        int id = prefs.getInt("STD_ID", -1);
        if (id < 0) {
            Logger.e(TAG, "Not logged in, returning user id: " + id);
        }
        return id;
    }

    /**
     * Sets up only prefs, not the shared editor, before reading.
     */
    public static String getUserInstitution(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        String inst = prefs.getString("INSTITUTE", "");
        if (inst == null || inst.trim().length() < 1) {
            inst = "";
        }
        return inst;
    }

    public static String getUserName(Context context) {
        initPrefs(context);
        String name = prefs.getString("STD_NAME", "");
        return name.trim().length() < 1 ? "" : name;
    }

    public static int getUserPoints(Context context) {
        initPrefs(context);
        return prefs.getInt("user_point_count", 0);
    }

    /**
     * Unlike the other string getters this does not trim, so a whitespace-only URL is returned as
     * it is.
     */
    public static String getUserProPicURL(Context context) {
        initPrefs(context);
        String propic = prefs.getString("PRO_PIC_URL", "");
        return propic == null || propic.length() < 1 ? "" : propic;
    }

    /**
     * A module counts as locked unless a value was saved, because the default is true; module 3
     * reads the key "is_class_locked_3".
     */
    public static boolean isClassLocked(Context context, int moduleNo) {
        initPrefs(context);

        String key = "is_class_locked_" + moduleNo;
        boolean ret = prefs.getBoolean(key, true);
        Logger.i(TAG, "isClassLocked : " + key + " = " + ret);
        return ret;
    }

    /**
     * Setting 0 blocks images, 2 allows them only while Wi-Fi is connected, and 1 or any other
     * value allows them at all times.
     */
    public static boolean isImageLoadingAllowed(Context context) {
        int allowImageLoad = getImageSettings(context);
        return allowImageLoad != 0 && (allowImageLoad != 2 || AppUtils.isWifiConnected(context));
    }

    /**
     * Any non-negative stored id counts as logged in, 0 included.
     */
    public static boolean isLoggedIn(Context context) {
        initPrefs(context);
        return prefs.getInt("STD_ID", -1) >= 0;
    }

    public static boolean isRatePromptAllowed(Context context) {
        initPrefs(context);
        // Returns the inverse of the stored never-show flag, or true when it was never written.
        return !prefs.getBoolean("never_show_ratelike_dialog", false);
    }

    /**
     * Goes through the shared editor, so any edits still pending from other setters are applied
     * with it.
     */
    public static void removeData(Context context, String key) {
        initPrefs(context);
        editor.remove(key);
        editor.apply();
    }

    /**
     * Writes all fourteen counters in one apply. Some key names differ from the parameter names;
     * for example seen_SS goes to pref_ssSolved and seen_cont goes to pref_contJoined.
     */
    public static void saveMainMenuStats(Context context, int total_career, int seen_career, int total_uni, int seen_uni, int total_SS, int seen_SS,
                                         int total_cont, int seen_cont, int total_post, int seen_post, int total_news, int seen_news,
                                         int total_video, int seen_video) {
        initPrefs(context);
        editor.putInt("pref_careerTot", total_career);
        editor.putInt("pref_careerSeen", seen_career);
        editor.putInt("pref_uniTot", total_uni);
        editor.putInt("pref_uniSeen", seen_uni);
        editor.putInt("pref_ssTot", total_SS);
        editor.putInt("pref_ssSolved", seen_SS);
        editor.putInt("pref_contTotal", total_cont);
        editor.putInt("pref_contJoined", seen_cont);
        editor.putInt("pref_postsTotal", total_post);
        editor.putInt("pref_postsSeen", seen_post);
        editor.putInt("pref_newsTotal", total_news);
        editor.putInt("pref_newsSeen", seen_news);
        editor.putInt("pref_vidTot", total_video);
        editor.putInt("pref_vidSeen", seen_video);
        editor.apply();
    }

    /**
     * Stores the whole profile and the API token in one apply, which returns at once and writes in
     * the background. VERSION is written here but has no getter in this class, and signOut removes
     * every key set here.
     */
    public static void saveUserPrefs(UserProfile userProfile, String token, Context context) {
        initPrefs(context);

        editor.putInt("STD_ID", userProfile.getId());
        editor.putString("STD_NAME", userProfile.getUserName());
        editor.putString("STD_NAME_FULL", userProfile.getFullName());
        editor.putString("EMAIL", userProfile.getEmail());
        editor.putString("INSTITUTE", userProfile.getInst());
        editor.putString("DATE_OF_BIRTH", userProfile.getDob());
        editor.putInt("CLASS", userProfile.getClasss());
        editor.putInt("GROUP", userProfile.getGroup());
        editor.putInt("GENDER", userProfile.getGender());
        editor.putInt("VERSION", userProfile.getVersion());
        editor.putString("ADDRESS", userProfile.getAddress());
        editor.putString("DISTRICT", userProfile.getDistrict());
        editor.putString("CONTACT_NO", userProfile.getContact());
        editor.putString("PRO_PIC_URL", userProfile.getProfilePicUrl());
        editor.putString("COVER_PIC_URL", userProfile.getCoverPicUrl());
        editor.putInt("user_point_count", userProfile.getPoint());
        editor.putString("STD_XTOKEN", token);
        editor.apply();
    }

    /**
     * Setters in this class mix commit, which writes to disk before returning, with apply, which
     * writes in the background; this one uses commit, so the lock state is stored by the time it
     * returns.
     */
    public static void setClassLocked(Context context, int moduleNo, boolean value) {
        initPrefs(context);
        String key = "is_class_locked_" + moduleNo;
        Logger.d(TAG, "setClassLocked : " + key + " = " + value);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setData(Context context, String key, String data) {
        initPrefs(context);
        Logger.e(TAG, "setData -> key=" + key + ", data=" + data);
        editor.putString(key, data);
        editor.apply();
    }

    public static void setData(Context context, String key, boolean data) {
        initPrefs(context);
        Logger.e(TAG, "setData -> key=" + key + ", data=" + data);
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * The tag itself is the preference key, and getDialogNeverShow reads it back with a default of
     * false.
     */
    public static void setDialogNeverShow(Context context, String tag, boolean neverShow) {
        initPrefs(context);
        editor.putBoolean(tag, neverShow);
        editor.apply();
    }

    /**
     * Fills the drawer header from stored values. The first lookup, cast or load that throws is
     * printed, and the fields after it keep their old content.
     */
    public static void setDrawerProfileValues(Activity activity, View menu) {
        try {
            ImageLoader.loadProfilePicRounded(activity, (ImageView) menu.findViewById(R.id.ivUserPPDrawer), getUserProPicURL(activity));
            ImageLoader.loadCoverImage(activity, (ImageView) menu.findViewById(R.id.ivCoverDrawer), getUserCoverPicURL(activity));
            ((TextView) menu.findViewById(R.id.tvUserNameDrawer)).setText(getFullName(activity));
            ((TextView) menu.findViewById(R.id.tvUserClassDrawer)).setText(getClassGroupText(activity));
            ((TextView) menu.findViewById(R.id.tvPointCount)).setText(getUserPoints(activity)+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value that getEndTime returns.
     */
    public static void setEndTime(Context context, long remainingTime) {
        initPrefs(context);
        editor.putLong("remaining_time", remainingTime);
        editor.commit();
    }

    public static void setFullName(Context context, String name) {
        Logger.d("setFullName", "New name: " + name);
        initPrefs(context);
        editor.putString("STD_NAME_FULL", name);
        editor.commit();
    }

    public static void setImageSettings(Context context, int value) {
        Logger.d("setImageSettings", "Image status: " + value);
        initPrefs(context);
        editor.putInt("IMAGE_LOAD", value);
        editor.commit();
    }

    public static void setInstNotifSettings(Context context, int value) {
        Logger.d("setInstNotifSettings", "InstNotifSettings : " + value);
        initPrefs(context);
        editor.putInt("INSTANT_NOTIF", value);
        editor.commit();
    }

    public static void setLangSettings(Context context, int value) {
        Logger.d("setLangSettings", "Language Settings : " + value);
        initPrefs(context);
        editor.putInt("LANGUAGE_PREF_EN_OR_BN", value);
        editor.commit();
    }

    /**
     * Records the current time in milliseconds; getLastPostTime returns 0 when nothing was
     * recorded.
     */
    public static void setPostTime(Context context) {
        initPrefs(context);
        editor.putLong("last_post_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Stores the flag whose inverse isRatePromptAllowed returns.
     */
    public static void setRatePromptStatus(Context context, boolean neverShow) {
        initPrefs(context);
        editor.putBoolean("never_show_ratelike_dialog", neverShow);
        editor.apply();
    }

    public static void setStudentGenderNo(Context context, int sex) {
        initPrefs(context);
        editor.putInt("GENDER", sex);
        editor.commit();
    }

    public static void setSupportNumber(Context context, String number) {
        initPrefs(context);
        editor.putString("phone_number_support", number);
        editor.apply();
    }

    public static void setUserAddress(Context context, String address) {
        Logger.d("setUserAddress", "New address: " + address);
        initPrefs(context);
        editor.putString("ADDRESS", address);
        editor.commit();
    }

    /**
     * getUserClassStr labels 5 to 9 as levels, 10 and 11 as SSC, 12 to 19 as HSC and 20 as Mentor.
     */
    public static void setUserClass(Context context, int cls) {
        initPrefs(context);
        editor.putInt("CLASS", cls);
        editor.apply();
    }

    public static void setUserContactNo(Context context, String contactNo) {
        Logger.d("setUserContactNo", "New contact no: " + contactNo);
        initPrefs(context);
        editor.putString("CONTACT_NO", contactNo);
        editor.commit();
    }

    public static void setUserCoverPicURL(Context context, String url) {
        initPrefs(context);
        editor.putString("COVER_PIC_URL", url);
        editor.commit();
    }

    public static void setUserDistrict(Context context, String district) {
        initPrefs(context);
        Logger.d("setUserDistrict", "New District: " + district);

        initPrefs(context);
        editor.putString("DISTRICT", district);
        editor.commit();
    }

    public static void setUserDob(Context context, String dob) {
        Logger.d("setUserDob", "New DOB: " + dob);

        initPrefs(context);
        editor.putString("DATE_OF_BIRTH", dob);
        editor.commit();
    }

    public static void setUserEmail(Context context, String email) {
        Logger.d("setUserEmail", "New email: " + email);
        initPrefs(context);
        editor.putString("EMAIL", email);
        editor.commit();
    }

    public static void setUserGroup(Context context, int group) {
        initPrefs(context);
        editor.putInt("GROUP", group);
        editor.apply();
    }

    public static void setUserInstitute(Context context, String inst) {
        Logger.d("setUserInstitute", "New institute: " + inst);
        initPrefs(context);
        editor.putString("INSTITUTE", inst);
        editor.apply();
    }

    public static void setUserName(Context context, String fullName) {
        Logger.d("setUserName", "New name: " + fullName);
        initPrefs(context);
        editor.putString("STD_NAME", fullName);
        editor.commit();
    }

    /**
     * Always takes the payment path, because it passes true.
     */
    public static void setUserPoints(Context context, int point) {
        setUserPoints(context, point, true);
    }

    /**
     * The current points are read before the new value is put, so checkoutPoints gets the old
     * total and the target, for example 50 and 80. The new total is committed whether or not
     * fromBkash is set.
     */
    public static void setUserPoints(Context context, int toBePoint, boolean fromBkash) {
        initPrefs(context);
        if(fromBkash){
            BkashPayment.INSTANCE.checkoutPoints(context, getUserPoints(context), toBePoint);
        }
        editor.putInt("user_point_count", toBePoint);
        editor.commit();
    }

    public static void setUserProPicURL(Context context, String url) {
        initPrefs(context);
        editor.putString("PRO_PIC_URL", url);
        editor.commit();
    }

    /**
     * Clears the profile, token, point and timing keys. It keeps the language, image, notification
     * and support-number settings, the menu counters, the class locks and the dialog flags.
     */
    public static void signOut(Context context) {
        initPrefs(context);
        editor.remove("STD_ID");
        editor.remove("STD_NAME");
        editor.remove("STD_NAME_FULL");
        editor.remove("ADDRESS");
        editor.remove("DISTRICT");
        editor.remove("CONTACT_NO");
        editor.remove("EMAIL");
        editor.remove("INSTITUTE");
        editor.remove("DATE_OF_BIRTH");
        editor.remove("VERSION");
        editor.remove("CLASS");
        editor.remove("GROUP");
        editor.remove("GENDER");
        editor.remove("PRO_PIC_URL");
        editor.remove("COVER_PIC_URL");
        editor.remove("user_point_count");
        editor.remove("last_post_time");
        editor.remove("remaining_time");
        editor.remove("STD_XTOKEN");

        // The tables are dropped and the picture file deleted before the commit. The queued
        // removals are not visible to reads until then, so deleteProfilePicFile can still read the
        // picture URL from prefs.
        new SubjectDao(context).dropTable();
        new NotifStorage(context).dropTable();
        new PostStorage(context).dropTable();

        deleteProfilePicFile(context);
        editor.commit();
        Logger.d(TAG, "Signed out");
    }
}
