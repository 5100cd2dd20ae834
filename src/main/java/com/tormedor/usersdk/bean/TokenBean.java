/*
 * Holds a token reply: one token and its int expiry, under the inherited code and message.
 */
package com.tormedor.usersdk.bean;

public class TokenBean extends BeanBase {

    public DataDTO data;


    public static class DataDTO {

        public String token;
        public int token_exp;


    }
}
