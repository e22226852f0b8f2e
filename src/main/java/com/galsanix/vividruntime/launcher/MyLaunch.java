package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL-like string through its scheme: sms with a body, store, app, YouTube, or a plain
 * VIEW intent.
 */
class MyLaunch {
	//Launch後の動作
	private static final int LAUNCH_BEHAVIOR_FINISH = 0;	//Runtime終了
	private static final int LAUNCH_BEHAVIOR_PERSISTENT = 1;	//Runtime動作継続
	
	//Context
	Context mContext;
	
	//ブラウザ起動後の動作
	private int mBehavior;
	
	/**
	 * コンストラクタ
	 * @param context	
	 */
	public MyLaunch(Context context){
		mContext = context;
		mBehavior = LAUNCH_BEHAVIOR_FINISH;
	}
	
	/**
	 * URL開く
	 * @param url
	 * @return		int : 0 = 正常終了<br>
	 * 					-1 = GameCenter指定での起動<br>
	 * 					-17 = 異常終了<br>
	 */
	public int launch(String url){
		try{
			//最終的にブラウザ動作があるか
			boolean isBrowser = true;
			// A "GameCenter:" prefix is stripped and the rest handled as usual, but the runtime is
			// never finished and -1 is returned.
			if(url.length() >= 11 && url.substring(0, 11).equalsIgnoreCase("GameCenter:")){
				url = url.substring("GameCenter:".length(), url.length());
				isBrowser = false;
			}
			
			//SMSか
			boolean handled = false;
			if(url.length() >= 3 && url.substring(0, 3).equalsIgnoreCase("sms")){
				// Only "sms...?body=text" with exactly one '?' and one '=' gets the sms_body
				// extra; any other sms form falls through and is opened as a plain URL.
				String[] array = url.split("\\?");
				if(array.length == 2){
					String[] textarray = array[1].split("=");
					if(textarray.length == 2 && textarray[0].equalsIgnoreCase("body")){
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse(array[0]));
						intent.putExtra("sms_body", textarray[1]); 
						mContext.startActivity(intent);
						handled = true;
					}
				}
			} else if(url.length() >= 5 && url.substring(0, 5).equalsIgnoreCase("store")){
				// "store:id" passes id and a bare "store" passes ""; more than one ':' launches
				// nothing, yet 0 is still returned without finishing the runtime.
				String[] array = url.split(":");
				if(array.length == 2){
					String id = array[1];
					Runtime.launchMarket(id);
				} else if(array.length == 1){
					Runtime.launchMarket("");
				}
				
				//ここだけは早期リターン
				return 0;
			} else if(url.length() >= 5 && url.substring(0, 3).equalsIgnoreCase("app")){
				String[] array = url.split(":");
				if(array.length == 2){
					String id = array[1];
					Runtime.launchRuntime(id);
				} else if(array.length == 1){
					Runtime.launchRuntime("");
				}
				// Marks the URL as already handled, so the plain VIEW intent below is skipped.
				handled = true;
				
			} else if(url.length() >= 15 && url.indexOf("www.youtube.com") != -1){
				//Youtubeか
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.setClassName("com.google.android.youtube", 
					"com.google.android.youtube.PlayerActivity");  
					mContext.startActivity(intent);
					// If the YouTube player cannot be started, handled stays false and the URL is
					// opened as a plain VIEW intent instead.
					handled = true;
				}catch (final Exception e) {
					//YouTubeが無ければそのまま
				}
			}
			
			//処理されていなければURLをそのまま開く
			if(!handled){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
			}
			
			//ブラウザ起動後も動作継続するか
			if(isBrowser && mBehavior == LAUNCH_BEHAVIOR_FINISH){
				Runtime.launchFinish();
			}
			return isBrowser ? 0 : -1;
		}catch (final Exception e) {
			return -17;
		}
	}
	
	public void stop(){
	}
	
	//URL起動後のRuntimeの動作を設定
	public int setLaunchBehavior(int behavior){
		mBehavior = behavior;
		return 0;
	}
}
