/*
 * Pauses the shared movie controller. The controller ignores the call until its player is
 * prepared.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

public class MediaToolbarVideoController
{
	public static void stopPlayingVideo(SignStreamSegmentPanel panel)
	{
		panel.getMultipleMovieController().pause();
	}
}
