/*
 * Asks an NTP pool server for the time on a background thread, then on the main thread stores the
 * difference from the device clock under the key ntp_time.
 */
package com.privania.android.pet.doctor.utils;

import android.content.Context;
import android.os.AsyncTask;

public class NtpTimeTask extends AsyncTask<String, Void, Long> {

    /**
     * 授时服务器超时设置
     */
    private static final int REQUEST_TIMEOUT = 30 * 1000;

    /**
     * 授时服务器地址
     */
    private static final String NTP_SERVER_URL = "0.asia.pool.ntp.org";

    private Context context;

    public NtpTimeTask(Context context) {
        this.context = context;
    }

    @Override
    protected Long doInBackground(String... strings) {

        // Zero marks failure or cancellation, and onPostExecute skips saving it.
        long ntpTime = 0L;

        SntpClient sntpClient = new SntpClient();

        if (!isCancelled()) {
            if (sntpClient.requestTime(NTP_SERVER_URL, REQUEST_TIMEOUT)) {
                ntpTime = sntpClient.getNtpTime();
            }
        }
        return ntpTime;
    }

    @Override
    protected void onPostExecute(Long ntpTime) {
        if (ntpTime != 0L) {
            // Positive when the device clock runs behind: server 1000500 and device 1000000 give
            // 500.
            long offset = ntpTime - System.currentTimeMillis();
            StorageUtils.save(context, "ntp_time", offset);
        }
    }
}
