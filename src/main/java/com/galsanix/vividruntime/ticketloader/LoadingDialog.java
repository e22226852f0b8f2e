package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * <p>
 * 検索キーを無効にしたプログレスダイアログクラス<br>
 * </p>
 */
final class LoadingDialog extends ProgressDialog {
    /**
     * オーナー
     */
    private TicketLoader owner;

    /**
     * コンストラクタ
     * 
     * @param owner
     *            オーナー
     * @param context
     *            コンテキスト
     */
    LoadingDialog(TicketLoader owner, Context context) {
        super(context);
        this.owner = owner;
    }

    /**
     * 検索キーが押された際のコールバック
     * 
     * @return 常にfalse（検索を開始しない）
     */
    @Override
    public final boolean onSearchRequested() {
        // Returning false swallows the search key, so nothing opens over the dialog while it
        // shows.
        return false;
    }
}
