// Stands in for mobile-ffmpeg's Statistics (com.arthenica:mobile-ffmpeg): the progress of a
// running execution.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /**
     * Output time reached so far, in milliseconds.
     */
    public int getTime() {
        return time;
    }
}
