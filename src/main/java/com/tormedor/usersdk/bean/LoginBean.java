/*
 * Holds a login reply: a token with two int expiry fields and a nested user summary, under the
 * inherited code and message.
 */
package com.tormedor.usersdk.bean;

public class LoginBean extends BeanBase {


    public DataDTO data;


    public static class DataDTO {

        public String token;
        public int token_exp;
        public int ref_token_exp;
        public UserDTO user;


        public static class UserDTO {

            public String id;
            public String nickname;
            public String email;
            public String avatar;


        }
    }
}
