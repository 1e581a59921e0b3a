package edu.bu.signstream.ui.video;

import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.gstreamer.GstMediaPlayer;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Plays the collection's movies in sync through one player. Times are in milliseconds.
 */
public class MultipleMovieController {

	public static final int NUMBER_OF_SLIDER_TICKS = 1000;
	private GstMediaPlayer player;
	private final ArrayList<XugglerMovie> movies = new ArrayList<XugglerMovie>();

	/**
	 * Made on first use after each close. Its listeners run on GStreamer's threads too, so
	 * their work is moved to the Swing thread.
	 */
	private GstMediaPlayer player() {
		if (player == null) {
			player = new GstMediaPlayer();
			player.addPosListener(pos -> SwingUtilities.invokeLater(() -> moveSlider((int) (pos / 1000000))));
			player.addRateListener(rate -> SwingUtilities.invokeLater(() -> {
				for (VideoImage dialog : segmentPanel().getOpenedMediaDialogs().keySet())
					dialog.setSpeedLabel(rate + "x");
			}));
		}
		return player;
	}

	private static SignStreamSegmentPanel segmentPanel() {
		return SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
	}

	private void moveSlider(int time) {
		if (prepared())
			segmentPanel().getSlider().setSliderPositionTime(time);
	}

	private boolean prepared() {
		return player != null && player.prepared();
	}

	/**
	 * Opens the file in its own window; throws when it does not exist.
	 */
	public void openMovie(SS3MediaFile mediaFile) {
		new XugglerMovie(mediaFile, this);
	}

	public Video _addVideo(XugglerMovie movie) {
		Video video = player().addVideo(new File(movie.getFilename()).toURI());
		movies.add(movie);
		return video;
	}

	public void _removeVideo(Video video) {
		pause();
		player.remove(video);
	}

	public void removeMovie(XugglerMovie movie) {
		movie.close();
		movies.remove(movie);
	}

	/**
	 * Readies the player once, after a collection's movies are added.
	 */
	public void prepare() {
		if (player != null && !player.prepared() && !movies.isEmpty())
			player.prepare();
	}

	/**
	 * Closes every video window and the player.
	 */
	public void closeAll() {
		for (VideoImage dialog : segmentPanel().getOpenedMediaDialogs().keySet())
			dialog.dispose();
		segmentPanel().getOpenedMediaDialogs().clear();
		SS3Singleton.getVideoControlManager().getVideoControlPanels().clear();
		movies.clear();
		if (player != null)
			player.close();
		player = null;
	}

	public ArrayList<XugglerMovie> getMovies() {
		return movies;
	}

	public int getNumVideosOpen() {
		return movies.size();
	}

	public void playPause() {
		if (prepared()) {
			if (player.playing())
				player.pause();
			else
				player.play();
		}
	}

	public void pause() {
		if (prepared())
			player.pause();
	}

	public void setRate(double rate) {
		if (prepared())
			player.rate(rate);
	}

	/**
	 * Seeks to the time; while paused the player pings no position, so the slider is moved here.
	 */
	public void seek(int time) {
		if (prepared()) {
			player.seek(time * 1000000L);
			if (!player.playing())
				moveSlider(time);
		}
	}

	/**
	 * @return the position, or 0 before the player is prepared (its pos() would not return).
	 */
	public int getCurrentTime() {
		return prepared() ? (int) (player.pos() / 1000000) : 0;
	}

	public int getMovieDuration() {
		return prepared() ? (int) player.duration().toMillis() : 0;
	}

	/**
	 * @return milliseconds of one frame of the first video, or 0 with none.
	 */
	public int getPacketDuration() {
		if (player == null || player.videos().isEmpty())
			return 0;
		return (int) Math.round(1000 / player.videos().get(0).framerate());
	}

	/**
	 * Pauses and steps n frames, staying within the movie.
	 */
	public void skipNumberOfFrames(int n) {
		if (prepared()) {
			pause();
			int packet = getPacketDuration();
			seek(Math.max(0, Math.min(getCurrentTime() + n * packet, getMovieDuration() - packet)));
		}
	}
}
