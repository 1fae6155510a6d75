/*
 * Screen that downloads an APK named by the user and then opens the package installer on it. On
 * creation it asks for permission to write to external storage. If that is denied, it shows a
 * warning and closes the activity. Tapping update starts a CustomDownloader and locks the button.
 * The response callback shows the message and then either unlocks the button or launches
 * installation, which also unlocks it. The file name is rebuilt from the text field in both the
 * download and install steps.
 */
package updater.officebooking.net.officebookingupdater;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity implements CustomResponse
{
    private EditText versionText = null;
    private Button updateButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        updateButton = findViewById(R.id.update_button);
        versionText = findViewById(R.id.version_name);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Permissions.getInstance(this).askStoragePermission(new Permissions.PermissionsListener()
        {
            @Override
            public void onPermissionDenied()
            {
                Alert.show(MainActivity.this, new Alert.AlertListener()
                {
                    @Override
                    public void OK()
                    {
                        finish();
                    }
                }, "Warning", "The updater cannot work properly without storage permission.");
            }
        });
    }

    /**
     * Has the single View parameter that a layout onClick handler requires.
     */
    public void updateApk(View v)
    {
        downloadApk();
    }

    public void downloadApk()
    {
        new CustomDownloader(this, getFileDir(), getVersionText()).execute();
        // The button is disabled right after execute, so a second tap cannot start another
        // download until response resets the state.
        setState(true);
    }

    public void installApk()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Rebuilds the same path the downloader wrote to, e.g. the officebooking folder plus
        // "2.1.apk".
        intent.setDataAndType(Uri.fromFile(new File(getFileDir() + "/" + getVersionText())), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setState(false);
    }

    private File getFileDir()
    {
        File file = new File(Environment.getExternalStorageDirectory(), "officebooking");
        // mkdir creates only this last folder, so the external storage root must already exist.
        if( !(file.exists()) )
            file.mkdir();
        return file;
    }

    private String getVersionText()
    {
        // Appends the extension, so an entry of "2.1" becomes "2.1.apk".
        return versionText.getText().toString() + ".apk";
    }

    @Override
    public void response(boolean success, String response)
    {
        Log.i(Constants.TAG, response);
        Toast.makeText(this, response, Toast.LENGTH_LONG).show();

        // Runs on the UI thread via onPostExecute, so touching views here is allowed.
        if( !success )
            setState(false);
        else
            installApk();
    }

    private void setState(boolean updating)
    {
        if( updating )
        {
            updateButton.setText("Updating the app. Please wait.");
            updateButton.setEnabled(false);
        }
        else
        {
            updateButton.setText("Update");
            updateButton.setEnabled(true);
        }
    }
}
