/*
 * Hosts one reader view that fills the frame and opens local files in it. Any failure, whether the
 * reader refuses the file's extension or opening throws, goes to the delegate and is not
 * propagated. Set the delegate before calling displayFile to hear of failures, and call release
 * when the host is done with the view.
 */
package org.ixnozo.blackboard.android.support.attachment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import org.ixnozo.blackboard.android.support.file.util.FileUtil;

/**
 * Embedded file viewer of FileDisplayActivity: wraps the X5 file reader and tells the delegate when
 * the reader cannot open a file, so the activity can offer "open with other app".
 */
public class SuperFileView2 extends FrameLayout {

    public interface OpenFileDelegate {
        void onOpenFileFailed(Exception e);
    }

    private TbsReaderView readerView;
    private OpenFileDelegate openFileDelegate;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The reader's action callback is empty, so events the reader reports are ignored here.
        readerView = new TbsReaderView(context, (actionType, args, result) -> { });
        addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOpenFileDelegate(OpenFileDelegate delegate) {
        openFileDelegate = delegate;
    }

    public void displayFile(File file) {
        try {
            // The reader is first asked about the extension. A false answer becomes an exception
            // so that it reaches the same catch and delegate as errors raised while opening.
            if (!readerView.preOpen(FileUtil.getExtension(file.getName()), false)) {
                throw new IllegalStateException("file reader cannot open " + file.getName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("filePath", file.getPath());
            // The reader gets the app's cache directory as its temporary folder, next to the path
            // of the file to show.
            bundle.putString("tempPath", getContext().getCacheDir().getPath());
            readerView.openFile(bundle);
        } catch (Exception e) {
            // With no delegate set, a failure is swallowed without any sign.
            if (openFileDelegate != null) {
                openFileDelegate.onOpenFileFailed(e);
            }
        }
    }

    public void release() {
        readerView.onStop();
    }
}
