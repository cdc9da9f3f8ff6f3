/*
 * Shared record, through its holder instance, of the config, directory and file name of the last
 * successful download.
 */
package app.update;

import com.calsalia.app.appupdater.MaiaAppUpdateConfig;

public class DownloadInfo2 {

    public DownloadInfo2() { }

    public static class InstanceHolder {
        public static final DownloadInfo2 instance = new DownloadInfo2();
    }

    public MaiaAppUpdateConfig config;
    public String dir;
    public String fileName;

}
