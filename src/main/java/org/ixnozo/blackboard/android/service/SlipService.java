package org.ixnozo.blackboard.android.service;

import java.io.File;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;
import org.ixnozo.blackboard.protocol.request.SendPaperSlipRequest;
import org.ixnozo.blackboard.protocol.request.SetFriendNameRequest;

/**
 * Service of paper slips (private notes between teachers and parents). Registered in MainApplication.
 */
public interface SlipService {

    /** The slips exchanged before the request's time. */
    HistoryView history(HistoryRequest request);

    /** Sends the slip with its images; answers the slips sent. */
    List<MessageView> send(SendPaperSlipRequest request, List<File> images);

    /** Sends a voice slip of that many seconds to the receiver; answers the slips sent. */
    List<MessageView> sendAudio(String receiverId, File audio, int seconds);

    void setFriendName(SetFriendNameRequest request);

    /** The receiver's working hours as set by the receiver, shown to the sender. */
    String getWorkingHours(String receiverId);
}
