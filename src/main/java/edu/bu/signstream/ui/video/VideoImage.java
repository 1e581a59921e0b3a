/*
 * Builds the dialog that shows one opened video. The video's own component fills the centre, a
 * playback control panel sits below it, and a speed label is drawn over the top-left corner
 * through the glass pane. Keyboard shortcuts bound on the root pane step through frames, toggle
 * playback and forward collection commands to the main application, looking up their targets
 * through the singleton at each key press. When the user closes the window, the dialog stays open
 * if it shows the last video; otherwise it is disposed and its movie is removed from the
 * controller. The view can switch between the video's native size and half of it.
 */
package edu.bu.signstream.ui.video;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class VideoImage extends JDialog {

	private static final long serialVersionUID = -4752966848100689153L;
	private final JComponent view;
	private final JLabel speedLabel = new JLabel();
	/**
	 * Native video size, used as the starting preferred size and restored by goToMaxSize.
	 */
	private final Dimension originalSize;
	/**
	 * Half the native size using integer division, so a 641x480 video becomes 320x240.
	 */
	private final Dimension smallerSize;

	public VideoImage(MultipleMovieController controller, XugglerMovie movie, Video video) {
		originalSize = new Dimension(video.width(), video.height());
		smallerSize = new Dimension(video.width() / 2, video.height() / 2);
		view = video.image();
		view.setPreferredSize(originalSize);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(view, BorderLayout.CENTER);

		VideoControlPanel controlPanel = SS3Singleton.getVideoControlManager().createVideoControlPanel();
		getContentPane().add(controlPanel, BorderLayout.SOUTH);

		// The root pane's default glass pane is a JPanel. Making it visible with a left-aligned
		// FlowLayout places the speed label over the top-left of the video without affecting the
		// content layout.
		JPanel glass = (JPanel) rootPane.getGlassPane();
		glass.setVisible(true);
		glass.setLayout(new FlowLayout(FlowLayout.LEFT));
		speedLabel.setFont(new Font(speedLabel.getFont().getName(), Font.PLAIN, 22));
		speedLabel.setForeground(Color.white);
		glass.add(speedLabel);

		setVisible(true);
		pack();

		// Add Keyboard Shortcuts to previous and next frames
		KeyStroke prevFrameKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut fire whichever child of the dialog holds
		// focus, not only the root pane.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(prevFrameKeyStroke, "prevFrame");
		getRootPane().getActionMap().put("prevFrame", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The controller is fetched from the manager at each key press rather than
				// captured, so the step always goes to the current controller.
				MultipleMovieController controller = SS3Singleton.getVideoControlManager().getMultipleMovieController();
				controller.skipNumberOfFrames(-1);
			}
		});
		KeyStroke nextFrameKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(nextFrameKeyStroke, "nextFrame");
		getRootPane().getActionMap().put("nextFrame", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				MultipleMovieController controller = SS3Singleton.getVideoControlManager().getMultipleMovieController();
				controller.skipNumberOfFrames(1);
			}
		});
		// Space toggles playback on the first video control panel
		KeyStroke playKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(playKeyStroke, "play");
		getRootPane().getActionMap().put("play", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ArrayList<VideoControlPanel> videoPanels = SS3Singleton.getVideoControlManager().getVideoControlPanels();
				// With no control panels registered, the space key does nothing instead of failing
				// on get(0).
				if (!videoPanels.isEmpty()) {
					VideoControlPanel videoControlPanel = videoPanels.get(0);
					videoControlPanel.playMovie();
				}

			}
		});

		addMenuKeyboardShortcuts();

		addComponentListener(new XugglerListener(movie));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// JDialog applies its default close operation after notifying window listeners, so
				// the value set here decides this close. The last open video stays on screen, and
				// any other dialog is disposed and its movie unregistered.
				if (SS3Singleton.getVideoControlManager().getMultipleMovieController().getNumVideosOpen() <= 1) {
					VideoImage.this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				} else {
					VideoImage.this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					MultipleMovieController contr = SS3Singleton.getVideoControlManager().getMultipleMovieController();
					contr.removeMovie(movie);
				}
			}
		});
	}

	private void addMenuKeyboardShortcuts() {

		final SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();
		InputMap iM = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap aM = getRootPane().getActionMap();

		// Save Collection
		iM.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_DOWN_MASK), "saveCollection");
		aM.put("saveCollection", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Each shortcut builds a new event with a fixed command string, keeping the key
				// event's source and id, and passes it to the application's own action handler so
				// the menu handling is reused.
				app.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "4"));
			}
		});

		// Close Collection
		iM.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK), "closeCollection");
		aM.put("closeCollection", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				app.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "3"));
			}
		});

		// Open Collection
		iM.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_DOWN_MASK), "openCollection");
		aM.put("openCollection", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				app.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "6"));
			}
		});

		// New Collection
		iM.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_DOWN_MASK), "newCollection");
		aM.put("newCollection", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				app.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "0"));
			}
		});
	}

	public void setSpeedLabel(String text) {
		speedLabel.setText(text);
	}

	public void goToMinSize() {
		// pack() lays the dialog out again around the view's new preferred size.
		view.setPreferredSize(smallerSize);
		pack();
	}

	public void goToMaxSize() {
		view.setPreferredSize(originalSize);
		pack();
	}
}
