package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

/**
 * <p>
 * 更新の有無の確認ダイアログから呼ばれるイベントハンドラ<br>
 * クリックした際に"update"を要求種別に設定して更新を開始する<br>
 * </p>
 */
final class UpdateDialogListener implements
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
	UpdateDialogListener(TicketLoader loader) {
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
        // Must be set before startRequest, which acts only on "update".
        loader.requestType = "update";
        
        loader.startRequest();
	}
}
