package com.drareno.drareno;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import com.drareno.drareno.activities.TestActivity;
import com.drareno.drareno.utils.VisualizerView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: TestActivity plays the bundled track and feeds the waveform view.
 */
public class TestActivityTest extends AppTestBase {

    @Test
    public void playsTheBundledTrackAndEachCaptureReachesTheWaveform() {
        final TestActivity activity = (TestActivity) Host.startActivity(new Intent(Host.app(), TestActivity.class));
        final MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());

        final Visualizer visualizer = ReflectionHelpers.getField(activity, "audioOutput");
        assertTrue(visualizer.getEnabled());
        shadowOf(visualizer).triggerDataCapture();
        shadowOf(visualizer).triggerDataCapture();
        Host.settle();
        assertEquals(2, ((VisualizerView) activity.findViewById(R.id.visual)).getAmplitudeCount());
    }
}
