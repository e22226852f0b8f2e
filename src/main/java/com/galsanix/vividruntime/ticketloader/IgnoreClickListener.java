package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

/**
 * <p>
 * ダイアログから呼ばれるイベントハンドラ<br>
 * クリックした際には何もしない<br>
 * </p>
 */
final class IgnoreClickListener implements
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
	IgnoreClickListener(TicketLoader loader) {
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
        // dummy.do nothing.
    }
}
