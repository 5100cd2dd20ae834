/*
 * get and post each start a new Ok request through OkRequest.methodUrl, passing the method name
 * and URL.
 */
package com.kk.utils.okhttputils;

public class Ok extends OkRequest<Ok>{


    public static Ok get(String url){
        return new Ok().methodUrl("GET",url);
    }



    public static Ok post(String url){
        return new Ok().methodUrl("POST",url);
    }



}
