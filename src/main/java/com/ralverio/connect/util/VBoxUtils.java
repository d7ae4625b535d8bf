/*
 * Returns the first run of two capital letters plus optionally dotted digits, e.g.
 * "fw_AB1.2.3.zip" gives "AB1.2.3"; otherwise null.
 */
package com.ralverio.connect.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VBoxUtils {

    public static String extractUpdateFileVersion(String file) {
        Pattern pattern = Pattern.compile("[A-Z]{2}(\\.?\\d)+");
        Matcher matcher = pattern.matcher(file);
        if (matcher.find())
            return matcher.group(0);
        else
            return null;
    }
}
