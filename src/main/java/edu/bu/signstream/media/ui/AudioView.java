/*
 * Reads the whole file's samples once, then repaints whenever the player reports a position, kept
 * in the volatile pos for the paint thread. Paint spreads the samples evenly across the width as
 * min–max bars and draws the position line over them.
 */
package edu.bu.signstream.media.ui;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.gstreamer.GstAudioReader;

import java.awt.Color;
import java.awt.Graphics;
import java.nio.FloatBuffer;

import javax.swing.JComponent;

/**
 * Draws an audio file's waveform and a line at the player's position.
 */
public class AudioView extends JComponent {

    private final FloatBuffer samples;
    private final Audio audio;
    private volatile long pos = 0;

    public AudioView(MediaPlayer player, Audio audio) {
        this.audio = audio;
        samples = GstAudioReader.read(audio.uri());
        player.addPosListener(p -> {
            pos = p;
            repaint();
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth(), h = getHeight(), n = samples.limit();
        g.setColor(Color.BLUE);
        // each column shows the lowest and highest sample of its share of the file
        for (int x = 0; x < w && n > 0; x++) {
            // Starting at 0 makes every bar reach the centre line.
            float min = 0, max = 0;
            // With 22050 samples over 100 columns, column 0 covers samples 0 to 219 and column 1
            // covers 220 to 440. The long products keep x times n from overflowing.
            for (int i = (int) ((long) x * n / w); i < (long) (x + 1) * n / w; i++) {
                min = Math.min(min, samples.get(i));
                max = Math.max(max, samples.get(i));
            }
            // A value of 1 maps to the top, 0 to the middle and -1 to the bottom.
            g.drawLine(x, (int) (h / 2 * (1 - max)), x, (int) (h / 2 * (1 - min)));
        }
        g.setColor(Color.RED);
        // Position and duration are both in nanoseconds, so halfway through puts the line at w/2.
        // Math.max(1, …) avoids dividing by zero when the duration is 0.
        int x = (int) (w * pos / Math.max(1, audio.duration().toNanos()));
        g.drawLine(x, 0, x, h);
    }
}
