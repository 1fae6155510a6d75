/*
 * Wraps a Dexter request for external storage write permission in a cached instance bound to one
 * activity. getInstance reuses the cached object only for the same activity and otherwise replaces
 * it, so the static field holds the most recently passed activity. askStoragePermission logs every
 * outcome and passes only a denial on to the caller's listener. When a rationale would be shown,
 * the request simply continues without one.
 */
package updater.officebooking.net.officebookingupdater;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class Permissions
{
    private Activity activity = null;
    private static Permissions permissions = null;

    private Permissions(Activity activity)
    {
        this.activity = activity;
    }

    public static Permissions getInstance(Activity activity)
    {
        // Activities are compared by reference, so a recreated activity gets a fresh instance.
        if (permissions != null && permissions.activity == activity)
            return permissions;

        permissions = new Permissions(activity);
        return permissions;
    }

    public void askStoragePermission(final PermissionsListener listener)
    {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener()
                {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        Log.i(Constants.TAG, response.toString());
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                        Log.i(Constants.TAG, response.toString());
                        listener.onPermissionDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                    {
                        Log.i(Constants.TAG, permission.toString());
                        // Goes straight on to the system prompt without showing any rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Declares only a denial callback, since a grant needs no follow-up from the caller.
     */
    public interface PermissionsListener
    {
        public void onPermissionDenied();
    }
}
