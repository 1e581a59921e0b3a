package edu.bu.signstream.media;

import edu.bu.signstream.media.ui.VideoView;

import javax.swing.JComponent;

/**
 * Media with frame size, frame rate and its own view.
 */
public interface Video extends Media {

    /**
     * @return Video frame width.
     */
    public int width();

    /**
     * @return Video frame height.
     */
    public int height();

    /**
     * @return Video frames per second.
     */
    public double framerate();

    /**
     * Deprecated together with timebase(); framerate() gives frames per second.
     */
    @Deprecated
    public int timestep();

    @Deprecated
    public int timebase();

    /**
     * @return The component that the video is rendered to.
     */
    @Deprecated
    public JComponent image();

    /**
     * @return The view associated with this video.
     */
    public VideoView view();
}
