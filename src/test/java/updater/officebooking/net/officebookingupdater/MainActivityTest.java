/*
 * Robolectric tests that drive MainActivity through its storage-permission request and its update
 * download. Each test starts a local HTTP server over a temporary folder and points the JVM http
 * proxy properties at it, so plain-http requests that honour those settings reach that server and
 * not a real host. AsyncTask work is held on a paused executor. This lets a test check the busy
 * state of the UI first, then call runAll and idle the main looper to deliver the result.
 */
package updater.officebooking.net.officebookingupdater;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import updateserver.UpdateServer;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private final PausedExecutorService background = new PausedExecutorService();
    private HttpServer server;

    @Before
    public void setUp() throws Exception
    {
        // Clears Dexter's static instance so each test starts without a Dexter object left by an
        // earlier test's activity.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // Background tasks queue here and run only when background.runAll() is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        server = UpdateServer.start(served.getRoot());
        // The server binds to an ephemeral port, so the proxy port is read from the server each
        // time it starts.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown()
    {
        // stop(0) shuts down at once without waiting for open exchanges; the next test starts a
        // new server.
        server.stop(0);
    }

    @Test
    public void startShowsTheFormAndAsksForStoragePermission()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNotNull((EditText) activity.findViewById(R.id.version_name));
        assertEquals("Update", button(activity).getText().toString());
        // Dexter asks for the permission through its own DexterActivity, which MainActivity
        // starts; the helper builds that activity from the started intent.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(dexter(activity)).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void refusedPermissionWarnsAndOkClosesTheApp()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DexterActivity dexter = dexter(activity);
        // Simulates the user refusing, using the request code DexterActivity actually used so the
        // result matches its pending request.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Warning", title.getText().toString());
        assertEquals("The updater cannot work properly without storage permission.", message.getText().toString());
        assertFalse(activity.isFinishing());
        // Only clicking OK finishes the activity; showing the warning leaves it running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDownloadsTheVersionAndStartsTheInstaller() throws Exception
    {
        // The trailing (byte) 0xff is -1 as a Java byte, so the later comparison also checks that
        // a byte above 127 is copied unchanged.
        byte[] apk = {'P', 'K', 3, 4, 0, (byte) 0xff};
        Files.write(new File(served.getRoot(), "2.1.apk").toPath(), apk);
        MainActivity activity = update("2.1");

        // Checked before background.runAll(), while the download is still queued.
        assertEquals("Updating the app. Please wait.", button(activity).getText().toString());
        assertFalse(button(activity).isEnabled());
        background.runAll();
        idleMainLooper();

        File file = new File(Environment.getExternalStorageDirectory(), "officebooking/2.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("Download Finished", ShadowToast.getTextOfLatestToast());
        Intent installer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Intent compares by identity, so both are turned into URI strings; toUri(0) includes the
        // launch flags, so FLAG_ACTIVITY_NEW_TASK must be present.
        assertEquals(installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
        assertEquals("Update", button(activity).getText().toString());
        assertTrue(button(activity).isEnabled());
    }

    @Test
    public void missingVersionSaysAppNotFound()
    {
        // The served folder holds no 9.9.apk, so the server answers 404.
        MainActivity activity = update("9.9");
        background.runAll();
        idleMainLooper();

        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(button(activity).isEnabled());
    }

    private static Button button(MainActivity activity)
    {
        return activity.findViewById(R.id.update_button);
    }

    private static DexterActivity dexter(MainActivity activity)
    {
        // getNextStartedActivity removes the intent it returns, so each test can call this only
        // once per started DexterActivity.
        return Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static MainActivity update(String version)
    {
        // The permission is granted before setup, so no refusal dialog appears and the test goes
        // straight to the form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.version_name)).setText(version);
        button(activity).performClick();
        return activity;
    }
}
