/*
 * Sends a POST with a UTF-8 body that relies on a session cookie instead of Basic authorization,
 * and reports the result to an OnLoadDataListener. The cookie string kept in KF5Application is
 * sent when present. After the first successful reply while none is stored, the name=value part of
 * the server's Set-Cookie header is saved there for later calls. ParseCloud turns the response
 * body into a MessageStatus, and transport failures give error status 1 with a getError message.
 */
package com.valvavia.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.ItemType;
import com.valvavia.model.MessageStatus;
import com.valvavia.utils.Utils;
import com.valvavia.model.service.ParseCloud;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarkDataPostAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

    private OnLoadDataListener listener;
    private Context mContext;

    public MarkDataPostAsyncTask(Context context, OnLoadDataListener listener) {
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MessageStatus doInBackground(String... params) {
        URL mURL = null;
        MessageStatus status = null;
        HttpURLConnection urlConn = null;
        if (!KF5Application.getInstance().isNetworkAvailable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(0, mContext));
        } else {

            try {
                mURL = new URL(params[0]);
                urlConn = (HttpURLConnection) mURL.openConnection();
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.setUseCaches(false);
                // The cookie is sent only when the stored string is non-null and non-empty; an
                // empty stored string is neither sent nor replaced, because saving below happens
                // only when the store is null.
                if (KF5Application.getInstance().getCookieStore() !=null&&KF5Application.getInstance().getCookieStore().length() > 0)
                    urlConn.setRequestProperty("Cookie", KF5Application.getInstance().getCookieStore());
                urlConn.connect();
                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                dos.write(params[1].getBytes("utf-8"));//写入POST数据
                dos.flush();
                dos.close();
                int res = urlConn.getResponseCode();
                InputStream insr = urlConn.getInputStream();

                // Only 200 counts as success; a status of 400 or above makes getInputStream throw
                // IOException before this check is reached.
                if (res == HttpURLConnection.HTTP_OK) {
                    String result = Utils.getInputStream(insr);
                    Log.i("Robin",result);
                    // ParseCloud sets the error status from the JSON text, and the cast expects it
                    // to return a MessageStatus for ItemType.MESSAGESTATUS.
                    status = (MessageStatus) ParseCloud.INSTANCE.getJsonObject(ItemType.MESSAGESTATUS, result);
                    // 首次成功时保存服务端返回的会话Cookie
                    if(status.getErrorStatus()==0&&KF5Application.getInstance().getCookieStore()==null)
                    {
                        // Only the part before the first semicolon is kept, so a header such as
                        // PHPSESSID=abc; path=/ is stored as PHPSESSID=abc, the form sent back in
                        // the Cookie header.
                        String session_value = urlConn.getHeaderField("Set-Cookie");
                        if (session_value != null) {
                            String[] sessionId = session_value.split(";");
                            KF5Application.getInstance().setCookieStore(sessionId[0]);
                        }
                    }
                } else {
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }
            } catch (IOException e) {
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (JSONException e) {
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } finally {
                // urlConn stays null when the URL is malformed or opening fails, so disconnect is
                // guarded.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }

        }
        return status;
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        if (result != null) {
            if (listener != null) {
                listener.onLoadData(result);
            }
        }
    }
}
