/*
 * Holds a reply with untyped data; success needs data to be a Double equal to 1.0, so an Integer 1
 * or the string "1" gives false.
 */
package com.tormedor.usersdk.bean;

public class SimpleBean extends BeanBase {

    /**
     * code : 200
     * data : 1
     */


    public Object data;

    public boolean isSuccess() {

        return data != null && data.equals(1.0d);
    }
}
