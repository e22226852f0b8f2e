/*
 * Runs an update check for TicketLoader. It first sends message 1 to the loader's handler. If
 * hasUpdate reports an update, it sets requestType to "update" and calls startRequest; otherwise
 * it sends message 0.
 */
package com.galsanix.vividruntime.ticketloader;

/**
 * <p>
 * アップデートチェック用クラス<br>
 * 更新がある場合は更新を開始する<br>
 * </p>
 */
final class UpdateCheckTask implements Runnable {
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
    UpdateCheckTask(TicketLoader loader) {
        this.loader = loader;
    }

    /**
     * アプリケーション更新チェックの実行処理
     */
    @Override
    public final void run() {
        loader.handler.sendMessage(loader.handler.obtainMessage(
                1, null));

        if (loader.hasUpdate()) {
            loader.requestType = "update";
            loader.startRequest();
        } else {
            loader.handler.sendMessage(loader.handler
                    .obtainMessage(0, null));
        }
    }
}
