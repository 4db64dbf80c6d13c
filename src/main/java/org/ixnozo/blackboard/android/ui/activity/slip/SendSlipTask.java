/*
 * Sends a prepared slip request with the picked images in the background. On success it clears the
 * input and the picked images and appends the returned slips as outgoing. On failure only a toast
 * appears, so the typed text and images stay for another try.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.SendPaperSlipRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Sends the slip with the picked images; the sent slips join the list and the input empties. */
class SendSlipTask extends AsyncJob.Adapter<List<MessageView>> {
    private final SlipActivity activity;
    private final SendPaperSlipRequest request;
    private final List<File> images;

    SendSlipTask(SlipActivity activity, SendPaperSlipRequest request) {
        this.activity = activity;
        this.request = request;
        // Copies the picked list at construction, so later changes to the selection do not alter
        // what this upload sends.
        this.images = new ArrayList<File>(activity.getPickedImages());
    }

    @Override
    public List<MessageView> runInBackground() {
        return Injections.getBean(SlipService.class).send(request, images);
    }

    @Override
    public void onComplete(List<MessageView> sent) {
        // Input state resets only after success: the text, selected images and album paths are
        // cleared, and the thumbnail strip is emptied and hidden.
        activity.messageEdit.setText("");
        activity.selectedImages.clear();
        activity.albumPaths.clear();
        activity.imagesListLayout.removeAllViews();
        activity.imagesListLayout.setVisibility(View.GONE);
        // The slips the service returns are what get appended, not a local copy of the request.
        activity.appendMessages(activity.outgoingMessagesType, sent);
        activity.collectAudioPlayers();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // The toast shows for any thrown error.
        Toast.makeText(activity, R.string.slip_sendout, Toast.LENGTH_SHORT).show();
    }
}
