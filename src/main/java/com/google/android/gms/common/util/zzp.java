/*
 * Provides two JSON helpers: a deep structural equality check for values taken from org.json
 * objects and arrays, and an escaper for JSON special characters in a string. The equality check
 * recurses through nested objects and arrays, compares objects by key set in any order and arrays
 * by position, and uses equals for everything else.
 */
package com.google.android.gms.common.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class zzp {
    private static final Pattern CHARS_TO_ESCAPE;

    static {
        // Matches one character at a time: backslash, double quote, slash, backspace, form feed,
        // newline, carriage return and tab.
        CHARS_TO_ESCAPE = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
    }

    public static boolean zzf(Object object1, Object object2) {
        if (object1 == null && object2 == null) {
            return true;
        }
        if (object1 == null || object2 == null) {
            return false;
        }
        if (object1 instanceof JSONObject && object2 instanceof JSONObject) {
            JSONObject jsonObject1 = (JSONObject) object1;
            JSONObject jsonObject2 = (JSONObject) object2;
            // Equal lengths plus every key of the first being present in the second means both
            // hold the same key set, in any order.
            if (jsonObject1.length() != jsonObject2.length()) {
                return false;
            }
            Iterator<String> keys = jsonObject1.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!jsonObject2.has(key)) {
                    return false;
                }
                try {
                    // Values are compared recursively; a JSONException on lookup counts as
                    // unequal.
                    if (zzf(jsonObject1.get(key), jsonObject2.get(key))) continue;
                    return false;
                }
                catch (JSONException e) {
                    return false;
                }
            }
            return true;
        }
        if (object1 instanceof JSONArray && object2 instanceof JSONArray) {
            JSONArray jsonArray1 = (JSONArray) object1;
            JSONArray jsonArray2 = (JSONArray) object2;
            if (jsonArray1.length() != jsonArray2.length()) return false;
            // Elements must match in the same positions, e.g. [1,2] and [2,1] differ.
            for (int i = 0; i < jsonArray1.length(); ++i) {
                boolean equal;
                try {
                    equal = zzf(jsonArray1.get(i), jsonArray2.get(i));
                }
                catch (JSONException e) {
                    return false;
                }
                if (!equal) {
                    return false;
                }
            }
            return true;
        }
        // Other values fall to equals, so numbers of different boxed types, such as Integer 1 and
        // Long 1, compare unequal.
        return object1.equals(object2);
    }

    public static String zzia(String text) {
        // Null and empty strings are returned as given.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = CHARS_TO_ESCAPE.matcher(text);
        // Created only on the first match, so a string needing no escapes is returned as the same
        // instance.
        StringBuffer stringBuffer = null;
        while (matcher.find()) {
            String replacement;
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer();
            }
            switch (matcher.group().charAt(0)) {
                case '\\': {
                    // appendReplacement treats backslash as an escape, so each backslash wanted in
                    // the output is written twice: this literal yields two backslashes, and the
                    // ones below yield a backslash plus a letter, e.g. a newline becomes the two
                    // characters \ and n.
                    replacement = "\\\\\\\\";
                    break;
                }
                case '\r': {
                    replacement = "\\\\r";
                    break;
                }
                case '\f': {
                    replacement = "\\\\f";
                    break;
                }
                case '\n': {
                    replacement = "\\\\n";
                    break;
                }
                case '\t': {
                    replacement = "\\\\t";
                    break;
                }
                case '\b': {
                    replacement = "\\\\b";
                    break;
                }
                case '/': {
                    replacement = "\\\\/";
                    break;
                }
                case '\"': {
                    // Produces a backslash then a quote, so a"b becomes a\"b.
                    replacement = "\\\\\\\"";
                    break;
                }
                default: {
                    continue;
                }
            }
            matcher.appendReplacement(stringBuffer, replacement);
        }
        if (stringBuffer == null) return text;
        // Copies the text after the last match.
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }
}
