/*
 * Handles the exit dialog's buttons: positive marks the movie cancelled and ends it, and any other
 * button only dismisses the dialog.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * 終了確認ダイアログのボタン処理
 * OK：キャンセル扱いでゲーム終了を付けて動画を終了する
 * Cancel：ダイアログを閉じる(フォーカスが戻ると一時停止した位置から再開する)
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {

	private MovieActivity mActivity;

	ExitDialogListener(MovieActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Set before finishMovie runs.
			mActivity.cancelled = true;
			mActivity.finishMovie(true);
		} else {
			dialog.dismiss();
		}
	}
}
