package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

/**
 * <p>
 * ダイアログから呼ばれるイベントハンドラ<br>
 * クリックした際にチケットランチャーを<br>
 * 終了させる<br>
 * </p>
 */
final class FinishClickListener implements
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
	FinishClickListener(TicketLoader loader) {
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
        // Closes the loader activity no matter which button was pressed, because the which
        // argument is ignored.
        loader.finish();
	}
}
