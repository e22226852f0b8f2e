/*
 * Entry points for page JavaScript. Most send a Message with a fixed what code to the handler
 * given at construction and leave the work to that handler. Two return values directly: the
 * loader's last error code and a device token.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.launcher.JacketView;
import com.galsanix.vividruntime.support.DeviceTokenFetcher;
import com.ggee.vividruntime.gg_911.R;

class VIVIDRuntimeJsObj
{

    private Context mContext;

    public VIVIDRuntimeJsObj(Handler handler, Context context)
    {
    	mHandler = handler;
        mContext = context;
    }

    // URL遷移
    public void ticket_launchBrowser(String url)
    {
    	// The URL travels as the message's obj.
    	Message message = mHandler.obtainMessage(24, url);
    	mHandler.sendMessage(message);
    }

    public void ticket_showGamecenterWeb()
    {
    	Message message = mHandler.obtainMessage(JacketView.JI.TYPE_LOAD_GAMECENTER_TOP, null);
    	mHandler.sendMessage(message);
    }

    public void ticket_showGameMenu()
    {
    	Message message = mHandler.obtainMessage(23, null);
    	mHandler.sendMessage(message);
    }

    // ゲーム起動
    public void ticket_launchGame()
    {
    	Message message = mHandler.obtainMessage(10, null);
    	mHandler.sendMessage(message);
    }

    public int ticket_getDownloadApplicationGetLastErrorCode()
    {
        // The context must be a TicketLoader, or this cast throws ClassCastException.
        return ((TicketLoader)mContext).getLastErrorCode();
    }

    // アプリのバージョンチェック
    public void ticket_versionCheck()
    {
    	Message message = mHandler.obtainMessage(JacketView.JI.TYPE_RPK_UPDATE, null);
    	mHandler.sendMessage(message);
    }

    // アカウントの設定
    public void ticket_accountSetting()
    {
    	Message message = mHandler.obtainMessage(21, null);
    	mHandler.sendMessage(message);
    }

    // リトライ
    public void ticket_reTrialApp()
    {
        // Sends what 70 with arg1 and arg2 both -1; ticket_playTrialApp sends the same code with
        // the caller's result and response code in those slots.
        Message message = mHandler.obtainMessage(70, -1, -1, null);
    	mHandler.sendMessage(message);
    }

    public void ticket_playTrialApp(int argResult, int argRespCode)
    {
        Message message = mHandler.obtainMessage(70, argResult, argRespCode, null);
    	mHandler.sendMessage(message);
    }

    // ダウンロード
    public void ticket_downloadRpk()
    {
        Message message = mHandler.obtainMessage(30, null);
    	mHandler.sendMessage(message);
    }


    // 画面終了
    public void ticket_finish()
    {
        Message message = mHandler.obtainMessage(90, null);
    	mHandler.sendMessage(message);
    }

    public String ticket_getDeviceTokenForPayPal()
    {
        // The empty string is returned if fetch throws.
        String s = "";
        try
        {
            DeviceTokenFetcher fetcher = new DeviceTokenFetcher();
            s = fetcher.fetch(mHandler, mContext, mContext.getString(R.string.main_wait_message));
        }
        catch(Exception exception)
        {
            String error = (new StringBuilder("getDeviceTokenForPayPal error:")).append(exception.toString()).toString();
        }
        return s;
    }

    // ユーザ情報の更新
    public void ticket_updateUserInfo(String type, String value)
    {
        // A type that is not an integer leaves modeType at 0 and sends nothing. For example, "2"
        // sends what 61, and "x" sends nothing.
        int modeType = 0;
		try {
	        modeType = Integer.parseInt(type);
		} catch(Exception e) {
			
		}
        // Types 1, 2 and 3 map to what codes 60, 61 and 62, each with value as obj; any other
        // number is ignored.
        switch (modeType) {
		case 1:
		{
			Message message = mHandler.obtainMessage(60, value);
			mHandler.sendMessage(message);
			break;
		}
		case 2:
		{
			Message message = mHandler.obtainMessage(61, value);
			mHandler.sendMessage(message);
			break;
		}
		case 3:
		{
		    Message message = mHandler.obtainMessage(62, value);
		    mHandler.sendMessage(message);
		    break;
		}
		default:
			break;
		}
    }

    public void ticket_deleteGame()
    {
    	Message message = mHandler.obtainMessage(JacketView.JI.TYPE_RPK_UNINSTALL_CONFIRM, null);
    	mHandler.sendMessage(message);
    }

	private Handler mHandler;
}
