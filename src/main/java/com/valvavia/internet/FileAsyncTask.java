/*
 * Downloads a file in the background into the app's files directory and reports to a listener on
 * the main thread. params[0] is the URL and params[1] the file name; a file already saved under
 * that name is overwritten. On success the status message is the absolute path of the saved file,
 * not readable text. With no network the message is NetCloud's error text for index 0, and on any
 * other failure its text for index 1.
 */
package com.valvavia.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.MessageStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：网络请求下载文件，保存在应用的files目录下，message为文件路径
 */
public class FileAsyncTask extends AsyncTask<String,Integer,MessageStatus>
{
    private OnLoadDataListener listener;
    private Context mContext;

    public FileAsyncTask(Context context,OnLoadDataListener listener)
    {
        this.listener =listener;
        mContext = context;
    }

    /**
     * params[0]为地址，params[1]为保存的文件名
     */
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
            // Only a 200 response writes a file; other codes and IOExceptions fall through to the
            // failure status.
            HttpURLConnection urlConn = (HttpURLConnection) new URL(params[0]).openConnection();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File file = new File(mContext.getFilesDir(), params[1]);
                InputStream is = urlConn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                // The body is copied in 4096-byte chunks until read returns -1 at its end, so a
                // large download never sits in memory whole.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
                status.setErrorStatus(0);
                status.setMessage(file.getAbsolutePath());
                return status;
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
