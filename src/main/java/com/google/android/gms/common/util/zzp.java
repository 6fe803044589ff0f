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
                    if (zzf(jsonObject1.get(key), jsonObject2.get(key))) continue;
                    return false;
                }
                catch (JSONException jSONException) {
                    return false;
                }
            }
            return true;
        }
        if (object1 instanceof JSONArray && object2 instanceof JSONArray) {
            JSONArray jsonArray1 = (JSONArray) object1;
            JSONArray jsonArray2 = (JSONArray) object2;
            if (jsonArray1.length() != jsonArray2.length()) return false;
            for (int n = 0; n < jsonArray1.length(); ++n) {
                boolean bl;
                try {
                    bl = zzf(jsonArray1.get(n), jsonArray2.get(n));
                }
                catch (JSONException jSONException) {
                    return false;
                }
                if (!bl) {
                    return false;
                }
            }
            return true;
        }
        return object1.equals(object2);
    }

    public static String zzia(String string2) {
        if (TextUtils.isEmpty(string2)) {
            return string2;
        }
        Matcher matcher = CHARS_TO_ESCAPE.matcher(string2);
        StringBuffer stringBuffer = null;
        while (matcher.find()) {
            String string3;
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer();
            }
            switch (matcher.group().charAt(0)) {
                case '\\': {
                    string3 = "\\\\\\\\";
                    break;
                }
                case '\r': {
                    string3 = "\\\\r";
                    break;
                }
                case '\f': {
                    string3 = "\\\\f";
                    break;
                }
                case '\n': {
                    string3 = "\\\\n";
                    break;
                }
                case '\t': {
                    string3 = "\\\\t";
                    break;
                }
                case '\b': {
                    string3 = "\\\\b";
                    break;
                }
                case '/': {
                    string3 = "\\\\/";
                    break;
                }
                case '\"': {
                    string3 = "\\\\\\\"";
                    break;
                }
                default: {
                    continue;
                }
            }
            matcher.appendReplacement(stringBuffer, string3);
        }
        if (stringBuffer == null) return string2;
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }
}
