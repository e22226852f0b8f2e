/*
 * Checks AppUtils and TicketDataStore: encrypted preferences and ticket files, device ids from
 * IMEI or a stored Wi-Fi MAC, URL localising, session cookie copying, reading XML attributes and
 * deleting folder trees. The device id is cached in a static field, so setUp clears it by
 * reflection. The MAC test calls setUp again whenever a value must be worked out afresh. All data
 * lives in the Robolectric application's files and shared preferences.
 */
package com.galsanix.vividruntime.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.galsanix.vividruntime.ticketloader.TicketDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static final String KEY = "YOUR_16BYTE_KEY!";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field cached = AppUtils.class.getDeclaredField("cachedDeviceId");
        cached.setAccessible(true);
        // Sets the static cachedDeviceId to null so getDeviceId cannot return an id worked out in
        // an earlier test or step.
        cached.set(null, null);
    }

    @Test
    public void encryptedPrefRoundTripsAndFallsBackToSecondStore() {
        // A write returns 0. The value stored under "k" in the package-named preferences must not
        // contain the plain text.
        assertEquals(0, AppUtils.writeEncryptedPref(app, "k", "value", KEY));
        assertEquals("value", AppUtils.readEncryptedPref(app, "k", KEY));
        String stored = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("k", "");
        assertFalse(stored.contains("value"));
        // the first store loses the value: the second store still answers
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        // After those preferences are cleared the value is still read back, so the write kept a
        // second copy outside them.
        assertEquals("value", AppUtils.readEncryptedPref(app, "k", KEY));
        // a wrong pass phrase decrypts to nothing
        assertEquals("", AppUtils.readEncryptedPref(app, "k", "ANOTHER_16B_KEY!"));
    }

    @Test
    public void ticketDataStoreRoundTripsThroughItsPaddedRead() {
        TicketDataStore store = new TicketDataStore(app.getFilesDir().getAbsolutePath());
        // buildToken is called again for the read, so it must give the same key each time for the
        // round trip to hold. A user with no saved data reads as "".
        store.saveEncrypted("user1", "token=abc", TicketDataStore.buildToken());
        assertEquals("token=abc", store.loadDecrypted("user1", TicketDataStore.buildToken()));
        assertEquals("", store.loadDecrypted("missing", TicketDataStore.buildToken()));
    }

    @Test
    public void deviceIdFromImeiIsCutTo14() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setReadPhoneStatePermission(true);
        shadowOf(tm).setDeviceId("490154203237518");
        // The 15-digit IMEI is cut to its first 14 digits, and the id is prefixed "IMEI:".
        assertEquals("49015420323751", AppUtils.getDeviceId(app));
        assertEquals("IMEI:", AppUtils.getDeviceIdPrefix(app));
    }

    @Test
    public void deviceIdFromStoredMacOutlivesWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        // The colons are removed from the MAC, giving twelve hex digits, and the prefix is
        // "MACW:".
        assertEquals("001122334455", AppUtils.getDeviceId(app));
        assertEquals("MACW:", AppUtils.getDeviceIdPrefix(app));
        // Wi-Fi gives no MAC any more: the stored one is used
        shadowOf(info).setMacAddress(null);
        setUp();
        assertEquals("001122334455", AppUtils.getDeviceId(app));
        // a MAC other than the stored one gives no id
        shadowOf(info).setMacAddress("66:77:88:99:aa:bb");
        setUp();
        // A different MAC gives an empty id and an empty prefix instead of the stored one.
        assertEquals("", AppUtils.getDeviceId(app));
        assertEquals("", AppUtils.getDeviceIdPrefix(app));
    }

    @Test
    public void rulesOtherJobsRestOn() throws Exception {
        // localizeUrl: a Japanese locale gives ja, any other en
        String url = "file:///android_asset/webview/%locale%/view/error.html";
        // The locale is changed straight on the resources' configuration, which localizeUrl reads
        // when it replaces %locale%.
        app.getResources().getConfiguration().locale = Locale.JAPAN;
        assertEquals("file:///android_asset/webview/ja/view/error.html", AppUtils.localizeUrl(app, url));
        app.getResources().getConfiguration().locale = Locale.US;
        assertEquals("file:///android_asset/webview/en/view/error.html", AppUtils.localizeUrl(app, url));

        // copySessionCookie: the parent's session part is copied to the target as a Secure cookie
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://parent.example/", "a=b");
        cookies.setCookie("https://parent.example/", "ryoma_app_store_session_key=s1");
        // Only the session part of the parent's cookies is returned and set on the target; "a=b"
        // is not copied. A parent without that cookie gives "".
        assertEquals("ryoma_app_store_session_key=s1",
                AppUtils.copySessionCookie("https://child.example/", "https://parent.example/"));
        assertTrue(cookies.getCookie("https://child.example/").contains("ryoma_app_store_session_key=s1"));
        assertEquals("", AppUtils.copySessionCookie("https://child.example/", "https://none.example/"));

        // readXmlAttribute: the value, null for a tag without it, "" for an unreadable file
        File xml = new File(app.getFilesDir(), "app.xml");
        FileOutputStream out = new FileOutputStream(xml);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><app><info version=\"3\"/></app>".getBytes("UTF-8"));
        out.close();
        assertEquals("3", AppUtils.readXmlAttribute(xml.getPath(), "info", "version"));
        assertNull(AppUtils.readXmlAttribute(xml.getPath(), "info", "name"));
        assertEquals("", AppUtils.readXmlAttribute(xml.getPath() + ".none", "info", "version"));

        // deleteRecursively keeps the folders, deleteDirectoryTree removes them
        File root = new File(app.getFilesDir(), "tree");
        File sub = new File(root, "sub");
        sub.mkdirs();
        new File(sub, "f").createNewFile();
        // deleteRecursively removes the file in sub but leaves root and sub. deleteDirectoryTree
        // then removes the folders too.
        assertTrue(AppUtils.deleteRecursively(root));
        assertTrue(sub.isDirectory());
        assertFalse(new File(sub, "f").exists());
        assertTrue(AppUtils.deleteDirectoryTree(root));
        assertFalse(root.exists());
    }
}
