/*
 * Holds the current selection, a field and optionally one of its entities, for the edits in
 * MediaToolbarCommons, and shows the selected entity's start in milliseconds in a read-only text
 * field. select is the only place that writes the selection. Code that changes a time calls select
 * again with the same pair to refresh the text.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Set Start Time button and the selected event's start; the views set the selection.
 */
public class MediaToolBar extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final SignStreamSegmentPanel segmentPanel;
	private final JTextField startTimeTextField = new JTextField(8);
	private Field selectedField;
	private EventsEntity selectedEntity;

	public MediaToolBar(SignStreamSegmentPanel segmentPanel)
	{
		this.segmentPanel = segmentPanel;
		JButton setStartTime = new JButton("Set Start Time");
		UserInterfaceUtil.setButtonsLNF(setStartTime);
		setStartTime.addActionListener(new SetStartTimeListener(this));
		startTimeTextField.setEditable(false);
		add(setStartTime);
		add(new JLabel("Start (ms)"));
		add(startTimeTextField);
	}

	/**
	 * Selects the field and one of its entities (or none).
	 */
	public void select(Field field, EventsEntity entity)
	{
		selectedField = field;
		selectedEntity = entity;
		// With no entity the field is emptied. Otherwise it shows the start's movie time in
		// milliseconds.
		startTimeTextField.setText(entity == null ? "" : "" + entity.getStartTimeInfo().getMovieTime());
		segmentPanel.repaint();
	}

	/**
	 * Selects the database's overview row and no event.
	 */
	public void selectOverviewPanel()
	{
		SS3Database db = segmentPanel.getSS3Database();
		// With no database loaded the field is null as well, so nothing stays selected.
		select(db == null ? null : db.getPresentationField(), null);
	}

	/**
	 * Returns the same object as getSelectedEventsEntity, typed as Event.
	 */
	public Event getSelectedEvent()
	{
		return selectedEntity;
	}

	public EventsEntity getSelectedEventsEntity()
	{
		return selectedEntity;
	}

	public Field getSelectedField()
	{
		return selectedField;
	}

	public SignStreamSegmentPanel getSignStreamsegmentPanel()
	{
		return segmentPanel;
	}

	public JTextField getStartTimeTextField()
	{
		return startTimeTextField;
	}
}
