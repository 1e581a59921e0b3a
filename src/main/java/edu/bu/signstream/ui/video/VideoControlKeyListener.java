/*
 * Maps Left and Right to a one-frame step. The controller pauses first, keeps the target between 0
 * and one frame before the end, and ignores the step until its player is prepared. Other keys do
 * nothing.
 */
package edu.bu.signstream.ui.video;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Left / Right step the movies one frame back / forward.
 */
public class VideoControlKeyListener extends KeyAdapter {

	@Override
	public void keyPressed(KeyEvent e) {
		MultipleMovieController controller = SS3Singleton.getVideoControlManager().getMultipleMovieController();
		if (e.getKeyCode() == KeyEvent.VK_LEFT)
			controller.skipNumberOfFrames(-1);
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
			controller.skipNumberOfFrames(1);
	}
}
