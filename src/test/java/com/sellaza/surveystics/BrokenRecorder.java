package com.sellaza.surveystics;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Test helper: the phone's recorder when it can't record, e.g. with its storage unavailable:
 * prepare fails, and stop before a start throws, as it does on a device.
 */
@Implements(MediaRecorder.class)
public class BrokenRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void prepare() {
        throw new IllegalStateException("prepare failed");
    }

    @Implementation
    @Override
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in state " + getState());
        }
        super.stop();
    }
}
