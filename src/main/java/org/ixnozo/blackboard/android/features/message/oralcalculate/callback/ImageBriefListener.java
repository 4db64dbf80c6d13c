/*
 * Callback for two item kinds, ImageBrief and RecognitionData; each reports when an item has
 * loaded and when its checked flag changes.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.callback;

import com.ixravel.logic.model.ImageBrief;
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.RecognitionData;

public interface ImageBriefListener
{
    void onImageBriefLoaded(ImageBrief result);

    void onImageBriefChecked(ImageBrief result, boolean checked);

    void onCalculationItemLoaded(RecognitionData result);

    void onCalculationItemChecked(RecognitionData result, boolean checked);
}
