/*
 * Declares a message view that can also display a family punch response, adding one method to
 * MessageView.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.family;

import com.ixravel.logic.model.FamilyPunchedResponse;

import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView;

/**
 * 家校联系内容View
 */
public interface FamilyPunchedView extends MessageView {

	void showFamilyPunched(FamilyPunchedResponse response);

}
