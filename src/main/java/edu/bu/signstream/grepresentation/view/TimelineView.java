/*
 * Paints time ticks for the visible span stored in SegmentGraphReprUtil and a red slider mark, in
 * the same x frame as the utterance rows through UtteranceView.coordToX. A press on the slider's
 * grab area starts a drag; each drag step maps x back to movie time and seeks the movie, and
 * release ends the drag and unselects the slider. Nothing is painted while the visible onset is
 * below 0.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.Slider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Time ticks above the utterance view and the slider mark; dragging the mark seeks the movie.
 */
public class TimelineView extends JComponent
{
	private static final long serialVersionUID = 1L;
	private final SignStreamSegmentPanel segmentPanel;
	private boolean dragging = false;

	public TimelineView(SignStreamSegmentPanel segmentPanel)
	{
		this.segmentPanel = segmentPanel;
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// The press x is turned back into a strip coordinate before asking the slider,
				// since the slider works in those coordinates.
				dragging = segmentPanel.getSlider().isResizable(new Point(UtteranceView.xToCoord(e.getX()), e.getY()));
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				if (dragging)
					segmentPanel.getMultipleMovieController().seek(converter().convertCoordinateToTime(
							UtteranceView.xToCoord(e.getX())));
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				dragging = false;
				segmentPanel.getSlider().unselect();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	private CoordinateTimeConverter converter()
	{
		return segmentPanel.getZoomer().getCoordinateTimeConvertor();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int left = SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH;
		int onset = SegmentGraphReprUtil.utteranceViewVisibleMovieOnset;
		if (onset < 0)
			return;
		// a tick about every 80 pixels, on a whole tenth of a second
		int step = Math.max(100, converter().convertCoordinateToTime(80) / 100 * 100);
		g.setColor(Color.BLACK);
		// The first tick is the onset rounded down to a step multiple, e.g. onset 1250 and step
		// 400 give 1200, which can fall left of the label column and is then skipped.
		for (int t = onset / step * step; t <= SegmentGraphReprUtil.utteranceViewVisibleMovieOffset; t += step)
		{
			int x = UtteranceView.coordToX(converter().convertTimeToCoordinate(t));
			if (x >= left)
			{
				g.drawLine(x, getHeight() - 8, x, getHeight());
				// Ticks are labelled in seconds, e.g. 1200 ms is shown as 1.2s.
				g.drawString(t / 1000.0 + "s", x + 2, getHeight() - 10);
			}
		}
		Slider slider = segmentPanel.getSlider();
		int x = UtteranceView.coordToX(slider.getSliderPosition());
		g.setColor(Color.RED);
		// A 5-pixel-wide mark centred on the slider x, hidden while the slider is left of the
		// label column.
		if (x >= left)
			g.fillRect(x - 2, 1, 5, 19);
	}
}
