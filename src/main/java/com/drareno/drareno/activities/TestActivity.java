/*
 * Plays a bundled raw audio resource and attaches a Visualizer to its audio session. Each waveform
 * capture is reduced to one average amplitude, which is passed to a VisualizerView and logged.
 * onPause disables capture and releases the player if it is playing. onDestroy releases the
 * Visualizer and any player still held.
 */
package com.drareno.drareno.activities;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.drareno.drareno.R;
import com.drareno.drareno.utils.VisualizerView;

public class TestActivity extends AppCompatActivity {

    private Visualizer audioOutput = null;
    private MediaPlayer mediaPlayer;

    int rate;
    public  static byte[] waveformData;
    private VisualizerView visualizerView;

    public double intensity=0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_player);
        visualizerView = findViewById(R.id.visual);
        mediaPlayer =  MediaPlayer.create(this,R.raw.nakrha);
        mediaPlayer.start();

        createVisualizer();
    }

    private void createVisualizer() {
        // Used below to request captures at half the maximum rate.
        int maxCaptureRate=Visualizer.getMaxCaptureRate();
        // Session 0 is not used here; the capture follows only this player's output.
        audioOutput = new Visualizer(mediaPlayer.getAudioSessionId());

        // Index 1 of the range is the largest supported capture size.
        audioOutput.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // The registration below requests waveform data only, with FFT disabled.
        audioOutput.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                float sum=0;
                // Sums magnitudes over every byte except the last.
                for(int a=0;a<bytes.length-1;a++)
                {
                    sum=sum+Math.abs(bytes[a]);
                }
                // Dividing by length times 128 scales the result to about 0 to 1; for example,
                // 1024 bytes each of magnitude 64 give 1023 × 64 / 131072 ≈ 0.4995.
                float avg=sum/(bytes.length*128);

                // The view draws the average as a share of its height.
                visualizerView.addAmplitude(avg);
                Log.d("amp", String.valueOf(avg));
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer,
                                         byte[] bytes, int samplingRate) {
            }
        }, maxCaptureRate/2, true, false);

        Log.d("rate", String.valueOf(Visualizer.getMaxCaptureRate()));
        audioOutput.setEnabled(true);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Capture stops while the screen is not in the foreground.
        audioOutput.setEnabled(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mediaPlayer.release();
            mediaPlayer = null;
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The capture, and a player that onPause kept because it was not playing, are freed with
        // the screen.
        audioOutput.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
