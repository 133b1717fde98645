/*
 * Drives voice recording and playback as a static singleton guarded by one lock, mSync. Recording
 * goes through a MediaRecorderWrapper and playback through an android.media.MediaPlayer, and their
 * callbacks are forwarded to Native_VoiceManager_* methods. Native code also answers every
 * isPlaying and isRecording query, so Java holds only the media objects and listeners. The private
 * Record_*, Play_* and OnInfo methods pass each event to two listener sets: a de-duplicated list
 * filled by addStateListener, and a fixed array with one slot per ObserverType. setContext should
 * run first, since it sets the storage folder, the context used by the recorder, settings and
 * toasts, and registers the native state listener.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.MediaRecorderWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Manages voice recording and playback.
 */
public class VoiceManager {
    private static final String TAG = "VoiceManager";

    /**
     * Folder name added to the app's internal files directory in setContext; the full path goes to
     * native as the storage path, and emptyDirectory clears this folder.
     */
    private static final String VOICE_PATH = "/Voice";

    // Error codes
    private static final int ERROR_CODE_BASE = 5000;
    /**
     * Same values as the platform MediaRecorder info codes for reaching the maximum duration and
     * the maximum file size; the recorder's onInfo passes such what codes to native unchanged.
     */
    public static final int MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800;
    public static final int MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED = 801;

    /**
     * Error codes sit at ERROR_CODE_BASE plus an offset, so they cannot clash with the small toast
     * codes or the 10000-range info codes that share toastVoiceMessage's parameter.
     */
    public static final int ERROR_NOT_ENOUGH_TIME = ERROR_CODE_BASE + 1; // 5001
    public static final int ERROR_PREPARE_RECORDER = ERROR_CODE_BASE + 2; // 5002
    public static final int ERROR_PAUSE_FAILED = ERROR_CODE_BASE + 3; // 5003
    public static final int ERROR_INITIALIZE_PLAYER = ERROR_CODE_BASE + 4; // 5004
    public static final int ERROR_FILE_READ_PLAY_TIME = ERROR_CODE_BASE + 5; // 5005
    public static final int ERROR_ALREADY_RECORDING = ERROR_CODE_BASE + 6; // 5006
    public static final int ERROR_ALREADY_RECORDER_WORKING = ERROR_CODE_BASE + 7; // 5007
    public static final int ERROR_NOT_ENOUGH_STORAGE = ERROR_CODE_BASE + 8; // 5008
    public static final int ERROR_SECURITY_POLICY = ERROR_CODE_BASE + 9; // 5009
    public static final int ERROR_IS_CALLING_RECORD = ERROR_CODE_BASE + 10; // 5010
    public static final int ERROR_IS_CALLING_PLAY = ERROR_CODE_BASE + 11; // 5011
    // Info codes
    private static final int INFO_CODE_BASE = 10000;
    /**
     * Info codes start above INFO_CODE_BASE, so this one is 10000 + 1 = 10001; toastVoiceMessage
     * shows a warning for it.
     */
    public static final int INFO_EARPHONE_PLUGGED = INFO_CODE_BASE + 1;

    // Toast Codes
    private static final int TOAST_SAVED = 1;
    /**
     * TOAST_SAVED (1) and TOAST_ACCEPT_CALL (2) share the what parameter of toastVoiceMessage with
     * the error and info codes; their small values keep them apart from both ranges.
     */
    private static final int TOAST_ACCEPT_CALL = 2;

    /**
     * At most one recorder and one player exist at a time. Each is replaced or released only while
     * mSync is held, and null means no object is prepared.
     */
    private static MediaRecorderWrapper mRecorder = null;
    private static MediaPlayer mMediaPlayer = null;

    /**
     * Single lock for the recorder, the player, both listener collections and mRecordProgress.
     * Java monitors are re-entrant, so play(String) can call stopRecording and stopPlaying while
     * it already holds this lock.
     */
    private static Object mSync = new Object();
    private static File mPath;
    /**
     * Application context from setContext; it is used to create the recorder, read settings and
     * show toasts, and a null value turns the toast and settings paths into no-ops.
     */
    private static Context mContext;
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, the longest recording startRecording asks the recorder
     * for.
     */
    private static final int VOICE_MAX_DURATION = 21600000; // 6H
    /**
     * 512 × 1024 × 1000 = 524,288,000 bytes; startRecording lowers this cap to the free internal
     * storage when that is smaller.
     */
    private static final int VOICE_MAX_FILE_SIZE = 512 * 1024 * 1000;

    /**
     * Guards the one-time Native_VoiceManager_SetStateListener call, which setContext,
     * initRecorder and initPlayer each attempt; the flag is never reset.
     */
    private static boolean isAddStateListener = false;

    /**
     * Last recording time in ms, written by Record_onUpdateTime; startRecording sets it back to 0
     * for each new recording.
     */
    private static int mRecordProgress = 0;

    /* Forwards recorder state changes to native */
    private static MediaRecorderInterface.MediaRecorderListener recorderListener = new MediaRecorderInterface.MediaRecorderListener() {
        @Override
        public void onStarted() {
            Native_VoiceManager_Record_onStarted();
        }

        @Override
        public void onStopped() {
            Native_VoiceManager_Record_onStopped();
        }

        @Override
        public void onPaused() {
            Native_VoiceManager_Record_onPaused();
        }

        @Override
        public void onResumed() {
            Native_VoiceManager_Record_onResumed();
        }

        // Any failure reported through this listener reaches native as ERROR_PREPARE_RECORDER
        // (5002). The action listener in initRecorder instead passes the platform what code
        // through unchanged.
        @Override
        public void onError() {
            Native_VoiceManager_Record_onError(ERROR_PREPARE_RECORDER);
        }
    };

    /**
     * Listeners from addStateListener, with no duplicates by equals. Dispatchers iterate over a
     * copy, so a callback may add or remove listeners without breaking the loop.
     */
    private static ArrayList<OnStateChanged> mListenerList = new ArrayList<OnStateChanged>();
    /**
     * One slot per ObserverType, indexed by changeToIndex. The nine enum constants use slots 0 to
     * 8, so slot 9 stays null and the dispatchers skip it.
     */
    private static OnStateChanged[] mFixedListener = new OnStateChanged[10];


    /**
     * All members are static, so the class is never instantiated.
     */
    private VoiceManager() {
    }

    /**
     * Builds a new recorder and wires its info, error and time callbacks to native. It returns
     * false only when the wrapper throws PlatformException. An existing recorder is reset and
     * released first, unless native reports a recording that is running or paused.
     */
    private static boolean initRecorder() {
        synchronized (mSync) {
            try {
                if (!isAddStateListener) {
                    Native_VoiceManager_SetStateListener();
                    isAddStateListener = true;
                }

                if (mRecorder != null && !isRecordingActivated()) {
                    mRecorder.reset();
                    mRecorder.release();
                    mRecorder = null;
                }

                // Created with the application context saved by setContext.
                mRecorder = MediaRecorderWrapper.create(mContext);
                mRecorder.setActionListener(new MediaRecorderInterface.ActionListener() {
                    @Override
                    public void onInfo(int what, int extra) {
                        Log.d(TAG, "onInfo] what: " + what + ", args: " + extra);
                        // Info codes such as 800 or 801 reach native as the raw what value; extra
                        // is only logged.
                        Native_VoiceManager_Info(what);
                    }

                    @Override
                    public void onError(int what, int extra) {
                        Log.d(TAG, "onError] what: " + what + ", args: " + extra);
                        Native_VoiceManager_Record_onError(what);
                    }
                });
                // Elapsed time from the wrapper goes only to native; mRecordProgress itself
                // changes only in Record_onUpdateTime.
                mRecorder.setTimeListener(new MediaRecorderInterface.TimeListener() {
                    @Override
                    public void onUpdateTime(int time) {
                        Native_VoiceManager_Record_onUpdateTime(time);
                    }
                });
            } catch (PlatformException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Replaces any existing player with a new MediaPlayer, attaches listeners that forward to
     * native, and prepares it synchronously from path. It returns false when setDataSource or
     * prepare throws IllegalStateException or IOException. On true the player is prepared but not
     * started; play(String) starts it.
     */
    private static boolean initPlayer(String path) {
        synchronized (mSync) {
            if (!isAddStateListener) {
                Native_VoiceManager_SetStateListener();
                isAddStateListener = true;
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_MALFORMED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_IO");
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_TIMED_OUT");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNSUPPORTED");
                            break;
                    }
                    // The failing player is released and the field cleared under mSync, so later
                    // calls such as getPlayProgress or seekTo find null instead of a released
                    // object.
                    synchronized (mSync) {
                        if (mp != null) {
                            mp.reset();
                            mp.release();
                            mMediaPlayer = null;
                        }
                    }
                    // Every playback error reaches native as ERROR_INITIALIZE_PLAYER (5004); the
                    // platform what value is only logged above.
                    Native_VoiceManager_Play_onError(ERROR_INITIALIZE_PLAYER);

                    // Returning false tells MediaPlayer that this listener did not handle the
                    // error.
                    return false;
                }
            });

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        // The prepared file's duration in ms goes to native.
                        Native_VoiceManager_Play_onPrepared(mp.getDuration());
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before native hears that the clip ended, so
                    // getPlayProgress already returns 0 when listeners react.
                    releasePlayer();
                    Native_VoiceManager_Play_onComplete();
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Reports the position read back from the player after the seek, not the msec
                    // that was passed to seekTo.
                    Native_VoiceManager_Play_onSeekComplete(mp.getCurrentPosition());
                }
            });

            if (mMediaPlayer != null) {
                try {
                    // reset() returns the new player to the idle state before setDataSource;
                    // prepare() blocks until the file is ready to play.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Does nothing when no player exists, so the completion, stop and error paths can all call it
     * safely in any order.
     */
    private static void releasePlayer() {
        synchronized (mSync) {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Sets the context and prepares the voice storage path.<br>
     * Passing {@code null} clears the context.
     *
     * @param context The context.
     */
    public static void setContext(Context context) {
        synchronized (mSync) {
            // A null context clears only mContext; mPath and the native storage path keep their
            // previous values.
            if (context == null) {
                mContext = null;
            } else {
                // Only the application context is kept, so the static field does not hold on to an
                // Activity.
                mContext = context.getApplicationContext();
                // For example, a files directory ending in /files gives a storage path ending in
                // /files/Voice.
                String msgPath = mContext.getFilesDir().getAbsolutePath() + VOICE_PATH;
                mPath = new File(msgPath);
                if (!mPath.exists()) {
                    if (mPath.mkdirs()) {
                        Log.d(TAG, "VoiceManager - set path : " + msgPath);
                    } else {
                        Log.d(TAG, "VoiceManager - Failed to mkdirs");
                        // Make storage path null
                        Native_VoiceManager_SetStoragePath(null);
                        // Returning here also skips the state listener registration below;
                        // initRecorder or initPlayer register it later if either runs.
                        return;
                    }
                } else {
                    Log.d(TAG, "VoiceManager - set path : " + msgPath);
                }
                Native_VoiceManager_SetStoragePath(msgPath);

                if (!isAddStateListener) {
                    Native_VoiceManager_SetStateListener();
                    isAddStateListener = true;
                }
            }
        }
    }

    /**
     * Returns whether the play is activated or not.
     *
     * @return {@code true} if the play mode is activated (playing or paused),
     * {@code false} otherwise.
     */
    public static boolean isPlayingActivated() {
        // Both flags come from native, so the answer follows native state even when mMediaPlayer
        // is null.
        return Native_VoiceManager_IsPlaying() || Native_VoiceManager_IsPlayingPaused();
    }

    /**
     * Returns whether the play is activated or not.
     *
     * @return {@code true} if the play mode is actively playing, {@code false} otherwise.
     */
    public static boolean isPlaying() {
        return Native_VoiceManager_IsPlaying();
    }

    /**
     * Returns whether the play is paused or not.
     *
     * @return {@code true} if the play mode is paused, {@code false} otherwise.
     */
    public static boolean isPlayingPaused() {
        return Native_VoiceManager_IsPlayingPaused();
    }

    /**
     * Returns whether the recording is activated or not.
     *
     * @return {@code true} if the recording mode is activated (recording or paused),
     * {@code false} otherwise.
     */
    public static boolean isRecordingActivated() {
        // Like isPlayingActivated, this reads only native state and never looks at mRecorder.
        return Native_VoiceManager_IsRecording() || Native_VoiceManager_IsRecordingPaused();
    }

    /**
     * Returns whether the recording is activated or not.
     *
     * @return {@code true} if the recording mode is actively recording, {@code false} otherwise.
     */
    public static boolean isRecording() {
        return Native_VoiceManager_IsRecording();
    }

    /**
     * Returns whether the recording is paused or not.
     *
     * @return {@code true} if the recording mode is paused, {@code false} otherwise.
     */
    public static boolean isRecordingPaused() {
        return Native_VoiceManager_IsRecordingPaused();
    }

    /**
     * Checks whether voice recording service is working.
     *
     * @return {@code true} if the recording service is working, {@code false} otherwise.
     */
    public static boolean isRecorderWorking() {
        // When either detector setting is on, the microphone counts as busy and true is returned
        // without touching the recorder. Otherwise a recorder is created on first use, and the
        // wrapper's static check decides. Any PlatformException counts as not working.
        try {
            if (isSoundDetectorEnabled()) {
                Log.d("voice", "isSoundDetectorEnabled false");
                return true;
            }

            if (mRecorder == null) {
                if (!initRecorder()) {
                    Log.d("voice", "Failed to initRecorder");
                    return false;
                }
            }
            return MediaRecorderWrapper.isRecorderWorking();
        } catch (PlatformException e) {
            return false;
        }
    }

    /**
     * Always rebuilds the recorder through initRecorder, then starts it writing to path with the
     * 6-hour limit and the size cap. It returns false when no recorder exists or start throws
     * PlatformException.
     */
    private static boolean startRecording(String path) {
        synchronized (mSync) {
            initRecorder();
            boolean started = false;

            mRecordProgress = 0;
            if (mRecorder != null) {
                try {
                    int fileSize = VOICE_MAX_FILE_SIZE;
                    long availableSpace = ComposerUtil.getAvailableInternalMemorySize();

                    // Example: with 100,000,000 bytes free, the cap becomes 100,000,000 instead of
                    // 524,288,000.
                    if (fileSize > availableSpace) {
                        // availableSpace is smaller than an int value here, so the cast keeps it
                        // exactly.
                        fileSize = (int) availableSpace;
                    }

                    started = mRecorder.start(path, recorderListener, VOICE_MAX_DURATION, fileSize);
                } catch (PlatformException e) {
                }
            }

            return started;
        }
    }

    /**
     * Stops the voice recording.
     */
    public static void stopRecording() {
        // Stops only when a recorder exists and native reports recording or paused. Passing
        // recorderListener lets the wrapper report onStopped, which is forwarded to native. A
        // PlatformException is ignored.
        synchronized (mSync) {
            try {
                if (mRecorder != null && isRecordingActivated()) {
                    mRecorder.stop(recorderListener);
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Cancels the voice recording.
     */
    public static void cancelRecording() {
        synchronized (mSync) {
            try {
                if (mRecorder != null && (isRecording() || isRecordingPaused())) {
                    // cancel() takes no listener, so native is told of the cancellation directly
                    // after it returns. If cancel throws, that notice is skipped.
                    mRecorder.cancel();
                    Native_VoiceManager_Record_onCancelled();
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Pause the voice recording.
     */
    public static void pauseRecording() {
        synchronized (mSync) {
            try {
                // Pausing needs active recording and resumeRecording needs the paused state, so
                // each call does nothing in the wrong state.
                if (mRecorder != null && isRecording()) {
                    mRecorder.pause(recorderListener);
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Resume the paused voice record.
     */
    public static void resumeRecording() {
        synchronized (mSync) {
            try {
                if (mRecorder != null && isRecordingPaused()) {
                    mRecorder.resume(recorderListener);
                }
            } catch (PlatformException e) {
            }
        }
    }

    /**
     * Starts the voice play based on {@link com.samsung.android.sdk.composer.document.SpenContentVoice}.
     *
     * @param contentVoice The SpenContentVoice object containing the voice data to be played.
     * @return {@code true} if playing is stared, {@code false} otherwise.
     */
    public static boolean play(SpenContentVoice contentVoice) {
        // Hands the voice content to native, which decides whether playback starts; the boolean is
        // native's result.
        return Native_VoiceManager_Play(contentVoice);
    }

    /**
     * Plays a file. Only isRecording is checked, so a paused recording is left alone. A paused
     * player is not passed to stopPlaying, but initPlayer still releases it, with no stopped
     * notice. When preparing fails, native receives ERROR_INITIALIZE_PLAYER (5004) instead of a
     * start.
     */
    private static void play(String path) {
        synchronized (mSync) {
            if (isRecording()) {
                stopRecording();
            }

            if (isPlaying()) {
                stopPlaying();
            }

            if (initPlayer(path) && mMediaPlayer != null) {
                mMediaPlayer.start();
                Native_VoiceManager_Play_onStarted();
            } else {
                Native_VoiceManager_Play_onError(ERROR_INITIALIZE_PLAYER);
            }
        }
    }

    /**
     * Stops the voice play.
     */
    public static void stopPlaying() {
        // Needs both native playing-or-paused state and a live player. It stops, releases, then
        // notifies native, so listeners find mMediaPlayer already null.
        synchronized (mSync) {
            if (isPlayingActivated() && mMediaPlayer != null) {
                Log.d(TAG, "stop");
                mMediaPlayer.stop();
                releasePlayer();
                Native_VoiceManager_Play_onStopped();
            }
        }
    }

    /**
     * Resumes the paused voice play.
     */
    public static void resumePlaying() {
        synchronized (mSync) {
            // Checks only that a player exists, not that native reports a pause; native is told of
            // the resume after start() returns.
            if (mMediaPlayer != null) {
                Log.d(TAG, "resume");
                mMediaPlayer.start();
                Native_VoiceManager_Play_onResumed();
            }
        }
    }

    /**
     * Pause the voice play.
     */
    public static void pausePlaying() {
        synchronized (mSync) {
            // Like resumePlaying, this checks only for a player; native is notified after pause()
            // returns.
            if (mMediaPlayer != null) {
                Log.d(TAG, "pause");
                mMediaPlayer.pause();
                Native_VoiceManager_Play_onPaused();
            }
        }
    }

    /**
     * Returns the voice content native currently tracks, straight from native with no Java copy
     * kept.
     */
    public static SpenContentVoice getContentVoice() {
        return Native_VoiceManager_GetContentVoice();
    }

    /**
     * Gets recording progress.
     */
    public static int getRecordProgress() {
        // Returns the last time stored by Record_onUpdateTime, or 0 when no recorder has been
        // created. stopRecording keeps the recorder, so after a stop this still reads the final
        // time until the next startRecording.
        synchronized (mSync) {
            if (mRecorder != null) {
                return mRecordProgress;
            }
            return 0;
        }
    }

    /**
     * Gets playing time.
     */
    public static int getPlayProgress() {
        synchronized (mSync) {
            // Position in ms read directly from the player, or 0 when none exists, for example
            // after completion has released it.
            if (mMediaPlayer != null) {
                return mMediaPlayer.getCurrentPosition();
            }

            return 0;
        }
    }

    /**
     * Seeks to specified time position.
     */
    public static void seekTo(int msec) {
        synchronized (mSync) {
            // Ignored without a player; the reached position comes back later through the
            // seek-complete listener set in initPlayer.
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(msec);
            }
        }
    }

    /**
     * Returns a file's duration in ms, or -1 for a null path or when the fallback player cannot
     * read the file. The metadata retriever is tried first. Any exception there, including
     * NumberFormatException when the duration key is missing, switches to preparing a throwaway
     * MediaPlayer. Example: metadata "93500" gives 93500.
     */
    private static int getPlayTime(String path) {
        synchronized (mSync) {
            if (path == null)
                return -1;

            int duration;

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                duration = Integer.parseInt(mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                try { mediaMetadataRetriever.release(); } catch (IOException e2) { } // release() throws IOException since API 29
                // On success and on IOException, the fallback player is released before the method
                // returns.
                MediaPlayer mp = new MediaPlayer();

                try {
                    mp.reset();
                    mp.setDataSource(path);
                    mp.prepare();
                    duration = mp.getDuration();
                    mp.reset();
                    mp.release();
                } catch (IOException e1) {
                    mp.release();
                    return -1;
                }
            }

            return duration;
        }
    }

    /**
     * Shows the error and info messages through the toast pop-up.
     *
     * @param what The error/info code.
     */
    public static void toastVoiceMessage(int what) {
        // Maps a code to a string resource and shows it as a long toast. A code with no case
        // leaves stringId at -1 and shows nothing, and so does a null context. Example: what 5007
        // (ERROR_ALREADY_RECORDER_WORKING) selects the message that another app is already
        // recording.
        int stringId = -1;

        switch (what) {
            case INFO_EARPHONE_PLUGGED:
                stringId = R.string.voice_warning_earphone_plugged;
                break;
            case ERROR_ALREADY_RECORDER_WORKING:
                stringId = R.string.voice_error_other_app_is_already_recording;
                break;
            case ERROR_NOT_ENOUGH_TIME:
                stringId = R.string.voice_error_not_enough_time;
                break;
            case TOAST_SAVED:
                stringId = R.string.voice_record_saved;
                break;
            case TOAST_ACCEPT_CALL:
                stringId = R.string.voice_recording_will_be_saved_automatically_when_you_accept_the_call;
                break;
            case ERROR_ALREADY_RECORDING:
                stringId = R.string.voice_unable_to_play_voice_recording_while_recording;
                break;
            case ERROR_PREPARE_RECORDER:
                stringId = R.string.voice_error_prepare_failed;
                break;
            case ERROR_IS_CALLING_RECORD:
                stringId = R.string.voice_warning_call_isactive;
                break;
            case ERROR_IS_CALLING_PLAY:
                stringId = R.string.voice_unable_to_play_during_call;
                break;
        }

        if (mContext != null && stringId != -1) {
            SpannableString toastMessage = new SpannableString(
                    mContext.getResources().getText(stringId));
            // The span covers the whole message, from 0 to its length, so every character is drawn
            // with Typeface.DEFAULT.
            toastMessage.setSpan(
                    new CustomTypefaceSpan(Typeface.DEFAULT),
                    0,
                    toastMessage.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Toast.makeText(VoiceManager.mContext, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes each entry directly under mPath without recursing. File.delete fails for a subfolder
     * that is not empty, and such failures are only logged.
     */
    private static void emptyDirectory() {
        if (mPath.isDirectory()) {
            String[] fileList = mPath.list();
            int length = fileList.length;

            for (int i = 0; i < length; i++) {
                File file = new File(mPath, fileList[i]);

                if (file.delete()) {
                    Log.d(TAG, "Delete file : " + mPath);
                } else {
                    Log.d(TAG, "Failed to delete file : " + mPath);
                }
            }
        }
    }

    /**
     * Adds a listener of OnStateChanged. <br>
     * The listener added through this method will be removed by
     * {@link #removeStateListener(OnStateChanged)}
     */
    public static void addStateListener(OnStateChanged listener) {
        // Null is rejected before the lock is taken. A listener already present by equals is not
        // added twice.
        if (listener == null) {
            Log.d(TAG, "[addStateListener] got empty observer");
            return;
        }

        synchronized (mSync) {
            if (mListenerList.indexOf(listener) < 0) {
                mListenerList.add(listener);
            }
        }
    }

    /**
     * Sets a listener of OnStateChanged for the given observer type. <br>
     * The listener set through this method is removed by
     * {@link #removeStateListener(ObserverType)}
     */
    public static void setStateListener(OnStateChanged listener, ObserverType type) {
        // Overwrites the slot for type, so each ObserverType holds one listener and the previous
        // one stops getting events; passing null clears the slot.
        synchronized (mSync) {
            int arrayInx = changeToIndex(type);
            mFixedListener[arrayInx] = listener;
        }
    }

    /**
     * Removes a listener.
     */
    public static void removeStateListener(OnStateChanged listener) {
        // Removes the list match and returns. Only when the listener is not in the list are the
        // fixed slots holding that same object cleared. A listener registered both ways therefore
        // needs two calls to be fully removed.
        synchronized (mSync) {
            if (mListenerList.remove(listener)) {
                return;
            }

            int length = mFixedListener.length;
            for (int i = 0; i < length; i++) {
                if (mFixedListener[i] == listener) {
                    mFixedListener[i] = null;
                }
            }
        }
    }

    /**
     * Removes a listener which is set as {@link #setStateListener(OnStateChanged, ObserverType)}
     */
    public static void removeStateListener(ObserverType type) {
        synchronized (mSync) {
            int arrayInx = changeToIndex(type);
            mFixedListener[arrayInx] = null;
        }
    }

    /**
     * Maps each ObserverType to its own slot, 0 to 8, in declaration order. No enum constant
     * reaches the final return 0, and a null type throws NullPointerException at the switch.
     */
    private static int changeToIndex(ObserverType type) {
        switch (type) {
            case APP_VoiceService:
                return 0;
            case APP_Composer:
                return 1;
            case SDK_MediaKeyEvent:
                return 2;
            case SDK_FloatingView:
                return 3;
            case SDK_Composer:
                return 4;
            case Others1:
                return 5;
            case Others2:
                return 6;
            case Others3:
                return 7;
            case Others4:
                return 8;
        }

        return 0;
    }

    // Notifies all registered listeners.
    private static void Play_onError(SpenContentVoice contentVoice, int errorCode) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onError(contentVoice, errorCode);
            }
            // The array is read directly, so a callback that clears a slot affects only the slots
            // not yet visited.
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onError(contentVoice, errorCode);
                }
            }
        }
    }

    private static void Play_onPrepared(SpenContentVoice contentVoice, int duration) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onPrepared(contentVoice, duration);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onPrepared(contentVoice, duration);
                }
            }
        }
    }

    private static void Play_onStarted(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onStarted(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onStarted(contentVoice);
                }
            }
        }
    }

    private static void Play_onPaused(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onPaused(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onPaused(contentVoice);
                }
            }
        }
    }

    private static void Play_onResumed(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onResumed(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onResumed(contentVoice);
                }
            }
        }
    }

    private static void Play_onStopped(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onStopped(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onStopped(contentVoice);
                }
            }
        }
    }

    private static void Play_onSeekComplete(SpenContentVoice contentVoice, int msec) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onSeekComplete(contentVoice, msec);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onSeekComplete(contentVoice, msec);
                }
            }
        }
    }

    private static void Play_onComplete(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Play_onComplete(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Play_onComplete(contentVoice);
                }
            }
        }
    }

    /**
     * Listeners also receive the path argument unchanged as their second parameter.
     */
    private static void Record_onStarted(SpenContentVoice contentVoice, String path) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onStarted(contentVoice, path);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onStarted(contentVoice, path);
                }
            }
        }
    }

    private static void Record_onStopped(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onStopped(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onStopped(contentVoice);
                }
            }
        }
    }

    private static void Record_onCancelled(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onCancelled(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onCancelled(contentVoice);
                }
            }
        }
    }

    private static void Record_onPaused(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onPaused(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onPaused(contentVoice);
                }
            }
        }
    }

    private static void Record_onResumed(SpenContentVoice contentVoice) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onResumed(contentVoice);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onResumed(contentVoice);
                }
            }
        }
    }

    private static void Record_onError(SpenContentVoice contentVoice, int errorCode) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onError(contentVoice, errorCode);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onError(contentVoice, errorCode);
                }
            }
        }
    }

    /**
     * msec is stored before notifying, so a listener that calls getRecordProgress already sees the
     * new time.
     */
    private static void Record_onUpdateTime(SpenContentVoice contentVoice, int msec) {
        synchronized (mSync) {
            mRecordProgress = msec;
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.Record_onUpdateTime(contentVoice, msec);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.Record_onUpdateTime(contentVoice, msec);
                }
            }
        }
    }

    /**
     * infoCode is passed on unchanged; listeners can hand it to toastVoiceMessage, which has a
     * message for INFO_EARPHONE_PLUGGED.
     */
    private static void OnInfo(SpenContentVoice contentVoice, int infoCode) {
        synchronized (mSync) {
            for (OnStateChanged listener : new ArrayList<OnStateChanged>(mListenerList)) {
                listener.OnInfo(contentVoice, infoCode);
            }
            for (OnStateChanged listener : mFixedListener) {
                if (listener != null) {
                    listener.OnInfo(contentVoice, infoCode);
                }
            }
        }
    }

    /**
     * Custom span class.
     */
    private static class CustomTypefaceSpan extends MetricAffectingSpan {
        /**
         * Typeface applied to every character the span covers; it is set once in the constructor.
         */
        private Typeface mTypeface;

        public CustomTypefaceSpan(Typeface typeface) {
            this.mTypeface = typeface;
        }

        /**
         * Setting the typeface in both measure and draw state keeps the measured width in line
         * with the drawn glyphs. The subpixel flag is ORed in, so the paint's other flags stay as
         * they were.
         */
        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Reads two system settings with default 0, so a missing setting counts as off, and returns
     * true when either equals 1. Without a context it returns false.
     */
    private static boolean isSoundDetectorEnabled() {
        if (mContext == null) {
            return false;
        }

        return Settings.System.getInt(mContext.getContentResolver(), "sound_detector", 0) == 1
                || Settings.System.getInt(mContext.getContentResolver(), "doorbell_detector", 0) == 1;
    }

    /**
     * Native entry points. The Record_on* and Play_on* ones report events from the Java media
     * objects, the Is* ones hold the playback and recording state, and SetStoragePath receives the
     * folder from setContext, or null when it could not be created.
     */
    private static native void Native_VoiceManager_Record_onStarted();
    private static native void Native_VoiceManager_Record_onStopped();
    private static native void Native_VoiceManager_Record_onCancelled();
    private static native void Native_VoiceManager_Record_onPaused();
    private static native void Native_VoiceManager_Record_onResumed();
    private static native void Native_VoiceManager_Record_onError(int errorCode);
    private static native void Native_VoiceManager_Record_onUpdateTime(int msec);
    private static native void Native_VoiceManager_SetStateListener();
    private static native boolean Native_VoiceManager_IsPlaying();
    private static native boolean Native_VoiceManager_IsRecording();
    private static native boolean Native_VoiceManager_IsPlayingPaused();
    private static native boolean Native_VoiceManager_IsRecordingPaused();
    private static native boolean Native_VoiceManager_Play(SpenContentVoice detailData);
    private static native void Native_VoiceManager_Play_onPrepared(int duration);
    private static native void Native_VoiceManager_Play_onStarted();
    private static native void Native_VoiceManager_Play_onStopped();
    private static native void Native_VoiceManager_Play_onPaused();
    private static native void Native_VoiceManager_Play_onResumed();
    private static native void Native_VoiceManager_Play_onSeekComplete(int msec);
    private static native void Native_VoiceManager_Play_onComplete();
    private static native void Native_VoiceManager_Play_onError(int errorCode);
    private static native void Native_VoiceManager_Info(int infocode);
    private static native SpenContentVoice Native_VoiceManager_GetContentVoice();
    private static native void Native_VoiceManager_SetStoragePath(String msgPath);
    /**
     * Callback contract for voice events. Each method receives the voice content involved, and
     * listeners register either with addStateListener or per ObserverType with setStateListener.
     */
    public interface OnStateChanged {
        /**
         * It is called to notify recording started.
         *
         * @param contentVoice The current voice data.
         */
        void Record_onStarted(SpenContentVoice contentVoice, String mPath);

        /**
         * It is called to notify recording stopped.
         *
         * @param contentVoice The current voice data.
         */
        void Record_onStopped(SpenContentVoice contentVoice);

        /**
         * It is called to notify recording cancelled.
         *
         * @param contentVoice The current voice data.
         */
        void Record_onCancelled(SpenContentVoice contentVoice);

        /**
         * It is called to notify recording paused.
         *
         * @param contentVoice The current voice data.
         */
        void Record_onPaused(SpenContentVoice contentVoice);

        /**
         * It is called to notify recording resumed.
         *
         * @param contentVoice The current voice data.
         */
        void Record_onResumed(SpenContentVoice contentVoice);

        /**
         * It is called to notify recording error occurred.
         *
         * @param contentVoice The current voice data.
         * @param errorCode The error code.
         */
        void Record_onError(SpenContentVoice contentVoice, int errorCode);

        /**
         * It is called when recording time is updated.
         *
         * @param contentVoice The current voice data.
         * @param msec The recording time in milliseconds.
         */
        void Record_onUpdateTime(SpenContentVoice contentVoice, int msec);

        /**
         * It is called when time of playing is prepared.
         *
         * @param contentVoice The current voice data.
         * @param duration The player duration.
         */
        void Play_onPrepared(SpenContentVoice contentVoice, int duration);

        /**
         * It is called to notify play started.
         *
         * @param contentVoice The current voice data.
         */
        void Play_onStarted(SpenContentVoice contentVoice);

        /**
         * It is called to notify play stopped.
         *
         * @param contentVoice The current voice data.
         */
        void Play_onStopped(SpenContentVoice contentVoice);

        /**
         * It is called to notify play paused.
         *
         * @param contentVoice The current voice data.
         */
        void Play_onPaused(SpenContentVoice contentVoice);

        /**
         * It is called to notify play resumed.
         *
         * @param contentVoice The current voice data.
         */
        void Play_onResumed(SpenContentVoice contentVoice);

        /**
         * It is called to notify seek complete.
         *
         * @param contentVoice The current voice data.
         * @param msec The new seek position in milliseconds.
         */
        void Play_onSeekComplete(SpenContentVoice contentVoice, int msec);

        /**
         * It is called to notify play completed.
         *
         * @param contentVoice The current voice data.
         */
        void Play_onComplete(SpenContentVoice contentVoice);

        /**
         * It is called to notify play error occurred.
         *
         * @param contentVoice The current voice data.
         * @param errorCode The error code.
         */
        void Play_onError(SpenContentVoice contentVoice, int errorCode);

        /**
         * It is called to notify other error or messages occurred.
         *
         * @param contentVoice The current voice data.
         * @param infoCode The info code.
         */
        void OnInfo(SpenContentVoice contentVoice, int infoCode);
    }

    /**
     * Names a fixed listener slot; changeToIndex maps the nine constants in order to slots 0 to 8,
     * and a constant without a case there falls into slot 0.
     */
    public enum ObserverType {
        APP_VoiceService, APP_Composer, SDK_MediaKeyEvent, SDK_FloatingView, SDK_Composer, Others1, Others2, Others3, Others4;
    };
}
