/*
 * Records voice clips into a per-user cache directory and plays files, assets and a short send
 * sound. startRecord calls startRecorder to get a new AudioRecorder and output file, starts
 * recording, then runs two timers. Their messages go through a Handler to the
 * RecordProgressListener: elapsed duration every 300 ms after a 1 s delay, and remaining seconds
 * from a 61 s countdown. stopRecord cancels both timers and stops the recorder. playFile and
 * playAsset each put a new MediaPlayer in one shared field, and onCompletion and onError release
 * it and report to the PlayListener. Only the two-argument constructor sets the record directory
 * and SoundPool, which recording, getFilePath and playSendSound need.
 */
package com.brivinex.eke.activity.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivinex.eke.activity.common.audio.AudioRecorder;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Player made by the latest playFile, playAsset or getDuration call; stopPlay, release and the
     * callbacks for this player release it and clear the field.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Replaced only after a play call succeeds, so a failed call leaves the previous listener in
     * place.
     */
    private PlayListener playListener;
    private AudioRecorder recorder;
    /**
     * File of the current or last recording; startRecorder replaces it and first deletes the
     * previous file if it is still empty.
     */
    private File outputFile;
    private RecordListener recordListener;
    /**
     * Null with the no-argument constructor, which makes createOutputFile and getFilePath return
     * null and so stops recording from starting.
     */
    private File recordDir;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private RecordCountdown countdown;

    public AudioPlayer() {
    }

    /**
     * The SoundPool allows up to 10 streams on the music stream; the third argument is its
     * sample-rate conversion quality.
     */
    public AudioPlayer(String userId, String name) {
        recordDir = CommonUtils.getAudioCacheDir(userId, name);
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
    }

    /**
     * Returns null when no output file can be made or the recorder fails to start. The listener is
     * stored before the start so the recorder's finish callback can reach it. The timers run only
     * after a successful start.
     */
    public File startRecord(RecordListener recordListener) {
        startRecorder();
        this.recordListener = recordListener;
        if (outputFile == null) {
            return outputFile;
        }
        try {
            recorder.start(outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        startTimers();

        return outputFile;
    }

    private Timer progressTimer;
    private TimerTask progressTask;

    /**
     * The Timer runs on its own background thread, so it posts to handler rather than calling the
     * listener directly.
     */
    private void startTimers() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.arg1 = getRecordDuration();
                message.what = 0;
                handler.sendMessage(message);
            }
        };
        // First duration message after 1000 ms, then one every 300 ms until stopTimers cancels the
        // Timer.
        progressTimer.schedule(progressTask, 1 * 1000, 300);
        countdown = new RecordCountdown(61 * 1000, 1000);
        countdown.start();
    }

    /**
     * record timer ticking
     */
    class RecordCountdown extends CountDownTimer {
        public RecordCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {

            Message msg = handler.obtainMessage();
            // Integer division truncates, so a value just under 61000 ms gives 60 and the last
            // ticks count down toward 0.
            msg.arg1 = (int) (millisUntilFinished / 1000);
            msg.what = 1;
            handler.sendMessage(msg);

        }
    }

    private void stopTimers() {
        // Both timers are created only in startTimers, so they are missing when startRecord
        // returned early or was never called.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Names the cache file by DigestUtils.hexDigest of the URL, so one URL always maps to one
     * path. Returns null for an empty URL or no record directory. The file is neither created nor
     * checked.
     */
    public String getFilePath(String url) {
        if (TextUtils.isEmpty(url) || recordDir == null) {
            return null;
        }
        String name = DigestUtils.hexDigest(url);
        File file = new File(recordDir, name);

        return file.getAbsolutePath();
    }

    /**
     * Mode 1 selects MODE_NORMAL and mode 2 MODE_IN_CALL; any other value leaves the current mode.
     * The AudioManager is fetched once from the application context and then reused.
     */
    public void setAudioMode(Context context, int mode) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mode == 1) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else if (mode == 2) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    /**
     * The no-argument Handler uses the looper of the thread that builds this object, so listener
     * calls run there. arg1 holds the duration for what 0 and the remaining seconds for what 1.
     * Messages are dropped while no progress listener is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (progressListener != null) {
                    progressListener.onRecordTick(msg.arg1);
                }
            } else if (msg.what == 1) {
                if (progressListener != null) {
                    progressListener.onCountdownTick(msg.arg1);
                }

            }
        }
    };

    /**
     * Returns 0 when there is no recorder, as after stopRecord clears it.
     */
    public int getRecordDuration() {
        if (recorder != null) {
            return recorder.getDuration();
        }
        return 0;
    }



    /**
     * Timers are cancelled even when no recorder exists. recorder and recordListener are cleared
     * only when stop returns without an exception.
     */
    public void stopRecord() {
        stopTimers();
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            recordListener = null;
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the output file and recorder but does not start recording. The finish callback reads
     * recordListener when it fires, so it reaches whichever listener is set then.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void startRecorder() {
        try {
            if (outputFile != null) {
                // Removes an earlier file that received no data before a new name is chosen.
                if (outputFile.length() <= 0) {
                    outputFile.delete();
                }
            }
            outputFile = createOutputFile(null);
            if (outputFile == null) {
                return;
            }
            recorder = new AudioRecorder();
            recorder.setOnFinishListener(new AudioRecorder.OnFinishListener() {
                @Override
                public void onFinish(String path) {
                    if (recordListener != null) {
                        recordListener.onRecordFinished();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty name gives "audio", the current time in milliseconds, and ".mp3". The file
     * is not created here.
     */
    private File createOutputFile(String fileName) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(fileName)) {
            String name = String.valueOf(System.currentTimeMillis());
            builder.append("audio").append(name).append(".mp3");
        } else {
            builder.append(fileName);
        }
        return recordDir == null ? null : new File(recordDir,
                builder.toString());
    }

    /**
     * prepare is synchronous, so this blocks until the source is ready. Returns false on bad-path,
     * state or IO errors.
     */
    public synchronized boolean playFile(String path, PlayListener playListener) {
        mediaPlayer = new MediaPlayer();

        boolean played = false;
        try {
            mediaPlayer.setDataSource(path);

            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            this.playListener = playListener;

            played = true;
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return played;
    }

    /**
     * Plays the slice of the descriptor's file given by its start offset and length. With repeat
     * true the player loops, so it keeps playing until stopPlay or release.
     */
    public synchronized boolean playAsset(AssetFileDescriptor fileDescriptor,
                                          PlayListener playListener, boolean repeat) {
        mediaPlayer = new MediaPlayer();

        boolean played = false;
        try {
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.setLooping(repeat);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            this.playListener = playListener;

            played = true;
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return played;
    }

    /**
     * stop is called only while playing, but release runs in any state. Exceptions are logged and
     * not rethrown.
     */
    public synchronized void stopPlay() {
        LogUtils.log("stopPlay", "stopPlay");

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call starts a new thread that loads the sound and waits 250 ms for SoundPool's
     * asynchronous load. It then plays once at full volume and normal rate. This needs the
     * two-argument constructor's SoundPool.
     */
    public void playSendSound(final Context context) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                int id = soundPool.load(context, R.raw.sendmassage, 0);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                soundPool.play(id, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        };
        new Thread(run).start();
    }

    public File fileOf(String fileName) {
        return new File(fileName);
    }

    /**
     * onCompletion reports success with what and extra 0; onError reports failure with
     * MediaPlayer's error codes.
     */
    public interface PlayListener {

        /**
         * Called when playback ends or fails.
         */
        public void onPlayFinished(boolean success, int what, int extra);

    }

    public interface RecordListener {

        /**
         * Called when the recorder reports that recording has finished.
         */
        public void onRecordFinished();
    }

    public interface RecordProgressListener {

        /**
         * Receives the value of getRecordDuration, which is the recorder's duration rather than a
         * count of ticks.
         */
        public void onRecordTick(int ticksInterval);

        /**
         * @param countdown remaining seconds
         */
        public void onCountdownTick(int countdown);


    }

    /**
     * Null silences both kinds of progress message.
     */
    private RecordProgressListener progressListener;

    /**
     * A temporary player is prepared only to read the duration in milliseconds, then reset and
     * released. Returns 0 for an empty path or when preparing fails.
     */
    public int getDuration(String filePath) {
        int duration = 0;
        if (!TextUtils.isEmpty(filePath)) {

            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * Each resource is released and its field cleared, so a repeated call does nothing.
     */
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (soundPool!=null){
            soundPool.release();
            soundPool=null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A newer play call may have replaced the field. Only the current player clears the field;
        // an older one is just stopped and released.
        if (mediaPlayer.equals(this.mediaPlayer)) {
            //释放自己创建的播放器
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }else {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (playListener != null) {
            playListener.onPlayFinished(true, 0, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Uses the same field check as onCompletion before notifying failure.
        if (mediaPlayer.equals(this.mediaPlayer)) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }else {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (playListener != null) {
            playListener.onPlayFinished(false, what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public RecordProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(RecordProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
