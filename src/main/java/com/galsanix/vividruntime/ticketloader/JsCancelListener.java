package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * <p>
 * JavaScriptダイアログ用クラス<br>
 * クリックした際にJavaScriptの結果をキャンセルする<br>
 * </p>
 */
final class JsCancelListener implements DialogInterface.OnClickListener {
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
    JsCancelListener(TicketChromeClient client, JsResult result) {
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
        // Cancelling lets the blocked page script resume with its dialog treated as dismissed, so
        // a JavaScript confirm() returns false. Without this call the script keeps waiting.
        result.cancel();
    }
}
