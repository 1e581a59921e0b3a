/*
 * A header strip above the utterance view holds a fixed-size panel with a "Back To Database View"
 * button on the left and a timeline on the right, inside a split pane. The timeline is as wide as
 * the label and graph panels combined, so it lines up with the columns beneath it.
 * loadDatabaseView first resets the shared utterance time bounds held in SegmentGraphReprUtil and
 * reloads the database into the segment panel. It then selects the overview panel in the media
 * toolbar and refits the Zoomer's converter to the database view's width and the movie's
 * durations.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.ui.video.MultipleMovieController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class UtteranceViewHeader extends JPanel
{
	private static final long serialVersionUID = 1L;
    private SignStreamSegmentPanel segmentPanel;
    private UtteranceView utteranceView;
    private JPanel overviewWindowButtonPanel;
    private JButton overviewWindowButton;
    private TimelineView timelineView;
    private JSplitPane sp;

    public UtteranceViewHeader(SignStreamSegmentPanel segmentPanel, UtteranceView uv) {
        this.segmentPanel = segmentPanel;
        this.utteranceView = uv;
        
        overviewWindowButtonPanel = new JPanel();
        overviewWindowButtonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        overviewWindowButtonPanel.setBackground(Palette.BACKGROUND_COLOR);
        // Equal preferred, minimum and maximum sizes keep the button panel at one fixed size in
        // both layouts.
        overviewWindowButtonPanel.setPreferredSize(new Dimension(
        		SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,
        		SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
        overviewWindowButtonPanel.setMinimumSize(new Dimension(
        		SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,
        		SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
        overviewWindowButtonPanel.setMaximumSize(new Dimension(
        		SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,
        		SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
        
        String overviewWindowButtonText = "Back To Database View";
        overviewWindowButton = new JButton(overviewWindowButtonText);
        UserInterfaceUtil.setButtonsLNF(overviewWindowButton);
        overviewWindowButton.addActionListener(new ActionListener()
        {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadDatabaseView();
			} 
        });
        overviewWindowButtonPanel.add(overviewWindowButton);
        
        timelineView = new TimelineView(segmentPanel);
        timelineView.setPreferredSize(new Dimension(
        		SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH +
        		SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, 
        		SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
        
        // Top-align both sides so the timelineView lines up with the panel beneath it
        overviewWindowButtonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        timelineView.setAlignmentY(Component.TOP_ALIGNMENT);
        
        // A JSplitPane splits horizontally by default, so the left and right components sit side
        // by side.
        sp = new JSplitPane();
        sp.setLeftComponent(overviewWindowButtonPanel);
        sp.setRightComponent(timelineView);
        
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(sp);
    }

    public void loadDatabaseView()
    {
        // These four static bounds are shared with other code through SegmentGraphReprUtil; they
        // are set to -1 before the reload, so the reload runs with these values cleared.
        SegmentGraphReprUtil.utteranceMovieTimeOnset = -1;
    	SegmentGraphReprUtil.utteranceMovieTimeOffset = -1;
    	SegmentGraphReprUtil.utteranceViewVisibleMovieOnset = -1;
    	SegmentGraphReprUtil.utteranceViewVisibleMovieOffset = -1;
    	
    	// updateLoadedDatabase runs before getSS3Database, so the database that is reloaded is the
    	// one read after that update.
    	segmentPanel.updateLoadedDatabase();
    	SS3Database db = segmentPanel.getSS3Database();
		segmentPanel.loadDatabase(db);
        // When returning to the database view, start out with the overview panel selected in the MediaToolBar
		try{
			// Any exception here is printed and swallowed, so a failure to select the overview
			// panel does not stop the rescaling below.
			MediaToolBar mToolBar = SS3Singleton.getMediaToolBar(null);
			mToolBar.selectOverviewPanel();
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
		}
		// The width is read after loadDatabase so it reflects the reloaded database view.
		// fillEntirePage is passed a movie duration of 0, which makes the Zoomer call fit(width)
		// alone; the time scale is then set from the controller's packet and movie durations.
		int width = segmentPanel.getDatabaseView().getVisibleWidth();
		segmentPanel.getZoomer().getCoordinateTimeConvertor().resize(width);
		segmentPanel.getZoomer().fillEntirePage(0, 0, width);
		MultipleMovieController contr = SS3Singleton.getVideoControlManager().getMultipleMovieController();
		segmentPanel.getZoomer().getCoordinateTimeConvertor()
			.setTimeScale(contr.getPacketDuration(), contr.getMovieDuration()); 
    }
    
    public TimelineView getTimelineView()  { return timelineView; }

    public JSplitPane getSplitPane() { return sp; }
    
}
