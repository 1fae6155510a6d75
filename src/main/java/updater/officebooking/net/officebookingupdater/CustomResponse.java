/*
 * Callback through which the downloader reports success or failure plus a message.
 */
package updater.officebooking.net.officebookingupdater;

public interface CustomResponse
{
    public void response(boolean success, String message);
}
