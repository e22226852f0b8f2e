package com.galsanix.vividruntime.launcher;

import android.content.Context;

import com.galsanix.vividruntime.support.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * HTTP client of one request: a URL-encoded form POST of the SetPostKey / SetPostValue pairs (a
 * GET when none was set). The connection opens PathConstants.serverUrl(url), so the setting there
 * can point the code's server host elsewhere.
 */
public class MyHttp
{
    private int mId;
    private int mUserPtr;
    private Context mContext;
    private boolean mExpiredCookie;
    private String mUrl;
    private ArrayList<String> mPostKeys = new ArrayList<String>();
    private ArrayList<String> mPostValues = new ArrayList<String>();
    private int mResponseCode;
    /**
     * Empty, never null, before any request has read a body.
     */
    private byte[] mBody = new byte[0];

    public MyHttp(int id)
    {
        mId = id;
    }

    public void setUserPtr(int userPtr)
    {
        mUserPtr = userPtr;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public void setExpiredCookie(boolean expired)
    {
        mExpiredCookie = expired;
    }

    /**
     * Sets the URL of the request; the three options of the engine's requests are not used here.
     */
    public void init(String url, int type, int method, int option)
    {
        // The pairs of an earlier request are cleared, so one object can be set up again.
        mUrl = url;
        mPostKeys.clear();
        mPostValues.clear();
    }

    /**
     * Keys and values pair up by position: the n-th key goes with the n-th value, so they must be
     * added in step.
     */
    public void SetPostKey(String key)
    {
        mPostKeys.add(key);
    }

    public void SetPostValue(String value)
    {
        mPostValues.add(value);
    }

    /**
     * Sends the request and reads the whole answer; blocks, so it runs off the main thread.
     */
    public void connectRun() throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(PathConstants.serverUrl(mUrl)).openConnection();
        try
        {
            // With no pairs set, the connection keeps its default GET.
            if(mPostKeys.size() > 0)
            {
                StringBuilder form = new StringBuilder();
                for(int i = 0; i < mPostKeys.size(); i++)
                {
                    if(i != 0)
                    {
                        form.append("&");
                    }
                    // Example: keys a and b with values 1 and "x y" give a=1&b=x+y.
                    form.append(URLEncoder.encode(mPostKeys.get(i), "UTF-8")).append("=").append(URLEncoder.encode(mPostValues.get(i), "UTF-8"));
                }
                byte[] data = form.toString().getBytes("UTF-8");
                // The method and headers must be set before getOutputStream opens the connection.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            // Waits for the answer. For a GET, this call also opens the connection.
            mResponseCode = connection.getResponseCode();
            // For 400 and above the body is on the error stream, which may be null. The body then
            // stays empty.
            InputStream in = mResponseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if(in != null)
            {
                AppUtils.copyStream(in, body);
            }
            mBody = body.toByteArray();
        }
        finally
        {
            // In finally, so a failed read still releases the connection while the IOException
            // reaches the caller.
            connection.disconnect();
        }
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public byte[] getBody()
    {
        return mBody;
    }
}
