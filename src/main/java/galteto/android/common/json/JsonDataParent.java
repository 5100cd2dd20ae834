/*
 * Base for parsed responses carrying a status code, message and validity check.
 */
package galteto.android.common.json;

import java.io.Serializable;

public abstract class JsonDataParent implements Serializable {
    public int code=9999;
    public String msg="";

    public abstract boolean isDataOk();
}
