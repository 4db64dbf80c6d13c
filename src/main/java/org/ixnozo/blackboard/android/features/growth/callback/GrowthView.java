/*
 * Contract a growth record screen implements so that other code can push video, audio and image
 * lists and another item list, each with a refresh flag. Other code can also show an error or
 * empty state, switch refreshing, visibility, editing and commenting on or off, trigger a refresh,
 * and ask the screen which record it shows.
 */
package org.ixnozo.blackboard.android.features.growth.callback;

import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Video;

import java.util.List;

import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2;

public interface GrowthView {


    void showError(String message);


    void showEmpty();

    void showComments(List<ClassroomMembers2> items, boolean refresh);


    void showVideos(List<Video> result, boolean refresh);

    void showAudios(List<Audio> result, boolean refresh);


    void showImages(List<Image> result, boolean refresh);


    void setRefreshing(boolean value);

    /**
     * This is how callers learn which growth record the screen belongs to.
     */
    String getRecordId();

    void setVisible(boolean value);

    void setEditable(boolean value);


    void setCommentable(boolean editable);

    void refresh();



}
