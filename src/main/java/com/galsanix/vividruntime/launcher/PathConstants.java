package com.galsanix.vividruntime.launcher;

import android.os.Environment;

/**
 * Paths and server addresses shared by the web views, the downloads and the update check.
 */
public final class PathConstants {

	/** ダウンロードしたパッケージの保存先（末尾は"/"） */
	public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps/download/";

	/** WebViewのユーザーエージェント（%HASH_IMEI%、%HASH_IMSI%は端末のハッシュ値に置換される） */
	public static final String userAgentTemplate = "Mozilla/5.0 (Linux; U; Android) AppleWebKit/534.30 (KHTML, like Gecko) Mobile Safari/534.30 TicketLoader/1.0 imei/%HASH_IMEI% imsi/%HASH_IMSI%";

	/** ゲームパッケージの取得先（appId + ".rpk"を付ける） */
	public static final String packageUrl = "https://service.example/app/gs/1.0.0/rpk/";

	/**
	 * サーバーのURLを設定に合わせる.<br>
	 * システムプロパティ"vividruntime.server"（例 "http://127.0.0.1:8080"）があれば、URLのスキームとホストをそれに置き換える。
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("vividruntime.server");
		// Unset or empty leaves the URL unchanged.
		if (server == null || server.length() == 0) {
			return url;
		}
		int end = url.indexOf('/', url.indexOf("://") + 3);
		return server + (end == -1 ? "" : url.substring(end));
	}
}
