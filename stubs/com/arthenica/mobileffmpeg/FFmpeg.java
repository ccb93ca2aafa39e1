// Stands in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg). The command runs in
// Debian's ffmpeg program, and its progress report feeds Config's statistics callback.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /**
     * Runs the command synchronously, split into arguments as parseArguments does, and returns
     * ffmpeg's exit code, 0 on success.
     */
    public static int execute(String command) {
        return execute(parseArguments(command).toArray(new String[0]));
    }

    /**
     * Runs ffmpeg with these arguments, each passed on as it is. Returns ffmpeg's exit code, 0 on
     * success.
     */
    public static int execute(String[] arguments) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        // The progress report goes to stdout as key=value lines, and stdin is not read so a run
        // never waits for keyboard input.
        args.add("-nostdin");
        args.add("-nostats");
        args.add("-progress");
        args.add("pipe:1");
        args.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(args).start();
        } catch (IOException e) {
            Log.e(Config.TAG, "ffmpeg could not be started", e);
            return 1;
        }
        Thread errorReader = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.d(Config.TAG, line);
                }
            } catch (IOException e) {
                Log.e(Config.TAG, "Reading ffmpeg output failed", e);
            }
        });
        errorReader.start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // out_time_us is the output time in microseconds, or N/A before the first frame.
                if (line.startsWith("out_time_us=")) {
                    try {
                        long us = Long.parseLong(line.substring(12).trim());
                        Config.statistics(new Statistics((int) Math.max(0, us / 1000)));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            int rc = process.waitFor();
            errorReader.join();
            return rc;
        } catch (IOException e) {
            Log.e(Config.TAG, "Reading ffmpeg progress failed", e);
            process.destroy();
            return 1;
        } catch (InterruptedException e) {
            // An interrupted caller ends the run, which counts as cancelled.
            process.destroy();
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    /**
     * Splits on spaces. Single or double quotes keep spaces inside one argument.
     */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            args.add(current.toString());
        }
        return args;
    }
}
