/*
 * Ties one media file to the movie controller and to its display dialog. The constructor registers
 * the file with the controller, opens a VideoImage window and records that window in the segment
 * panel's map of opened media dialogs. close() undoes both registrations but does not dispose the
 * dialog.
 */
package edu.bu.signstream.ui.video;

import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.Video;

public class XugglerMovie {
	private String filename = "";
	private SS3MediaFile mediaFile = null;
	private MultipleMovieController controller;
	private VideoImage videoImage;
	private Video video;

	public XugglerMovie(SS3MediaFile mediaFile, MultipleMovieController controller) {
		this.mediaFile = mediaFile;
		this.filename = mediaFile.getFile().getAbsolutePath();
		this.controller = controller;

		// A missing file throws before any registration, so neither the controller nor the panel
		// is changed.
		if (mediaFile.getFile().exists()) {
			// video must be assigned before openJavaWindow runs, because VideoImage reads its size
			// and image component.
			video = controller._addVideo(this);
			openJavaWindow();
		} else {
			throw new RuntimeException("Media file doesn't exist: " + filename);
		}
	}

	public SS3MediaFile getSS3MediaFile() {
		return mediaFile;
	}

	public String getFilename() {
		return filename;
	}

	public void close() {
		controller._removeVideo(video);
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		segmentPanel.getOpenedMediaDialogs().remove(videoImage);
	}

	public void openJavaWindow() {
		videoImage = new VideoImage(controller, this, video);
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		segmentPanel.getOpenedMediaDialogs().put(videoImage, mediaFile.getFile());
	}

	public void requestFocus() {
		videoImage.requestFocus();
	}
}
