/*
 * Receives launch intents and forwards them to Launcher, remembering in a static field the app ID
 * of the first launch it saw. A MAIN intent whose ID matches the remembered one is started again
 * itself, with task flags, instead. resetAppId clears the memory.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * The Class IntentReceiverActivity.
 *
 * @brief IntentReceiverActivity クラス。\n
 * このクラスはアプリ起動受付クラスとなるアクティビティのクラスです\n
 */
public class IntentReceiverActivity extends Activity {

	/** このアクティビティで初期化したアプリID */
	private static String currentAppId = null;

	/**
	 * @brief アプリID初期化
	 *
	 * アプリIDを初期化します。
	 */
	static void resetAppId() {
		currentAppId = null;
	}

    @Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Window と Activity のタイトルバーを非表示にします。
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		String id = "";


		final Intent intent = getIntent();

		// アプリ起動のインテントか確認
		try {
			// A null intent or action throws here, and the catch skips this block, leaving id
			// empty.
			if (intent.getAction().equals(Intent.ACTION_MAIN)) {
				// アプリID取得
				if (intent.hasExtra("appid"))
					id = intent.getStringExtra("appid");
				else
					id = "com.galsanix.gamecenter";
				if (currentAppId != null) {
					if (currentAppId.equals(id) == true) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent);
						finish();
						return;
					}
				}
            }
		} catch (Exception e) {
            /* do nothing */
		}
		// 裏で起動しているアプリが無い時
		if (currentAppId == null) {
			// Only the first launch records its id; a non-MAIN launch records an empty string.
			currentAppId = id;
		}

		try {
			String name = getPackageName();
			intent.setClassName(name, Launcher.class.getName());
			startActivity(intent);
		} catch (Exception e) {
		}
		finish();
	}

}
