package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * <p>
 * 検索キーを無効にしたプログレスダイアログ<br>
 * </p>
 */
final class WebLoadingDialog extends ProgressDialog {
	/**
	 * オーナークラス
	 */
	private TicketLoader owner;

	/**
	 * コンストラクタ
	 * 
	 * @param owner :
	 * 		オーナー
	 * @param context :
	 * 		コンテキスト
	 */
	WebLoadingDialog(TicketLoader owner, Context context) {
		super(context);
		this.owner = owner;
	}

	/**
	 * <p>
	 * 検索キーが押された際に呼ばれるイベントハンドラ
	 * </p>
	 * 
	 * @return 常にfalse（検索を開始しない）
	 */
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
