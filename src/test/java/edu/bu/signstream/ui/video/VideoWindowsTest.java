/*
 * Tests the video windows, one per movie, and the MultipleMovieController they share. It covers
 * the window sizes, key bindings for play and frame steps, the position slider, the speed labels,
 * the Video menu sizes and closing windows. Each test opens "two.xml" with the test clip and a
 * second generated clip, and keeps the windows in the order the panel's opened-media map lists
 * them. The controller field is read when the test object is built, before the collection opens,
 * so the assertions rely on it staying the controller in use.
 */
package edu.bu.signstream.ui.video;

import static edu.bu.signstream.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.grepresentation.view.UpperLeftCorner;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

import org.junit.Before;
import org.junit.Test;

public class VideoWindowsTest {

	private final MultipleMovieController controller = controller();
	private List<VideoImage> dialogs;

	@Before
	public void openTwoClips() throws Exception {
		open(collection("two.xml", clip().getName(), clip("second.ogv", 58, 25).getName()));
		dialogs = new ArrayList<>(app().getSignStreamSegmentPanel().getOpenedMediaDialogs().keySet());
	}

	/** Presses a key bound in the video window. */
	private static void press(VideoImage dialog, int key) {
		edt(() -> {
			Object action = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.get(KeyStroke.getKeyStroke(key, 0));
			// Runs the action bound to the key in the window-wide input map directly, so the
			// window does not need focus.
			dialog.getRootPane().getActionMap().get(action).actionPerformed(new ActionEvent(dialog, 0, ""));
		});
	}

	private static JSlider positionSlider(VideoImage dialog) {
		return find(dialog.getContentPane(), JSlider.class).get(0);
	}

	@Test
	public void eachMovieHasItsWindowAtTheVideoSize() {
		assertEquals(2, dialogs.size());
		assertEquals(2, controller.getNumVideosOpen());
		for (VideoImage dialog : dialogs) {
			assertTrue(dialog.isShowing());
			// The first JComponent in the content pane is the video image, shown at the clip's 320
			// by 240.
			assertEquals(new Dimension(320, 240), find(dialog.getContentPane(), JComponent.class).get(0).getSize());
		}
	}

	@Test
	public void spaceAndTheButtonPlayAndPause() throws Exception {
		// Space in one window starts playback, and the play button in the other pauses it; the
		// time then stays put for 200 ms.
		press(dialogs.get(1), KeyEvent.VK_SPACE);
		waitFor(() -> controller.getCurrentTime() > 300);
		edt(() -> find(dialogs.get(0).getContentPane(), VideoControlPanel.class).get(0).playMovie());
		int paused = controller.getCurrentTime();
		Thread.sleep(200);
		assertEquals(paused, controller.getCurrentTime());
	}

	@Test
	public void arrowsStepOneFrame() throws Exception {
		press(dialogs.get(0), KeyEvent.VK_RIGHT);
		// The clip runs at 25 fps, so one frame step moves 40 ms.
		assertEquals(40, controller.getCurrentTime());
		press(dialogs.get(0), KeyEvent.VK_RIGHT);
		press(dialogs.get(0), KeyEvent.VK_LEFT);
		assertEquals(40, controller.getCurrentTime());
		JSlider zoom = find(app().getContentPane(), UpperLeftCorner.class).get(0).getZoomInOut();
		// The right arrow on the main window's zoom slider steps a frame as well.
		edt(() -> zoom.dispatchEvent(new KeyEvent(zoom, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(80, controller.getCurrentTime());
		edt(() -> { });
		// Every window's slider follows: 80 * 1000 / 2320 = 34 with integer division.
		assertEquals(80 * 1000 / 2320, positionSlider(dialogs.get(1)).getValue());
	}

	@Test
	public void positionSliderFollowsAndSeeks() throws Exception {
		edt(() -> controller.seek(1160));
		edt(() -> { });
		// 1160 of the 2320 ms is half, 500 on the 0 to 1000 scale.
		assertEquals(500, positionSlider(dialogs.get(0)).getValue());
		edt(() -> positionSlider(dialogs.get(1)).setValue(250));
		// Moving one window's slider seeks the controller, since 250 / 1000 of 2320 is 580 ms, and
		// the other window's slider follows.
		assertEquals(580, controller.getCurrentTime());
		edt(() -> { });
		assertEquals(250, positionSlider(dialogs.get(0)).getValue());
	}

	@Test
	public void speedChoiceSetsTheRateAndEveryLabel() throws Exception {
		@SuppressWarnings("unchecked")
		JComboBox<Double> speed = find(dialogs.get(0).getContentPane(), JComboBox.class).get(0);
		edt(() -> speed.setSelectedItem(2.0));
		edt(() -> { });
		for (VideoImage dialog : dialogs)
			assertEquals("2.0x", find((JPanel) dialog.getGlassPane(), JLabel.class).get(0).getText());
	}

	@Test
	public void videoMenuSizesEveryWindow() {
		// "halfSize" halves the video height in every window, from 240 to 120.
		edt(() -> app().actionPerformed(new ActionEvent(app(), 0, "halfSize")));
		for (VideoImage dialog : dialogs)
			assertEquals(120, find(dialog.getContentPane(), JComponent.class).get(0).getHeight());
		edt(() -> app().actionPerformed(new ActionEvent(app(), 0, "originalSize")));
		for (VideoImage dialog : dialogs)
			assertEquals(new Dimension(320, 240), find(dialog.getContentPane(), JComponent.class).get(0).getSize());
	}

	@Test
	public void closingAWindowRemovesItsMovieButTheLastStays() {
		// Closing a window disposes it and removes its movie from the controller and from the
		// panel's map.
		edt(() -> dialogs.get(0).dispatchEvent(new WindowEvent(dialogs.get(0), WindowEvent.WINDOW_CLOSING)));
		assertFalse(dialogs.get(0).isDisplayable());
		assertEquals(1, controller.getNumVideosOpen());
		assertEquals(List.of(dialogs.get(1)), new ArrayList<>(app().getSignStreamSegmentPanel().getOpenedMediaDialogs().keySet()));
		// The last window refuses to close, so one movie always stays open.
		edt(() -> dialogs.get(1).dispatchEvent(new WindowEvent(dialogs.get(1), WindowEvent.WINDOW_CLOSING)));
		assertTrue(dialogs.get(1).isShowing());
		assertEquals(1, controller.getNumVideosOpen());
	}

	@Test
	public void controllerRules() throws Exception {
		// A step back at 0 stays at 0.
		edt(() -> controller.skipNumberOfFrames(-1));
		assertEquals(0, controller.getCurrentTime());
		edt(() -> controller.seek(2300));
		// A step forward from 2300 lands on 2280, the start of the clip's last 40 ms frame.
		edt(() -> controller.skipNumberOfFrames(1));
		assertEquals(2280, controller.getCurrentTime());
		assertEquals(40, controller.getPacketDuration());
		open(collection("ten.xml", clip("ten.ogv", 10, 10).getName()));
		// The 10 fps clip gives 100 ms packets.
		assertEquals(100, controller.getPacketDuration());
		// Command "3" closes the collection, leaving time and duration at 0.
		edt(() -> app().actionPerformed(new ActionEvent(app(), 0, "3")));
		assertEquals(0, controller.getCurrentTime());
		assertEquals(0, controller.getMovieDuration());
	}
}
