package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in (stubs/spen) for the pen SDK's MediaRecorderWrapper: records the microphone to an
 * AAC/MPEG-4 file with android.media.MediaRecorder, reports state changes to the given listener,
 * the platform's info and error codes to the action listener, and the recorded time (without
 * pauses) to the time listener every TIME_UPDATE_MS while recording.
 */
public class MediaRecorderWrapper {
    private static final long TIME_UPDATE_MS = 100;

    private static Context sContext;
    private static int sRecordingCount = 0;

    private final MediaRecorder mRecorder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorderInterface.ActionListener mActionListener;
    private MediaRecorderInterface.TimeListener mTimeListener;
    private String mPath;
    private boolean mRecording = false;
    private boolean mPaused = false;
    private long mStartTime;
    private long mPausedAt;
    private long mPausedTotal;

    private final Runnable mTimeUpdate = new Runnable() {
        @Override
        public void run() {
            if (!mRecording || mPaused) {
                return;
            }
            if (mTimeListener != null) {
                mTimeListener.onUpdateTime((int) (SystemClock.elapsedRealtime() - mStartTime - mPausedTotal));
            }
            mHandler.postDelayed(this, TIME_UPDATE_MS);
        }
    };

    private MediaRecorderWrapper(Context context) {
        mRecorder = context == null ? new MediaRecorder() : new MediaRecorder(context);
    }

    public static MediaRecorderWrapper create(Context context) throws PlatformException {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        try {
            return new MediaRecorderWrapper(context);
        } catch (RuntimeException e) {
            throw new PlatformException("cannot create the recorder", e);
        }
    }

    /**
     * Whether a recording is going on, in this process or (as far as the platform tells) in
     * another app.
     */
    public static boolean isRecorderWorking() throws PlatformException {
        if (sRecordingCount > 0) {
            return true;
        }
        if (sContext != null) {
            AudioManager audioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
            return audioManager != null && !audioManager.getActiveRecordingConfigurations().isEmpty();
        }
        return false;
    }

    public void setActionListener(MediaRecorderInterface.ActionListener listener) {
        mActionListener = listener;
    }

    public void setTimeListener(MediaRecorderInterface.TimeListener listener) {
        mTimeListener = listener;
    }

    public boolean start(String path, final MediaRecorderInterface.MediaRecorderListener listener,
                         int maxDuration, int maxFileSize) throws PlatformException {
        try {
            mRecorder.reset();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(path);
            mRecorder.setMaxDuration(maxDuration);
            mRecorder.setMaxFileSize(maxFileSize);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        // the platform has stopped recording
                        setRecording(false);
                    }
                    if (mActionListener != null) {
                        mActionListener.onInfo(what, extra);
                    }
                }
            });
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    setRecording(false);
                    if (mActionListener != null) {
                        mActionListener.onError(what, extra);
                    }
                    listener.onError();
                }
            });
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorder.reset();
            listener.onError();
            throw new PlatformException("cannot start recording to " + path, e);
        }
        mPath = path;
        mStartTime = SystemClock.elapsedRealtime();
        mPausedTotal = 0;
        mPaused = false;
        setRecording(true);
        listener.onStarted();
        mHandler.postDelayed(mTimeUpdate, TIME_UPDATE_MS);
        return true;
    }

    public void stop(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
        if (!mRecording) {
            return;
        }
        setRecording(false);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            listener.onError();
            throw new PlatformException("recording failed", e);
        }
        listener.onStopped();
    }

    public void pause(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
        if (!mRecording || mPaused) {
            return;
        }
        try {
            mRecorder.pause();
        } catch (RuntimeException e) {
            throw new PlatformException("cannot pause", e);
        }
        mPaused = true;
        mPausedAt = SystemClock.elapsedRealtime();
        listener.onPaused();
    }

    public void resume(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
        if (!mRecording || !mPaused) {
            return;
        }
        try {
            mRecorder.resume();
        } catch (RuntimeException e) {
            throw new PlatformException("cannot resume", e);
        }
        mPaused = false;
        mPausedTotal += SystemClock.elapsedRealtime() - mPausedAt;
        listener.onResumed();
        mHandler.postDelayed(mTimeUpdate, TIME_UPDATE_MS);
    }

    /**
     * Stops recording and deletes what was recorded.
     */
    public void cancel() throws PlatformException {
        if (mRecording) {
            setRecording(false);
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // nothing usable was recorded; the file goes anyway
            }
        }
        if (mPath != null) {
            new File(mPath).delete();
        }
    }

    public void reset() {
        setRecording(false);
        mRecorder.reset();
    }

    public void release() {
        setRecording(false);
        mRecorder.release();
    }

    private void setRecording(boolean recording) {
        if (mRecording != recording) {
            sRecordingCount += recording ? 1 : -1;
            mRecording = recording;
        }
        if (!recording) {
            mHandler.removeCallbacks(mTimeUpdate);
        }
    }
}
