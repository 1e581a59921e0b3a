package edu.bu.signstream.ui.video;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Gives the movie the focus when its window is shown.
 */
public class XugglerListener extends ComponentAdapter {

	private final XugglerMovie movie;

	public XugglerListener(XugglerMovie movie) {
		this.movie = movie;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		movie.requestFocus();
	}
}
