/*
 * Owns the single MultipleMovieController and a list of every VideoControlPanel created through
 * this class, so moveSliderTo can update them all at once. The controller's closeAll clears that
 * list. getZoomer reaches the main window's zoomer through SS3Singleton.
 */
package edu.bu.signstream.ui.video;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.Zoomer;

import java.util.ArrayList;

/**
 * Holds the movie controller and the video windows' control panels.
 */
public class VideoControlManager {

	private final MultipleMovieController controller = new MultipleMovieController();
	private final ArrayList<VideoControlPanel> panels = new ArrayList<VideoControlPanel>();

	public VideoControlPanel createVideoControlPanel() {
		VideoControlPanel panel = new VideoControlPanel(controller);
		panels.add(panel);
		return panel;
	}

	public ArrayList<VideoControlPanel> getVideoControlPanels() {
		return panels;
	}

	public MultipleMovieController getMultipleMovieController() {
		return controller;
	}

	/**
	 * Sets every panel's position slider to the tick, without seeking.
	 */
	public void moveSliderTo(int tick) {
		// setSliderTick raises each panel's moving flag, so its change listener does not seek in
		// response.
		for (VideoControlPanel panel : panels)
			panel.setSliderTick(tick);
	}

	public Zoomer getZoomer() {
		return SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getZoomer();
	}
}
