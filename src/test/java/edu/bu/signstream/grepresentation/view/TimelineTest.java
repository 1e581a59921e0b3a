/*
 * Tests how the segment panel's timeline, zoom slider and slider mark tie screen coordinates to
 * movie time, by driving the running application. Before each test, "timeline.xml" is opened on
 * the test clip. The test then works the panel on the Swing event thread through edt and reads
 * results back from the panel, its converter and the static fields of SegmentGraphReprUtil. The
 * last two tests check a CoordinateTimeConverter and a Slider built on their own.
 */
package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.Slider;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;

import org.junit.Before;
import org.junit.Test;

public class TimelineTest {

	private SignStreamSegmentPanel panel;
	private CoordinateTimeConverter converter;

	@Before
	public void openOneClip() throws Exception {
		open(collection("timeline.xml", clip().getName()));
		panel = app().getSignStreamSegmentPanel();
		// This is the zoomer's own converter, so later assertions see every zoom or fit the panel
		// applies, not a snapshot.
		converter = panel.getZoomer().getCoordinateTimeConvertor();
	}

	private PresentationEventsEntity utterance(int index) {
		// Index follows the presentation field's entity list, which backToDatabaseView shows to be
		// ordered by start time after returning to the database view.
		return (PresentationEventsEntity) panel.getSS3Database().getPresentationField().getEntities().get(index);
	}

	private JSlider zoomSlider() {
		return find(panel, UpperLeftCorner.class).get(0).getZoomInOut();
	}

	private static void mouse(Component target, int id, int x, int y, int clicks) {
		// Button 1 events are sent straight to the component on the event thread; clicks is the
		// click count, so 2 makes a double click.
		edt(() -> target.dispatchEvent(new MouseEvent(target, id, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void sliderFollowsTheMovieToTheMatchingTick() {
		edt(() -> controller().seek(2000));
		// The empty task waits until the events the seek queued have run, so the slider has moved
		// before it is read.
		edt(() -> { });
		assertEquals(converter.convertTimeToCoordinate(2000), panel.getSlider().getSliderPosition());
		JSlider video = find(panel.getOpenedMediaDialogs().keySet().iterator().next().getContentPane(), JSlider.class).get(0);
		// The video window's slider runs 0 to 1000 over the 2320 ms clip: 2000 * 1000 / 2320 = 862
		// with integer division.
		assertEquals(2000 * 1000 / 2320, video.getValue());
	}

	@Test
	public void draggingTheMarkSeeks() {
		edt(() -> panel.loadUtterance(utterance(0)));
		TimelineView timeline = find(panel, TimelineView.class).get(0);
		int x = edt(() -> UtteranceView.coordToX(panel.getSlider().getSliderPosition()));
		// Pressing at x + 1 with y 10 falls inside the two-pixel, rows 1 to 19 grab zone that the
		// Slider test pins down, so the drag moves the mark.
		mouse(timeline, MouseEvent.MOUSE_PRESSED, x + 1, 10, 1);
		mouse(timeline, MouseEvent.MOUSE_DRAGGED, x + 300, 10, 0);
		mouse(timeline, MouseEvent.MOUSE_RELEASED, x + 300, 10, 1);
		// Both the movie time and the mark must follow the drop point, each to within one unit.
		assertEquals(converter.convertCoordinateToTime(UtteranceView.xToCoord(x + 300)), controller().getCurrentTime(), 1);
		assertEquals(x + 300, UtteranceView.coordToX(panel.getSlider().getSliderPosition()), 1);
	}

	@Test
	public void zoomSliderZoomsTheOpenView() {
		// Pixels per frame at zoom 0, when the whole movie fits the view.
		double fitted = converter.getPixelsInTimeFrame();
		edt(() -> zoomSlider().setValue(UpperLeftCorner.SLIDER_MAX / 2));
		// The zoom is the slider value over SLIDER_MAX, so half the range gives 0.5.
		assertEquals(0.5, panel.getZoomer().zoom(), 1e-9);
		assertTrue(converter.getPixelsInTimeFrame() > fitted);
		edt(() -> panel.loadUtterance(utterance(0)));
		// Loading an utterance resets the zoom slider, so the utterance opens fitted, with its
		// view ending at 1000 ms.
		assertEquals(0, zoomSlider().getValue());
		assertEquals(1000, SegmentGraphReprUtil.utteranceViewVisibleMovieOffset);
		edt(() -> zoomSlider().setValue(UpperLeftCorner.SLIDER_MAX));
		// 50 pixels a 40 ms frame: the 600 pixels show 480 ms
		assertEquals(480, SegmentGraphReprUtil.utteranceViewVisibleMovieOffset);
	}

	@Test
	public void doubleClickOpensTheUtteranceFitted() {
		Component timeline = find(panel.getDatabaseView(), JScrollPane.class).get(0).getViewport().getView();
		// A double click at 1500 ms lands inside the second utterance, which runs 1200 to 2200.
		mouse(timeline, MouseEvent.MOUSE_CLICKED, converter.convertTimeToCoordinate(1500), 30, 2);
		assertTrue(panel.isUtteranceLoaded());
		assertSame(utterance(1), SS3Singleton.getMediaToolBar(null).getSelectedEventsEntity());
		assertEquals(1200, SegmentGraphReprUtil.utteranceMovieTimeOnset);
		assertEquals(2200, SegmentGraphReprUtil.utteranceMovieTimeOffset);
		assertEquals(2200, SegmentGraphReprUtil.utteranceViewVisibleMovieOffset);
		// Fitted means the utterance's 1000 ms span fills the whole graph panel width.
		assertEquals(SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, converter.convertTimeToCoordinate(1000));
	}

	@Test
	public void upAndDownPickTheNextUtterance() {
		edt(() -> panel.loadUtterance(utterance(0)));
		// Down on the zoom slider moves to the next utterance (onset 1200), and up moves back to
		// the first (onset 0).
		edt(() -> zoomSlider().dispatchEvent(new KeyEvent(zoomSlider(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(1200, SegmentGraphReprUtil.utteranceMovieTimeOnset);
		edt(() -> zoomSlider().dispatchEvent(new KeyEvent(zoomSlider(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(0, SegmentGraphReprUtil.utteranceMovieTimeOnset);
	}

	@Test
	public void backToDatabaseView() {
		edt(() -> panel.loadUtterance(utterance(1)));
		// Moving the first utterance's start past the second's before going back lets the test
		// check the order that results.
		edt(() -> utterance(0).getStartTimeInfo().setMovieTime(1500));
		JButton back = find(panel.getUtteranceView(), JButton.class).get(0);
		edt(() -> back.doClick());
		assertFalse(panel.isUtteranceLoaded());
		// -1 is the visible onset once no utterance view is open.
		assertEquals(-1, SegmentGraphReprUtil.utteranceViewVisibleMovieOnset);
		assertEquals(List.of(1200, 1500), List.of(utterance(0).getStartTimeInfo().getMovieTime(), utterance(1).getStartTimeInfo().getMovieTime()));
		assertSame(panel.getSS3Database().getPresentationField(), SS3Singleton.getMediaToolBar(null).getSelectedField());
		assertNull(SS3Singleton.getMediaToolBar(null).getSelectedEventsEntity());
		// Going back also resets the zoom to 0, with no tolerance.
		assertEquals(0, panel.getZoomer().zoom(), 0);
	}

	@Test
	public void converterScalesInAnyOrder() {
		// The two converters get the frame length and duration and the fit in opposite orders and
		// must end up the same.
		CoordinateTimeConverter first = new CoordinateTimeConverter();
		first.setTimeScale(40, 4000);
		first.fit(2000, 500);
		CoordinateTimeConverter second = new CoordinateTimeConverter();
		second.fit(2000, 500);
		second.setTimeScale(40, 4000);
		for (CoordinateTimeConverter c : List.of(first, second)) {
			// Fitting 2000 ms into 500 px gives 4 ms a pixel: 2000 ms maps to 500 and 250 px maps
			// to 1000 ms.
			assertEquals(500, c.convertTimeToCoordinate(2000));
			assertEquals(1000, c.convertCoordinateToTime(250));
			c.zoom(1);
			assertEquals(CoordinateTimeConverter.MAX_PIXELS_PER_FRAME, c.getPixelsInTimeFrame(), 1e-9);
			c.zoom(0);
			// Resizing to 1000 px keeps the 2000 ms span, so 2000 ms now maps to 1000.
			c.resize(1000);
			assertEquals(1000, c.convertTimeToCoordinate(2000));
			// fit with one argument fits the full 4000 ms duration into 800 px.
			c.fit(800);
			assertEquals(800, c.convertTimeToCoordinate(4000));
		}
	}

	@Test
	public void sliderIsGrabbedWithinTwoPixelsAndTheBand() {
		Slider slider = new Slider();
		// The mark at 100 can be grabbed for x from 98 to 102 and y from 1 to 19; x 103 and y 0 or
		// 20 fall outside.
		slider.setSliderPositionOnly(100);
		assertTrue(slider.isResizable(new Point(102, 1)));
		assertTrue(slider.isResizable(new Point(98, 19)));
		assertFalse(slider.isResizable(new Point(103, 10)));
		assertFalse(slider.isResizable(new Point(100, 0)));
		assertFalse(slider.isResizable(new Point(100, 20)));
	}
}
