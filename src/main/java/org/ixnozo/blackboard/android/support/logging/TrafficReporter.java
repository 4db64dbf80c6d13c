/*
 * Zips the log files and uploads them when it is given true. After an upload returns a non-empty
 * result, it logs a message with that result and the current user's mobile number, deletes the
 * zip, and sends a traffic request of the configured type. A thank-you toast appears only when
 * that request succeeds and the type is USER. On upload error, only the zip is deleted.
 */
package org.ixnozo.blackboard.android.support.logging;

import com.common.module.view.ToastHelper;
import com.ixravel.commons.Callback;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MediaType;
import com.ixravel.core.network.Uploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.TrafficFacade;
import com.ixravel.logic.http.request.traffic.AddTrafficRequest;
import com.ixravel.logic.http.response.BooleanResponse;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class TrafficReporter implements Callback {

    /**
     * Sent with every traffic request and also decides whether the thank-you toast is shown.
     */
    private AddTrafficRequest.Type trafficType;

    @Override
    public void execute(Object o) {
        // The argument is cast to Boolean, so it must be a Boolean; a null value fails when
        // uploadLog unboxes it.
        uploadLog((Boolean) o);
    }

    public TrafficReporter(AddTrafficRequest.Type trafficType) {
        this.trafficType = trafficType;
    }

    public void uploadLog(Boolean allow) {
        // false means no permission to upload, so nothing is zipped or sent.
        if (!allow) {
            return;
        }

        ContentUtils.zipLogFiles().subscribe(path -> {
            File uploadFile = new File(path);
            // If the zip path does not exist, nothing is uploaded and no callback runs.
            if (uploadFile.exists()) {
                Uploader.uploadFile(MediaType.FILE, path)
                        .addListener(new ValueListener.ValueListenerBase() {

                            @Override
                            public void onValue(Object value) {
                                handleUploadResult((WithProgress<String>) value);
                            }

                            public void handleUploadResult(WithProgress<String> value) {
                                // The uploaded file's result comes back in getData; an empty
                                // result skips the traffic request and leaves the zip on disk.
                                if (!StringUtils.isEmpty(value.getData())) {
                                    String content = "日志异常提交： " + value.getData() + " 用户id " + Myself.get().getMobile();
                                    Logger2.logInfo(content);
                                    if (uploadFile.exists()) {
                                        if (uploadFile.delete()) {
                                            Logger2.logInfo( uploadFile.getPath() + " successfully deleted !");
                                        } else {
                                            Logger2.logInfo( uploadFile.getPath() + " deleted failed !");
                                        }
                                    }

                                    // The upload result is passed both on its own and inside the
                                    // logged content message.
                                    AddTrafficRequest request = new AddTrafficRequest(value.getData(), content);
                                    TrafficFacade.getInstance().addTraffic(request, trafficType)
                                            .addListener(new ValueListener.ValueListenerBase() {
                                                @Override
                                                public void onValue(Object value) {
                                                    handleTrafficResponse((BooleanResponse) value);
                                                }

                                                public void handleTrafficResponse(BooleanResponse value) {
                                                    // Both conditions are needed: a successful response
                                                    // of any other type shows nothing.
                                                    if (value.isSuccessful() && trafficType == AddTrafficRequest.Type.USER) {
                                                        ToastHelper.ToastUtils.show(R.string.me_thank_tips);
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // The zip is deleted after a failed upload too, so each attempt
                                // zips the logs again from scratch.
                                if (uploadFile.exists()) {
                                    if (uploadFile.delete()) {
                                        Logger2.logInfo( uploadFile.getPath() + " successfully deleted !");
                                    } else {
                                        Logger2.logInfo( uploadFile.getPath() + " deleted failed !");
                                    }
                                }
                            }
                        });
            }
        });
    }
}
