/*
 * Downloads one named file from the fixed base address on a background thread and saves it under a
 * given directory. It then reports the outcome back on the UI thread. doInBackground runs
 * downloadFile, which replaces the message only on failure. onPostExecute then passes the boolean
 * result and that message to the caller's response callback. The whole body is read into memory
 * before the output file is opened, so a failure while reading creates no new file.
 */
package updater.officebooking.net.officebookingupdater;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class CustomDownloader extends AsyncTask<Object, Object, Boolean>
{
    private CustomResponse callerResponse = null;
    private File fileDir = null;
    private String versionName = null;
    /**
     * Stays as the success text unless downloadFile replaces it with an error description.
     */
    private String message = "Download Finished";

    public CustomDownloader(CustomResponse caller, File fileDir, String versionName)
    {
        this.callerResponse = caller;
        this.fileDir = fileDir;
        this.versionName = versionName;
    }

    @Override
    protected Boolean doInBackground(Object... objects)
    {
        return downloadFile();
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param aBoolean The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);
        callerResponse.response(aBoolean, message);
    }

    private boolean downloadFile()
    {
        try
        {
            // The version name, e.g. "2.1.apk", serves both as the local file name and as the last
            // segment of the download URL.
            File apk = new File(fileDir, versionName);

            URL u = new URL(Constants.downloadUrl + versionName);
            URLConnection conn = u.openConnection();
            int contentLength = conn.getContentLength();

            DataInputStream stream = new DataInputStream(conn.getInputStream());

            // getContentLength returns -1 when the length is unknown, so the initial capacity is
            // clamped to zero; the buffer grows as needed either way.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(contentLength, 0));
            byte[] chunk = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = stream.read(chunk)) != -1; )
                buffer.write(chunk, 0, read);
            stream.close();

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(apk));
            buffer.writeTo(fos);
            fos.flush();
            fos.close();

            return true;
        } catch (FileNotFoundException e)
        {
            // This catch comes before the IOException one because FileNotFoundException is a
            // subclass. An HTTP connection raises it for a missing server file, such as a 404, but
            // opening the local output file can raise it too.
            message = "App not found";
            return false;
        } catch (IOException e)
        {
            // Some exceptions carry no message, so toString is used instead, which at least gives
            // the exception class name.
            message = e.getMessage() == null ? e.toString() : e.getMessage();
            return false;
        }
    }
}
