/*
 * Puts the given image component in the centre of a BorderLayout so it fills the panel.
 */
package edu.bu.signstream.media.ui;

import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that shows a video's image component.
 */
public class VideoView extends JPanel {

    public VideoView(MediaPlayer player, Video video, JComponent image) {
        super(new BorderLayout());
        add(image, BorderLayout.CENTER);
    }
}
