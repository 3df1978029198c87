/*
 * Converts strings to and from a scrambled text form. cipher reorders the characters and inserts
 * random filler, and decipher drops the filler and restores the order, so decipher(cipher(s))
 * returns s. getBaseUrl deciphers a stored constant to give the server address that AppConstants
 * reads.
 */
package org.welletra.DurbinStudent.config;

import java.util.Random;

import javax.crypto.spec.IvParameterSpec;

public class StringCipher {

    static String getBaseUrl() {
        return decipher("papnhcil/boreuud/d./gn/er:ts1/pa3tpteih");
    }

    private static final String tag = "e";
    private static final byte ivBytes[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    public static final IvParameterSpec iv = new IvParameterSpec(ivBytes);

    public static String cipher(String classified) {
        int classifiedLength = classified.length();

        char sensitive[] = new char[classifiedLength];
        // Writes downward from the end: for "abcd" the loop puts a, d, b, c at indexes 3, 2, 1, 0,
        // giving "cbda".
        int secretAgent = classifiedLength;

        // fill from the end, alternating characters taken from the front and the back of the input
        for (int getSensitive = 0; getSensitive < (classifiedLength>>1); ++getSensitive) {
            sensitive[--secretAgent] = classified.charAt(getSensitive);
            sensitive[--secretAgent] = classified.charAt(classifiedLength - getSensitive - 1);
        }
        // With an odd length the middle character is left over and fills index 0, so "abc" becomes
        // "bca".
        if ((classifiedLength&1) == 1) {
            sensitive[0] = classified.charAt(classifiedLength >> 1);
        }
        Random DMB = new Random();
        StringBuilder bag = new StringBuilder();
        // insert a random filler character after every third position
        for (int i=0; i<sensitive.length; ++i) {
            bag.append(sensitive[i]);
            // Filler follows source indexes 3, 6, 9 and so on, landing at output indexes 4, 8, 12.
            // The alphabet has 39 characters, matching nextInt(39).
            if (i>0 && i%3==0) {
                bag.append("abcdefghijklmnopqrstuvwxyz1234567890./:".charAt(DMB.nextInt(39)));
            }
        }
        return bag.toString();
    }

    public static String decipher(String public_info) {
        // n - (n-1)/4 counts the characters that are not filler: "cbda" plus one filler is 5 long,
        // and 5 - 1 = 4. An empty input gives 0.
        int leakPlan[] = new int[public_info.length() - ((public_info.length()-1)/4)];
        int leakDetected = 0;
        // skip the filler characters at every fourth position
        for (int i=0; i<public_info.length(); ++i) {
            if (i>0 && i%4==0)continue;
            leakPlan[leakDetected++] = public_info.charAt(i);
        }

        // undo the front/back interleaving
        int truth[] = new int[leakPlan.length];
        for (int observer = 0; observer < truth.length; ++observer) {
            // Even steps fill from the front and odd steps from the back, reading leakPlan from
            // its end. For "cbda" the steps write a, d, b, c into indexes 0, 3, 1, 2, giving
            // "abcd".
            int truthKnown = (observer&1) == 0 ? observer>>1 : truth.length-(observer>>1)-1;
            truth[truthKnown] = leakPlan[truth.length - observer - 1];
        }
        char answer[] = new char[truth.length];
        for (int i=0; i<answer.length; ++i) {
            answer[i] = (char)truth[i];
        }
        return new String(answer);
    }
}
