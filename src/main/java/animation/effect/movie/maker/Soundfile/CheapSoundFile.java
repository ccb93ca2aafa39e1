package animation.effect.movie.maker.Soundfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reads an .mp3 or .wav file as a row of frames, each with a loudness value for the waveform,
 * and writes a run of whole frames back out as a file of the same kind. For MP3 a frame is one
 * MPEG audio frame, which can be copied as it is; for WAV it is a fixed run of samples.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * Called while the file is read with the fraction done so far. Returning false stops
         * reading, and the frames read up to then are kept.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final int WAV_SAMPLES_PER_FRAME = 1024;
    // Layer III bit rates in kbit/s by the header's index, for MPEG-1 and for MPEG-2 and 2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000, 0};

    private File mInputFile;
    private boolean mIsWav;
    private int mNumFrames;
    private int[] mFrameGains;
    private int mSampleRate;
    private int mSamplesPerFrame;
    // MP3: where each frame starts in the file and how long it is.
    private int[] mFrameOffsets;
    private int[] mFrameLens;
    // WAV: the sample data chunk and the sound's layout.
    private long mDataOffset;
    private long mDataSize;
    private int mChannels;

    /**
     * Reads the file at fileName. Returns null for a kind of file other than .mp3 or .wav, and
     * throws when the file can't be read or holds no sound.
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        String lower = fileName.toLowerCase(Locale.US);
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.mInputFile = new File(fileName);
        if (lower.endsWith(".mp3")) {
            soundFile.readMp3(progressListener);
        } else if (lower.endsWith(".wav")) {
            soundFile.mIsWav = true;
            soundFile.readWav(progressListener);
        } else {
            return null;
        }
        return soundFile;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    private void readMp3(ProgressListener progressListener) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r")) {
            long size = in.length();
            byte[] b = new byte[64];
            long pos = 0;
            // An ID3v2 tag is skipped by its stated size, so its picture data is never taken for
            // frames.
            if (size >= 10) {
                in.readFully(b, 0, 10);
                if (tagAt(b, 10, 0, "ID3")) {
                    pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f))
                            + ((b[5] & 0x10) != 0 ? 10 : 0);
                }
            }
            mFrameOffsets = new int[1024];
            mFrameLens = new int[1024];
            mFrameGains = new int[1024];
            boolean first = true;
            while (pos + 4 <= size) {
                in.seek(pos);
                int n = (int) Math.min(b.length, size - pos);
                in.readFully(b, 0, n);
                int len = mp3FrameLength(b);
                // Anything that is not a whole frame of the same stream is stepped over a byte at a
                // time until the next frame header.
                if (len == 0 || pos + len > size) {
                    pos++;
                    continue;
                }
                boolean mpeg1 = (b[1] & 0x08) != 0;
                boolean mono = (b[3] & 0xc0) == 0xc0;
                int side = 4 + ((b[1] & 0x01) == 0 ? 2 : 0);
                int sideLen = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
                if (first) {
                    first = false;
                    mSampleRate = mp3SampleRate(b);
                    mSamplesPerFrame = mpeg1 ? 1152 : 576;
                    // An encoder's Xing, Info or VBRI frame holds the whole file's length and no
                    // sound. A slice that kept it would claim the full duration.
                    if (tagAt(b, n, side + sideLen, "Xing") || tagAt(b, n, side + sideLen, "Info")
                            || tagAt(b, n, 36, "VBRI")) {
                        pos += len;
                        continue;
                    }
                }
                if (mNumFrames == mFrameOffsets.length) {
                    mFrameOffsets = Arrays.copyOf(mFrameOffsets, mNumFrames * 2);
                    mFrameLens = Arrays.copyOf(mFrameLens, mNumFrames * 2);
                    mFrameGains = Arrays.copyOf(mFrameGains, mNumFrames * 2);
                }
                // The loudness of a frame is the highest global gain of its granules and channels,
                // read from the side information after the header. A granule that codes no bits is
                // silent whatever its gain field says.
                int nch = mono ? 1 : 2;
                int bit = side * 8 + (mpeg1 ? 9 + (mono ? 5 : 3) + 4 * nch : 8 + (mono ? 1 : 2));
                int gain = 0;
                for (int i = 0; i < (mpeg1 ? 2 : 1) * nch; i++) {
                    int granule = bit + i * (mpeg1 ? 59 : 63);
                    if (bits(b, granule, 12) > 0) {
                        gain = Math.max(gain, bits(b, granule + 21, 8));
                    }
                }
                mFrameOffsets[mNumFrames] = (int) pos;
                mFrameLens[mNumFrames] = len;
                mFrameGains[mNumFrames] = gain;
                mNumFrames++;
                pos += len;
                if (mNumFrames % 100 == 0 && !progressListener.reportProgress((double) pos / size)) {
                    break;
                }
            }
            if (mNumFrames == 0) {
                throw new IOException("No MP3 frames in " + mInputFile);
            }
        }
    }

    private int mp3SampleRate(byte[] b) {
        int version = (b[1] >> 3) & 0x03;
        // MPEG-2 halves the MPEG-1 rates and MPEG-2.5 quarters them.
        return SAMPLE_RATES_V1[(b[2] >> 2) & 0x03] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /**
     * Length in bytes of the Layer III frame whose header starts b, or 0 when b does not start
     * one, or starts one at another sample rate than the stream's first frame.
     */
    private int mp3FrameLength(byte[] b) {
        if ((b[0] & 0xff) != 0xff || (b[1] & 0xe0) != 0xe0 || (b[1] & 0x18) == 0x08 || (b[1] & 0x06) != 0x02) {
            return 0;
        }
        int bitrateIndex = (b[2] >> 4) & 0x0f;
        int rate = mp3SampleRate(b);
        if (bitrateIndex == 0 || bitrateIndex == 15 || rate == 0 || (mSampleRate != 0 && rate != mSampleRate)) {
            return 0;
        }
        boolean mpeg1 = (b[1] & 0x08) != 0;
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        return (mpeg1 ? 144 : 72) * bitrate / rate + ((b[2] >> 1) & 0x01);
    }

    private void readWav(ProgressListener progressListener) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r")) {
            long size = in.length();
            byte[] h = new byte[16];
            in.readFully(h, 0, 12);
            if (!tagAt(h, 12, 0, "RIFF") || !tagAt(h, 12, 8, "WAVE")) {
                throw new IOException("Not a WAV file: " + mInputFile);
            }
            int format = 0;
            int bitsPerSample = 0;
            long pos = 12;
            while (mDataSize == 0 && pos + 8 <= size) {
                in.seek(pos);
                in.readFully(h, 0, 8);
                long chunkSize = le(h, 4, 4) & 0xffffffffL;
                if (tagAt(h, 8, 0, "fmt ")) {
                    in.readFully(h, 0, 16);
                    format = le(h, 0, 2);
                    mChannels = le(h, 2, 2);
                    mSampleRate = le(h, 4, 4);
                    bitsPerSample = le(h, 14, 2);
                } else if (tagAt(h, 8, 0, "data")) {
                    mDataOffset = pos + 8;
                    // A writer that streams may leave the size unset, so it is cut to the file's end.
                    mDataSize = Math.min(chunkSize, size - mDataOffset);
                }
                pos += 8 + chunkSize + (chunkSize & 1);
            }
            // 0xFFFE is the extensible header, which also carries plain PCM.
            if ((format != 1 && format != 0xfffe) || bitsPerSample != 16 || mChannels == 0 || mDataSize == 0) {
                throw new IOException("No 16-bit PCM sound in " + mInputFile);
            }
            mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
            int frameBytes = mSamplesPerFrame * mChannels * 2;
            mNumFrames = (int) ((mDataSize + frameBytes - 1) / frameBytes);
            mFrameGains = new int[mNumFrames];
            byte[] buf = new byte[frameBytes];
            in.seek(mDataOffset);
            for (int i = 0; i < mNumFrames; i++) {
                int n = (int) Math.min(frameBytes, mDataSize - (long) i * frameBytes);
                in.readFully(buf, 0, n);
                // The loudness of a frame is the root mean square of its samples over all channels.
                double sum = 0;
                for (int j = 0; j + 1 < n; j += 2) {
                    int sample = (short) ((buf[j] & 0xff) | (buf[j + 1] << 8));
                    sum += (double) sample * sample;
                }
                mFrameGains[i] = (int) Math.sqrt(sum / Math.max(1, n / 2));
                if (i % 100 == 99 && !progressListener.reportProgress((double) (i + 1) / mNumFrames)) {
                    mNumFrames = i + 1;
                    break;
                }
            }
        }
    }

    /**
     * Writes numFrames frames from startFrame (as many as the file has) to outputFile: MP3 frames
     * are copied as they are, WAV samples get a new header of the same format.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int endFrame = Math.min(startFrame + numFrames, mNumFrames);
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             OutputStream out = new FileOutputStream(outputFile)) {
            if (mIsWav) {
                long frameBytes = (long) mSamplesPerFrame * mChannels * 2;
                long from = startFrame * frameBytes;
                long len = Math.max(0, Math.min(endFrame * frameBytes, mDataSize) - from);
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes()).putInt((int) (36 + len)).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) mChannels).putInt(mSampleRate)
                        .putInt(mSampleRate * mChannels * 2).putShort((short) (mChannels * 2)).putShort((short) 16)
                        .put("data".getBytes()).putInt((int) len);
                out.write(header.array());
                copy(in, mDataOffset + from, len, out);
            } else if (startFrame < endFrame) {
                long from = mFrameOffsets[startFrame];
                copy(in, from, mFrameOffsets[endFrame - 1] + mFrameLens[endFrame - 1] - from, out);
            }
        }
    }

    private static void copy(RandomAccessFile in, long from, long len, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        in.seek(from);
        while (len > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, len));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            len -= n;
        }
    }

    private static boolean tagAt(byte[] b, int length, int offset, String tag) {
        if (offset + tag.length() > length) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            if (b[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le(byte[] b, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xff);
        }
        return value;
    }

    private static int bits(byte[] b, int bitOffset, int count) {
        int value = 0;
        for (int i = bitOffset; i < bitOffset + count; i++) {
            value = (value << 1) | ((b[i >> 3] >> (7 - (i & 7))) & 0x01);
        }
        return value;
    }
}
