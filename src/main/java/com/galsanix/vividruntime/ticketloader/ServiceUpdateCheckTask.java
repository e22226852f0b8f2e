package com.galsanix.vividruntime.ticketloader;

import android.content.Intent;

import com.galsanix.vividruntime.support.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * The update check service's task: asks the server, stores the results encrypted<br>
 * under the key names it was handed, broadcasts when an update is found and stops the service<br>
 * </p>
 */
final class ServiceUpdateCheckTask implements Runnable {
	private TicketLoaderUpdateCheckService service;
	private String appId;
	private String keyUrl;
	private String passPhrase;
	private String keyFlg;
	private String keyDate;

	ServiceUpdateCheckTask(TicketLoaderUpdateCheckService service, String appId, String keyUrl,
			String passPhrase, String keyFlg, String keyDate) {
		this.service = service;
		this.appId = appId;
		this.keyUrl = keyUrl;
		this.passPhrase = passPhrase;
		this.keyFlg = keyFlg;
		this.keyDate = keyDate;
	}

	@Override
	public final void run() {
		ServiceState state = service.checkUpdate(appId);
		// Local time in the default zone, slash-separated down to seconds; stored as text and not
		// parsed here.
		String now = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss").format(new Date());
		// All three values are written on every run, so a check that finds nothing overwrites an
		// earlier "true".
		AppUtils.writeEncryptedPref(service.appContext, keyFlg, state.updateAvailable ? "true" : "false", passPhrase);
		AppUtils.writeEncryptedPref(service.appContext, keyUrl, state.apkUpdateUrl, passPhrase);
		AppUtils.writeEncryptedPref(service.appContext, keyDate, now, passPhrase);
		// The broadcast follows the writes, so a receiver reading keyFlg already sees "true".
		if (state.updateAvailable) {
			service.sendBroadcast(new Intent("android.intent.action.ggee.ticketloader.update.911"));
		}
		service.stopSelf();
	}
}
