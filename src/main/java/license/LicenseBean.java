/*
 * Holds one activation result. code starts at -999, so isOk is true only when parsed JSON or a
 * caller sets code to exactly 0.
 */
package license;

import java.io.Serializable;

public class LicenseBean implements Serializable {
    public int code = -999;
    public String HardCode;
    public String License;
    public String DueDate;
    public String Status;

    public boolean isOk() {
        return code == 0;
    }

}
