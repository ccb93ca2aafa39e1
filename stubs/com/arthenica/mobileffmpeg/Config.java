// Stands in for mobile-ffmpeg's Config (com.arthenica:mobile-ffmpeg), which wraps FFmpeg's native
// libraries for Android devices; here FFmpeg runs as Debian's ffmpeg program.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    // ffmpeg exits with 255 when it is stopped by a signal, the same code mobile-ffmpeg uses for a
    // cancelled run.
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile StatisticsCallback statisticsCallback;

    /**
     * Sets the callback that receives the progress of every later execution. Null turns it off.
     */
    public static void enableStatisticsCallback(StatisticsCallback statisticsCallback) {
        Config.statisticsCallback = statisticsCallback;
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
