/*
 * Drives the shared controller from one video window: the button toggles play, the combo box sets
 * the rate, and moving the slider seeks. The slider runs from 0 to NUMBER_OF_SLIDER_TICKS and is
 * scaled to the movie duration. setSliderTick sets the moving flag around setValue so the change
 * listener can tell a programmatic update from a user drag.
 */
package edu.bu.signstream.ui.video;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Play / pause button, position slider and speed choice below a video.
 */
public class VideoControlPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final MultipleMovieController controller;
	private final JButton playButton = new JButton("Play / Pause");
	private final JSlider positionSlider = new JSlider(0, MultipleMovieController.NUMBER_OF_SLIDER_TICKS, 0);
	private final JComboBox<Double> speed = new JComboBox<Double>(new Double[] { 0.25, 0.5, 1.0, 2.0, 4.0 });
	// true while the program, not the user, moves the slider
	private boolean moving = false;

	public VideoControlPanel(MultipleMovieController controller) {
		this.controller = controller;
		// The speed is set to 1.0 before the combo box's listener is added, so this initial choice
		// fires no setRate.
		speed.setSelectedItem(1.0);
		playButton.addActionListener(e -> playMovie());
		positionSlider.addChangeListener(e -> {
			// Tick 500 of 1000 on a 2320 ms movie seeks to 1160 ms. The long product avoids
			// overflow. Before the player is prepared the duration is 0, and seek ignores the
			// call.
			if (!moving)
				controller.seek((int) ((long) positionSlider.getValue() * controller.getMovieDuration()
						/ MultipleMovieController.NUMBER_OF_SLIDER_TICKS));
		});
		speed.addActionListener(e -> controller.setRate((Double) speed.getSelectedItem()));
		speed.setToolTipText("Speed");
		// the slider takes what the video's width leaves
		positionSlider.setPreferredSize(new Dimension(60, positionSlider.getPreferredSize().height));
		setLayout(new BorderLayout());
		add(playButton, BorderLayout.WEST);
		add(positionSlider, BorderLayout.CENTER);
		add(speed, BorderLayout.EAST);
	}

	/**
	 * Toggles play / pause.
	 */
	public void playMovie() {
		controller.playPause();
	}

	public void setSliderTick(int tick) {
		moving = true;
		positionSlider.setValue(tick);
		moving = false;
	}
}
