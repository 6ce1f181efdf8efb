/*
 * Downloads an image on a worker thread, decodes it into a Bitmap, enlarges it by a factor of 8/5
 * and delivers it to an OnLoadDataListener inside a MessageStatus. One status object is created
 * before anything else and filled in along every path, so doInBackground never returns null.
 * Failures set error status 1 and a getError message, while success sets status 0 and the bitmap
 * with no message.
 */
package com.valvavia.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.MessageStatus;
import com.valvavia.utils.FileUtiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 描述：网络请求加载Bitmap数据
 */
public class DownExpressionAsyncTask extends AsyncTask<String,Integer,MessageStatus>
{
    private OnLoadDataListener listener;
    private Context mContext;

    public DownExpressionAsyncTask(Context context,OnLoadDataListener listener)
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
        }
        else
        {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                // The connection keeps its default method and settings and sends no Authorization
                // header, unlike the JSON tasks.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = urlConn.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image; that
                    // case is reported as failure code 1 rather than thrown.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bitmap != null) {
                        status.setErrorStatus(0);
                        // Integer arithmetic rounds down: a 24x24 image is requested at 38x38
                        // (24*8=192, 192/5=38), and a 50x30 image at 80x48.
                        status.setBitmap(FileUtiles.createBitmapBySize(bitmap,bitmap.getWidth()*8/5,bitmap.getHeight()*8/5 ));
                    } else {
                        status.setErrorStatus(1);
                        status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                    }
                } else {
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }
                // Reached only when no exception was thrown above.
                urlConn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (IOException e) {
                e.printStackTrace();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            }
        }

        return status;
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        if(listener!=null&&result!=null)
        {
            listener.onLoadData(result);
        }
    }
}
