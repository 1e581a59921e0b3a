/*
 * Tests the media toolbar's first button. It writes the movie's current time into the start of the
 * selected utterance, event or gloss chain, or makes a chain from the selected entered text. Each
 * test opens "start-time.xml", and the fixture fields reach the first utterance, its gloss field,
 * that field's first chain and its entered text. Each test makes a selection, seeks the controller
 * and clicks the button. Refusals are checked by the message that dismissError reads from the
 * error dialog.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import static edu.bu.signstream.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;

import org.junit.Before;
import org.junit.Test;

public class SetStartTimeTest {

	private SS3SignStreamApplication app;
	private MediaToolBar bar;
	private PresentationEventsEntity first;
	private GlossField gloss;
	private GlossChainedEventsEntity book;
	private EnteredText entered;

	@Before
	public void openOneClip() throws Exception {
		app = open(collection("start-time.xml", clip().getName()));
		bar = SS3Singleton.getMediaToolBar(null);
		first = (PresentationEventsEntity) app.getSignStreamSegmentPanel().getSS3Database().getPresentationField()
				.getEntities().get(0);
		gloss = (GlossField) first.getFields().get(0);
		book = (GlossChainedEventsEntity) gloss.getEntities().get(0);
		// Texts entered in the gloss field but not yet placed in a chain.
		entered = gloss.getGlossChainedEventsEntityCollection().getEnteredText();
	}

	/** Selects as the views do: a field, one of its entities or none, and entered text. */
	private void select(Field field, EventsEntity entity, int... texts) {
		edt(() -> {
			for (int i : texts)
				entered.getSelectedText().add(entered.getTexts().get(i));
			bar.select(field, entity);
		});
	}

	private void setStartAt(int time) {
		edt(() -> controller().seek(time));
		// The first JButton in the toolbar is the set-start button.
		edt(() -> find(bar, JButton.class).get(0).doClick());
	}

	private String refusedAt(int time) throws Exception {
		edt(() -> controller().seek(time));
		// later only queues the click without waiting, which leaves the test thread free to
		// dismiss the error dialog it raises.
		later(() -> find(bar, JButton.class).get(0).doClick());
		return dismissError();
	}

	private static int start(EventsEntity e) {
		return e.getStartTimeInfo().getMovieTime();
	}

	@Test
	public void setsTheSelectedUtterancesStart() {
		// An utterance is selected through the gloss field's parent field, the presentation field.
		select(gloss.getParentField(), first);
		setStartAt(320);
		assertEquals(320, start(first));
		assertEquals("320", bar.getStartTimeTextField().getText());
	}

	@Test
	public void setsAPlainEventsStart() {
		Field nod = first.getFields().get(1);
		EventsEntity event = nod.getEntities().get(0);
		select(nod, event);
		setStartAt(400);
		// Only the start moves; the event keeps its end at 900.
		assertEquals(List.of(400, 900), List.of(start(event), event.getEndTimeInfo().getMovieTime()));
	}

	@Test
	public void enteredTextBecomesAChainOrJoinsTheSelectedOne() {
		select(gloss, null, 0);
		// With no entity selected, entered text 0 (READ) becomes a new chain of zero length, 720
		// to 720, under the first utterance.
		setStartAt(720);
		GlossChainedEventsEntity chain = (GlossChainedEventsEntity) gloss.getEntities().get(1);
		assertEquals("[READ] 720-720", chain.getTexts() + " " + start(chain) + "-" + chain.getEndTimeInfo().getMovieTime());
		assertSame(first, chain.getParentEntity());
		// Text 0 is now WRITE; it joins the selected chain, whose start moves to 80 while its end
		// stays at 600, and the entered list empties.
		select(gloss, book, 0);
		setStartAt(80);
		assertEquals("[BOOK, WRITE] 80-600", book.getTexts() + " " + start(book) + "-" + book.getEndTimeInfo().getMovieTime());
		assertEquals("[]", entered.getTexts().toString());
	}

	@Test
	public void refusesWithNoVideo() throws Exception {
		// Command "0" starts a new collection, so no video is left open.
		edt(() -> app.actionPerformed(new ActionEvent(app, 0, "0")));
		assertEquals(ErrorMessages.SELECT_VALID_VIDEO_FILE, refusedAt(0));
	}

	@Test
	public void refusesAChainOverAZeroLengthChain() throws Exception {
		select(gloss, null, 0);
		setStartAt(720);
		// A second chain at 720 would overlap the zero-length READ chain, so WRITE stays entered
		// and the field keeps its two entities.
		select(gloss, null, 0);
		assertEquals(ErrorMessages.CHAINS_CANNOT_OVERLAP, refusedAt(720));
		assertEquals("[WRITE] 2", entered.getTexts() + " " + gloss.getEntities().size());
	}

	@Test
	public void refusesAGlossFieldOrNoFieldWithNothingSelected() throws Exception {
		select(gloss, null);
		assertEquals(ErrorMessages.EVENT_NOT_SELECTED, refusedAt(400));
		// The refusal leaves the chain's start at 100.
		assertEquals(100, start(book));
		select(null, null);
		assertEquals(ErrorMessages.EVENT_NOT_SELECTED, refusedAt(400));
	}

	@Test
	public void refusesATimeOutsideTheUtterance() throws Exception {
		select(gloss, book, 1);
		// 1520 ms lies outside the utterance, so the chain, its start and the entered texts stay
		// as they were.
		assertEquals(ErrorMessages.EVENT_EXTEND_BEYOND_UTTERANCE, refusedAt(1520));
		assertEquals("[BOOK] 100 [READ, WRITE]", book.getTexts() + " " + start(book) + " " + entered.getTexts());
	}
}
