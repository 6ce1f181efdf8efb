/*
 * A single enum instance starts the request tasks of this package and maps error codes to
 * localized text. Each send method creates a new AsyncTask and calls execute with the URL first
 * and, for POST, PUT and file requests, a second string. The task later calls the listener on the
 * UI thread. The bitmap, expression and file methods start no task when the URL does not begin
 * with http, and their listener then never hears back.
 */
package com.valvavia.internet;

import android.content.Context;
import android.content.res.Resources;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.utils.ResourceIDFinder;

/**
 * 说明：服务器访问工具类。
 */
public enum  NetCloud {
    INSTANCE;

    /**
     * 发送Post请求
     */
    public void sendPostRequest(Context context, String url,String params, OnLoadDataListener listener) {

        DataPostAsyncTask asyncTask = new DataPostAsyncTask(context, listener);
        // A fresh task is created on every call because an AsyncTask can be executed only once.
        asyncTask.execute(url,params);
    }

    /**
     * 发送评分Post请求
     */
    public void sendMarkPostRequest(Context context, String url,String params, OnLoadDataListener listener) {

        MarkDataPostAsyncTask asyncTask = new MarkDataPostAsyncTask(context, listener);
        asyncTask.execute(url,params);
    }

    /**
     * 发送Put请求
     */
    public void sendPutRequest(Context context, String url,String params, OnLoadDataListener listener) {
        DataPutAsyncTask asyncTask = new DataPutAsyncTask(context,listener);
        asyncTask.execute(url,params);
    }

    /**
     * 发送Get请求(不带参数)
     */
    public void sendGetRequest(Context context,String url,OnLoadDataListener listener)
    {
        DataGetAsyncTask asyncTask = new DataGetAsyncTask(context,listener);
        asyncTask.execute(url);
    }

    /**
     * 发送获取Bitmap的GET请求
     */
    public void sendGetBitmapRequest(Context context,String url,OnLoadDataListener listener)
    {

        BitmapAsyncTask asyncTask = new BitmapAsyncTask(context,listener);
        // The prefix test also admits https URLs; a null url throws NullPointerException from
        // startsWith.
        if(url.startsWith("http"))asyncTask.execute(url);
    }

    /**
     * 发送获取表情Bitmap的GET请求
     */
    public void sendGetExpressionRequest(Context context,String url,OnLoadDataListener listener)
    {

        DownExpressionAsyncTask asyncTask = new DownExpressionAsyncTask(context, listener);
        if (url.startsWith("http")) asyncTask.execute(url);
    }

    /**
     * 发送获取file的GET请求
     */
    public void sendGetFileRequest(Context context,String url,String name,OnLoadDataListener listener)
    {

        FileAsyncTask asyncTask = new FileAsyncTask(context,listener);
        if(url.startsWith("http")) asyncTask.execute(url,name);
    }


    /**
     * 获取网络请求的错误信息
     */
    public String getError(int code,Context context)
    {
        // The tasks pass code 0 when no network is available and code 1 for every request failure;
        // any other code returns null.
        Resources re = context.getResources();

        if(code==0){
            // ResourceIDFinder turns the resource name into the id that getString reads.
            return re.getString(ResourceIDFinder.getResStringID("net_enable"));
        }else if(code==1)
        {
            return re.getString(ResourceIDFinder.getResStringID("server_unsul"));
        }else
            return null;
    }

}
