/*
 * Holds an account-info reply: the inherited code and message, plus a data object with profile
 * fields and a nested cancel flag, all public and filled by whatever parses the reply.
 */
package com.tormedor.usersdk.bean;

public class AccountInfoBean extends BeanBase {


    public DataDTO data;


    public static class DataDTO {

        public String id;
        public int is_subscribe;
        public String email;
        public String nickname;
        public String avatar;
        public String sex;
        public String country;
        public Object birthday;
        public String created_at;
        public String updated_at;
        public CancelDTO cancel;

        public static class CancelDTO {

            public int is_cancel;
        }
    }
}
