/*
 * Holds the app's fixed configuration as static constants: storage locations under external
 * storage, server endpoint URLs built from one base address, and lookup tables for user types,
 * class levels, streams, districts, colors and genders. Everything is computed once when the class
 * initializes, in declaration order, so each field can build on those declared above it. Several
 * arrays have equal lengths and line up by index.
 */
package org.welletra.DurbinStudent.config;

import android.os.Environment;

import java.io.File;

import org.welletra.DurbinStudent.R;

public class AppConstants {

    /**
     * Resolved against Environment.getExternalStorageDirectory() once, at class initialization,
     * not on each access.
     */
    public static final File baseDir;
    static {
        baseDir = new File(Environment.getExternalStorageDirectory(), "LumoraCampus");
    }
    public static final String cacheSubPath = ".cache" + File.separator + ".thd";
    /**
     * Set in a static block placed after baseDir's, so baseDir is already assigned when this runs;
     * Java runs static initializers top to bottom.
     */
    public static final File cacheFile;
    static {
        cacheFile = new File(baseDir, cacheSubPath);
    }
    /**
     * Read once at class initialization: the "durbin.baseUrl" system property when set (a
     * replacement server), else the built-in address. Every URL below derives from it.
     */
    public static final String baseUrl = System.getProperty("durbin.baseUrl", StringCipher.getBaseUrl());
    /**
     * Endpoints ending in "?page=" take a page number appended, e.g. newsListUrl + 2. Those ending
     * in "?" take a query string appended. careerShowUrl takes a career id.
     */
    public static final String loginUrl = baseUrl + "/auth/login";
    public static final String registerUrl = baseUrl + "/auth/register";
    public static final String newsListUrl = baseUrl + "/news/list?page=";
    public static final String newsBookmarksUrl = baseUrl + "/news/bookmarks?page=";
    public static final String careerListUrl = baseUrl + "/career/list?page=";
    public static final String careerShowUrl = baseUrl + "/career/show?career_id=";
    public static final String versityListUrl = baseUrl + "/versity/list?page=";
    public static final String newsShareUrl = baseUrl + "/news/share?";
    public static final String newsLikeUrl = baseUrl + "/news/like?";
    public static final String newsBookmarkUrl = baseUrl + "/news/bookmark?";
    public static final String userTypes[] = {"Student (HSC or below)", "Mentor (Above HSC)"};
    /**
     * classLevels, classLevelNumbers and classLevelsBengali have seven entries each, matched by
     * index: index 4 is "SSC", number 10, with its Bengali label, and "Mentor" maps to 20.
     */
    public static final String classLevels[]        = {"Class 5", "Class 6", "Class 7", "Class 8", "SSC", "HSC", "Mentor"};
    public static final int    classLevelNumbers[]  = {5,         6,         7,         8,         10,    12,    20};
    public static final String classLevelsBengali[] = {"পঞ্চম শ্রেণী", "ষষ্ঠ শ্রেণী", "সপ্তম শ্রেণী", "অষ্টম শ্রেণী", "এস.এস.সি.", "এইচ.এস.সি.", "মেন্টর"};
    /**
     * streams, streamsBengali and streamIds line up the same way, with three entries each; ids
     * start at 1, so each id is its index plus one.
     */
    public static final String streams[] = {"Science", "Commerce", "Arts"};
    public static final String streamsBengali[] = {"বিজ্ঞান", "\u09ac\u09cd\u09af\u09ac\u09b8\u09be\u09df \u09b6\u09bf\u0995\u09cd\u09b7\u09be", "কলা"};
    public static final int    streamIds[]  = {1, 2, 3};
    public static final String reservedNames[] = {"lumora", "bangladesh", "app", "baal", "fuck", "bangabandhu", "campus", "admin"};
    public static final String feedbackTypes[] = {"Suggestion", "Error/Bug Report", "Feature Request", "Review"};
    /**
     * Indexed by digit value, so bengaliDigits[7] is the Bengali seven and a number can be
     * rendered digit by digit.
     */
    public static final String bengaliDigits[] = {"০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯"};
    /**
     * Sixty-four names in alphabetical order; the trailing comma adds no element.
     */
    public static final String districts[] = {"Bagerhat", "Bandarban", "Barguna", "Barisal", "Bhola", "Bogra", "Brahmanbaria",
                                              "Chandpur", "Chittagong", "Chuadanga", "Comilla", "Cox's Bazar", "Dhaka",
                                              "Dinajpur", "Faridpur", "Feni", "Gaibandha", "Gazipur", "Gopalganj",
                                              "Habiganj", "Jaipurhat", "Jamalpur", "Jessore", "Jhalakathi", "Jhenaidah",
                                              "Khagrachari", "Khulna", "Kishoreganj", "Kurigram", "Kushtia", "Lakshmipur",
                                              "Lalmonirhat", "Madaripur", "Magura", "Manikganj", "Meherpur", "Moulvibazar",
                                              "Munshiganj", "Mymensingh", "Naogaon", "Narail", "Narayanganj", "Narsingdi",
                                              "Natore", "Nawabganj", "Netrakona", "Nilphamari", "Noakhali", "Pabna",
                                              "Panchagarh", "Parbattya Chattagram", "Patuakhali", "Pirojpur", "Rajbari",
                                              "Rajshahi", "Rangpur", "Satkhira", "Shariatpur", "Sherpur", "Sirajganj",
                                              "Sunamganj", "Sylhet", "Tangail", "Thakurgaon", };
    /**
     * Ten color resource ids; the trailing comma adds no element.
     */
    public static final int colorResources[] = {
            R.color.material_pink800,
            R.color.material_green800,
            R.color.material_purple800,
            R.color.material_cyan800,
            R.color.material_red800,
            R.color.material_bluegrey800,
            R.color.material_teal800,
            R.color.material_blue800,
            R.color.material_indigo800,
            R.color.material_deeporange800,
    };
    /**
     * Index 0 means the gender is not shown, so Male is 1 and Female is 2.
     */
    public static final String genders[] = {"Gender Hidden", "Male", "Female"};
}
