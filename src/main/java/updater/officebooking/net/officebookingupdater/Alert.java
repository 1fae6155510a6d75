/*
 * Shows an alert with the given title and message and a single OK button, built with the support
 * AlertDialog builder. Pressing OK calls the caller's AlertListener.OK, which is how the caller
 * learns the alert was acknowledged.
 */
package updater.officebooking.net.officebookingupdater;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class Alert
{
    public static void show(Activity activity, final AlertListener listener, String title, String message)
    {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The listener is called without a null check, so callers must pass one.
                        listener.OK();
                    }
                })
                .show();
    }

    public interface AlertListener
    {
        public void OK();
    }
}
