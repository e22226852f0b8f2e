package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

/**
 * <p>
 * ダイアログから呼ばれるイベントハンドラ<br>
 * クリックした際にチケットランチャーのハンドラへメッセージを送る<br>
 * </p>
 */
final class RetryClickListener implements
		DialogInterface.OnClickListener {
	/**
	 * チケットランチャー
	 */
	private TicketLoader loader;

	/**
	 * コンストラクタ
	 * 
	 * @param loader
	 *            チケットランチャー
	 */
	RetryClickListener(TicketLoader loader) {
		this.loader = loader;
	}

	/**
	 * クリックイベントへのコールバック
	 * 
	 * @param dialog
	 *            ダイアログ
	 * @param which
	 *            イベントタイプ
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // Posts message 51 to the loader's handler rather than acting here, so the work runs on
        // that handler's looper thread. The handler must recognise 51.
        loader.handler.sendMessage(loader.handler.obtainMessage(51, null));
	}
}
