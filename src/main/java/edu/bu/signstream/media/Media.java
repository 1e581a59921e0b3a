package edu.bu.signstream.media;

import java.net.URI;
import java.time.Duration;

/**
 * Any file the player can load, given by location and length.
 */
public interface Media {

    /**
     * @return The path to the media file.
     */
    public URI uri();

    /**
     *
     * @return Length of the media.
     */
    public Duration duration();
}
