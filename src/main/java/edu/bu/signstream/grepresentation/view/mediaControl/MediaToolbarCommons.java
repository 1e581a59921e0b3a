/*
 * Provides the static edits that the toolbar's handlers apply to the selected event or to a gloss
 * chain. Every start change goes through setStartTime, which keeps the end from falling before the
 * start. After an edit, setSelectedEventStartTime and setTextStartEndTime call MediaToolBar.select
 * so that its start field shows the new time. setPresentationEventStartTime writes the given text
 * field directly instead.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.JTextField;

/**
 * The edits behind the media toolbar's buttons. Times are in milliseconds.
 */
public class MediaToolbarCommons
{
	/**
	 * Sets the start; an end that would lie before it moves with it.
	 */
	private static void setStartTime(Event event, int time)
	{
		event.getStartTimeInfo().setMovieTime(time);
		// For an event at 100 to 600, a new start of 700 also moves the end to 700. A start of 300
		// leaves the end at 600.
		if (event.getEndTimeInfo().getMovieTime() < time)
			event.getEndTimeInfo().setMovieTime(time);
	}

	public static void setSelectedEventStartTime(MediaToolBar bar, int time)
	{
		// With nothing selected, an error message is shown and no time changes.
		if (bar.getSelectedEvent() == null)
		{
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_NOT_SELECTED);
			return;
		}
		setStartTime(bar.getSelectedEvent(), time);
		// Re-selecting the same field and entity refreshes the toolbar's start text.
		bar.select(bar.getSelectedField(), bar.getSelectedEventsEntity());
	}

	/**
	 * The selected entered text joins the chain, or a new chain of it under parentEntity, which
	 * then starts at time.
	 */
	public static void setTextStartEndTime(GlossField glossField, GlossChainedEventsEntity chain,
			EventsEntity parentEntity, int time, int coord, MediaToolBar bar)
	{
		if (chain == null)
		{
			// A new chain starts and ends at time and joins the field's entities before any texts
			// move into it.
			chain = new GlossChainedEventsEntity(time, time, parentEntity);
			glossField.getEntities().add(chain);
		}
		EnteredText enteredText = glossField.getGlossChainedEventsEntityCollection().getEnteredText();
		// The order matters: the selected texts are copied into the chain, then removed from the
		// entered text, and only then is the selection cleared. Clearing first would move nothing.
		chain.getTexts().addAll(enteredText.getSelectedText());
		enteredText.getTexts().removeAll(enteredText.getSelectedText());
		enteredText.getSelectedText().clear();
		// On an existing chain only the start moves to time. Its end follows only if it would
		// otherwise be earlier.
		setStartTime(chain, time);
		bar.select(glossField, chain);
	}

	public static boolean isUpdatablePresentationEvent(EventsEntity entity)
	{
		return entity instanceof PresentationEventsEntity;
	}

	public static void setPresentationEventStartTime(int time, Event event, EventsEntity entity, Field field,
			SignStreamSegmentPanel panel, JTextField textField)
	{
		// Shows the new start in the given text field directly, without going through select.
		setStartTime(entity, time);
		textField.setText("" + time);
	}
}
