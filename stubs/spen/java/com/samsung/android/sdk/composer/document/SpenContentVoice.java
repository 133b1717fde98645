package com.samsung.android.sdk.composer.document;

/**
 * Stand-in (stubs/spen) for the composer's SpenContentVoice: one voice recording of a document.
 * The callers only pass it around; the file it stands for is kept by the voice engine.
 */
public class SpenContentVoice {
}
