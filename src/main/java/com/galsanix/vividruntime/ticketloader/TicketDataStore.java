/*
 * Saves and loads strings as AES-encrypted, Base64-encoded files through AppUtils and the support
 * Base64 coder. The constructor fixes a data directory on external storage and creates it if it is
 * absent. saveEncrypted writes only to that directory, while loadDecrypted reads there first and
 * falls back to the directory given to the constructor. Exceptions are swallowed: saving still
 * returns 0, and loading returns an empty string when both reads fail.
 */
package com.galsanix.vividruntime.ticketloader;

import android.os.Environment;

import com.galsanix.vividruntime.support.AppUtils;
import com.galsanix.vividruntime.support.Base64Decoder;
import com.galsanix.vividruntime.support.Base64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * データの暗号化機能つき保存、読込を行う<br>
 * </p>
 */
public final class TicketDataStore {
	/**
	 * デフォルトのチケットデータのパス
	 */
    private String fallbackDir = "/";
    
	/**
	 * チケットデータのパス
	 */
    private String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/RuntimeApps/ticketdata";

    /**
     * コンストラクタ
     * 
     * @param defaultDir
     *            デフォルトのチケットデータのパス
     */
    public TicketDataStore(String defaultDir) {
        // The fallback directory is used only by loadDecrypted, after a read from dataDir fails.
        fallbackDir = defaultDir;

        // ドメイン名の先頭部分をデータディレクトリ名につける
        try {
            if (!"host.vendor.example".equals("host.vendor.example")) {
	            String[] parts = "host.vendor.example".split("\\.");
	
	            // Appends the first dot-separated label with an underscore, so "a.b.c" adds "_a",
	            // unless dataDir already contains that label.
	            if (parts.length > 0 && dataDir.indexOf(parts[0]) == -1) {
	                dataDir = dataDir + "_" + parts[0];
	            }
            }
        } catch (Exception ex) {
        }

        // mkdirs also creates any missing parent directories; its boolean result is ignored.
        if(!new File(dataDir).isDirectory()) {
            new File(dataDir).mkdirs();
        }
    }

    /**
     * トークン取得
     * 
     * @return トークン
     */
    public static String buildToken() {
        // The token is built from four literal pieces; loading only recovers data when it gets the
        // same token that was used to save it, because its bytes go to both AES calls.
        String token = "";
        token += "PLAC";
        token += "EHOL";
        token += "DER_";
        token += "KEY0";
        
        return token;
    }

    /**
     * データ保存
     * 
     * @param fileName
     *            ファイル名
     * @param data
     *            データ
     * @param token
     *            暗号化トークン
     * @return 常に0
     */
    public final int saveEncrypted(String fileName, String data, String token) {
        try {
            // The data and token bytes come from the platform default charset, while the file
            // holds the Base64 text encoded as UTF-8.
            byte[] encData = AppUtils.encryptAes(data.getBytes(), token.getBytes());

            String encString = (new Base64Encoder()).encode(encData);

            File dstFile = new File(dataDir, fileName);
            OutputStream out = new FileOutputStream(dstFile);
            out.write(encString.getBytes("UTF-8"));
            out.close();
        } catch (Exception ex) {
        }
        // Returns 0 whether or not the write succeeded; any exception, such as a missing
        // directory, is dropped.
        return 0;
    }

    /**
     * データ読み込み
     * 
     * @param fileName
     *            ファイルネーム
     * @param token
     *            暗号化トークン
     * @return 読み込んだデータ（失敗時は空文字列）
     */
    public final String loadDecrypted(String fileName, String token) {
        String strOut = "";

        // 保存先ディレクトリから読み込む
        {
            // Any exception here, including a missing file or a failed decrypt, sets strOut to
            // null, which signals a retry from the fallback directory.
            try {
                File srcFile = new File(dataDir, fileName);

                InputStream in = new FileInputStream(srcFile);

                byte[] data = new byte[4096];

                in.read(data);

                in.close();

                byte[] decData = (new Base64Decoder()).decode(new String(data, "UTF-8"));

                strOut = new String(AppUtils.decryptAes(decData, token.getBytes()), "UTF-8");
            } catch (Exception ex) {
                strOut = null;
            }
        }

        // Only the catch above yields null; an empty decrypted string skips the fallback.
        if (strOut == null) {
            // 失敗したらデフォルトのディレクトリから読み込む
            try {
                File srcFile = new File(this.fallbackDir, fileName);

                InputStream in = new FileInputStream(srcFile);

                byte[] data = new byte[4096];

                in.read(data);

                in.close();

                byte[] decData = (new Base64Decoder()).decode(new String(data, "UTF-8"));

                strOut = new String(AppUtils.decryptAes(decData, token.getBytes()), "UTF-8");
            } catch (Exception ex) {
                // If the fallback also fails, the result is the empty string, never null.
                strOut = "";
            }
        }

        return strOut;
    }
}
