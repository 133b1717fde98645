package com.samsung.android.spen.libinterface;

/**
 * Stand-in (stubs/spen) for the pen SDK's MediaRecorderInterface: the listeners of the voice
 * recorder wrapper.
 */
public interface MediaRecorderInterface {
    /** The platform recorder's info (e.g. 800 maximum duration reached) and error codes. */
    interface ActionListener {
        void onInfo(int what, int extra);

        void onError(int what, int extra);
    }

    /** The recording's state changes. */
    interface MediaRecorderListener {
        void onStarted();

        void onStopped();

        void onPaused();

        void onResumed();

        void onError();
    }

    /** The recorded time, in milliseconds, while recording. */
    interface TimeListener {
        void onUpdateTime(int msec);
    }
}
