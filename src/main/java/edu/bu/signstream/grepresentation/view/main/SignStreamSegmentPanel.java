package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.DatabaseView;
import edu.bu.signstream.grepresentation.view.UpperLeftCorner;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.ui.video.MultipleMovieController;
import edu.bu.signstream.ui.video.VideoImage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.File;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The zoom slider and media toolbar above either the database view or the utterance view.
 */
public class SignStreamSegmentPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final Zoomer zoomer = new Zoomer();
	private final Slider slider = new Slider();
	private final Map<VideoImage, File> openedMediaDialogs = new LinkedHashMap<VideoImage, File>();
	private final CardLayout cards = new CardLayout();
	private final JPanel views = new JPanel(cards);
	private final DatabaseView databaseView;
	private final UtteranceView utteranceView;
	private final UpperLeftCorner upperLeftCorner;
	private SS3Database database;
	// the utterance shown in the utterance view, or null
	private PresentationEventsEntity utterance;

	public SignStreamSegmentPanel()
	{
		super(new BorderLayout());
		databaseView = new DatabaseView(this);
		utteranceView = new UtteranceView(this);
		upperLeftCorner = new UpperLeftCorner(this);
		JPanel top = new JPanel(new BorderLayout());
		top.add(upperLeftCorner, BorderLayout.WEST);
		top.add(SS3Singleton.getMediaToolBar(this), BorderLayout.CENTER);
		views.add(databaseView, "database");
		views.add(utteranceView, "utterance");
		add(top, BorderLayout.NORTH);
		add(views, BorderLayout.CENTER);
	}

	public Map<VideoImage, File> getOpenedMediaDialogs()
	{
		return openedMediaDialogs;
	}

	/**
	 * Brings the coordinate range into view in the database or the utterance view.
	 */
	public void setVisible(int from, int to, boolean databaseView)
	{
		if (databaseView)
			this.databaseView.showRange(from, to);
		else
			utteranceView.showRange(from, to);
	}

	public boolean isUtteranceLoaded()
	{
		return utterance != null;
	}

	public Zoomer getZoomer()
	{
		return zoomer;
	}

	public Slider getSlider()
	{
		return slider;
	}

	public UtteranceView getUtteranceView()
	{
		return utteranceView;
	}

	public DatabaseView getDatabaseView()
	{
		return databaseView;
	}

	public SS3Database getSS3Database()
	{
		return database;
	}

	public MultipleMovieController getMultipleMovieController()
	{
		return SS3Singleton.getVideoControlManager().getMultipleMovieController();
	}

	/**
	 * Edits are made on the database's own entities; this keeps the utterances sorted by start.
	 */
	public void updateLoadedDatabase()
	{
		if (database != null)
			database.getPresentationField().getEntities()
					.sort(Comparator.comparingInt(u -> u.getStartTimeInfo().getMovieTime()));
	}

	/**
	 * Shows the database (null for none) in the database view, fitted to its width.
	 */
	public void loadDatabase(SS3Database db)
	{
		database = db;
		utterance = null;
		utteranceView.getSegmentTemplate().getSegmentControlPanel().setUtterances(db);
		cards.show(views, "database");
		MultipleMovieController controller = getMultipleMovieController();
		zoomer.getCoordinateTimeConvertor().setTimeScale(controller.getPacketDuration(), controller.getMovieDuration());
		zoomer.fillEntirePage(controller.getMovieDuration(), controller.getPacketDuration(),
				databaseView.getVisibleWidth());
		upperLeftCorner.setValue(zoomer.zoom());
		databaseView.zoom(zoomer.zoom());
	}

	/**
	 * Shows the utterance in the utterance view, fitted to it.
	 */
	public void loadUtterance(PresentationEventsEntity u)
	{
		if (u == utterance)
			return;
		utterance = u;
		utteranceView.load(u);
		cards.show(views, "utterance");
		upperLeftCorner.setValue(zoomer.zoom());
	}
}
