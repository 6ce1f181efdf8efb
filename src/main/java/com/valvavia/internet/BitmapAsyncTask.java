/*
 * Downloads an image in the background and hands the result to a listener on the main thread.
 * doInBackground checks the network, fetches the URL in params[0] and decodes the body into a
 * MessageStatus with error status 0 and the bitmap. Every other outcome gets status 1 and a
 * message from NetCloud. onPostExecute passes the status to the listener when one is set.
 */
package com.valvavia.internet;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.MessageStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：网络请求加载Bitmap数据
 */
public class BitmapAsyncTask extends AsyncTask<String,Integer,MessageStatus>
{
    private OnLoadDataListener listener;
    private Context mContext;

    public BitmapAsyncTask(Context context,OnLoadDataListener listener)
    {
        this.listener =listener;
        mContext = context;
    }

    @Override
    protected MessageStatus doInBackground(String... params) {
        MessageStatus status = new MessageStatus();
        if(!KF5Application.getInstance().isNetworkAvailable())
        {
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(0,mContext));
            return status;
        }
        try {
            HttpURLConnection urlConn = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any response other than 200, a body that does not decode, or an IOException falls
            // through to the shared failure status below.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                status.setBitmap(BitmapFactory.decodeStream(urlConn.getInputStream()));
                if (status.getBitmap() != null) {
                    status.setErrorStatus(0);
                    return status;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        status.setErrorStatus(1);
        status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
        return status;
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        if(listener!=null)
        {
            listener.onLoadData(result);
        }
    }
}
