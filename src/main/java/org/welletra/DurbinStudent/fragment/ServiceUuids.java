/*
 * Holds two fixed UUID constants, parsed once when the class loads, and private name strings made
 * by adding suffixes to baseName.
 */
package org.welletra.DurbinStudent.fragment;

import java.util.UUID;

public class ServiceUuids {
    private static final String baseName = "a";
    private static final String secureName = baseName + "_Secure";
    private static final String insecureName = baseName + "_InSecure";
    public static final UUID primaryUuid = UUID.fromString("3be414f4-1ed9-43aa-81ac-63d2945960e9");
    public static final UUID secondaryUuid = UUID.fromString("14419d0d-24d6-4370-b5b0-e6e186b0e133");
}
