package com.renvonia.ikok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.base.support.util.io.store.PrefUtils;
import app.sdk.core.impl.license.LicenseResult;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dralezo.app.sdk.utils.SystemUtils;

import host.LicenseServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The background licence check at start-up: the phone's info goes out, a refusal changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Starts the app again and waits for its licence check to end. */
    static void startApp() {
        // Counting from the entries already logged, two more under the tag mark the end of this
        // check; with 2 logged by the first start, the wait ends at 4.
        int ended = ShadowLog.getLogsForTag("check_runnable").size();
        ((Application) Host.app()).onCreate();
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("check_runnable").size() >= ended + 2, 15000));
    }

    /**
     * Saves one device as granted through Host and one record, built by hand, as refused; its ssid
     * and uuid are both "BK_refused", the name the tests read back.
     */
    static void saveDevices() {
        Host.saveDevice("BK_granted", SdkConstants.SOC_BEKEN_VII, 0);
        Device refused = new Device();
        refused.ssid = refused.uuid = "BK_refused";
        refused.socType = SdkConstants.SOC_BEKEN_VII;
        refused.isGranted = false;
        Device.toJsonAndSave(refused);
    }

    @Test
    public void refusedCheckPostsPhoneInfoAndLeavesDevices() throws Exception {
        saveDevices();
        // the check of the app's first start has ended (nothing listened then)
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("check_runnable").size() >= 2, 15000));
        // The server is closed by try-with-resources before the saved records are read, so those
        // checks see the state left after the refusal.
        try (LicenseServerStandIn server = new LicenseServerStandIn("127.0.0.1", 18090)) {
            startApp();
            assertEquals(1, server.refused().size());
            String request = server.refused().get(0);
            assertTrue(request, request.startsWith("/license/app "));
            // The request is the path, one space, then the JSON body; cutting after the first
            // space leaves the body.
            JSONObject info = new JSONObject(request.substring(request.indexOf(' ') + 1));
            SdkLib lib = SdkLib.getInstance();
            assertEquals("1.0", info.getString("appVersion"));
            assertEquals("com.renvonia.ikok", info.getString("packageName"));
            assertEquals(lib.phoneInfo.imei, info.getString("imei"));
        }
        assertFalse(Device.fromSavedJson("BK_refused").isGranted);
        assertTrue(Device.fromSavedJson("BK_granted").isGranted);
        // The refused device's Wi-Fi is taken up, but start still returns false, so the stored
        // refusal keeps the preview from starting.
        Host.joinWifi("BK_refused", Host.PHONE_IP);
        assertTrue(SdkLib.getInstance().initWhenWiFiConnected());
        assertFalse(SdkLib.getInstance().start(new app.ui.events.NoOpSdkUiListener(null)));
    }

    @Test
    public void noServerEndsTheSameAndClientIdIsKept() {
        saveDevices();
        startApp(); // nothing listens on the licence port
        assertFalse(Device.fromSavedJson("BK_refused").isGranted);
        assertTrue(Device.fromSavedJson("BK_granted").isGranted);

        String id = SdkLib.getInstance().phoneInfo.imei;
        String file = SdkLib.getInstance().appTmpPath + SystemUtils.IMEI_SAVE_FILE;
        assertEquals(id, FileUtils.getFileContent(file));
        // commit writes at once, so the restart finds no stored id and must take it from the file.
        PrefUtils.sharedPreferences.edit().clear().commit(); // the id is found again in the file
        startApp();
        assertEquals(id, SdkLib.getInstance().phoneInfo.imei);
        assertEquals(id, PrefUtils.getString("my_android_id_tagstring", ""));
    }

    @Test
    public void licenseResultAcceptsOnlyCodeZeroWithHttp200() throws Exception {
        LicenseResult accepted = LicenseResult.parse(200, "{\"code\":0,\"data\":{\"brand\":\"B\",\"model\":\"M\",\"isGranted\":false}}");
        assertEquals(0, accepted.code);
        JSONObject data = (JSONObject) accepted.data;
        assertEquals("B", data.optString("brand"));
        assertFalse(data.optBoolean("isGranted", true));
        // A status other than 200 gives the status itself as the code, a 200 keeps the body's
        // code, and a body that is not JSON gives -1.
        assertEquals(403, LicenseResult.parse(403, "{\"code\":0}").code);
        assertEquals(5, LicenseResult.parse(200, "{\"code\":5}").code);
        assertEquals(-1, LicenseResult.parse(200, "not json").code);
    }
}
