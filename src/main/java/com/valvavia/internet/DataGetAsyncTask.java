/*
 * Performs one HTTP GET on a worker thread and hands the outcome to an OnLoadDataListener on the
 * UI thread. doInBackground takes the URL as params[0] and checks network availability through
 * KF5Application before connecting. It adds Basic authorization when a base string is set and
 * turns every outcome into a MessageStatus whose error status is 0 for success and 1 for failure.
 * onPostExecute forwards that status to the listener, and each instance runs once through execute
 * with a single URL argument.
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DataGetAsyncTask extends AsyncTask<String,Integer,MessageStatus>
{
    /**
     * Receives the status in onPostExecute; when it is null the result is simply dropped.
     */
    private OnLoadDataListener listener;
    /**
     * Needed only to resolve the localized error texts through NetCloud.getError.
     */
    private Context mContext;

    public DataGetAsyncTask(Context context,OnLoadDataListener listener) {
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MessageStatus doInBackground(String... params) {
        MessageStatus status = null;

        // Without a network no connection is attempted; getError code 0 picks the no-network text,
        // while every request failure below uses code 1.
        if (!KF5Application.getInstance().isNetworkAvailable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(0, mContext));
        } else {

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setUseCaches(false);
                // 15000 ms, so a server that stops sending for 15 seconds raises an IOException,
                // which ends in the failure branch below.
                urlConn.setReadTimeout(15000);
                urlConn.setDoInput(true);

                // The header is built from the shared base string, so requests carry no
                // Authorization header until KF5Application holds one.
                if (KF5Application.getInstance().getBaseString() != null)
                    urlConn.addRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = urlConn.getInputStream();
                    String res = Utils.getInputStream(is);
                    status = new MessageStatus();
                    JSONObject jsonObject = JSONObject.parseObject(res);
                    // A 200 reply can still be a failure: a body holding an error key gives status
                    // 1 with the server's message field, and the parsed object stays attached so
                    // callers can read details.
                    if (!jsonObject.containsKey("error")) {
                        status.setErrorStatus(0);
                        status.setJsonObject(jsonObject);
                        status.setMessage("成功");
                    } else {
                        status.setErrorStatus(1);
                        status.setMessage(jsonObject.getString("message"));
                        status.setJsonObject(jsonObject);
                    }
                } else {
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }

            } catch (MalformedURLException e) {
                // All four exception branches build the same failure status, so callers cannot
                // tell a bad URL from a timeout or unparsable JSON.
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (ProtocolException e) {
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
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
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        // Nothing is delivered when either the status or the listener is missing.
        if(result!=null)
        {
            if(listener!=null)
            {
                listener.onLoadData(result);
            }
        }
    }
}
