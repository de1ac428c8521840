/*
 * Checks TestActivity's playback and capture path. After setup, the activity's mediaPlayer field
 * must be playing and its audioOutput Visualizer enabled. Each triggered capture feeds a constant
 * waveform, and a recording Canvas turns the VisualizerView's drawLine calls into lengths relative
 * to the view's height. The end of the test checks that tearing the screen down releases both the
 * player and the capture.
 */
package com.drareno.drareno;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import com.drareno.drareno.activities.TestActivity;
import com.drareno.drareno.utils.VisualizerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TestActivity plays the bundled track and feeds the waveform view with each capture's level.
 */
public class TestActivityTest extends AppTestBase {

    @Test
    public void playsTheBundledTrackAndEachCaptureDrawsItsLevelOnTheWaveform() {
        // setup runs create, start and resume; settle then lets the posted work run.
        final ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        final TestActivity activity = controller.get();
        Host.settle();
        // Read by reflection, so these field names must match the activity's private fields.
        final MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());

        final Visualizer visualizer = ReflectionHelpers.getField(activity, "audioOutput");
        assertTrue(visualizer.getEnabled());
        final VisualizerView view = activity.findViewById(R.id.visual);
        for (byte level : new byte[]{64, 127}) {
            // Each source fills the whole buffer with one byte, so the capture's level is exactly
            // that value: 64, then 127.
            shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
                @Override
                public int getWaveForm(byte[] waveform) {
                    Arrays.fill(waveform, level);
                    return Visualizer.SUCCESS;
                }
            });
            shadowOf(visualizer).triggerDataCapture();
        }

        // The lines are drawn newest first, each as long as its level's share of the view's height.
        final List<Float> lengths = new ArrayList<>();
        // Only drawLine is recorded; each call adds its vertical length divided by the view's
        // height.
        view.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lengths.add((stopY - startY) / view.getHeight());
            }
        });
        assertEquals(2, lengths.size());
        // Newest first: 127 gives about 1.0 of the height, and 64 gives 64/127 ≈ 0.504, which is
        // within 0.01 of 0.5.
        assertEquals(1f, lengths.get(0), 0.01f);
        assertEquals(0.5f, lengths.get(1), 0.01f);

        // Left while the track is not playing: the player and the capture are freed with the screen.
        player.pause();
        controller.pause().stop().destroy();
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A released Visualizer throws IllegalStateException from getEnabled.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }
}
