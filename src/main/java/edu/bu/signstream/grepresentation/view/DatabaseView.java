/*
 * Draws the collection's utterances as numbered boxes on a horizontally scrolled strip, with a red
 * line at the slider position, and turns clicks into selection and loading. Times become pixels
 * through the zoomer's CoordinateTimeConverter, fetched from the segment panel on each use so a
 * zoom change applies at once. The strip's preferred width reaches the later of the movie end and
 * the last utterance end, so zooming in widens it and the scroll pane scrolls it. Selection is
 * held by the shared media tool bar, which must exist before the view paints or is clicked.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A scrolled row of the collection's utterances on the movie's timeline, with the slider line.
 * A click selects an utterance, a double-click opens it.
 */
public class DatabaseView extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static final int VIEW_HEIGHT = 60;
	private final SignStreamSegmentPanel segmentPanel;
	private final JComponent timeline = new JComponent()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Dimension getPreferredSize()
		{
			// The width covers the movie, stretched for any utterance ending past it, e.g. movie
			// 10000 ms, an utterance ending at 12000 ms, 0.1 pixels per ms: 1200 pixels.
			int end = segmentPanel.getMultipleMovieController().getMovieDuration();
			SS3Database db = segmentPanel.getSS3Database();
			if (db != null)
				for (EventsEntity u : db.getPresentationField().getEntities())
					end = Math.max(end, u.getEndTimeInfo().getMovieTime());
			return new Dimension(converter().convertTimeToCoordinate(end), VIEW_HEIGHT);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			SS3Database db = segmentPanel.getSS3Database();
			if (db == null)
				return;
			// The selected utterance is matched by identity below, so only the very object the bar
			// holds is drawn orange.
			Object selected = SS3Singleton.getMediaToolBar(null).getSelectedEventsEntity();
			// Utterances are numbered from 1 in list order, the same order SegmentControlPanel
			// uses for its "Utterance n" labels.
			int n = 1;
			for (EventsEntity u : db.getPresentationField().getEntities())
			{
				int x = converter().convertTimeToCoordinate(u.getStartTimeInfo().getMovieTime());
				int w = converter().convertTimeToCoordinate(u.getEndTimeInfo().getMovieTime()) - x;
				g.setColor(u == selected ? Color.ORANGE : Color.LIGHT_GRAY);
				// At least 2 pixels wide, so a very short or zero-length utterance still shows.
				g.fillRect(x, 15, Math.max(w, 2), 30);
				g.setColor(Color.BLACK);
				g.drawRect(x, 15, Math.max(w, 2), 30);
				g.drawString("" + n++, x + 3, 35);
			}
			g.setColor(Color.RED);
			// The slider position is already a strip coordinate, so it is drawn without the
			// label-column shift the utterance rows apply.
			int slider = segmentPanel.getSlider().getSliderPosition();
			g.drawLine(slider, 0, slider, VIEW_HEIGHT);
		}
	};
	private final JScrollPane scroll = new JScrollPane(timeline, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

	public DatabaseView(SignStreamSegmentPanel segmentPanel)
	{
		super(new BorderLayout());
		this.segmentPanel = segmentPanel;
		timeline.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				SS3Database db = segmentPanel.getSS3Database();
				if (db == null)
					return;
				PresentationField field = db.getPresentationField();
				// The click x is mapped back to a time, and the first utterance whose span
				// contains it is taken; a click on empty space passes null to select.
				PresentationEventsEntity utterance = field.getEventAt(e.getX());
				SS3Singleton.getMediaToolBar(null).select(field, utterance);
				// Only a double-click on an utterance loads it; its first click has already
				// selected it.
				if (e.getClickCount() == 2 && utterance != null)
					segmentPanel.loadUtterance(utterance);
			}
		});
		add(scroll, BorderLayout.CENTER);
	}

	private CoordinateTimeConverter converter()
	{
		return segmentPanel.getZoomer().getCoordinateTimeConvertor();
	}

	public void zoom(double zoom)
	{
		segmentPanel.getZoomer().zoom(zoom);
		// The slider is placed again from the current movie time, so it stays on the same moment
		// at the new scale.
		segmentPanel.getSlider().setSliderPositionOnly(converter().convertTimeToCoordinate(
				segmentPanel.getMultipleMovieController().getCurrentTime()));
		// Revalidation makes the scroll pane take up the new preferred width.
		timeline.revalidate();
		repaint();
	}

	/**
	 * @return the width of the visible area (the view's own width before it is shown).
	 */
	public int getVisibleWidth()
	{
		int width = scroll.getViewport().getWidth();
		// Before layout the viewport's width is 0, so the view's preferred width stands in.
		return width > 0 ? width : getPreferredSize().width;
	}

	public void showRange(int from, int to)
	{
		// Height 1 at y 0 leaves only horizontal scrolling; the width is kept at least 1 so a
		// range with from equal to to still scrolls.
		timeline.scrollRectToVisible(new Rectangle(from, 0, Math.max(1, to - from), 1));
		timeline.repaint();
	}
}
