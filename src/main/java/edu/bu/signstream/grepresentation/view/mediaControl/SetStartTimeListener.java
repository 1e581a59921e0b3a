/*
 * Sets the start time of the selected event or gloss text to the current playback time when the
 * media toolbar's set-start-time action fires. The time is read from the segment panel's movie
 * controller and converted to a timeline coordinate. The coordinate is used to find the parent
 * utterance and to place text. The branch taken depends on the selected field: gloss fields,
 * presentation fields or events, and any other field. Missing video, a missing event or a time
 * outside the utterance ends the action with an error message; every other path ends by repainting
 * the panel.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.Text;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JTextField;

public class SetStartTimeListener implements ActionListener {

    private MediaToolBar bar;

    public SetStartTimeListener(MediaToolBar bar) {
        this.bar = bar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no toolbar or panel there is nothing to act on, so the action returns silently.
        if (bar == null) {
            return;
        }
        Event event = bar.getSelectedEvent();
        Field field = bar.getSelectedField();
        SignStreamSegmentPanel panel = bar.getSignStreamsegmentPanel();
        if (panel == null) {
            return;
        }
        // At least one loaded movie is required, because the current time comes from the movie
        // controller.
        if (panel.getMultipleMovieController().getMovies().isEmpty()) {
            SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.SELECT_VALID_VIDEO_FILE);
            return;
        }
        // Playback is stopped before the time is read, so the value used below does not keep
        // advancing.
        MediaToolbarVideoController.stopPlayingVideo(panel);
        EventsEntity entity = bar.getSelectedEventsEntity();
        EventsEntity parentEntity = null;

        CoordinateTimeConverter convertor = panel.getZoomer().getCoordinateTimeConvertor();
        int time = panel.getMultipleMovieController().getCurrentTime();
        System.out.println("Set start time: " + time);
        // The coordinate is needed both for the parent-event lookup and for placing selected gloss
        // text.
        int coord = convertor.convertTimeToCoordinate(time);
        // The parent comes from the selected entity if there is one. Otherwise it is the event of
        // the selected field's parent at the current coordinate; with no field there is none.
        if (entity != null) {

            parentEntity = entity.getParentEntity();
        } else if (field != null) {
            PresentationField parentField = field.getParentField();
            parentEntity = parentField.getEventAt(coord);
        }

        if (field instanceof GlossField) {
            GlossField glsField = ((GlossField) field);
            // Each gloss entity is cast to GlossChainedEventsEntity. The action is rejected when
            // the current time equals the start of a zero-length chain; for example, a chain with
            // start 1200 and end 1200 and a time of 1200 shows CHAINS_CANNOT_OVERLAP.
            for (Object ent : glsField.getEntities()) {
                GlossChainedEventsEntity glsFieldEntity = (GlossChainedEventsEntity) ent;

                int glsFieldEntityStartTime = glsFieldEntity.getStartTimeInfo().getMovieTime();
                int glsFieldEntityEndTime = glsFieldEntity.getEndTimeInfo().getMovieTime();

                if (time == glsFieldEntityStartTime && glsFieldEntityStartTime == glsFieldEntityEndTime) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
                    return;
                }
            }
            EnteredText enteredText = glsField.getGlossChainedEventsEntityCollection().getEnteredText();

            ArrayList<Text> selectedText = enteredText.getSelectedText();
            // With no text selected, only the selected event's start moves, so an event must be
            // selected.
            if (selectedText.isEmpty()) {

                if (event == null) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_NOT_SELECTED);
                    return;
                }
                MediaToolbarCommons.setSelectedEventStartTime(bar, time);
            } else {

                // With text selected but no parent entity, no time is changed and only the repaint
                // follows.
                if (parentEntity != null) {

                    int utteranceStartTime = parentEntity.getStartTimeInfo().getMovieTime();
                    int utteranceEndTime = parentEntity.getEndTimeInfo().getMovieTime();

                     // The bounds are inclusive: for an utterance spanning 1000 to 5000, a time of
                     // 999 is rejected, while 1000 and 5000 are accepted.
                     if (time < utteranceStartTime || time > utteranceEndTime) {
                        SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_EXTEND_BEYOND_UTTERANCE);
                        return;
                    }

                    GlossChainedEventsEntity glsEntity = (GlossChainedEventsEntity) entity;
                    MediaToolbarCommons.setTextStartEndTime(glsField, glsEntity, parentEntity, time, coord, bar);
                }
            }
        } else if ((field instanceof PresentationField) || (event instanceof PresentationEventsEntity)) {
            // Events that are not updatable are left unchanged without any message.
            if (MediaToolbarCommons.isUpdatablePresentationEvent(entity)) {
                JTextField txtField = bar.getStartTimeTextField();
                MediaToolbarCommons.setPresentationEventStartTime(time, event, entity, field, panel, txtField);
            }
        } else {
            // Fields that are neither gloss nor presentation only get the selected event's start
            // time set.
            MediaToolbarCommons.setSelectedEventStartTime(bar, time);
        }
        panel.repaint();

    }
}
