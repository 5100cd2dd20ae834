/*
 * Converts Java objects to JSON text and back, as single objects or typed lists.
 */
package galteto.android.common.json;

import java.util.List;

public interface InterfaceJsonTool {

    String toJsonStr(Object javaEntity);

    <T> T toJava(String jsonStr, Class<T> classType);

    <T> List<T> toJavaList(String jsonStr, Class<T> classType);

}
