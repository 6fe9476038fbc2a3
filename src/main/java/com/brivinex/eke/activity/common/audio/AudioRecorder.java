package com.brivinex.eke.activity.common.audio;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message from the microphone into a file (AAC audio; the chat names the file
 * .mp3 and players detect the format from the content). getDuration gives the recorded length in
 * whole seconds, while recording and after stop.
 */
public class AudioRecorder {

    public interface OnFinishListener {
        /**
         * Called after stop with the path of the finished recording.
         */
        void onFinish(String path);
    }

    private MediaRecorder mediaRecorder;
    private File outputFile;
    private OnFinishListener onFinishListener;
    private long startTime;
    private long stopTime;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Any earlier recording is freed first, without a finish callback. Source, format, encoder and
     * output file must be set in this order before prepare.
     */
    public void start(File file) throws IOException {
        release();
        outputFile = file;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
        // Taken after start, so getDuration counts only recorded time. stopTime 0 means recording
        // is still running.
        startTime = SystemClock.elapsedRealtime();
        stopTime = 0;
    }

    /**
     * Does nothing when not recording. The recorder is always released, but the listener hears of
     * the file only when stop succeeded.
     */
    public void stop() throws IOException {
        if (mediaRecorder == null) {
            return;
        }
        // Set before stop, so the duration stays fixed even if stop throws.
        stopTime = SystemClock.elapsedRealtime();
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start has no data to write
            throw new IOException(e);
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (onFinishListener != null && outputFile != null) {
            onFinishListener.onFinish(outputFile.getAbsolutePath());
        }
    }

    public int getDuration() {
        // Returns 0 before the first start.
        if (startTime == 0) {
            return 0;
        }
        long end = stopTime > 0 ? stopTime : SystemClock.elapsedRealtime();
        // Whole seconds, rounded down: 2,900 ms gives 2.
        return (int) ((end - startTime) / 1000);
    }

    /**
     * Frees the recorder without reporting a finished recording.
     */
    public void release() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // not started or nothing recorded
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
