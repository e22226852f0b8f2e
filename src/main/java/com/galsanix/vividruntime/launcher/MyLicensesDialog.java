/*
 * Reads the licenses.txt asset once, at construction, as UTF-8 text and shows it on request in a
 * scrollable dialog with a single button. If reading fails, mLicenses stays null and
 * showLicensesDialog returns without showing anything.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_911.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Licenseダイアログ
 */
public class MyLicensesDialog {
	
	private Context mContext;
	
	private String mLicenses;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public MyLicensesDialog(Context context){
		mContext = context;
		
		//ライセンスファイルの読み込み
		byte[] buffer = new byte[256];
		int len = -1;
		InputStream is = null;
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		try {
			is = mContext.getAssets().open("licenses.txt");
			// Reads in chunks of up to 256 bytes until read returns -1, writing only the len bytes
			// actually read each time.
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				buff.write(buffer, 0, len);
			}
			// Decodes the whole buffer at once, so a multibyte UTF-8 character split across two
			// chunks still decodes correctly.
			mLicenses = buff.toString("utf-8");
		} catch (Exception e) {
		} finally {
			try {
				buff.close();
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * ライセンス表示のダイアログを表示
	 */
	public void showLicensesDialog() {
		if(null == mContext || null == mLicenses || 0 == mLicenses.length()){	//コンテキストやファイルが取れていなければ、何もしない
			return;
		}
		//Construct a ScrollView and a TextView
		ScrollView scroll = new ScrollView(mContext);
		TextView textView = new TextView(mContext);
		textView.setText(mLicenses);
		scroll.addView(textView);
		
		//Show license dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(scroll);
		builder.setNegativeButton(mContext.getString(R.string.MainFinish_OKButton), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Close keyboard after dialog is closed 
				InputMethodManager imManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard using the dialog window's token once the button is
				// pressed.
				imManager.hideSoftInputFromWindow(((Dialog) dialog).getWindow().getDecorView().getWindowToken(), 0);
			}
		});
		// Cancelable, so the back key also closes the dialog, without running the button's
		// keyboard handling.
		builder.setCancelable(true);
		builder.show();

	}
}
