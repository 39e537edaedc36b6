/*
 * Downloads files through the system DownloadManager inside a started Service and reports progress
 * by broadcast. onStartCommand reads the command, link list, index and changelog from the Intent
 * extras. It queues a SystemDownload on a one-thread executor, so commands run one after another
 * in arrival order. Each task sums the remote sizes and checks them against free internal memory.
 * It then enqueues each link in turn, polls it until done and broadcasts states tagged with the
 * index, then calls stopSelf with its own start id.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.ServiceConsts;

import java.io.File;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {

    private Utils utils = null;
    private ExecutorService executorService;
    private int firmware_index = -1;
    private String firmware_changelog = null;
    public DownloadService() {
        initialize();
    }

    private void initialize(){
        utils = new Utils();
        // A single worker thread, so a second command waits until the first set of downloads has
        // finished.
        executorService = Executors.newFixedThreadPool(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only starting the service works; any bind call ends in this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int start_id){
        try {
            // A null intent or missing extras throw here and are only logged, and an unknown
            // command is ignored; in both cases no task is queued.
            if (intent.getExtras().getString(ServiceConsts.SERVICE_COMMAND).equals(ServiceConsts.SYSTEM_DOWNLOAD_COMMAND)) {
                List<String> update_links = Arrays.asList(intent.getExtras().getStringArray(ServiceConsts.SERVICE_EXTRA_LINKS_ARRAY));
                // Each download keeps its own index and changelog, so a newer command doesn't
                // change those of a queued one.
                firmware_index = intent.getExtras().getInt(ServiceConsts.FIRMWARE_INDEX);
                firmware_changelog = intent.getExtras().getString(ServiceConsts.FIRMWARE_CHANGELOG);
                SystemDownload systemDownload = new SystemDownload(start_id, firmware_index, firmware_changelog, update_links);
                executorService.execute(systemDownload);
            }
        }catch (Exception e){
            Log.e("onStartCommand",e.toString());
        }
        return super.onStartCommand(intent, flags, start_id);
    }

    class SystemDownload implements Runnable {

        private final String TAG = "SystemDownload";
        private List<String> update_links = null;
        /**
         * Running totals across every link of this task: full_size is the summed remote size,
         * bytes_downloaded_total holds the bytes of links already finished, and dl_progress is the
         * last percentage sent.
         */
        private long full_size = 0;
        private long bytes_downloaded_total = 0;
        private int dl_progress = 0;

        private DownloadManager downloadManager = null;
        private DownloadManager.Query dm_query = null;
        private long dm_id ;
        private final int start_id;
        private final int firmware_index;
        private final String firmware_changelog;

        SystemDownload(int start_id, int firmware_index, String firmware_changelog, List<String> update_links){
            this.start_id = start_id;
            this.firmware_index = firmware_index;
            this.firmware_changelog = firmware_changelog;
            this.update_links = update_links;
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm_query = new DownloadManager.Query();
        }

        @Override
        public void run() {
            // One Intent is reused for every broadcast of this task, and each putExtra replaces
            // the earlier value under the same key.
            Intent intent = new Intent("com.zenveza.gmanrainy.huaweifirmwarefinder.DownloadService.SYSTEM_DOWNLOAD")
                    .putExtra(ServiceConsts.FIRMWARE_INDEX,firmware_index)
                    .putExtra(ServiceConsts.SYSTEM_DOWNLOAD_KEY,  ServiceConsts.SYSTEM_DOWNLOAD_STARTED);
            sendBroadcast(intent);

            //Calculate total size
            for (String link : update_links) {
                // Each size query sits between two one-second pauses, so sizing n links takes
                // about 2n seconds before any download starts.
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                full_size += utils.get_file_size(link);
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
            }
            // A total equal to or above the free space counts as not enough, and then no link is
            // enqueued.
            if(full_size >= utils.get_available_internal_memory_size()){
                intent.putExtra(ServiceConsts.FIRMWARE_INDEX,firmware_index)
                        .putExtra(ServiceConsts.SYSTEM_DOWNLOAD_KEY, ServiceConsts.SYSTEM_DOWNLOAD_NO_MEMORY);
                sendBroadcast(intent);
            }else{
                for (String link : update_links) {
                    DownloadManager.Request dm_request = new DownloadManager.Request(Uri.parse(link));
                    String filename =  utils.get_update_filename(link);
                    dm_request.setTitle("Download")
                            .setVisibleInDownloadsUi(true)
                            .setDestinationUri(Uri.fromFile(new File(Consts.HWFF_FOLDER+"/"+utils.get_update_folder_name(firmware_changelog),filename)));
                    dm_id = downloadManager.enqueue(dm_request);
                    // The shared query is pointed at the new id, so each poll reads only this
                    // link's row.
                    dm_query.setFilterById(dm_id);
                    //Get download progress and send it to main activity
                    boolean do_work = true;
                    while (do_work) {
                        try {
                            Cursor cursor = downloadManager.query(dm_query);
                            // A download that failed, or that was removed, ends the loop.
                            if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                cursor.close();
                                break;
                            }
                            long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // This is the percentage over all links together. Files of 300 and 100
                            // bytes give full_size 400, and 50 bytes into the second gives (300 +
                            // 50) / 400 * 100 = 87.5, cast to 87. If full_size is 0, the float
                            // result is NaN or infinity, which the cast turns into 0 or
                            // Integer.MAX_VALUE.
                            dl_progress = (int) ((float)(bytes_downloaded_total + bytes_downloaded) /full_size * 100f);
                            cursor.close();

                            // Otherwise the loop ends when downloaded equals total. A download that
                            // stalls keeps this loop polling, and any exception inside is logged
                            // before the next attempt.
                            if (bytes_downloaded == bytes_total){
                                Log.i(TAG,"Loop cancel");
                                // Adds this link's final size, so the next link's percentage
                                // starts from it.
                                bytes_downloaded_total+=bytes_downloaded;

                                do_work = false;
                            }
                            // Progress goes out as a decimal string, under the same key that
                            // carries the state constants.
                            intent.putExtra(ServiceConsts.FIRMWARE_INDEX,firmware_index)
                                    .putExtra(ServiceConsts.SYSTEM_DOWNLOAD_KEY,  dl_progress+"");
                            sendBroadcast(intent);
                            try {Thread.sleep(Consts.THREAD_SLEEP);} catch (InterruptedException e) {e.printStackTrace();}
                        } catch (Exception e) {
                            Log.e(TAG,e.getMessage());
                        }
                    }
                    // Sent once per link, after its loop ends for any reason, including failure or
                    // removal.
                    intent.putExtra(ServiceConsts.FIRMWARE_INDEX,firmware_index)
                            .putExtra(ServiceConsts.SYSTEM_DOWNLOAD_KEY, ServiceConsts.SYSTEM_DOWNLOAD_ENDED);
                    sendBroadcast(intent);
                }
            }
            // stops the service once the last command's downloads are done
            stopSelf(start_id);
        }
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already queued task finish but accepts no new ones.
        executorService.shutdown();
        super.onDestroy();
    }
}
