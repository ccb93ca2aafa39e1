/*
 * Checks the audio code used by trim and save against real files made by ffmpeg and measured by
 * ffprobe, both run from /usr/bin. WAV slicing is traced through WaveformView's conversion from
 * milliseconds to pixels to seconds to frames. MP3 frame sizes and counts are compared with the
 * encoder's packet counts. The last test drives AudioSliceSeekBar2 with synthetic touches and
 * reads its thumbs and progress values.
 */
package animation.effect.movie.maker.Soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.MotionEvent;

import animation.effect.movie.maker.TestHost;
import animation.effect.movie.maker.music.AudioSliceSeekBar2;
import animation.effect.movie.maker.music.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/** Rules under trim and save: slices of real WAV and MP3 files, the waveform's frame scale and the range bar's thumbs. */
@RunWith(RobolectricTestRunner.class)
public class CheapSoundFileTest {

    /**
     * Stderr is merged into stdout so a failing tool's message becomes the assertion text when the
     * exit code is not 0.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static File tone(String name, String rate, String channels) throws Exception {
        File f = new File(TestHost.app().getCacheDir(), name);
        // Makes a 2-second sine at the given rate and channel count; -y lets the file be
        // overwritten on each pass of a loop.
        run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=2:sample_rate=" + rate, "-ac", channels, f.getPath());
        return f;
    }

    private static String probe(File f, String entry) throws Exception {
        // -count_packets is needed for nb_read_packets to be filled, and csv=p=0 prints bare
        // comma-separated values.
        return run("/usr/bin/ffprobe", "-v", "error", "-count_packets", "-show_entries", entry, "-of", "csv=p=0", f.getPath());
    }

    private static CheapSoundFile create(File f) throws IOException {
        // The progress listener returns true for every fraction, so loading is never stopped
        // early.
        return CheapSoundFile.create(f.getPath(), fraction -> true);
    }

    @Test
    public void wavSliceFollowsWaveformFramesAndStopsAtTheEnd() throws Exception {
        CheapSoundFile wav = create(tone("a.wav", "8000", "2"));
        // 2 s at 8000 Hz is 16000 samples, and in 1024-sample frames that is 15 full frames plus
        // one partial frame, 16 in all.
        assertEquals(16, wav.getNumFrames());
        WaveformView view = new WaveformView(TestHost.app(), null);
        view.setSoundFile(wav);
        // Round trips through the view's pixel scale land 500 ms on frame 4 and 1300 ms on frame
        // 10.
        int start = view.secondsToFrames(view.pixelsToSeconds(view.millisecsToPixels(500)));
        int end = view.secondsToFrames(view.pixelsToSeconds(view.millisecsToPixels(1300)));
        assertEquals(4, start);
        assertEquals(10, end);
        File out = new File(TestHost.app().getCacheDir(), "out.wav");
        wav.WriteFile(out, start, end - start);
        // 44-byte WAV header plus 6 frames × 1024 samples × 4 bytes (two 16-bit channels) gives
        // 24620 bytes.
        assertEquals(44 + 6 * 1024 * 4, out.length());
        // 6144 samples at 8000 Hz last 0.768 s.
        assertEquals("pcm_s16le,8000,2,0.768000", probe(out, "stream=codec_name,sample_rate,channels,duration"));
        // Five frames from frame 14 run past the end, so only the 16000 − 14336 = 1664 samples
        // left are written, 44 + 6656 = 6700 bytes.
        wav.WriteFile(out, 14, 5);
        assertEquals(44 + (16000 - 14 * 1024) * 4, out.length());
        // 1664 samples read back as one full 1024-sample frame plus one partial, so 2 frames.
        assertEquals(2, create(out).getNumFrames());
    }

    @Test
    public void mp3FramesMatchTheEncoderAndSlicesPlay() throws Exception {
        for (String rate : new String[]{"44100", "22050"}) {
            File mp3 = tone("a.mp3", rate, "1");
            CheapSoundFile file = create(mp3);
            assertEquals(Integer.parseInt(rate), file.getSampleRate());
            // MPEG-1 Layer III at 44100 Hz uses 1152 samples per frame; MPEG-2 at 22050 Hz uses
            // 576.
            assertEquals(rate.equals("44100") ? 1152 : 576, file.getSamplesPerFrame());
            // The frame count must equal the packet count ffprobe reads, one MP3 frame per packet.
            assertEquals(probe(mp3, "stream=nb_read_packets"), "" + file.getNumFrames());
            File out = new File(TestHost.app().getCacheDir(), "out.mp3");
            file.WriteFile(out, 10, 20);
            // A slice of 20 frames must decode as 20 packets and reload as 20 frames.
            assertEquals("20", probe(out, "stream=nb_read_packets"));
            assertEquals(20, create(out).getNumFrames());
        }
    }

    @Test
    public void unsupportedOrBrokenFilesAreRefused() throws Exception {
        // An unknown extension returns null instead of throwing, while zero-filled .wav and .mp3
        // files must throw IOException.
        assertNull(CheapSoundFile.create(TestHost.writeFile(new File(TestHost.app().getCacheDir(), "a.ogg"), new byte[64]).getPath(), f -> true));
        for (String name : new String[]{"b.wav", "b.mp3"}) {
            try {
                create(TestHost.writeFile(new File(TestHost.app().getCacheDir(), name), new byte[4096]));
                fail(name);
            } catch (IOException expected) {
            }
        }
    }

    private static void touch(AudioSliceSeekBar2 bar, int action, float x) {
        // y = 5 falls inside the bar's 40-pixel height; only x is varied.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    @Test
    public void seekBarThumbsFollowTouchesWithinBounds() {
        AudioSliceSeekBar2 bar = new AudioSliceSeekBar2(TestHost.app(), null);
        // A 1020-pixel-wide bar; on it x = 510 maps to 5000 and x = 210 to 2000 of the 10000
        // maximum.
        bar.layout(0, 0, 1020, 40);
        int[] seen = new int[2];
        bar.setSeekBarChangeListener((left, right) -> {
            seen[0] = left;
            seen[1] = right;
        });
        bar.setMaxValue(10000);
        // The right value of 20000 is above the maximum and ends up as 10000, as the first report
        // shows.
        bar.setRightProgress(20000);
        // A touch near the left end selects thumb 1, the left thumb.
        touch(bar, MotionEvent.ACTION_DOWN, 110);
        assertEquals(1, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, 510);
        assertEquals("5000,10000", seen[0] + "," + seen[1]);
        // Lifting the finger clears the selection back to 0.
        touch(bar, MotionEvent.ACTION_UP, 510);
        assertEquals(0, bar.getSelectedThumb());
        // A touch past the bar's right edge selects thumb 2, the right thumb.
        touch(bar, MotionEvent.ACTION_DOWN, 1500);
        assertEquals(2, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        // Dragging the right thumb to x = 300 stops it at the left thumb's 5000, so it never
        // passes the left one.
        assertEquals("5000,5000", seen[0] + "," + seen[1]);
        touch(bar, MotionEvent.ACTION_DOWN, 400);
        touch(bar, MotionEvent.ACTION_MOVE, 210);
        // With both thumbs at 5000, the drag to x = 210 moves the left thumb to 2000 and leaves
        // the right one at 5000.
        assertEquals("2000,5000", bar.getLeftProgress() + "," + bar.getRightProgress());
        bar.setSliceBlocked(true);
        // Once slicing is blocked, a touch is refused and the left value stays where it was.
        assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 5, 0)));
        assertEquals(2000, bar.getLeftProgress());
    }
}
