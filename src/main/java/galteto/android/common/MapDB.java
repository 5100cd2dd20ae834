/*
 * Saves and loads objects as JSON strings in one private SharedPreferences file named MapDB,
 * optionally AES-encrypted. All callers share the keys, so one key should hold one type; loading
 * it with another class fails the parse and gives null in loadObj.
 */
package galteto.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.android.common.json.JsonTool;

import com.kk.utils.Aes;
import com.kk.utils.CommonTool;

import java.util.List;

/**
 * Objects kept as JSON text in the app's preferences, across restarts.
 */
public class MapDB {

    private static SharedPreferences sp() {
        // Fetching the preferences each time is cheap, as Android caches the instance per name.
        return AppTool.getApp().getSharedPreferences("MapDB", Context.MODE_PRIVATE);
    }

    /**
     * Stores the object's JSON (a String as it is); isCommit writes at once, else in the
     * background.
     */
    public static void saveObj(boolean isCommit, String key, Object obj) {
        SharedPreferences.Editor editor = sp().edit().putString(key, JsonTool.toJsonStr(obj));
        if (isCommit) {
            // commit blocks until the data is written; apply returns at once and writes later.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * As String the stored text, "" when absent; any other class parsed, null when absent or
     * unreadable.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadObj(String key, Class<T> cls) {
        String text = sp().getString(key, null);
        if (cls == String.class) {
            // Checked before parsing, so a stored plain string is returned raw.
            return (T) (text == null ? "" : text);
        }
        try {
            return text == null ? null : JsonTool.toJava(text, cls);
        } catch (Exception e) {
            LogTool.ex(e);
            return null;
        }
    }

    public static <T> T loadObjByDefault(String key, Class<T> cls, T defaultValue) {
        T t = loadObj(key, cls);
        // An absent value and an unreadable one both give the default.
        return t == null ? defaultValue : t;
    }

    /**
     * null when nothing is stored under the key.
     */
    public static <T> List<T> loadObjList(String key, Class<T> cls) {
        String text = sp().getString(key, null);
        // Unlike loadObj, a parse failure is not caught here and reaches the caller.
        return text == null ? null : JsonTool.toJavaList(text, cls);
    }

    /**
     * Stores the JSON AES-encrypted with the password.
     */
    public static void saveObjEncrypt(boolean isCommit, String key, Object obj, String password) {
        // The IV comes from the password, so the same password and object always give the same
        // stored text.
        saveObj(isCommit, key, Aes.encrypt(JsonTool.toJsonStr(obj), password, iv(password)));
    }

    /**
     * null when absent or when it does not decrypt with the password.
     */
    public static <T> T loadObjEncrypt(String key, Class<T> cls, String password) {
        String text = loadObj(key, String.class);
        // An absent key gives "" and so null, without decrypting.
        String json = text.isEmpty() ? "" : Aes.decrypt(text, password, iv(password));
        return json.isEmpty() ? null : JsonTool.toJava(json, cls);
    }

    private static String iv(String password) {
        // The first 16 characters of the password's md5 text, one AES block long.
        return CommonTool.md5(password).substring(0, 16);
    }
}
