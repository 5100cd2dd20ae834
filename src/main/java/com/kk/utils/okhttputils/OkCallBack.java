/*
 * OkHttp Callback that turns a response into either a saved file or a T, then hands it to
 * onSuccess. If downLoadFile is set, the body is streamed to disk and progress goes to
 * okDownLoadCallBack. Otherwise the body is read as text and returned as is, or decoded with Gson
 * into getBackClass(). Network failures go to okRequest.doException, and so do exceptions from
 * parsing or from onSuccess, so okRequest must be set before a response arrives.
 */
package com.kk.utils.okhttputils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okHttp的返回类
 */
public abstract class OkCallBack<T> implements Callback {

    public OkRequest okRequest;

    /**
     * When left null, getBackClass fills it from the subclass's type argument.
     */
    protected Class<T> backClass;

    public void setBackClass(Class<T> backClass) {
        this.backClass = backClass;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        okRequest.doException(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The cast to T is unchecked, so a mismatch fails only where onSuccess uses the value.
            T responseInfo = (T) parse(response);
            onSuccess(call,responseInfo);
        }catch (Exception e){
            okRequest.doException(e);
        }

    }

    /**
     * 得到返回的json解析的类型
     */
    public Class<T> getBackClass() {
        if(backClass==null){
            Class clazz=this.getClass();
            Type mySuperClass = clazz.getGenericSuperclass();
            // Reads T from the subclass's generic superclass, e.g. new OkCallBack<User>(){} yields
            // User.class; T must be a plain class. A raw or indirect subclass gives Object.class.
            // Cached after the first lookup.
            backClass = (Class<T>) ((mySuperClass instanceof ParameterizedType)?((ParameterizedType) mySuperClass).getActualTypeArguments()[0]:Object.class);
        }
        return backClass;
    }


    /**
     * 解析返回的信息(把他解析成设定的文件或Class)
     * @return 文件或者对应的class
     */
    public Object parse(Response response) throws Exception {
        // A set download file wins over backClass.
        if (downLoadFile!=null){//保存文件流
            return parseFile(response,downLoadFile,okDownLoadCallBack);
        }else {
            return parseJson(response,getBackClass());//解析clas类
        }
    }

    /**
     * 返回的为class的解析方法
     */
    public static <R> R parseJson(Response response,Class<R> tClass) throws Exception {
        // string() reads the whole body into memory and consumes it, so the body can't be read
        // again.
        String jsonString= response.body().string();

        // A null or String class returns the raw text. Object.class, the fallback from
        // getBackClass, still goes to Gson.
        if(tClass==null || tClass.equals(String.class)){
            return (R) jsonString;
        }else {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, tClass);
        }
    }

    /**
     * 返回为文件的解析方法
     */
    public static File parseFile(Response response,File saveFile,OkDownLoadCallBack download) throws Exception {
        if (saveFile==null){
            return null;
        }
        // createNewFile leaves an existing file in place; the FileOutputStream below then
        // truncates it.
        saveFile.getParentFile().mkdirs();
        saveFile.createNewFile();//创建这个文件

        ResponseBody body = response.body();
        InputStream is = body.byteStream();//得到文件流
        FileOutputStream fos=new FileOutputStream(saveFile);//写入文件流
        BufferedInputStream bis=new BufferedInputStream(is);//包装文件流
        // OkHttp gives -1 when the length is unknown, and that value is passed on as the total.
        long file_size_all = body.contentLength();//总字节数量
        long file_size=0;
        byte[] temp=new byte[1024];
        int file_size_once;
        // The streams are closed also when a read or write fails.
        try {
            while ((file_size_once=bis.read(temp))!=-1){
                fos.write(temp,0,file_size_once);//写入
                // Running total, e.g. a 2500-byte body read in full 1024-byte chunks reports 1024,
                // 2048, 2500.
                file_size+=file_size_once;//以读多少字节
                if (download!=null){//加入有下载的
                    download.onProgress(saveFile,file_size_all,file_size);//进度回调
                }
            }
            fos.flush();
        } finally {
            fos.close();
            bis.close();
            is.close();
        }
        return saveFile;
    }




    /**
     * 返回的class类调用
     * @param responseInfo 返回的return对应的对象
     */
    public abstract void onSuccess(Call call,T responseInfo);



    /***********************************下载文件方法*****************************************/

    protected File downLoadFile;
    /**
     * Receives onProgress for each chunk written by parseFile.
     */
    protected OkDownLoadCallBack okDownLoadCallBack;

    /**
     * 下载文件的接口
     */
    public static abstract class OkDownLoadCallBack extends OkCallBack{

        /**
         * @param file 要下载的文件
         * @param file_size_all 总文件的大小
         * @param file_size_now 现在得到的文件大小
         */
        public abstract void onProgress(File file,long file_size_all,long file_size_now);

    }




}
