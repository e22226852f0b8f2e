/*
 * A started service that asks the server whether an application or APK update exists, without
 * blocking the main thread. onStartCommand reads the app id and the preference key names from the
 * intent and passes them to a ServiceUpdateCheckTask on a new thread. checkUpdate posts the app
 * id, installed versionCode, device id and apkCheck=1 to the update API, then fills a ServiceState
 * from the JSON reply. Binding is not supported.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galsanix.vividruntime.launcher.DownloadRecords;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.launcher.ShortcutInfo;
import com.galsanix.vividruntime.support.AppUtils;

import org.json.JSONObject;

public class TicketLoaderUpdateCheckService extends
        Service
{

    public TicketLoaderUpdateCheckService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        // Device parameters are set up before the null check, so this also runs on a sticky
        // restart.
        AppUtils.initDeviceParams(getApplicationContext());
        // A sticky restart delivers a null intent
        if(intent == null) {
            stopSelf(startId);
            return Service.START_STICKY;
        }
        appContext = getApplicationContext();
        String appId = intent.getStringExtra("appid");
        final String key_data = intent.getStringExtra("data_key");
        final String key_flg = intent.getStringExtra("key_update_flg");
        final String key_url = intent.getStringExtra("key_apk_update_url");
        final String key_date = intent.getStringExtra("key_update_date");
        (new Thread(new ServiceUpdateCheckTask(this,appId,key_url,key_data,key_flg,key_date))).start();
        return Service.START_STICKY;
    }

    final ServiceState checkUpdate(String appId)
    {
        // On any exception, a non-2xx response or a stat other than "ok", the state is returned as
        // constructed.
        ServiceState servicestate = new ServiceState(this);
        try
        {
            Context context = appContext;
            // If findRecord returns null, reading versionCode throws and the outer catch returns
            // the unfilled state.
            ShortcutInfo shortcutinfo = DownloadRecords.findRecord(context, appId);
            MyHttp myhttp = new MyHttp(0);
            myhttp.setUserPtr(-1);
            myhttp.setContext(context);
            myhttp.setExpiredCookie(false);
            String url = "https://service.example/app/gs/1.0.0/api/ticket/application.getUpdateInfo";
            myhttp.init(url, 0, 2, 0);
            // Post parameters are added as a key call followed by a value call, so each value
            // pairs with the key just before it.
            myhttp.SetPostKey("applicationId");
            myhttp.SetPostValue(appId);
            myhttp.SetPostKey("versionCode");
            myhttp.SetPostValue(shortcutinfo.versionCode);
            myhttp.SetPostKey("imei");
            String imei = AppUtils.getDeviceId(context);
            myhttp.SetPostValue(imei);
            myhttp.SetPostKey("apkCheck");
            myhttp.SetPostValue("1");
            myhttp.connectRun();
            int code = myhttp.getResponseCode();
            // Integer division accepts 200 to 299. For example, 204 / 100 is 2 and is accepted,
            // while 304 / 100 is 3 and is rejected.
            if(code / 100 == 2)
            {
            	String charset = "UTF-8";
                String json = new String(myhttp.getBody(), charset);
                JSONObject jsonobject = new JSONObject(json);
                String stat = jsonobject.getString("stat");
                if(stat.equals("ok"))
                {
                    // The apk and application blocks each have their own try, so a missing or
                    // malformed one does not stop the other from being read.
                    try
                    {
                        JSONObject apkObject = jsonobject.getJSONObject("apk");
                        String apkUpdated = apkObject.getString("updated");
                        String apkUrl = apkObject.getString("updateUrl");
                        if(apkUpdated.equals("true"))
                        {
                            servicestate.apkUpdated = true;
                            // The update URL is kept only when the APK is reported as updated.
                            servicestate.apkUpdateUrl = apkUrl;
                        }
                    }
                    catch(Exception e) { }
                    try
                    {
                        JSONObject applicationObject = jsonobject.getJSONObject("application");
                        String appUpdated = applicationObject.getString("updated");
                        if(appUpdated.equals("true"))
                        {
                            servicestate.updateAvailable = true;
                        }
                    }
                    catch(Exception e) { }
                }
            }
        }
        catch(Exception exception)
        {
        }
        return servicestate;
    }

    /**
     * Set in onStartCommand, so checkUpdate depends on a start having happened first.
     */
    Context appContext;
}
