package edu.bu.signstream.media;

import edu.bu.signstream.media.ui.AudioView;

/**
 * Media with a sample rate and its own view.
 */
public interface Audio extends Media {

    /**
     * @return Number of audio samples collected per second.
     */
    public int rate();

    /**
     * @return The view associated with this audio.
     */
    public AudioView view();

}
