/*
 * Holds the public, mutable status of an update check for TicketLoaderUpdateCheckService: flags
 * for completion, failure, package update and update availability, plus a status message and a
 * package URL.
 */
package com.galsanix.vividruntime.ticketloader;

/**
 * サービスの動作状態
 * 
 */
public final class ServiceState {
	/**
	 * 更新チェックサービス本体
	 */
	private TicketLoaderUpdateCheckService service;

	/**
	 * 完了フラグ
	 */
	public boolean ready;

	/**
	 * 失敗フラグ
	 */
	public boolean failed;

	/**
	 * 状態メッセージ
	 */
	public String statusMessage;

	/**
	 * パッケージ更新フラグ
	 */
	public boolean apkUpdated;

	/**
	 * パッケージの取得先
	 */
	public String apkUpdateUrl;

	/**
	 * 更新有無フラグ
	 */
	public boolean updateAvailable;

	/**
	 * コンストラクタ
	 * 
	 * @param service :
	 * 		更新チェックサービス
	 */
    ServiceState(TicketLoaderUpdateCheckService service) {
        // Every flag starts false and both strings start empty, not null.
        this.service = service;
        ready = false;
        failed = false;
        statusMessage = "";
        apkUpdated = false;
        apkUpdateUrl = "";
        updateAvailable = false;
    }
}
