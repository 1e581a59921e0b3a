/*
 * Lays out one utterance's view, a header above the segment template, and converts between
 * timeline coordinates and pixel x using the shared static window fields in SegmentGraphReprUtil.
 * load records the utterance's onset and offset there, fits the zoomer to the utterance, and then
 * calls zoom. zoom recomputes the visible offset from the visible onset and moves the slider.
 * showRange shifts the visible onset and calls zoom again. coordToX reads the visible onset on
 * every call, so its results only line up with the graph after load has set that onset.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * One utterance's fields under the timeline. The graph column shows the movie time from
 * utteranceViewVisibleMovieOnset on.
 */
public class UtteranceView extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final SignStreamSegmentPanel segmentPanel;
	private final SegmentTemplate segmentTemplate;

	public UtteranceView(SignStreamSegmentPanel segmentPanel)
	{
		super(new BorderLayout());
		this.segmentPanel = segmentPanel;
		segmentTemplate = new SegmentTemplate(segmentPanel);
		UtteranceViewHeader header = new UtteranceViewHeader(segmentPanel, this);
		// no divider, so the timeline lines up with the rows below
		header.getSplitPane().setDividerSize(0);
		header.getSplitPane().setBorder(null);
		add(header, BorderLayout.NORTH);
		add(segmentTemplate, BorderLayout.CENTER);
	}

	private static CoordinateTimeConverter converter()
	{
		return SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
	}

	/**
	 * @return the x, in a row or the timeline, of a timeline coordinate.
	 */
	static int coordToX(int coord)
	{
		// The visible onset's coordinate is subtracted so that it lands at the left edge of the
		// graph column. For example, if the onset converts to coordinate 300, then coordinate 350
		// lands 50 pixels right of the label panel.
		return SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH + coord
				- converter().convertTimeToCoordinate(SegmentGraphReprUtil.utteranceViewVisibleMovieOnset);
	}

	static int xToCoord(int x)
	{
		// coordToX(0) is the label width minus the onset's coordinate, so subtracting it inverts
		// coordToX. With the onset at coordinate 300, x equal to the label width plus 50 gives
		// back 350.
		return x - coordToX(0);
	}

	public void load(PresentationEventsEntity utterance)
	{
		int onset = utterance.getStartTimeInfo().getMovieTime();
		int offset = utterance.getEndTimeInfo().getMovieTime();
		SegmentGraphReprUtil.utteranceMovieTimeOnset = onset;
		SegmentGraphReprUtil.utteranceMovieTimeOffset = offset;
		// Setting the visible onset must come before the call to zoom, which derives the visible
		// offset from it.
		SegmentGraphReprUtil.utteranceViewVisibleMovieOnset = onset;
		segmentTemplate.load(utterance);
		// Fits the zoomer to the utterance's length in milliseconds across the graph width.
		segmentPanel.getZoomer().fillEntireUtterancePage(offset - onset,
				segmentPanel.getMultipleMovieController().getPacketDuration(),
				SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH);
		// Re-applies the zoom just fitted, so the visible offset and the slider follow the new
		// utterance.
		zoom(segmentPanel.getZoomer().zoom());
	}

	public void zoom(double zoom)
	{
		segmentPanel.getZoomer().zoom(zoom);
		// The visible offset is the onset plus the time that the full graph width spans at the
		// current zoom.
		SegmentGraphReprUtil.utteranceViewVisibleMovieOffset = SegmentGraphReprUtil.utteranceViewVisibleMovieOnset
				+ converter().convertCoordinateToTime(SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH);
		segmentPanel.getSlider().setSliderPositionOnly(converter().convertTimeToCoordinate(
				segmentPanel.getMultipleMovieController().getCurrentTime()));
		repaint();
	}

	/**
	 * Pages the graph so that the coordinate range is in view.
	 */
	public void showRange(int from, int to)
	{
		// x is the start's offset inside the graph column. It is negative when the start lies left
		// of the visible onset.
		int x = coordToX(from) - SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH;
		// Paging happens only when the start is left of view or the end is at or past the graph's
		// right edge. A range already in view leaves the window unchanged.
		if (x < 0 || coordToX(to) - SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH >= SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH)
		{
			// The start becomes the new left edge. If the range is wider than the graph, only its
			// start is brought into view.
			SegmentGraphReprUtil.utteranceViewVisibleMovieOnset = converter().convertCoordinateToTime(from);
			zoom(segmentPanel.getZoomer().zoom());
		}
		repaint();
	}

	public SegmentTemplate getSegmentTemplate()
	{
		return segmentTemplate;
	}
}
