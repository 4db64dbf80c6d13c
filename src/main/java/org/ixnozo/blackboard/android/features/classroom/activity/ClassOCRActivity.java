/*
 * Lets the user pick a photo of a table from the album or the camera, previews it and uploads it
 * for recognition. On success it opens ClassImportEditActivity with the recognized contacts and
 * the classroom id this screen was launched with. Both sources end in showImage. showImage reads
 * only the image bounds and binds the title's right button to recognizeImage. recognizeImage
 * shrinks and re-encodes the image on a background scheduler, then starts the upload on the main
 * thread. It keeps the Rx disposable and the Action returned by the upload, so releaseRequests can
 * drop both when the loading dialog is cancelled or the activity is destroyed.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.ViewClicks;
import com.common.module.skin.SkinResources;
import com.ixravel.commons.Logger2;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.packet.classroom.OcrTransferPacket;
import com.ixravel.logic.model.Contact;
import com.ixravel.logic.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.observer.SimpleCallback;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.main.CameraCapture;
import org.ixnozo.blackboard.android.support.album.AlbumActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.BitmapUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

import top.zibin.luban.Luban;

public class ClassOCRActivity extends BaseActivity implements CameraCapture.Callback {

    private TitleView titleView;
    private CameraCapture photoPicker;
    private ImageView previewImage;
    /**
     * Subscription of the running recognition chain; null when none is held.
     */
    private Disposable recognizeDisposable;
    private DialogHelper loadingDialog;
    /**
     * Action returned by uploadOcrImage; releaseRequests runs it at most once and then clears it.
     */
    private com.ixravel.core.observable.Action ocrRequest;
    /**
     * Pixel limit per side: a larger image is first decoded scaled to fit 1500 by 1500. The same
     * value is passed to Luban's ignoreBy.
     */
    private final int maxSize = 1500;

    public static void launch(Activity activity, String classroomId) {
        Intent intent = new Intent(activity, ClassOCRActivity.class);
        intent.putExtra("classroomId", classroomId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_qcr);

        loadingDialog = new DialogHelper(this);
        // Registered here and removed in onDestroy, so the activity stack holds this screen only
        // while it exists.
        ActivityStack.getInstance().addActivity(this);
        photoPicker = new CameraCapture(this, true);
        titleView = (TitleView) findViewById(R.id.title_view);
        TextView descView = (TextView) findViewById(R.id.tv_desc);
        previewImage = (ImageView) findViewById(R.id.iv_share_photo);
        findViewById(R.id.view_gallery).setOnClickListener(this::openGallery);
        findViewById(R.id.view_camera).setOnClickListener(this::openCamera);
        // The chat link fetches the customer-service users behind a loading dialog and opens a
        // private chat with the first one. A null or empty list does nothing.
        addDisposable(ViewClicks.setClickListener(findViewById(R.id.tv_chat_officer), view -> addDisposable(MiscFacade.getInstance().fetchCustomerService()
                .withCallback(new LoadingDialogCallback())
                .listen(new ValueListener.ValueListenerBase<List<User>>() {
                    @Override
                    public void onValue(List<User> customerService) {
                        if (customerService != null && !customerService.isEmpty()) {
                            PrivateChatRoomActivity.start(ClassOCRActivity.this, customerService.get(0));
                        }
                    }
                }))));
        titleView.setTitleText(R.string.import_student_address_book_list);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());


        // The description is built from three runs: the middle run (name, phone, address) in the
        // title colour, and the runs around it in the neighbour colour.
        SpanUtils spanBuilder = new SpanUtils();
        CharSequence span = spanBuilder.append(getString(R.string.in_the_table))
                .setForegroundColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color))
                .append(getString(R.string.name_phone_address))
                .setForegroundColor(SkinResources.getInstance().getColor(R.color.com_title_color))
                .append(getString(R.string.essential))
                .setForegroundColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color))
                .create();

        descView.setText(span);
    }

    /**
     * Request code 1001 is the value onActivityResult checks for album results; the other
     * arguments are passed as shown.
     */
    final void openGallery(View view){
        AlbumActivity.startAlbumWithExtras(
                this,
                0,
                1,
                0,
                -1,
                1001,
                false);
    }

    final void openCamera(View view){
        photoPicker.launch(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is offered to the camera helper first. Album results are then recognised
        // below by request code and result code both being 1001.
        photoPicker.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode==1001 && data != null) {
            // The album returns its picks as a serialized list under "albumlist"; only the first
            // image is used.
            final ArrayList<AlbumImage> images = (ArrayList<AlbumImage>) data.getSerializableExtra("albumlist");
            showImage(images.get(0).getPath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        // Runs after the stack removal so a pending recognition or upload does not outlive the
        // screen.
        releaseRequests();
    }

    @Override
    public void onPhotoReady(File file) {
        showImage(file.getAbsolutePath());
    }

    private void showImage(String path) {
        ImageLoaderUtils.loadPartyLogo(this, path, previewImage);
        //根据原图大小判断是否超过最大值，超过则识别前先压缩
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmpFactoryOptions);
        int imgWidth = bmpFactoryOptions.outWidth;
        int imgHeight = bmpFactoryOptions.outHeight;

        // For example, 4000x3000 gives true and the image is scaled before upload; 1200x800 gives
        // false.
        boolean mHint = imgWidth > maxSize || imgHeight > maxSize;
        // Each new image replaces the button's listener, so pressing it always recognizes the most
        // recently shown path.
        titleView.setRightBtn(R.string.distinguish, view -> recognizeImage(path, mHint, view));
    }

    final void recognizeImage(final String path, final boolean mHint, View view) {
        // The three map steps run on the AppExecutors scheduler: optional pre-scale, then Luban
        // compression, then PNG encoding to bytes. Only the upload and the dialog handling run
        // after the switch to the main thread.
        recognizeDisposable = io.reactivex.Observable.just(path)
                    .subscribeOn(AppExecutors.getScheduler())
                    .map(imagePath -> {
                        if (mHint) {
                            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(new File(imagePath), maxSize, maxSize);
                            File image = AndroidUtilities.generatePicturePath();
                            try (FileOutputStream out = new FileOutputStream(image)) {
                                // The scaled copy goes to a new file. If the file cannot be
                                // opened or written, the original path is used and the chain goes on.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                return image.getAbsolutePath();
                            } catch (IOException e) {
                                Logger2.logStackTrace(e);
                                return imagePath;
                            }
                        }

                        return imagePath;
                    })
                    .map(picked -> {
                        try {
                            List<File> file = Luban.with(this).load(picked).ignoreBy(maxSize).get();
                               return file.get(0);

                        } catch (IOException e) {
                            Logger2.logStackTrace(e);
                        }

                        return new File(picked);
                      })
                    .map(file -> {
                        // The whole image is decoded again and re-encoded as lossless PNG, so the
                        // upload is the full byte array held in memory.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        return bos.toByteArray();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> loadingDialog.showDialog(dialog -> releaseRequests(), false))
                    .doOnTerminate(() -> {})
                    .subscribe(image -> ocrRequest = ClassroomFacade.getInstance().uploadOcrImage(image)
                                    .withCallback(new SimpleCallback(){
                                        @Override
                                        public void onFinished() {
                                            loadingDialog.dismiss();
                                        }
                                    })
                                    .listen(new ValueListener.ValueListenerBase<OcrTransferPacket.ResponseData>() {
                                        @Override
                                        public void onValue(OcrTransferPacket.ResponseData object) {
                                            onOcrResult(object);
                                        }

                                        // The recognized contacts are copied into a new ArrayList
                                        // before being passed on, together with the classroom id
                                        // read from this activity's intent.
                                        public void onOcrResult(OcrTransferPacket.ResponseData data) {
                                    final List<Contact> items = data.getOcrTableItemList();
                                    ClassImportEditActivity.start(ClassOCRActivity.this,
                                            ClassOCRActivity.this.getIntent().getStringExtra("classroomId"),
                                            new ArrayList<>(items));
                                }
                                }), throwable -> {
                        // An error in any background step only logs it and closes the dialog; no
                        // upload is made.
                        Logger2.logStackTrace(throwable);
                        loadingDialog.dismiss();
                    });
    }

    /**
     * Both fields are nulled after use, so the dialog cancel and onDestroy can each call this
     * without repeating the dispose or the Action.
     */
    private void releaseRequests() {
        if (recognizeDisposable != null) {
            recognizeDisposable.dispose();
            recognizeDisposable = null;
        }

        if (ocrRequest != null) {
            ocrRequest.run();
            ocrRequest = null;
        }
    }
}
