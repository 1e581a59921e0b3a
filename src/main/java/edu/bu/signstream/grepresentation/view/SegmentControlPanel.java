/*
 * Lists the collection's utterances by number and time span in a single-selection list, and loads
 * whichever one becomes selected. The list model and the utterances list run in parallel, so index
 * i names the same utterance in both; setUtterances rebuilds them together. Selection made by
 * code, through select or moveUtteranceListSelection, passes through the same listener and so
 * loads too.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of the collection's utterances; selecting one loads it.
 */
public class SegmentControlPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(model);
	private ArrayList<EventsEntity> utterances = new ArrayList<EventsEntity>();

	public SegmentControlPanel(SignStreamSegmentPanel segmentPanel)
	{
		super(new BorderLayout());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adjusting events and a cleared selection (index -1) are ignored, so one click loads
		// once.
		list.addListSelectionListener(e -> {
			int index = list.getSelectedIndex();
			if (!e.getValueIsAdjusting() && index >= 0)
				segmentPanel.loadUtterance((PresentationEventsEntity) utterances.get(index));
		});
		setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH, 0));
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public void setUtterances(SS3Database db)
	{
		// The list shares the database's own utterance list rather than a copy; a null database
		// gives an empty list.
		utterances = db == null ? new ArrayList<EventsEntity>() : db.getPresentationField().getEntities();
		// Clearing the selection first leaves index -1, which the listener ignores, so emptying
		// the model loads nothing.
		list.clearSelection();
		model.clear();
		for (EventsEntity u : utterances)
			model.addElement("Utterance " + (model.size() + 1) + ": " + u.getStartTimeInfo().getMovieTime()
					+ " - " + u.getEndTimeInfo().getMovieTime() + " ms");
	}

	void select(PresentationEventsEntity utterance)
	{
		list.setSelectedIndex(utterances.indexOf(utterance));
	}

	/**
	 * Moves the selection one up or down, which loads that utterance.
	 */
	public void moveUtteranceListSelection(boolean up)
	{
		// Out-of-range moves are dropped: with the first item selected, up gives -1 and nothing
		// happens; with nothing selected, down gives 0 and selects the first.
		int index = list.getSelectedIndex() + (up ? -1 : 1);
		if (index >= 0 && index < model.size())
		{
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}
}
