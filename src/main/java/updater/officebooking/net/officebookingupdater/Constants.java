/*
 * Shared constants: the base address that downloads append a file name to, and the log tag.
 */
package updater.officebooking.net.officebookingupdater;

public class Constants
{
    public final static String downloadUrl = "http://www.updates.example/downloads/";
    public final static String TAG = "OFFICEBOOKING";
}
