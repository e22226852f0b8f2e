package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * <p>
 * JavaScriptダイアログ用クラス<br>
 * クリックした際にJavaScriptの結果を確定する<br>
 * </p>
 */
final class JsConfirmListener implements DialogInterface.OnClickListener {
    /**
     * クロームクライアント
     */
    private TicketChromeClient owner;
    
    /**
     * JavaScriptリザルト
     */
    private JsResult result;
    
    /**
     * コンストラクタ
     * 
     * @param client
     *            クロームクライアント
     * @param result
     *            JavaScriptリザルト
     */
    JsConfirmListener(TicketChromeClient client, JsResult result) {
        this.owner = client;
        this.result = result;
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
        // Confirming makes the page's confirm() return true and lets the waiting script continue.
        // Each JsResult should receive either this or a cancel, exactly once.
        result.confirm();
    }
}
