/*
 * Carries the code and message fields that every reply bean here inherits.
 */
package com.tormedor.usersdk.bean;

public class BeanBase {
    public int code;
    public String message;
}
