/*
 * Static JSON helpers that forward to one InterfaceJsonTool, Gson-based by default.
 */
package galteto.android.common.json;

import galteto.android.common.json.implement.JsonToolGson;

import java.util.List;

public class JsonTool {
    /**
     * Public and not final, so assigning it swaps the JSON handling for the whole app.
     */
    public static InterfaceJsonTool jsonTool = new JsonToolGson();

    public static String toJsonStr(Object javaEntity) {
        return jsonTool.toJsonStr(javaEntity);
    }

    public static <T> T toJava(String jsonStr, Class<T> classType) {
        return jsonTool.toJava(jsonStr, classType);
    }

    public static <T> List<T> toJavaList(String jsonStr, Class<T> classType) {
        return jsonTool.toJavaList(jsonStr, classType);
    }
}
