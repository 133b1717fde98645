/*
 * Gives VoiceManager's native engine methods Java bodies under Robolectric, so recording and
 * playback can run on a plain JVM. All engine state sits in static fields, which the @Resetter
 * clears. A recording begins in record(), which asks VoiceManager to start its recorder.
 * VoiceManager then reports each stage through the Native_*_on* methods; these update the flags
 * and forward, by reflection, to VoiceManager's static callback of the same name. Playing looks up
 * the file kept when a recording stopped and hands that path to VoiceManager.play.
 */
package com.samsung.android.sdk.composer.voice;

import com.samsung.android.sdk.composer.document.SpenContentVoice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;

/**
 * Stand-in for the pen SDK's native voice engine behind VoiceManager's Native_VoiceManager_*
 * methods (a native library the SDK ships; a plain JVM has none). It lives with the tests
 * because only Robolectric can give a class's native methods a Java body. It keeps the record
 * and play states, the content voice of each recording and its file, and passes each state
 * change to VoiceManager's listeners as the engine does. record() is the composer's request to
 * record a new voice into the storage path.
 */
@Implements(VoiceManager.class)
public class ShadowVoiceManagerEngine {
    /**
     * Set through Native_VoiceManager_SetStoragePath; record() puts it and a slash in front of
     * each file name.
     */
    private static String sStoragePath;
    private static boolean sRecording;
    private static boolean sRecordingPaused;
    private static boolean sPlaying;
    private static boolean sPlayingPaused;
    /**
     * The voice being recorded or played; both dispatch overloads pass it as the first argument of
     * the callback they forward.
     */
    private static SpenContentVoice sCurrent;
    private static String sCurrentPath;
    /**
     * Filled only when a recording stops, so a cancelled or failed recording has no file and Play
     * refuses it.
     */
    private static final HashMap<SpenContentVoice, String> sFiles = new HashMap<SpenContentVoice, String>();

    /**
     * Robolectric runs this between tests. Without it, a recording left open by one test would
     * make the next record() fail with ERROR_ALREADY_RECORDING.
     */
    @Resetter
    public static void reset() {
        sStoragePath = null;
        sRecording = sRecordingPaused = sPlaying = sPlayingPaused = false;
        sCurrent = null;
        sCurrentPath = null;
        sFiles.clear();
    }

    /**
     * The composer asks for a new recording named fileName; the voice it will be, or null when
     * the recorder could not start (the error reaches the listeners).
     */
    public static SpenContentVoice record(String fileName) {
        // A recording that is running or paused blocks a new one. The error goes to the listeners
        // with the voice already in progress, and no new voice is made.
        if (sRecording || sRecordingPaused) {
            dispatch("Record_onError", VoiceManager.ERROR_ALREADY_RECORDING);
            return null;
        }
        // The voice and path are set before startRecording so that Record_onStarted, if it fires
        // during that call, reports this recording.
        sCurrent = new SpenContentVoice();
        sCurrentPath = sStoragePath + "/" + fileName;
        boolean started = ReflectionHelpers.callStaticMethod(VoiceManager.class, "startRecording",
                ClassParameter.from(String.class, sCurrentPath));
        return started ? sCurrent : null;
    }

    @Implementation
    protected static void Native_VoiceManager_SetStoragePath(String path) {
        sStoragePath = path;
    }

    /**
     * Empty: state changes reach the listeners through dispatch, not through a listener held in
     * the engine.
     */
    @Implementation
    protected static void Native_VoiceManager_SetStateListener() {
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsRecording() {
        return sRecording;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsRecordingPaused() {
        return sRecordingPaused;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsPlaying() {
        return sPlaying;
    }

    @Implementation
    protected static boolean Native_VoiceManager_IsPlayingPaused() {
        return sPlayingPaused;
    }

    @Implementation
    protected static SpenContentVoice Native_VoiceManager_GetContentVoice() {
        return sCurrent;
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onStarted() {
        // The flag is set before forwarding, so the engine already reports recording when the
        // listener runs.
        sRecording = true;
        // Unlike the other callbacks, the start is forwarded with the file path as well as the
        // voice.
        ReflectionHelpers.callStaticMethod(VoiceManager.class, "Record_onStarted",
                ClassParameter.from(SpenContentVoice.class, sCurrent), ClassParameter.from(String.class, sCurrentPath));
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onStopped() {
        sRecording = sRecordingPaused = false;
        // The file is stored before the dispatch, so a listener reacting to the stop can already
        // play this voice.
        sFiles.put(sCurrent, sCurrentPath);
        dispatch("Record_onStopped");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onCancelled() {
        sRecording = sRecordingPaused = false;
        dispatch("Record_onCancelled");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onPaused() {
        sRecording = false;
        sRecordingPaused = true;
        dispatch("Record_onPaused");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onResumed() {
        sRecording = true;
        sRecordingPaused = false;
        dispatch("Record_onResumed");
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onError(int errorCode) {
        sRecording = sRecordingPaused = false;
        dispatch("Record_onError", errorCode);
    }

    @Implementation
    protected static void Native_VoiceManager_Record_onUpdateTime(int msec) {
        dispatch("Record_onUpdateTime", msec);
    }

    @Implementation
    protected static boolean Native_VoiceManager_Play(SpenContentVoice voice) {
        // A voice with no stored file is refused without any callback.
        String path = sFiles.get(voice);
        if (path == null) {
            return false;
        }
        // Asking to play while a recording is running or paused fails with Play_onError for the
        // requested voice, and sCurrent stays on the recording.
        if (sRecording || sRecordingPaused) {
            ReflectionHelpers.callStaticMethod(VoiceManager.class, "Play_onError",
                    ClassParameter.from(SpenContentVoice.class, voice), ClassParameter.from(int.class, VoiceManager.ERROR_ALREADY_RECORDING));
            return false;
        }
        // The current voice and path switch before VoiceManager.play, so the callbacks it triggers
        // carry the voice being played.
        sCurrent = voice;
        sCurrentPath = path;
        ReflectionHelpers.callStaticMethod(VoiceManager.class, "play", ClassParameter.from(String.class, path));
        // True only if Play_onStarted ran during VoiceManager.play; a play that fails, or has not
        // started by then, returns false.
        return sPlaying;
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onPrepared(int duration) {
        dispatch("Play_onPrepared", duration);
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onStarted() {
        sPlaying = true;
        sPlayingPaused = false;
        dispatch("Play_onStarted");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onStopped() {
        sPlaying = sPlayingPaused = false;
        dispatch("Play_onStopped");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onPaused() {
        sPlaying = false;
        sPlayingPaused = true;
        dispatch("Play_onPaused");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onResumed() {
        sPlaying = true;
        sPlayingPaused = false;
        dispatch("Play_onResumed");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onSeekComplete(int msec) {
        dispatch("Play_onSeekComplete", msec);
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onComplete() {
        sPlaying = sPlayingPaused = false;
        dispatch("Play_onComplete");
    }

    @Implementation
    protected static void Native_VoiceManager_Play_onError(int errorCode) {
        sPlaying = sPlayingPaused = false;
        dispatch("Play_onError", errorCode);
    }

    @Implementation
    protected static void Native_VoiceManager_Info(int infoCode) {
        dispatch("OnInfo", infoCode);
    }

    /**
     * Calls VoiceManager's static method named by callback, with the current voice as its only
     * argument. Reflection finds the method by name and parameter types, so a renamed callback
     * fails only when it is called.
     */
    private static void dispatch(String callback) {
        ReflectionHelpers.callStaticMethod(VoiceManager.class, callback,
                ClassParameter.from(SpenContentVoice.class, sCurrent));
    }

    /**
     * As above, with an int after the voice, such as an error code, a time in milliseconds or an
     * info code.
     */
    private static void dispatch(String callback, int value) {
        ReflectionHelpers.callStaticMethod(VoiceManager.class, callback,
                ClassParameter.from(SpenContentVoice.class, sCurrent), ClassParameter.from(int.class, value));
    }
}
