/*
 * Implements the JSON conversions with one shared Gson instance. Strings are passed through
 * unchanged when serializing. List parsing reads the text as a JSON array and converts each
 * element to the requested class.
 */
package galteto.android.common.json.implement;

import galteto.android.LogTool;
import galteto.android.common.json.InterfaceJsonTool;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonToolGson implements InterfaceJsonTool {
    Gson gson = new Gson();

    @Override
    public String toJsonStr(Object javaEntity) {
        // A String is returned as it is, not encoded as a quoted JSON string literal.
        if (javaEntity instanceof String)
            return "" + javaEntity;
        return gson.toJson(javaEntity);
    }

    @Override
    public <T> T toJava(String jsonStr, Class<T> classType) {
        return gson.fromJson(jsonStr, classType);
    }

    @Override
    public <T> List<T> toJavaList(String jsonStr, Class<T> classType) {
        ArrayList<T> arrayList = new ArrayList<>();
        // Any failure, such as malformed text or a non-array top level, is logged. The elements
        // converted before the failure are then returned, so the result may be empty or partial
        // rather than null.
        try {
            JsonArray array = new JsonParser().parse(jsonStr).getAsJsonArray();
            for (JsonElement elem : array) {
                arrayList.add(gson.fromJson(elem, classType));
            }
        } catch (Exception e) {
            LogTool.ex(e);
        }
        return arrayList;
    }

}
