/*
 * Runs a full record, pause, resume and stop cycle, then a play and stop, through VoiceManager
 * with the engine shadow installed. It checks the flags at each stage and the exact order of the
 * callbacks a listener hears.
 */
package com.samsung.android.sdk.composer.voice;

import static org.junit.Assert.*;

import android.app.Application;
import android.media.MediaPlayer;

import com.samsung.android.sdk.composer.document.SpenContentVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVoiceManagerEngine.class)
public class VoiceManagerTest {

    @Test
    public void recordsAVoiceThenPlaysIt() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceManager.setContext(app);
        final ArrayList<String> heard = new ArrayList<String>();
        // A dynamic proxy records the name of each listener method called, so the test need not
        // implement every one. Equals and hashCode answer by identity so the same listener can be
        // found again when it is removed. Record_onUpdateTime is skipped because how often it
        // fires depends on timing.
        VoiceManager.OnStateChanged listener = (VoiceManager.OnStateChanged) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{VoiceManager.OnStateChanged.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        } else if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (!method.getName().equals("Record_onUpdateTime")) {
                            heard.add(method.getName());
                        }
                        return null;
                    }
                });
        VoiceManager.addStateListener(listener);

        SpenContentVoice voice = ShadowVoiceManagerEngine.record("memo.m4a");
        assertNotNull(voice);
        assertTrue(VoiceManager.isRecording());
        // Advancing the main looper clock by 1000 ms lets timed work run, so the progress is
        // expected to reach at least 900.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(VoiceManager.getRecordProgress() >= 900);
        VoiceManager.pauseRecording();
        assertTrue(VoiceManager.isRecordingPaused());
        VoiceManager.resumeRecording();
        VoiceManager.stopRecording();
        assertFalse(VoiceManager.isRecordingActivated());

        // The media must be registered with ShadowMediaPlayer under the same path the recording
        // was written to, here the files dir plus "/Voice". MediaInfo(3000, 0) gives a 3000 ms
        // clip with no preparation delay.
        String file = app.getFilesDir().getAbsolutePath() + "/Voice/memo.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(VoiceManager.play(voice));
        assertTrue(VoiceManager.isPlaying());
        VoiceManager.stopPlaying();
        assertFalse(VoiceManager.isPlayingActivated());

        assertEquals("[Record_onStarted, Record_onPaused, Record_onResumed, Record_onStopped, Play_onStarted, Play_onStopped]",
                heard.toString());
        // Listeners are added through a static method, so this one is removed to keep it out of
        // later tests.
        VoiceManager.removeStateListener(listener);
    }
}
