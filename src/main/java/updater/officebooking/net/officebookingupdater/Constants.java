package updater.officebooking.net.officebookingupdater;

public class Constants
{
    public final static String downlodUrl = "http://www.updates.example/downloads/";
    public final static String TAG = "OFFICEBOOKING";
}
