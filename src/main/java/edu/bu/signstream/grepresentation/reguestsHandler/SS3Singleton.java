/*
 * Keeps one instance each of the application window, video control manager, key listener, error
 * messages and media tool bar, shared through static getters. Each getter builds its object on the
 * first call and returns that same object afterwards. The media tool bar differs: it needs a
 * segment panel and is only built when one is passed.
 */
package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.video.VideoControlKeyListener;
import edu.bu.signstream.ui.video.VideoControlManager;

/**
 * The program's single instances, made on first use.
 */
public class SS3Singleton
{
	private static SS3SignStreamApplication application;
	private static VideoControlManager videoControlManager;
	private static VideoControlKeyListener videoControlKeyListener;
	private static ErrorMessages errorMessages;
	private static MediaToolBar mediaToolBar;

	public static SS3SignStreamApplication getSignStreamApplication()
	{
		if (application == null)
			application = new SS3SignStreamApplication();
		return application;
	}

	public static VideoControlManager getVideoControlManager()
	{
		if (videoControlManager == null)
			videoControlManager = new VideoControlManager();
		return videoControlManager;
	}

	public static VideoControlKeyListener getVideoControlKeyListener()
	{
		if (videoControlKeyListener == null)
			videoControlKeyListener = new VideoControlKeyListener();
		return videoControlKeyListener;
	}

	public static ErrorMessages getErrorMessages()
	{
		if (errorMessages == null)
			errorMessages = new ErrorMessages();
		return errorMessages;
	}

	/**
	 * The first call with a panel makes the bar; later calls (null allowed) return it.
	 */
	public static MediaToolBar getMediaToolBar(SignStreamSegmentPanel segmentPanel)
	{
		// Views call this with null, so a call passing the panel must come before they paint or
		// take clicks; until then they receive null.
		if (mediaToolBar == null && segmentPanel != null)
			mediaToolBar = new MediaToolBar(segmentPanel);
		return mediaToolBar;
	}
}
