package com.galsanix.vividruntime.ticketloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * チケットランチャーの更新インテントを<br>
 * 受け取るクラス<br>
 * インテントを受信すればチケットランチャーのハンドラに<br>
 * 処理を渡す<br>
 * </p>
 */
final class UpdateReceiver extends BroadcastReceiver {
    /**
     * チケットランチャー
     */
    final TicketLoader loader;

    /**
     * コンストラクタ
     * 
     * @param loader
     *            チケットランチャー
     */
    UpdateReceiver(TicketLoader loader) {
        this.loader = loader;
    }

    /**
     * ブロードキャストレシーバーで受け取ったメッセージに対するコールバック
     * 
     * @param context
     *            コンテキスト
     * @param intent
     *            受け取ったメッセージ
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The filter registered in TicketLoader already limits the action; this check repeats it.
        if (intent.getAction().equals("android.intent.action.ggee.ticketloader.update.911")) {
            // The view change is posted to the loader's main-thread handler rather than run here.
            loader.handler.post(new ReceiverUpdateTask(this));
        }
    }
}
