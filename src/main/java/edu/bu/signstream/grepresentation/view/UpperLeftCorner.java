/*
 * A zoom slider in a corner panel maps the integer range 0 to SLIDER_MAX onto a zoom factor from 0
 * to 1. Each change is pushed to whichever view the segment panel currently shows, the utterance
 * view or the database view. The constructor seeds the slider from the Zoomer's current zoom, and
 * setValue applies the same scaling for callers outside. The up and down keys on the slider are
 * rebound to move the utterance list selection, which only acts while an utterance is loaded.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.Zoomer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpperLeftCorner extends Corner
{
	private static final long serialVersionUID = 1L;
	/**
	 * The large maximum gives fine zoom resolution: a zoom of 0.25 becomes slider value 250000000,
	 * and the listener divides it back to 0.25.
	 */
	public static final int SLIDER_MAX = 1000000000;
    JSlider zoomInOut = new JSlider();
    
    public UpperLeftCorner(final SignStreamSegmentPanel segmentPanel) {
        super();
        Zoomer zoomer = segmentPanel.getZoomer();
        zoomInOut.setMajorTickSpacing(SLIDER_MAX/5);
        zoomInOut.setMinorTickSpacing(SLIDER_MAX/20);
        zoomInOut.setPaintTicks(true);
        zoomInOut.setMaximum(SLIDER_MAX);
        zoomInOut.setMinimum(0);
        // Rebinding left and right to an action name with no entry in this slider's action map
        // keeps those keys from stepping the zoom value.
        zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("LEFT"), "none");
        zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("RIGHT"), "none");
        
        zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("UP"), "utteranceUp");
        zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "utteranceDown");
        
        zoomInOut.getActionMap().put("utteranceUp", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moveUtteranceList(true); // moving up
            }
        });
        zoomInOut.getActionMap().put("utteranceDown", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moveUtteranceList(false); // moving down
            }
        });
        
        zoomInOut.addKeyListener(SS3Singleton.getVideoControlKeyListener());
        // The initial value is set before the change listener is added, so seeding the slider does
        // not zoom a view.
        zoomInOut.setValue((int) Math.round(zoomer.zoom() * SLIDER_MAX));
        zoomInOut.setPreferredSize(new Dimension(150, 30));
        this.zoomInOut.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// The cast to double keeps the division from truncating every value below
				// SLIDER_MAX to 0.
				double value = (double) zoomInOut.getValue() / SLIDER_MAX;
				if (segmentPanel.isUtteranceLoaded())
					segmentPanel.getUtteranceView().zoom(value);
				else
					segmentPanel.getDatabaseView().zoom(value);
			}
            
        });
        this.setLayout(new BorderLayout());
        this.add(zoomInOut, "Center");
    }

	/**
	 * The segment panel is looked up through the singleton, not the constructor argument, and
	 * nothing happens while the database view is shown.
	 */
	private void moveUtteranceList(boolean up) {
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		if (segmentPanel.isUtteranceLoaded())
		{
			SegmentControlPanel controlPanel = segmentPanel.getUtteranceView().getSegmentTemplate()
					.getSegmentControlPanel();
			controlPanel.moveUtteranceListSelection(up);
		}

	}
 


	/**
	 * JSlider.setValue notifies the change listener when the value changes, so this also re-zooms
	 * the active view; values above 1 are held at SLIDER_MAX by the slider's model.
	 */
	public void setValue(double d) {
		
    	zoomInOut.setValue((int) Math.round(d * SLIDER_MAX));
    }

    public JSlider getZoomInOut() {
        return this.zoomInOut;
    }
}
