/*
 * Sends a POST with a UTF-8 body on a worker thread and reports the outcome to an
 * OnLoadDataListener on the UI thread. doInBackground expects the URL in params[0] and the request
 * body in params[1], and it checks network availability first. It adds Basic authorization from
 * KF5Application when present and maps every result to a MessageStatus with error status 0 or 1.
 * The connection is released in a finally block, and onPostExecute hands the status to the
 * listener.
 */
package com.valvavia.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.MessageStatus;
import com.valvavia.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataPostAsyncTask extends AsyncTask<String,Integer,MessageStatus>{

    private OnLoadDataListener listener;
    private Context mContext;

    public DataPostAsyncTask(Context context,OnLoadDataListener listener)
    {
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
        // Offline, no connection is made and getError code 0 supplies the message; failures after
        // this point use code 1.
        if(!KF5Application.getInstance().isNetworkAvailable())
        {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(0,mContext));
        }
        else {

            try {
                mURL = new URL(params[0]);
                urlConn = (HttpURLConnection) mURL.openConnection();
                // params[0] and params[1] arrive from NetCloud.sendPostRequest as its url and
                // params arguments, so both must be present.
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.setUseCaches(false);
                if(KF5Application.getInstance().getBaseString()!=null) urlConn.setRequestProperty("Authorization","Basic "+KF5Application.getInstance().getBaseString());
                urlConn.connect();
                // The body is sent as the raw UTF-8 bytes of params[1]; flushing and closing it
                // before getResponseCode completes the request so the server can reply.
                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                dos.write(params[1].getBytes("utf-8"));//写入POST数据
                dos.flush();
                dos.close();
                int res = urlConn.getResponseCode();
                // getInputStream throws IOException for a status of 400 or above, so such replies
                // end in the IOException branch with the same failure message as the else branch.
                InputStream insr = urlConn.getInputStream();

                // Both 200 and 201 count as success; the JSON body then decides: no error key
                // gives status 0 with the parsed object, and an error key gives status 1 with the
                // server's message field.
                if (res == HttpURLConnection.HTTP_OK|| res==HttpURLConnection.HTTP_CREATED) {
                    String result = Utils.getInputStream(insr);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (!jsonObject.containsKey("error")) {
                        status = new MessageStatus();
                        status.setErrorStatus(0);
                        status.setJsonObject(jsonObject);
                        status.setMessage("成功");
                    } else {
                        status = new MessageStatus();
                        status.setErrorStatus(1);
                        status.setMessage(jsonObject.getString("message"));
                        status.setJsonObject(jsonObject);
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
                status.setMessage(NetCloud.INSTANCE.getError(1,mContext));
            } finally {
                // urlConn is still null if building the URL or opening the connection failed,
                // hence the check before disconnecting.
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
        // Delivers only when both the status and the listener are present.
        if(result!=null)
        {
            if(listener!=null)
            {
                listener.onLoadData(result);
            }
        }
    }
}
