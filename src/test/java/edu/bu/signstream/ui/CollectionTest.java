/*
 * Tests the application's collection commands end to end. It starts from main with a file argument
 * and uses the action commands "6" (open), "4" (save), "3" (close) and "0" (new), and it also
 * reads and writes collection XML directly through SS3Database. Commands are queued with later, so
 * the test thread can answer a file chooser with choose or an error dialog with dismissError. An
 * empty edt task then waits for the queued work to finish.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;

import org.junit.Test;

public class CollectionTest {

	private static void command(SS3SignStreamApplication app, String command) {
		// Queued without waiting, so a modal chooser or error dialog does not block the test.
		later(() -> app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, command)));
	}

	private static SignStreamSegmentPanel panel() {
		return app().getSignStreamSegmentPanel();
	}

	@Test
	public void mainOpensTheWindowAndTheGivenCollection() throws Exception {
		File file = collection("start.xml", clip().getName());
		SS3SignStreamApplication.main(new String[] { file.getPath() });
		// Polls until the panel holds a database read from that very file.
		waitFor(() -> panel().getSS3Database() != null && file.equals(panel().getSS3Database().getFile()));
		assertTrue(app().isShowing());
		assertEquals(4, app().getJMenuBar().getMenu(0).getItemCount());
		// The second item in the first menu carries command "6", the one openReadsTheFile sends.
		assertEquals("6", ((JMenuItem) app().getJMenuBar().getMenu(0).getMenuComponent(1)).getActionCommand());
		assertEquals(1, panel().getOpenedMediaDialogs().size());
		assertTrue(controller().getMovieDuration() > 0);
	}

	@Test
	public void openReadsTheFileAndReportsAMissingMediaFile() throws Exception {
		File file = collection("open.xml", clip().getName(), "missing.ogv");
		SS3SignStreamApplication app = app();
		command(app, "6");
		choose(file);
		// The message names the missing file resolved against the collection's directory.
		assertTrue(dismissError().startsWith("Media file doesn't exist: " + new File(DIR, "missing.ogv")));
		waitFor(() -> panel().getSS3Database() != null && file.equals(panel().getSS3Database().getFile()));
		edt(() -> { });
		// The error does not stop the load: both utterances are read and the one existing video
		// opens with its 2320 ms.
		assertEquals(2, panel().getSS3Database().getPresentationField().getEntities().size());
		assertEquals(1, controller().getNumVideosOpen());
		assertEquals(2320, controller().getMovieDuration());
	}

	@Test
	public void saveWritesTheEdits() throws Exception {
		File file = collection("save.xml", clip().getName());
		SS3SignStreamApplication app = open(file);
		SS3Database db = panel().getSS3Database();
		EventsEntity second = db.getPresentationField().getEntities().get(1);
		second.getStartTimeInfo().setMovieTime(1300);
		// The collection already has a file, so save writes to it without a chooser.
		command(app, "4");
		edt(() -> { });
		// Reads the file back from disk so the check does not rely on the object in memory.
		SS3Database read = SS3Database.read(file);
		assertEquals(1300, read.getPresentationField().getEntities().get(1).getStartTimeInfo().getMovieTime());
		assertEquals(clip(), read.getMediaFiles().get(0).getFile());
	}

	@Test
	public void closeShowsNoCollection() throws Exception {
		SS3SignStreamApplication app = open(collection("close.xml", clip().getName()));
		command(app, "3");
		edt(() -> { });
		assertNull(panel().getSS3Database());
		assertTrue(panel().getOpenedMediaDialogs().isEmpty());
		assertTrue(controller().getMovies().isEmpty());
		assertEquals(0, controller().getMovieDuration());
	}

	@Test
	public void newStartsAnEmptyCollectionThatCanBeSaved() throws Exception {
		SS3SignStreamApplication app = open(collection("before-new.xml", clip().getName()));
		command(app, "0");
		edt(() -> { });
		assertTrue(panel().getOpenedMediaDialogs().isEmpty());
		// A new collection has no file, so the save below asks for one through the chooser.
		assertNull(panel().getSS3Database().getFile());
		File file = new File(DIR, "new.xml");
		command(app, "4");
		choose(file);
		edt(() -> { });
		assertEquals(file, panel().getSS3Database().getFile());
		assertTrue(SS3Database.read(file).getPresentationField().getEntities().isEmpty());
	}

	@Test
	public void fileKeepsMediaPathsFieldsChainsAndEnteredText() throws Exception {
		// One media path is relative to the collection and one is absolute.
		File file = collection("rules.xml", clip().getName(), "/elsewhere/b.ogv");
		SS3Database db = SS3Database.read(file);
		assertEquals(new File(DIR, clip().getName()), db.getMediaFiles().get(0).getFile());
		assertEquals(new File("/elsewhere/b.ogv"), db.getMediaFiles().get(1).getFile());
		File copy = new File(DIR, "copy.xml");
		db.write(copy);
		// A media file in the collection's own directory is written as a bare name.
		assertTrue(Files.readString(copy.toPath()).contains("file=\"clip.ogv\""));
		PresentationEventsEntity u = (PresentationEventsEntity) SS3Database.read(copy).getPresentationField()
				.getEntities().get(0);
		GlossField gloss = (GlossField) u.getFields().get(0);
		GlossChainedEventsEntity chain = (GlossChainedEventsEntity) gloss.getEntities().get(0);
		assertEquals("[BOOK]", chain.getTexts().toString());
		assertEquals(100, chain.getStartTimeInfo().getMovieTime());
		assertEquals(600, chain.getEndTimeInfo().getMovieTime());
		// Reading restores each chain's and event's link to its utterance.
		assertEquals(u, chain.getParentEntity());
		assertEquals("[READ, WRITE]", gloss.getGlossChainedEventsEntityCollection().getEnteredText().getTexts().toString());
		Field plain = u.getFields().get(1);
		assertEquals("head nod", plain.getName());
		assertEquals(900, plain.getEntities().get(0).getEndTimeInfo().getMovieTime());
		assertEquals(u, plain.getEntities().get(0).getParentEntity());
	}
}
