/*
 * Static helpers for an Android runtime app that cover device identification, encrypted preference
 * storage, WebView session cookies, file and stream copying, display size and home-screen
 * shortcuts. getDeviceId caches an ID taken from the telephony device ID or, failing that, from
 * the Wi-Fi MAC address, which it checks against a copy saved with writeEncryptedPref and read
 * with readEncryptedPref; getDeviceIdPrefix and initDeviceParams build on that cache. Encrypted
 * preferences are AES-encrypted, Base64-encoded and written to two preference stores, and reads
 * fall back to the second store. Display size lives in static fields that updateDisplaySize must
 * set before getDisplaySize returns anything but zeros. Many methods catch exceptions and return
 * an empty, zero, null or false default instead of throwing.
 */
package com.galsanix.vividruntime.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.IntentReceiverActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

/**
 * Library for Modularization and Method Reuse
 */
public final class AppUtils {

    /**
     * The IMEI and IMSI parameters hold hex CRC32 hashes that initDeviceParams fills in, and they
     * stay empty until it runs.
     */
    private static String imeiParam = "";
    private static String imsiParam = "";
    private static String queryParams = "";

    /**
     * Written by updateDisplaySize and copied out by getDisplaySize; both stay 0 until the first
     * successful update.
     */
    private static int displayWidth = 0;
    private static int displayHeight = 0;

    public static int installShortcut(Context context, String appId, String title, String iconPath) {
        int statusCode = 0;

        // インテント作成
        Intent i = new Intent(Intent.ACTION_MAIN);

        // The shortcut is only built when the running package is the launcher package; in any
        // other package nothing is broadcast, and the method returns 0 in both cases.
        if (context.getPackageName().equals("com.galsanix.vividruntime.launcher")) {
        		//
        		// Launcherモードの場合、ショートカットからCPに起動を通知する
        		//

		        // ショートカットのインテントにランチャーのActionを割り当て、
		        // Extraにダウンロードコンテンツ保持データを指定する。
		        i.setClassName(context.getPackageName(),
		        			   IntentReceiverActivity.class.getName());
		        // The app ID extra is what the receiving activity gets when the shortcut is
		        // tapped.
		        i.putExtra("appid", appId);

		        // 新しいタスクとして起動
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		        // ショートカット作成インテント
		        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		        
		        // ショートカットインテントの設定
		        install.putExtra("android.intent.extra.shortcut.INTENT", i);
	
		        // ショートカットアイコン
		        //     アイコンパスから展開先パスを生成、展開先のイメージファイルからビットマップ作成
		        File root = Environment.getExternalStorageDirectory();
		        // The icon path is rewritten by replacing every "/res" with this directory, so
		        // "/res/app1/icon.png" becomes "<external storage>/RuntimeApps/app1/icon.png".
		        String iconPathField = root.getAbsolutePath() + "/RuntimeApps";

				// If the icon cannot be loaded, loadScaledBitmap returns null, and the broadcast
				// still goes out with a null icon extra.
				Bitmap bmp = loadScaledBitmap(iconPath.replace("/res", iconPathField));

				// ショートカットアイコン登録
				install.putExtra("android.intent.extra.shortcut.ICON", bmp);
	
				// ショットカット名
				install.putExtra("android.intent.extra.shortcut.NAME", title);
	
				// ショートカット動作設定
				context.sendBroadcast(install);
        }
        return statusCode;
	}

	/**
	 * デバイスIDの値を返す.<br>
	 * IMEI、WifiMAC、なしのいずれかが返ってくる。それぞれどれが
	 * 返ってきたかはgetDeviceIdPrefixで確認できる。
	 */
	private static String cachedDeviceId = null;
	/**
	 * Records which branch of getDeviceId produced the cached ID, and getDeviceIdPrefix maps it to
	 * a prefix; it is only meaningful after getDeviceId has run.
	 */
	private static DeviceIdSource deviceIdSource = DeviceIdSource.NONE;
	public static synchronized String getDeviceId(Context context) {
		// The cache is rebuilt whenever it is null or empty, so a lookup that found no ID is tried
		// again on the next call.
		if (cachedDeviceId == null || cachedDeviceId.equals("")) {
			// キャッシュされていなければ
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = readDeviceId(tm);
			if (deviceId.equals("")) {
				// IMEIが取得できなかったのでMACアドレスを取得する
				String macAdress = getWifiMacAddress(context);
				// Reads the MAC address saved by an earlier call, decrypted with the same
				// passphrase used to write it below.
				String prefMacAdress = readEncryptedPref(context, "PREF_MAC_ADDR", "YOUR_16BYTE_KEY!");
				deviceIdSource = DeviceIdSource.WIFIMAC;
				// With a live MAC and no saved copy, the MAC is saved and used; with no live MAC,
				// the saved copy is used. In both cases the colons are stripped, so
				// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
				if (!macAdress.equals("") && prefMacAdress.equals("")) {
					// wifiから取得できて、SPになければセーブ
					writeEncryptedPref(context, "PREF_MAC_ADDR", macAdress, "YOUR_16BYTE_KEY!");
					cachedDeviceId = macAdress.replaceAll(":", "");
				} else if (macAdress.equals("") && !prefMacAdress.equals("")) {
					// wifiから取得できなくて、SPにはあればそれを使う
					cachedDeviceId = prefMacAdress.replaceAll(":", "");
				} else if (macAdress.equals(prefMacAdress)) {
					// wifiもSPもあるし同じ値だからwifiから
					cachedDeviceId = macAdress.replaceAll(":", "");
				} else {
					// Reached when the live and saved MAC addresses are both present but differ;
					// no ID is given and the source is reset to NONE.
					cachedDeviceId = "";
					deviceIdSource = DeviceIdSource.NONE;
				}
			} else {
				// IMEIは取得できたことが確定
				cachedDeviceId = deviceId;
				deviceIdSource = DeviceIdSource.IMEI;
			}
		}
		return cachedDeviceId;
	}

	/**
	 * Returns "" when the Wi-Fi service, its connection info or the MAC address is unavailable.
	 */
	private static String getWifiMacAddress(Context context) {
		String macAdress = "";
		try {
			WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			macAdress = wifiInf.getMacAddress();
			if (macAdress==null) {
				macAdress="";
			}
		} catch (Exception e) {
			macAdress = "";
		}
		return macAdress;
	}

	/**
	 * A null device ID throws on length() and is caught, so the result is "".
	 */
	private static String readDeviceId(TelephonyManager tm) {
		String deviceId = "";
		try {
			String id = tm.getDeviceId();
			// IDs longer than 14 characters keep only the first 14, so a 15-digit IMEI loses its
			// last digit.
			if (id.length() > 14) {
				id = id.substring(0, 14);
			}
			deviceId = id;
		} catch (Exception e) {
			// Do nothing.
		}
		return deviceId;
	}

	/**
	 * デバイスIDの取得方法のプレフィックスを返す.<br>
	 * IMEIから取得した場合は"IMEI:"、wifiMACから取得した場合は"MACW:"が<br>
	 * 返る。"IMEI:"の場合、デバイスIDの値は正規化されたIMEIになる。
	 * "MACW:"の場合は、デバイスIDの値はwifiMACになる。<br>
	 */
	public static synchronized String getDeviceIdPrefix(Context context) {
		String prefix = "";
		// A lookup only runs when the cache is null; otherwise the source set by the last
		// getDeviceId call decides the prefix.
		if (cachedDeviceId == null) {
			getDeviceId(context);
		}
		switch (deviceIdSource) {
		case NONE:
			prefix = "";
			break;
		case IMEI:
			prefix = "IMEI:";
			break;
		case WIFIMAC:
			prefix = "MACW:";
			break;
		}
		return prefix;
	}

	/**
     * URL中の%locale%を端末のロケールに応じて"ja"または"en"に置換する
     */
    public static String localizeUrl(Context context, String url) {
        String tmpUrl = url;
        int pos;
        // プレースホルダが含まれていなければそのまま返す
        pos = tmpUrl.indexOf("%locale%");
        if (pos != -1) {
        	Locale loc = context.getResources().getConfiguration().locale;
        	String locstr = loc.toString();
        	// The match is on the whole locale string, so "ja_JP" gives "ja" and "en_US" or
        	// "fr_FR" gives "en".
        	if (locstr.indexOf("ja") != -1) {
        		tmpUrl = tmpUrl.replaceAll("%locale%", "ja");
        	} else {
        		tmpUrl = tmpUrl.replaceAll("%locale%", "en");
        	}
        }
        return tmpUrl;
	}

    /**
     * <key>に対応する暗号化文字列を復号化して返す.引数のkeyはSharedPreferenceに<br>
     * 対する暗号化文字列形式の値に対するキーでなければならない。
     * 暗号化文字列はAES/ECB/PKCS5Padding形式で暗号化されている。
     * @param context コンテキスト
     * @param key 暗号化文字列に対するキー
     * @param passPhrase 解読するためのパスフレーズ
     * @return 復号化した文字列（取得できなければ空文字列）
     */
	public static String readEncryptedPref(Context context, String key, String passPhrase) {
		// Decryption goes through decryptAes with the UTF-8 bytes of passPhrase as the key, so the
		// passphrase must be 16, 24 or 32 bytes long to form an AES key.
		String retVal = "";
		boolean isFailure = false;
		try {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if (prefs != null) {
				String val = prefs.getString(key, "");
				// An empty stored value marks the primary store as failed, so the second store is
				// tried next.
				if (val.equals("")) {
					isFailure = true;
				}
				Base64Decoder decoder = new Base64Decoder();
				byte[] encrypted = decoder.decode(val);
				// decryptAes catches crypto errors itself and returns an empty array, which gives
				// "" here without triggering the fallback.
				byte[] decrypted = decryptAes(encrypted, passPhrase.getBytes());
				retVal = new String(decrypted, "UTF-8");
			} else {
				isFailure = true;
			}
		} catch (Exception e) {
			isFailure = true;
		}
		// The fallback reads the same key from the store returned by SharedPrefsFactory; if that
		// also fails, the result stays "".
		if (isFailure) {
			try {
				SharedPreferences prefs = SharedPrefsFactory.getPreferences(context.getPackageName(), context);
				if (prefs != null) {
					String val = prefs.getString(key, "");
					Base64Decoder decoder = new Base64Decoder();
					byte[] encrypted = decoder.decode(val);
					byte[] decrypted = decryptAes(encrypted, passPhrase.getBytes());
					retVal = new String(decrypted, "UTF-8");
				}
			} catch (Exception e) {
				// Do nothing.
			}
		}
		return retVal;
	}

	/**
	 * Returns the subscriber ID, or fifteen zeros when the ID is null or reading it throws.
	 */
	public static String getImsi(TelephonyManager tm) {
		// 加入者ID（IMSI）を取得
		//
		String imsiNo = "000000000000000";
		try {
			imsiNo = tm.getSubscriberId();
			if (imsiNo == null) {
				imsiNo = "000000000000000";
			}
		} catch (Exception err) {
			imsiNo = "000000000000000";
		}
		return imsiNo;
	}

	/**
	 * 文字列からCRC32で演算されたハッシュ値を取得
	 * @param sourceString  ハッシュ値を取得する文字列
	 * @return              ハッシュ値
	 */
	private static String crc32Hex(final String sourceString) {

		// Long.toHexString drops leading zeros, so the hash is 1 to 8 lowercase hex digits, for
		// example "abcd" for a CRC of 0x0000abcd. The string bytes use the platform default
		// charset.
		String retVal = "";
		// ハッシュ値取得
		CRC32 crc32 = new CRC32();

		// 文字列をバイト配列に変換
		byte[] strBytes = sourceString.getBytes();

		// CRC初期化
		crc32.reset();
		// データ設定
		crc32.update(strBytes);
		// CRC32取得
		retVal = Long.toHexString(crc32.getValue());
		return retVal;
	}

	/**
	 * 新しくWEBViewを表示する際に、親WEBViewからSessionを
	 * コピーして新しいWebViewに追加するためのメソッド<br>
	 * @param targetUrl ダイアログを表示する際に使用するURL
	 * @param oyaUrl 親WebViewで表示していたURL
	 * @return 親WebViewのセッションキーのCookie文字列（なければ空文字列）
	 */
	public static String copySessionCookie(String targetUrl, String oyaUrl) {
		// Returns the parent's session-key cookie with all spaces removed, or "" when the parent
		// has no cookies or no session-key entry.
		String retCookie = "";
		String childSessionCookie = "";
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// 親WebViewのCookieを取得する
			String tmpOyaCookie = cookieManager.getCookie(oyaUrl);
			// 親WebViewのCookieがなければ終了する
			if (tmpOyaCookie != null) {
				// 対象URLのCookie（こちらにセッションキーがあってほしい）
				String childCookie = cookieManager.getCookie(targetUrl);
				if (childCookie == null) {
					childCookie = "";
				}
				// 対象URLCookieからセッションキー文字列を取得
				// Cookieの文字列は"a=b; c=d; e=f" みたいな感じで取得できるのでセミコロンでsplitする
				String[] childCookieParts = childCookie.split(";");
				// If several parts name the session key, the last one wins.
				for (String childPart : childCookieParts) {
					int index = childPart.indexOf("ryoma_app_store_session_key");
					if (index != -1) {
						childSessionCookie = childPart.replaceAll(" ", "");
					}
				}

				// 親WebViewのCookieを取得する
				String[] parentCookieParts = tmpOyaCookie.split(";");
				// For each parent part naming the session key, for example " key=X" stripped to
				// "key=X", the cookie is copied to the target URL with a Secure attribute, but
				// only when it differs from the child's current value.
				for (String part : parentCookieParts) {
					int index = part.indexOf("ryoma_app_store_session_key");
					if (index != -1) {
						retCookie = part.replaceAll(" ", "");
						if (!retCookie.equals(childSessionCookie)) {
							String secureCookie = retCookie + "; Secure";
							cookieManager.setCookie(targetUrl, secureCookie);
						}
					}
				}
			}

		} catch (Exception e) {
			// Do nothing.
		}
		return retCookie;
	}

	/**
     * XMLの指定タグの属性値を読み取る
     * @param path UTF-8のエンコードであること
     * @param tagName 読み取りたいタグの名称
     * @param attrName 読み取りたいAttrの名称
     * @return 属性が存在しないときはnullが返る。エラーのときは""が返る。
     */
    public static String readXmlAttribute(String path, String tagName, String attrName) {
    	// The result is the attribute value of the first start tag matching tagName, null when no
    	// such tag or attribute exists, and "" on any parse or I/O error.
    	String ret = "";
    	FileInputStream fileIs = null;
    	try {
            XmlPullParser parser = Xml.newPullParser();
            fileIs = new FileInputStream(path);
            parser.setInput(fileIs, "UTF-8");

            // The loop ends when the tag is found or, with null, at the end of the document.
            while (true) {
				parser.next();
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					// Null here means the document ended without a matching tag; getAttributeValue
					// also yields null when the tag has no such attribute.
					ret = null;
					break;
				}
				if (parser.getEventType() == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
					ret = parser.getAttributeValue(null, attrName);
					break;
	            }
            }
		} catch (Exception e) {
			ret = "";
		} finally {
			try {
				if (fileIs != null) {
					// A failure while closing is ignored so it cannot replace the parsed result.
					fileIs.close();
				}
			} catch (IOException e) {
			}
		}

        return ret;
    }

    /** 戻るアクション起動許可リスナー */
    public static void setBackKeyListener(AlertDialog.Builder builder) {
		// バックキーの処理
    	builder.setOnKeyListener(new BackKeyListener());
	}

    /** ディスプレイのサイズを設定 */
    public static void updateDisplaySize(final Context context, int heightMargin) {
		// Height is reduced by heightMargin and width is kept, so a 1080x1920 display with margin
		// 50 is stored as 1080x1870. If the call fails, the previous values stay.
		try {
		   	final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		   	Display display = windowManager.getDefaultDisplay();
		   	displayWidth = display.getWidth() - 0;
		   	displayHeight = display.getHeight() - heightMargin;
		} catch (Exception e) {
			// Do nothing.
		}
	}

    /**
     * InputStreamの全データをOuputStreamに流し込む.<br>
     * @param in InputStream
     * @param out OuputStream
     */
    @SneakyThrows
    public static void copyStream(InputStream in, OutputStream out) {
        // Copies in 4096-byte chunks until read returns -1, then closes both streams even when
        // copying throws. @SneakyThrows lets IOException through without a throws clause.
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                int readBytes = in.read(buffer, 0, buffer.length);
                if (readBytes == -1) {
                    break;
                }
                out.write(buffer, 0, readBytes);
            }
            out.flush();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ネットワーク接続状態検査
     * @return true...接続済み
     */
    public static boolean isNetworkConnected(final ConnectivityManager connectMan) {
    	// False when there is no active network, when it is not connected, or when the query
    	// throws.
    	boolean isConnected = false;
    	try {
    		NetworkInfo networkInfo = connectMan.getActiveNetworkInfo();
    		if (networkInfo == null) {
    			isConnected = false;
    		} else {
    			isConnected = networkInfo.isConnected();
    		}
    	} catch (Exception e) {
    		// Do nothing.
    	}
    	return isConnected;
    }

	/**
	 * ディレクトリツリー内のファイルを削除する（ディレクトリ自体は削除しない）.
	 */
	public static boolean deleteRecursively(final File dir) {
		// Deletes only files, leaving every directory in place. It stops at the first file that
		// cannot be deleted and returns false, which can leave a partly emptied tree; a path that
		// does not exist returns true.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			int childCount = children.length;
			for (int i=0; i<childCount; ++i) {
				File child = new File(dir, children[i]);
				if (!deleteRecursively(child)) {
					return false;
				}
			}
		}
		if (dir.isFile()) {
			return dir.delete();
		}
		return true;
	}

	/**
	 * ディレクトリツリーで削除する.
	 */
	public static boolean deleteDirectoryTree(final File dir) {
		// Children are deleted before their directory because File.delete cannot remove a
		// non-empty directory. The first failure stops the walk and returns false.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			int childCount = children.length;
			for (int i=0; i<childCount; ++i) {
				File child = new File(dir, children[i]);
				if (!deleteDirectoryTree(child)) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * ファイルコピー
	 * @param src コピー元ファイル
	 * @param dst コピー先ファイル
	 */
	@SneakyThrows
	public static boolean copyFile(final File src, final File dst) {
		// The destination is opened inside the try block, so the source is closed if that fails.
		FileChannel in = new FileInputStream(src).getChannel();
		// Copies with a single transferTo call; the method returns true or throws, and the catch
		// only rethrows so both channels are still closed in the finally block.
		FileChannel out = null;
		try {
			out = new FileOutputStream(dst).getChannel();
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return true;
	}

	/**
	 * 暗号化する
	 * @param source 暗号化したい文字列
	 * @param passPhrase 暗号化パスフレーズ
	 * @return 暗号化された文字列
	 */
	public static byte[] encryptAes(final byte[] source, final byte[] passPhrase) {
    	// AES needs a 16, 24 or 32 byte key; any other length makes init throw
    	// InvalidKeyException, and an empty array is returned. PKCS5 padding rounds the output up
    	// to the next multiple of 16, so 17 bytes become 32 and 16 bytes become 32.
    	byte[] encrypted = {};
    	SecretKeySpec keySpec = new SecretKeySpec(passPhrase, "AES");
    	try {
    		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			encrypted = cipher.doFinal(source);

		} catch (NoSuchAlgorithmException
				| NoSuchPaddingException
				| InvalidKeyException
				| IllegalBlockSizeException
				| BadPaddingException e) {
			encrypted = new byte[0];
		}
    	return encrypted;
	}

	/**
	 * 解読する
	 * @param encrypted 暗号化された文字列
	 * @param passPhrase 暗号化パスフレーズ
	 * @return 解読済みの文字列
	 */
	public static byte[] decryptAes(final byte[] encrypted, final byte[] passPhrase) {
		// A wrong key or corrupted input usually fails the padding check, and any caught crypto
		// error returns an empty array rather than throwing.
		byte[] decrypted = {};
		SecretKeySpec keySpec = new SecretKeySpec(passPhrase, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException
				| NoSuchPaddingException
				| InvalidKeyException
				| IllegalBlockSizeException
				| BadPaddingException e) {
			decrypted = new byte[0];
		}
		return decrypted;
	}

	/**
	 * 画面サイズ取得
	 * @return　X=[0]、Y=[1]が格納された配列(width, height)
	 */
	public static int[] getDisplaySize() {
		// A new array is returned on each call, so callers can change it without touching the
		// stored size.
		int[] retSize = new int[2];
		retSize[0] = displayWidth;
		retSize[1] = displayHeight;

		return retSize;

	}

	/**
	 * Shared Preferenceに暗号化した文字列をつっこむ
	 * @param context コンテキスト
	 * @param key 暗号文字列のキー
	 * @param val 暗号化したい文字列
	 * @param passPhrase 暗号化パスフレーズ
	 * @return　Errorコード <br>
	 * 処理成功：0 <br>
	 * 呼び出し先のエラー：-18 <br>
	 */
	public static int writeEncryptedPref(Context context, String key, String val, String passPhrase) {
		// The value is written to two stores: the private preferences named by the package and the
		// store from SharedPrefsFactory. Errors in the first write are ignored.
		int status = 0;
		try {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if (prefs != null) {
				byte[] encrypted = encryptAes(val.getBytes(), passPhrase.getBytes());
				Base64Encoder encoder = new Base64Encoder();
				String encStr = encoder.encode(encrypted);
				Editor editor = prefs.edit();
				if (editor != null) {
					editor.putString(key, encStr);
					editor.commit();
				}
			}
		} catch (Exception e) {
			// Do nothing.
		}
		try {
			SharedPreferences prefs = SharedPrefsFactory.getPreferences(context.getPackageName(), context);
			if (prefs == null) {
				// -18 is only returned when SharedPrefsFactory gives no store; a failed commit or
				// an exception still returns 0.
				status = -18;
			} else {
				byte[] encrypted = encryptAes(val.getBytes(), passPhrase.getBytes());
		        Base64Encoder encoder = new Base64Encoder();
		        String encStr = encoder.encode(encrypted);
				Editor editor = prefs.edit();
				editor.putString(key, encStr);
				editor.commit();
			}
		} catch (Exception e) {
			// Do nothing.
		}
		return status;
	}
	/**
	 * 対象ファイルからビットマップを生成 縮小スケーリング。
	 * @param path 読み込み対象ファイルのパス
	 * @return Bitmap
	 */
	private static Bitmap loadScaledBitmap(String path) {
		// Returns null if the file cannot be decoded, because the null bitmap throws on getWidth
		// and the exception is caught.
		Bitmap scaledBitmap = null;
		try {
			File file = new File(path);
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			int width=bmp.getWidth();
			int height=bmp.getHeight();
			Matrix m = new Matrix();
			// Each axis is scaled to 72 pixels on its own, so aspect ratio is not kept: a 144x96
			// image uses factors 0.5 and 0.75.
			m.postScale(72.0F/width, 72.0F/height);
			scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
		} catch(Exception e) {
			// Do nothing.
		}
		return scaledBitmap;
	}


	/**
	 * 端末パラメータ（IMEI、IMSIのハッシュ値）を設定
	 * @param context コンテキスト
	 */
	public static void initDeviceParams(Context context) {
		// Both values are hashed with crc32Hex; with no subscriber ID the IMSI hash is taken from
		// the fifteen-zero default.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imeiParam = crc32Hex(getDeviceId(context));
		imsiParam = crc32Hex(getImsi(tm));
	}

	/**
	 * @return imeiParam
	 */
	public static String getImeiParam() {
		return AppUtils.imeiParam;
	}

	/**
	 * @return imsiParam
	 */
	public static String getImsiParam() {
		return AppUtils.imsiParam;
	}

	/**
	 * @return queryParams
	 */
	public static String getQueryParams() {
		return AppUtils.queryParams;
	}

	/**
	 * Google アカウントを取得
	 * @param context コンテキスト
	 * @param index インデックス
	 * @return 該当するGoogle アカウント
	 */
	public static String getGoogleAccountName(Context context, int index) {
		// Returns the name of the Google account at position index in the order AccountManager
		// gives; a negative or too large index, or an error, returns "".
		String ret = "";
		try {
			AccountManager manager = AccountManager.get(context);
			Account[] accounts = manager.getAccountsByType("com.google");

			int i = 0;
			for (Account account : accounts) {
				if (i == index) {
					ret = account.name;
					break;
				}
				i++;
			}
		} catch (Exception e) {
			// Do nothing.
		}
		return ret;
	}

	/**
	 * Google アカウント数を取得
	 * @param context コンテキスト
	 * @return Google アカウント数
	 */
	public static int getGoogleAccountCount(Context context) {
		// Returns 0 when the account query throws.
		int count = 0;
		try {
			AccountManager manager = AccountManager.get(context);
			Account[] accounts = manager.getAccountsByType("com.google");
			count = accounts.length;
		} catch (Exception e) {
			// Do nothing.
		}
		return count;
	}

	/**
	 * アプリがアップデートされている場合はWEBViewのキャッシュを削除する
	 * @param context コンテキスト
	 * @param passPhrase 保存したバージョンの暗号化パスフレーズ
	 */
	public static void clearWebCacheIfUpdated(Context context, String passPhrase) {
		// On first run the stored version reads as "", so it never matches and the cache is
		// cleared once.
		try {
			final String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			String versionCode = Integer.toString(packageInfo.versionCode);
			String oldVersion = readEncryptedPref(context, "webcache_version", passPhrase);
			// The new version is saved before clearing, so a failure while clearing is not retried
			// on the next launch.
			if (!versionCode.equals(oldVersion)) {
				// バージョンが異なる為、キャッシュをクリアする
				writeEncryptedPref(context, "webcache_version", versionCode, passPhrase);
				// ここでキャッシュクリア処理
				WebView view = new WebView(context);
				// clearCache(true) also removes the cache files on disk, and the cache it clears
				// is shared by the app's WebViews.
				view.clearCache(true);
			}
		} catch (Exception e) {
			// Do nothing.
		}
	}

	public static boolean isOtherPackageUrl(Context context, String currentUrl) {
		try {
			// Returns false only for URLs that start with the package name; any other URL, and a
			// null URL (which throws and is caught), returns true.
			final String packageName = context.getPackageName();
			if (currentUrl.startsWith(packageName)) {
				// アプリ内のURLの場合は
				return false;
			}
		} catch (Exception e) {
			// do nothing.
		}
		return true;
	}

	/**
	 * syncSessionCookie
	 * 任意タイミングでセッションクッキーの同期を行う
	 * @param url syncさせたいURL
	 * @param sessionKeyCookie インターフェースでゲットした対象セッションのクッキー
	 */
	public static void syncSessionCookie(String url, String sessionKeyCookie) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// A null or empty cookie returns early, leaving the cookie store untouched.
			if (sessionKeyCookie == null || sessionKeyCookie.length() == 0) {
				return;
			}
			// 対象URLのCookie（こちらにセッションキーがあってほしい）
			String childCookie = cookieManager.getCookie(url);
			if (childCookie == null) {
				childCookie = "";
			}
			String childSessionCookie = "";
			// 対象URLCookieからセッションキー文字列を取得
			// Cookieの文字列は"a=b; c=d; e=f" みたいな感じで取得できるのでセミコロンでsplitする
			String[] childCookieParts = childCookie.split(";");
			for (String childPart : childCookieParts) {
				int index = childPart.indexOf("ryoma_app_store_session_key");
				if (index != -1) {
					childSessionCookie = childPart.replaceAll(" ", "");
				}
			}
			// 引数のCookieを取得する
			int index = sessionKeyCookie.indexOf("ryoma_app_store_session_key");
			if (index != -1) {
				String tmpCookie = sessionKeyCookie.replaceAll(" ", "");
				// The cookie is only rewritten when it differs from the URL's current session-key
				// part, which avoids a needless set and sync.
				if (!tmpCookie.equals(childSessionCookie)) {
					tmpCookie += "; Secure";
					cookieManager.setCookie(url, tmpCookie);
					// The sync pushes the new cookie through CookieSyncManager straight away
					// rather than waiting for its next scheduled sync.
					CookieSyncManager.getInstance().sync();
				}
			}
		} catch (Exception e) {
			// Do nothing.
		}
	}

}
