/*
 * Holds a fixed table of countries, each with a name, a dialling prefix written as digits without
 * a plus sign, and a two-letter lower-case code, and resolves phone numbers to entries of that
 * table. getAllCountryList builds the whole table anew on every call, and getBDAsDefault and
 * getCountryByPhone each search such a list. Bangladesh, matched by prefix "880" or code "bd", is
 * the default whenever nothing else is chosen. Entry order matters: where several entries share a
 * prefix, the earliest one wins a phone lookup. getDrawableNameForCountry maps an entry to a
 * resource name of the form "flag_" plus its code.
 */
package org.welletra.DurbinStudent.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Country {

    private static HashMap<String, String> countryCache = new HashMap<>();
    private String countryName;
    /**
     * Digits of the dialling prefix with no plus sign; getCountryByPhone tests it with startsWith,
     * so a phone number must also begin with bare digits to match, and "+880..." matches no entry.
     */
    private String phonePrefix;
    /**
     * Lower-case code that becomes the flag resource name and is one of the two keys that identify
     * the Bangladesh entry.
     */
    private String countryCode;

    /**
     * Derived from the prefix in the constructor and shown by toString.
     */
    private int maxPhoneLength;

    /**
     * phonePrefix must not be null, since the constructor calls equals on it; a null name or code
     * is stored as given but can make the later lookups that read it throw.
     */
    public Country(String countryName, String phonePrefix, String countryCode) {
        this.countryName = countryName;
        this.phonePrefix = phonePrefix;
        this.countryCode = countryCode;
        // Only the "880" prefix gives 11; every other prefix, for example "91" for India, gives
        // 12.
        maxPhoneLength = (phonePrefix.equals("880")) ? 11 : 12;
    }

    /**
     * Single place where the Bangladesh values are written; the table and the fallback in
     * getBDAsDefault both call it, so changing the values here changes both.
     */
    private static Country createBangladesh() {
        return new Country("Bangladesh", "880", "bd");
    }

    /**
     * Returns a new mutable list of new Country objects on each call, so a caller may sort or edit
     * it without affecting other callers, but every lookup below pays for building the full table.
     * The order is significant: getCountryByPhone keeps the first entry among matching prefixes of
     * the same length.
     */
    public static ArrayList<Country> getAllCountryList() {
        ArrayList<Country> list = new ArrayList<>();
        list.add(new Country("Afghanistan", "93", "af"));
        list.add(new Country("Albania", "355", "al"));
        list.add(new Country("Algeria", "213", "dz"));
        // With prefix "1684" this entry precedes Canada's "1", and being longer it wins for a
        // number such as "16841234" even though Canada also matches.
        list.add(new Country("American Samoa", "1684", "as"));
        list.add(new Country("Andorra", "376", "ad"));
        list.add(new Country("Angola", "244", "ao"));
        list.add(new Country("Anguilla", "1264", "ai"));
        list.add(new Country("Antarctica", "672", "aq"));
        list.add(new Country("Antigua and Barbuda", "1268", "ag"));
        list.add(new Country("Argentina", "54", "ar"));
        list.add(new Country("Armenia", "374", "am"));
        list.add(new Country("Aruba", "297", "aw"));
        // First of three entries with prefix "61"; Christmas Island and Cocos (Keeling) Islands
        // come later, so a "61..." number resolves to Australia.
        list.add(new Country("Australia", "61", "au"));
        list.add(new Country("Austria", "43", "at"));
        list.add(new Country("Azerbaijan", "994", "az"));
        list.add(new Country("Bahamas", "1242", "bs"));
        list.add(new Country("Bahrain", "973", "bh"));
        // Bangladesh, the default entry, is the only one with prefix "880" and the only one with
        // code "bd".
        list.add(Country.createBangladesh());
        list.add(new Country("Barbados", "1246", "bb"));
        list.add(new Country("Belarus", "375", "by"));
        list.add(new Country("Belgium", "32", "be"));
        list.add(new Country("Belize", "501", "bz"));
        list.add(new Country("Benin", "229", "bj"));
        list.add(new Country("Bermuda", "1441", "bm"));
        list.add(new Country("Bhutan", "975", "bt"));
        list.add(new Country("Bolivia", "591", "bo"));
        list.add(new Country("Bosnia and Herzegovina", "387", "ba"));
        list.add(new Country("Botswana", "267", "bw"));
        list.add(new Country("Brazil", "55", "br"));
        list.add(new Country("British Indian Ocean Territory", "246", "io"));
        list.add(new Country("British Virgin Islands", "1284", "vg"));
        list.add(new Country("Brunei", "673", "bn"));
        list.add(new Country("Bulgaria", "359", "bg"));
        list.add(new Country("Burkina Faso", "226", "bf"));
        list.add(new Country("Burma (Myanmar)", "95", "mm"));
        list.add(new Country("Burundi", "257", "bi"));
        list.add(new Country("Cambodia", "855", "kh"));
        list.add(new Country("Cameroon", "237", "cm"));
        // First entry with the bare prefix "1": a number like "15551234" that matches no longer
        // prefix resolves here, not to Puerto Rico or United States, which share the prefix
        // further down.
        list.add(new Country("Canada", "1", "ca"));
        list.add(new Country("Cape Verde", "238", "cv"));
        list.add(new Country("Cayman Islands", "1345", "ky"));
        list.add(new Country("Central African Republic", "236", "cf"));
        list.add(new Country("Chad", "235", "td"));
        list.add(new Country("Chile", "56", "cl"));
        list.add(new Country("China", "86", "cn"));
        list.add(new Country("Christmas Island", "61", "cx"));
        list.add(new Country("Cocos (Keeling) Islands", "61", "cc"));
        list.add(new Country("Colombia", "57", "co"));
        list.add(new Country("Comoros", "269", "km"));
        list.add(new Country("Republic of the Congo", "242", "cg"));
        list.add(new Country("Democratic Republic of the Congo", "243", "cd"));
        list.add(new Country("Cook Islands", "682", "ck"));
        list.add(new Country("Costa Rica", "506", "cr"));
        list.add(new Country("Croatia", "385", "hr"));
        list.add(new Country("Cuba", "53", "cu"));
        list.add(new Country("Cyprus", "357", "cy"));
        list.add(new Country("Czech Republic", "420", "cz"));
        list.add(new Country("Denmark", "45", "dk"));
        list.add(new Country("Djibouti", "253", "dj"));
        list.add(new Country("Dominica", "1767", "dm"));
        list.add(new Country("Dominican Republic", "1809", "do"));
        list.add(new Country("Timor-Leste", "670", "tl"));
        list.add(new Country("Ecuador", "593", "ec"));
        list.add(new Country("Egypt", "20", "eg"));
        list.add(new Country("El Salvador", "503", "sv"));
        list.add(new Country("Equatorial Guinea", "240", "gq"));
        list.add(new Country("Eritrea", "291", "er"));
        list.add(new Country("Estonia", "372", "ee"));
        list.add(new Country("Ethiopia", "251", "et"));
        list.add(new Country("Falkland Islands", "500", "fk"));
        list.add(new Country("Faroe Islands", "298", "fo"));
        list.add(new Country("Fiji", "679", "fj"));
        list.add(new Country("Finland", "358", "fi"));
        list.add(new Country("France", "33", "fr"));
        list.add(new Country("French Polynesia", "689", "pf"));
        list.add(new Country("Gabon", "241", "ga"));
        list.add(new Country("Gambia", "220", "gm"));
        list.add(new Country("Gaza Strip", "970", "gz"));
        list.add(new Country("Georgia", "995", "ge"));
        list.add(new Country("Germany", "49", "de"));
        list.add(new Country("Ghana", "233", "gh"));
        list.add(new Country("Gibraltar", "350", "gi"));
        list.add(new Country("Greece", "30", "gr"));
        list.add(new Country("Greenland", "299", "gl"));
        list.add(new Country("Grenada", "1473", "gd"));
        list.add(new Country("Guam", "1671", "gu"));
        list.add(new Country("Guatemala", "502", "gt"));
        list.add(new Country("Guinea", "224", "gn"));
        list.add(new Country("Guinea-Bissau", "245", "gw"));
        list.add(new Country("Guyana", "592", "gy"));
        list.add(new Country("Haiti", "509", "ht"));
        list.add(new Country("Honduras", "504", "hn"));
        list.add(new Country("Hong Kong", "852", "hk"));
        list.add(new Country("Hungary", "36", "hu"));
        list.add(new Country("Iceland", "354", "is"));
        list.add(new Country("India", "91", "in"));
        list.add(new Country("Indonesia", "62", "id"));
        list.add(new Country("Iran", "98", "ir"));
        list.add(new Country("Iraq", "964", "iq"));
        list.add(new Country("Ireland", "353", "ie"));
        // Likewise the first "44" entry, so "447..." resolves to Isle of Man before Jersey or
        // United Kingdom.
        list.add(new Country("Isle of Man", "44", "im"));
        list.add(new Country("Israel", "972", "il"));
        list.add(new Country("Italy", "39", "it"));
        list.add(new Country("Ivory Coast", "225", "ci"));
        list.add(new Country("Jamaica", "1876", "jm"));
        list.add(new Country("Japan", "81", "jp"));
        list.add(new Country("Jersey", "44", "je"));
        list.add(new Country("Jordan", "962", "jo"));
        // Listed before Russia, which shares prefix "7", so a "7..." number resolves to
        // Kazakhstan.
        list.add(new Country("Kazakhstan", "7", "kz"));
        list.add(new Country("Kenya", "254", "ke"));
        list.add(new Country("Kiribati", "686", "ki"));
        list.add(new Country("Kosovo", "383", "xk"));
        list.add(new Country("Kuwait", "965", "kw"));
        list.add(new Country("Kyrgyzstan", "996", "kg"));
        list.add(new Country("Laos", "856", "la"));
        list.add(new Country("Latvia", "371", "lv"));
        list.add(new Country("Lebanon", "961", "lb"));
        list.add(new Country("Lesotho", "266", "ls"));
        list.add(new Country("Liberia", "231", "lr"));
        list.add(new Country("Libya", "218", "ly"));
        list.add(new Country("Liechtenstein", "423", "li"));
        list.add(new Country("Lithuania", "370", "lt"));
        list.add(new Country("Luxembourg", "352", "lu"));
        list.add(new Country("Macau", "853", "mo"));
        list.add(new Country("Macedonia", "389", "mk"));
        list.add(new Country("Madagascar", "261", "mg"));
        list.add(new Country("Malawi", "265", "mw"));
        list.add(new Country("Malaysia", "60", "my"));
        list.add(new Country("Maldives", "960", "mv"));
        list.add(new Country("Mali", "223", "ml"));
        list.add(new Country("Malta", "356", "mt"));
        list.add(new Country("Marshall Islands", "692", "mh"));
        list.add(new Country("Mauritania", "222", "mr"));
        list.add(new Country("Mauritius", "230", "mu"));
        list.add(new Country("Mayotte", "262", "yt"));
        list.add(new Country("Mexico", "52", "mx"));
        list.add(new Country("Micronesia", "691", "fm"));
        list.add(new Country("Moldova", "373", "md"));
        list.add(new Country("Monaco", "377", "mc"));
        list.add(new Country("Mongolia", "976", "mn"));
        list.add(new Country("Montenegro", "382", "me"));
        list.add(new Country("Montserrat", "1664", "ms"));
        list.add(new Country("Morocco", "212", "ma"));
        list.add(new Country("Mozambique", "258", "mz"));
        list.add(new Country("Namibia", "264", "na"));
        list.add(new Country("Nauru", "674", "nr"));
        list.add(new Country("Nepal", "977", "np"));
        list.add(new Country("Netherlands", "31", "nl"));
        list.add(new Country("Netherlands Antilles", "599", "an"));
        list.add(new Country("New Caledonia", "687", "nc"));
        list.add(new Country("New Zealand", "64", "nz"));
        list.add(new Country("Nicaragua", "505", "ni"));
        list.add(new Country("Niger", "227", "ne"));
        list.add(new Country("Nigeria", "234", "ng"));
        list.add(new Country("Niue", "683", "nu"));
        list.add(new Country("Norfolk Island", "672", "nf"));
        list.add(new Country("Northern Mariana Islands", "1670", "mp"));
        list.add(new Country("North Korea", "850", "kp"));
        list.add(new Country("Norway", "47", "no"));
        list.add(new Country("Oman", "968", "om"));
        list.add(new Country("Pakistan", "92", "pk"));
        list.add(new Country("Palau", "680", "pw"));
        list.add(new Country("Panama", "507", "pa"));
        list.add(new Country("Papua New Guinea", "675", "pg"));
        list.add(new Country("Paraguay", "595", "py"));
        list.add(new Country("Peru", "51", "pe"));
        list.add(new Country("Philippines", "63", "ph"));
        list.add(new Country("Pitcairn Islands", "870", "pn"));
        list.add(new Country("Poland", "48", "pl"));
        list.add(new Country("Portugal", "351", "pt"));
        list.add(new Country("Puerto Rico", "1", "pr"));
        list.add(new Country("Qatar", "974", "qa"));
        list.add(new Country("Romania", "40", "ro"));
        list.add(new Country("Russia", "7", "ru"));
        list.add(new Country("Rwanda", "250", "rw"));
        list.add(new Country("Saint Barthelemy", "590", "bl"));
        list.add(new Country("Samoa", "685", "ws"));
        list.add(new Country("San Marino", "378", "sm"));
        list.add(new Country("Sao Tome and Principe", "239", "st"));
        list.add(new Country("Saudi Arabia", "966", "sa"));
        list.add(new Country("Senegal", "221", "sn"));
        list.add(new Country("Serbia", "381", "rs"));
        list.add(new Country("Seychelles", "248", "sc"));
        list.add(new Country("Sierra Leone", "232", "sl"));
        list.add(new Country("Singapore", "65", "sg"));
        list.add(new Country("Slovakia", "421", "sk"));
        list.add(new Country("Slovenia", "386", "si"));
        list.add(new Country("Solomon Islands", "677", "sb"));
        list.add(new Country("Somalia", "252", "so"));
        list.add(new Country("South Africa", "27", "za"));
        list.add(new Country("South Korea", "82", "kr"));
        list.add(new Country("Spain", "34", "es"));
        list.add(new Country("Sri Lanka", "94", "lk"));
        list.add(new Country("Saint Helena", "290", "sh"));
        list.add(new Country("Saint Kitts and Nevis", "1869", "kn"));
        list.add(new Country("Saint Lucia", "1758", "lc"));
        list.add(new Country("Saint Martin", "1599", "mf"));
        list.add(new Country("Saint Pierre and Miquelon", "508", "pm"));
        list.add(new Country("Saint Vincent and the Grenadines", "1784", "vc"));
        list.add(new Country("Sudan", "249", "sd"));
        list.add(new Country("Suriname", "597", "sr"));
        list.add(new Country("Svalbard", "47", "sj"));
        list.add(new Country("Swaziland", "268", "sz"));
        list.add(new Country("Sweden", "46", "se"));
        list.add(new Country("Switzerland", "41", "ch"));
        list.add(new Country("Syria", "963", "sy"));
        list.add(new Country("Taiwan", "886", "tw"));
        list.add(new Country("Tajikistan", "992", "tj"));
        list.add(new Country("Tanzania", "255", "tz"));
        list.add(new Country("Thailand", "66", "th"));
        list.add(new Country("Togo", "228", "tg"));
        list.add(new Country("Tokelau", "690", "tk"));
        list.add(new Country("Tonga", "676", "to"));
        list.add(new Country("Trinidad and Tobago", "1868", "tt"));
        list.add(new Country("Tunisia", "216", "tn"));
        list.add(new Country("Turkey", "90", "tr"));
        list.add(new Country("Turkmenistan", "993", "tm"));
        list.add(new Country("Turks and Caicos Islands", "1649", "tc"));
        list.add(new Country("Tuvalu", "688", "tv"));
        list.add(new Country("United Arab Emirates", "971", "ae"));
        list.add(new Country("Uganda", "256", "ug"));
        list.add(new Country("United Kingdom", "44", "gb"));
        list.add(new Country("Ukraine", "380", "ua"));
        list.add(new Country("Uruguay", "598", "uy"));
        list.add(new Country("United States", "1", "us"));
        list.add(new Country("Uzbekistan", "998", "uz"));
        list.add(new Country("Vanuatu", "678", "vu"));
        list.add(new Country("Holy See (Vatican City)", "39", "va"));
        list.add(new Country("Venezuela", "58", "ve"));
        list.add(new Country("Vietnam", "84", "vn"));
        list.add(new Country("US Virgin Islands", "1340", "vi"));
        list.add(new Country("Wallis and Futuna", "681", "wf"));
        list.add(new Country("West Bank", "970", "wb"));
        list.add(new Country("Western Sahara", "212", "eh"));
        list.add(new Country("Yemen", "967", "ye"));
        list.add(new Country("Zambia", "260", "zm"));
        list.add(new Country("Zimbabwe", "263", "zw"));
        return list;
    }

    /**
     * Searches a freshly built table for the Bangladesh entry by prefix or code; with the table as
     * built above the search always succeeds, so the fallback matters only if that entry is
     * removed. Country does not override equals, so two results of this method are distinct
     * objects that are not equal to each other.
     */
    public static Country getBDAsDefault() {
        ArrayList<Country> list = getAllCountryList();
        for (int i = 0, len = list.size(); i < len; i++) {
            Country country = list.get(i);
            if (country.getPhonePrefix().equals("880") || country.getCountryCode().equals("bd")) {
                return country;
            }
        }
        return Country.createBangladesh();
    }

    /**
     * Returns the index of the first entry with prefix "880" or code "bd" in the given list, or -1
     * if there is none; a null list or an entry with a null prefix throws NullPointerException.
     * The index is valid only for that list instance in its current order.
     */
    public static int getBDPos(ArrayList<Country> list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            Country country = list.get(i);
            if (country.getPhonePrefix().equals("880") || country.getCountryCode().equals("bd")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the entry with the longest prefix for which phone.startsWith(getPhonePrefix()) holds,
     * taking the first in list order among prefixes of equal length; otherwise it returns the
     * Bangladesh entry. The result is null only if Bangladesh is missing
     * from the list. A null phone throws NullPointerException.
     */
    public static Country getCountryByPhone(String phone) {
        // A fresh table per call means each lookup creates every entry again.
        ArrayList<Country> list = getAllCountryList();
        Country best = null;
        for (Country country : list) {
            // Strict > keeps the earlier of two matching prefixes of equal length and lets a
            // longer prefix replace a shorter one: for "8801712345678" only "880" matches, so
            // Bangladesh is chosen; for "4412..." Isle of Man is set first and the later "44"
            // entries do not replace it.
            if (phone.startsWith(country.getPhonePrefix()) && (best == null
                    || country.getPhonePrefix().length() > best.getPhonePrefix().length())) {
                best = country;
            }
        }
        // A null best means no prefix matched, for example an empty string or a number starting
        // with "+" or "00".
        if (best != null)
            return best;
        // Falls back to the Bangladesh entry of the same list, so the returned object belongs to
        // the list built at the top of this call.
        int bdPos = getBDPos(list);
        // getBDPos returns either -1 or an index below the list size, so this test rejects only
        // the -1 case.
        if (bdPos > -1 && bdPos < list.size())
            return list.get(bdPos);
        return null;
    }

    /**
     * Builds a resource name such as "flag_bd" from the code; Locale.ENGLISH keeps the
     * lower-casing independent of the device locale, where a Turkish default would turn "I" into a
     * dotless i. A null country throws NullPointerException.
     */
    public static String getDrawableNameForCountry(Country country) {
        return "flag_" + country.getCountryCode().toLowerCase(Locale.ENGLISH);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    /**
     * The derived maxPhoneLength appears here alongside the three constructor arguments.
     */
    @Override
    public String toString() {
        return "Country{" +
                "countryName='" + countryName + '\'' +
                ", phonePrefix='" + phonePrefix + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", maxPhoneLength=" + maxPhoneLength +
                '}';
    }
}
