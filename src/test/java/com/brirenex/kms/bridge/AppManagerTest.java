/*
 * Runs the update, notice, download and net-speed calls of PluginManager against a local HTTP
 * server, then checks the appManager callbacks, the dialogs and the install intent. The manifest
 * and download URLs are built from the port the server picks, so serve must run before any call
 * that fetches. Fetches and downloads answer from other threads, so those tests wait with
 * awaitLast instead of a single idle.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirenex.kms.core.CoreWrapper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Serves the update files from this machine and points the version-manifest URL at them. */
public class AppManagerTest extends BridgeTest {
    /**
     * There are three entries in order: one for versions below 1.0.0, one for 1.0.0 and later that
     * carries force and a notice, and one with no condition. The update check is expected to
     * answer 1.1.0, so the unconditional last entry does not win when an earlier one matches.
     */
    private static final String MANIFEST = "{\"entries\":["
            + "{\"condition\":\"'appversion' < '1.0.0'\",\"update\":{\"version\":\"1.0.0\"}},"
            + "{\"condition\":\"'appversion' >= '1.0.0'\",\"update\":{\"version\":\"1.1.0\",\"force\":true},"
            + "\"notice\":{\"title\":\"Update\",\"content\":\"Version 1.1.0 is out for 100% of players\"}},"
            + "{\"update\":{\"version\":\"0\"}}]}";
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only two paths have a body. The apk is four bytes, the size the download test
            // checks.
            byte[] body = path.equals("/version.json") ? MANIFEST.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/game.apk") ? new byte[] {'P', 'K', 3, 4} : null;
            // A length of -1 means no body, so a 404 is sent empty.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // JUnit runs BridgeTest.start before this method, so the URL is added to the KMS config
        // after the bridge is set up and stays there for the test.
        CoreWrapper.getKmsConfig().put("VersionManifestUrl", base + "/version.json");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private JSONObject awaitLast(String callback) throws Exception {
        // Waits for the callback, since fetches answer from other threads, then parses its newest
        // call.
        await(() -> js().stream().anyMatch(script -> script.startsWith("kms.plugins.appManager." + callback)));
        return last("appManager." + callback);
    }

    @Test
    public void checkUpdateReportsTheEntryForThisVersion() throws Exception {
        manager.checkUpdate();
        JSONObject update = awaitLast("checkCallBack");
        assertEquals("1.1.0", update.getString("version"));
        // force arrives as the text "true", not as a boolean.
        assertEquals("true", update.getString("force"));
    }

    @Test
    public void anUnreachableManifestReportsNothingToUpdate() throws Exception {
        CoreWrapper.getKmsConfig().put("VersionManifestUrl", base + "/missing.json");
        manager.checkUpdate();
        // A 404 from the manifest URL still gets an answer: an empty object.
        assertEquals("{}", awaitLast("checkCallBack").toString());
    }

    @Test
    public void theNoticeIsReportedShownConfirmedAndClosed() throws Exception {
        manager.doCheckVersionManifest();
        // doCheckVersionManifest reports the chosen entry's notice before any view is shown.
        assertEquals("Version 1.1.0 is out for 100% of players", awaitLast("noticeInfoCallBack").getString("content"));

        manager.doShowNoticeView();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm callback is posted to the main looper after the click.
        idle();
        assertEquals("{}", last("appManager.noticeConfirmCallback").toString());

        manager.doShowNoticeView();
        // Shown a second time, the notice is closed through closeNoticeView instead of a button.
        manager.closeNoticeView();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadWithInstallSavesTheFileAndOpensTheInstaller() throws Exception {
        manager.downloadWithInstall("{\"downloadUrl\":\"" + base + "/game.apk\",\"fileName\":\"game.apk\"}");
        JSONObject info = awaitLast("downloaderCallBack");
        assertEquals(4, info.getLong("size"));
        // The file is written under a downloads directory with the given fileName.
        assertTrue(info.getString("filePath").endsWith("/downloads/game.apk"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer gets a content URI under the bridge's download authority, not a file path,
        // along with the APK MIME type.
        assertEquals("content://com.brirenex.kms.bridge.download/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4, new File(info.getString("filePath")).length());
    }

    @Test
    public void netSpeedIsReportedEachSecondUntilStopped() {
        manager.startWatchNetSpeed();
        advance(2000);
        // NetSpeed first posts one second after starting and then every second, so 2000 ms gives
        // exactly two scripts. The count also shows that setup sent none.
        assertEquals(2, js().size());
        assertTrue(js().get(0).startsWith("kms.plugins.appManager.speedCallBack('{\"speed\":\""));
        manager.stopWatchNetSpeed();
        advance(3000);
        // After stopWatchNetSpeed, a further 3000 ms adds no script.
        assertEquals(2, js().size());
    }
}
