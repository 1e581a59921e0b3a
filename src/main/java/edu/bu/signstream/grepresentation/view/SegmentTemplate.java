/*
 * Lays out the utterance list on the left and, beside it, one row per field of the loaded
 * utterance, stacked top-down in a scroll pane. Each row paints its field's events at the x that
 * the zoomer's converter and UtteranceView.coordToX give for their times, and maps mouse presses
 * back to an event or an entered text item. Selection is held by the shared media tool bar and by
 * each gloss field's EnteredText; rows read and change it there. A gloss row is twice as tall: its
 * top band holds chains, its bottom band the entered text as a run of boxes.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.Text;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The utterance list beside the loaded utterance's fields, one row each.
 */
public class SegmentTemplate extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static final int ROW_HEIGHT = 30;
	private final SegmentControlPanel segmentControlPanel;
	private final JPanel rows = new JPanel();

	public SegmentTemplate(SignStreamSegmentPanel segmentPanel)
	{
		super(new BorderLayout());
		segmentControlPanel = new SegmentControlPanel(segmentPanel);
		rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
		JPanel top = new JPanel(new BorderLayout());
		// Placed at NORTH so rows keep their preferred heights and stack at the top instead of
		// stretching to fill the pane.
		top.add(rows, BorderLayout.NORTH);
		add(segmentControlPanel, BorderLayout.WEST);
		add(new JScrollPane(top), BorderLayout.CENTER);
	}

	public void load(PresentationEventsEntity utterance)
	{
		// The list selection is set first, then every row is rebuilt from the utterance's current
		// fields, discarding the old row components.
		segmentControlPanel.select(utterance);
		rows.removeAll();
		for (Field field : utterance.getFields())
			rows.add(new Row(field));
		revalidate();
		repaint();
	}

	public SegmentControlPanel getSegmentControlPanel()
	{
		return segmentControlPanel;
	}

	/**
	 * A field's name and events; a gloss field's row also lists its entered text below.
	 */
	private static class Row extends JComponent
	{
		private static final long serialVersionUID = 1L;
		private final Field field;

		Row(Field field)
		{
			this.field = field;
			// A gloss row gets a second band of the same height for its entered text, 60 pixels
			// against 30.
			int height = field instanceof GlossField ? 2 * ROW_HEIGHT : ROW_HEIGHT;
			setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH
					+ SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, height));
			// The fixed maximum height stops BoxLayout from stretching rows vertically, while the
			// width may grow to fill.
			setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					MediaToolBar bar = SS3Singleton.getMediaToolBar(null);
					// A press in the top band selects the event under it, or null when none is
					// there, together with this field.
					if (e.getY() < ROW_HEIGHT)
						bar.select(field, entityAt(e.getX()));
					else
					{
						Text text = textAt(e.getX());
						if (text != null)
						{
							EnteredText entered = enteredText();
							// Toggles the item: remove succeeds only for the same Text object, and
							// otherwise it is added, so the selection is a set of items in press
							// order.
							if (!entered.getSelectedText().remove(text))
								entered.getSelectedText().add(text);
							// Selecting again makes the bar record this field; the current event
							// is kept only if this field was already the selected one, else it is
							// cleared.
							bar.select(field, bar.getSelectedField() == field ? bar.getSelectedEventsEntity() : null);
						}
					}
				}
			});
		}

		private EnteredText enteredText()
		{
			return ((GlossField) field).getGlossChainedEventsEntityCollection().getEnteredText();
		}

		/**
		 * Maps a time to a row x: movie time to strip coordinate through the shared converter,
		 * then to row x through UtteranceView.coordToX.
		 */
		private static int x(int time)
		{
			return UtteranceView.coordToX(SS3Singleton.getVideoControlManager().getZoomer()
					.getCoordinateTimeConvertor().convertTimeToCoordinate(time));
		}

		private EventsEntity entityAt(int x)
		{
			for (EventsEntity entity : field.getEntities())
				if (x >= x(entity.getStartTimeInfo().getMovieTime()) - 2 && x <= x(entity.getEndTimeInfo().getMovieTime()) + 2)
					return entity;
			return null;
		}

		/**
		 * Width of an entered text item's box; the boxes stand 4 pixels apart.
		 */
		private int boxWidth(Text text)
		{
			// Adds 4 pixels of padding on each side, matching the text drawn at left + 4.
			return getFontMetrics(getFont()).stringWidth(text.toString()) + 8;
		}

		/**
		 * Walks the boxes left to right from the label column's edge with the same widths and gaps
		 * as painting, so hits match the drawing; with widths 40 and 30, x 100 to 139 hits the
		 * first, 140 to 143 nothing, 144 to 173 the second.
		 */
		private Text textAt(int x)
		{
			int left = SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH;
			for (Text text : enteredText().getTexts())
			{
				int width = boxWidth(text);
				if (x >= left && x < left + width)
					return text;
				left += width + 4;
			}
			return null;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			int labelWidth = SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH;
			MediaToolBar bar = SS3Singleton.getMediaToolBar(null);
			g.setColor(Color.WHITE);
			// Only the graph area is cleared here; the label column is painted last so it covers
			// events that fall left of the visible time.
			g.fillRect(labelWidth, 0, getWidth() - labelWidth, getHeight());
			for (EventsEntity entity : field.getEntities())
			{
				int x = x(entity.getStartTimeInfo().getMovieTime());
				int w = Math.max(2, x(entity.getEndTimeInfo().getMovieTime()) - x);
				// The selected event is matched by identity and drawn orange.
				g.setColor(entity == bar.getSelectedEventsEntity() ? Color.ORANGE : new Color(150, 190, 240));
				g.fillRect(x, 4, w, ROW_HEIGHT - 8);
				g.setColor(Color.BLACK);
				g.drawRect(x, 4, w, ROW_HEIGHT - 8);
				if (entity instanceof GlossChainedEventsEntity)
					g.drawString(((GlossChainedEventsEntity) entity).getText(), x + 3, ROW_HEIGHT - 10);
			}
			if (field instanceof GlossField)
			{
				int left = labelWidth;
				EnteredText entered = enteredText();
				for (Text text : entered.getTexts())
				{
					int width = boxWidth(text);
					g.setColor(entered.getSelectedText().contains(text) ? Color.ORANGE : Color.LIGHT_GRAY);
					g.fillRect(left, ROW_HEIGHT + 4, width, ROW_HEIGHT - 8);
					g.setColor(Color.BLACK);
					g.drawString(text.toString(), left + 4, 2 * ROW_HEIGHT - 10);
					left += width + 4;
				}
			}
			// the label column covers what lies left of the visible time
			g.setColor(field == bar.getSelectedField() ? Color.ORANGE : getBackground());
			g.fillRect(0, 0, labelWidth, getHeight());
			g.setColor(Color.BLACK);
			g.drawString(field.getName(), 4, ROW_HEIGHT - 10);
			// A line along the bottom edge separates this row from the next.
			g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
			g.setColor(Color.RED);
			// The slider mark is drawn only right of the label column and only across the top
			// band.
			int slider = UtteranceView.coordToX(SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel()
					.getSlider().getSliderPosition());
			if (slider >= labelWidth)
				g.drawLine(slider, 0, slider, ROW_HEIGHT);
		}
	}
}
