package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Media;

import org.freedesktop.gstreamer.Element;

/**
 * Media built from GStreamer elements that live in the player's pipeline.
 */
public interface GstMedia extends Media {

    /**
     * @return The last element in the decoding chain.
     */
    public Element sink();

    /**
     * Remove media elements from the media player.
     */
    public void close();

}
