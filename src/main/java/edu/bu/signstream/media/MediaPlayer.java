package edu.bu.signstream.media;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

/**
 * The main player for all media.
 */
public interface MediaPlayer {

    /**
     * @return list of media added to the player.
     */
    public List<Media> media();

    /**
     * @return list of videos added to the player.
     */
    public List<Video> videos();

    /**
     * @return list of audio files added to the player.
     */
    public List<Audio> audio();

    /**
     * Add a video to the player.
     *
     * @param uri
     */
    public Video addVideo(URI uri);

    /**
     * Add an audio file to the player.
     *
     * @param uri
     */
    public Audio addAudio(URI uri);

    /**
     * Remove a media from the player.
     *
     * @param media the media to remove.
     */
    public void remove(Media media);

    /**
     * Offset the play time for a video relative to other videos.
     *
     * @param media The media to offset.
     * @param offset Offset in milliseconds. Positive value starts video
     * preemptively. Negative value starts video late.
     */
    public void offset(Media media, long offset);

    /**
     * Prepare media for playback.
     *
     * This isn't just buffering. It provisions a playback bin for the added
     * video.
     */
    public void prepare();

    /**
     * @return playback state of the player.
     */
    public boolean prepared();

    /**
     * Play the video.
     */
    public void play();

    /**
     * Pause the video.
     */
    public void pause();

    /**
     * @return Get the playing state of the video.
     */
    public boolean playing();

    /**
     * @return The stop state of the video. This is different from just not
     * playing.
     */
    public boolean stopped();

    /**
     * Set the video playback rate.
     *
     * @param rate
     */
    public void rate(double rate);

    /**
     * @return The playback rate of the video.
     */
    public double rate();

    /**
     * Sets the video position.
     *
     * @param position in milliseconds.
     */
    public void seek(long position);

    /**
     * Sets the video playback section. Must be greater than 0.
     *
     * @param start position in milliseconds.
     * @param end position in milliseconds.
     */
    public void seek(long start, long end);

    /**
     * @return The video position.
     */
    public long pos();

    /**
     * @return The duration of the longest video in milliseconds.
     */
    public Duration duration();

    /**
     * Add a listener for position changes.
     *
     * @param listener called for position changes.
     */
    public void addPosListener(Consumer<Long> listener);

    /**
     * Remove a position listener.
     *
     * @param listener
     */
    public void removePosListener(Consumer<Long> listener);

    /**
     * Add a listener for state changes.
     *
     * @param listener called when playing state changes.
     */
    public void addStateListener(Consumer<Boolean> listener);

    /**
     * Remove a state change listener.
     *
     * @param listener
     */
    public void removeStateListener(Consumer<Boolean> listener);

    /**
     * Add a listener for rate changes.
     *
     * @param listener called when rate changes.
     */
    public void addRateListener(Consumer<Double> listener);

    /**
     * Remove a rate listener.
     *
     * @param listener
     */
    public void removeRateListener(Consumer<Double> listener);

    /**
     * Close all resources.
     */
    public void close();

}
