/*
 * Lets the user pick images and write text for one activity entry, then uploads them as a new
 * growth activity record. The screen opens either empty or pre-filled with album images passed
 * through startWithAlbum. More images come from the album picker, the preview screen and the base
 * class file callback. Each of these sources updates imageFiles and albumImages so that the two
 * lists keep matching positions. Tapping the title's right button checks that an image exists,
 * disables the button and sends the request. On success the screen posts an RxBus event and
 * closes; on failure it re-enables the button.
 */
package org.ixnozo.blackboard.android.features.message.weekly.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.request.growth.InsertGrowthActivityRequest;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthAlbumAdapter;
import org.ixnozo.blackboard.android.support.album.AlbumActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity;
import org.ixnozo.blackboard.android.support.media.activity.MediaBaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener;
import org.ixnozo.blackboard.android.ui.event.FullyLinearLayoutManager;
import org.ixnozo.blackboard.android.ui.widget.SendChatBoxView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * <p>
 * desc：发送成果界面
 */
public class WeeklyActivityAddActivity extends MediaBaseActivity implements View.OnClickListener {

    /**
     * Shows the thumbnails; it is created in initViews from albumImages and redrawn with
     * notifyDataSetChanged whenever that list changes.
     */
    private GrowthAlbumAdapter adapter;
    /**
     * Read from the intent; the value 1 switches the content hint and shows worldTag with a plant
     * icon in tvTag.
     */
    private int activityType;
    /**
     * Holds the long activityId extra narrowed to int; it is sent as a string in the request and
     * passed on to WeeklyActivityActivity.
     */
    private int activityId6;
    private String worldTag;
    /**
     * True only when the screen is launched through startWithAlbum; after a successful upload it
     * opens WeeklyActivityActivity before finishing.
     */
    private boolean fromAlbum;


    /**
     * Starts the screen with images already chosen; the list travels as a Serializable extra, and
     * fromAlbum is set so the screen navigates differently after success.
     */
    public static void startWithAlbum(Activity activity, int activityType, long activityId, String worldTag, ArrayList<AlbumImage> selected) {
        Intent albumIntent = new Intent(activity, WeeklyActivityAddActivity.class);
        albumIntent.putExtra("activityType", activityType);
        albumIntent.putExtra("activityId", activityId);
        albumIntent.putExtra("worldTag", worldTag);
        albumIntent.putExtra("selected", selected);
        albumIntent.putExtra("fromAlbum", true);
        activity.startActivity(albumIntent);
    }

    /**
     * Starts the screen with no images; fromAlbum then reads back as false.
     */
    public static void start(Activity activity, int activityType, long activityId, String worldTag) {
        Intent intent = new Intent(activity, WeeklyActivityAddActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("activityId", activityId);
        intent.putExtra("worldTag", worldTag);
        activity.startActivity(intent);
    }

    /**
     * Files to upload, kept in the same order as albumImages; an empty list blocks submission and
     * lets back close the screen without asking.
     */
    List<File> imageFiles = new ArrayList<>();
    private ArrayList<AlbumImage> albumImages = new ArrayList<AlbumImage>();

    /**
     * Reset to false when the preview leaves no images; the first uploaded image is marked with
     * its negation.
     */
    private boolean compressed = false;


    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.rl_send_chat)
    SendChatBoxView sendChatBox;
    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.rv)
    RecyclerView recyclerView;
    @BindView(R.id.tv_tag)
    TextView tvTag;

    @Override
    protected boolean shouldUseContentUri() {
        return false;
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_weekly_activity_add);
        // Extras are read before initViews because it branches on activityType.
        activityType = getIntent().getIntExtra("activityType", 0);
        activityId6 = (int) getIntent().getLongExtra("activityId", 0L);
        worldTag = getIntent().getStringExtra("worldTag");
        fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
        dispatchDelegateEvent();
        // initViews must run before onForeground, which attaches a listener to the adapter that
        // initViews creates.
        initViews();
        onForeground();
        onBackground();
        // Pre-selected album images, present only after startWithAlbum; each path becomes a File
        // at the same position, and the row is shown and redrawn.
        ArrayList<AlbumImage> selected = (ArrayList<AlbumImage>) getIntent().getSerializableExtra("selected");
        if (selected != null && !selected.isEmpty()) {
            albumImages.clear();
            albumImages.addAll(selected);
            for (int i = 0; i < albumImages.size(); i++) {
                File file = new File(albumImages.get(i).getPath());
                imageFiles.add(file);
            }
            sendChatBox.setImageFileList(imageFiles);
            showEmpty2();
        }
        if (activityType == 1){
            tvTag.setText(worldTag);
            tvTag.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.icon_plant),null,null
                    ,null);
        }
    }

    @Override
    protected void onStart() {
        sendChatBox.isUltimateRecording();
        super.onStart();
    }

    private void initViews() {
        titleView.setTitleText(R.string.upload_works);
        titleView.showBackBtn().setBackBtnOnClick(v -> {
            onBackPressed();
        });
        titleView.setRightBtn(R.string.common_commit, this);
        sendChatBox.setHiddenAction(0);
        if (activityType == 1){
            etContent.setHint(R.string.world_content_hint);
        }
        etContent.setFocusable(true);
        adapter = new GrowthAlbumAdapter(this, R.layout.item_image, albumImages);
        recyclerView.setAdapter(adapter);
        // A horizontal row of thumbnails with the over-scroll effect turned off.
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void onForeground() {
        etContent.setOnClickListener(this);

        // Touching the scroll area collapses the chat box panel and hides the keyboard; returning
        // false lets the scroll view still handle the touch.
        findViewById(R.id.scroll_view).setOnTouchListener((v, event) -> {
            sendChatBox.setHiddenAction(0);
            DensityUtils.hideKeyboard(WeeklyActivityAddActivity.this, etContent);
            return false;
        });
        adapter.setUserItemListener(new UserItemListener() {
            @Override
            public void onItemClick(ViewGroup parent, View clickedView, Object data, int position) {
                // Opens the pager preview over all album images, starting at the tapped position.
                ImagePreviewPagerActivity.launch(WeeklyActivityAddActivity.this, albumImages, position, 200);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View clickedView, Object data, int position) {
                return false;
            }
        });

    }

    private void onBackground() {
        sendChatBox.setEtContent(etContent);
        sendChatBox.setHiddenAction(0);
        sendChatBox.hideViews(new int[]{2, 7, 9});
        sendChatBox.setImageNum(1);
        // The chat box's picture button opens the album picker.
        sendChatBox.setPicViewClick(this::openAlbum);
    }

    /**
     * Collapses the chat box panel before launching the album picker.
     */
    private void openAlbum() {
        sendChatBox.setHiddenAction(0);
        AlbumActivity.startAlbumWithExtras(this, imageFiles.size(), 1, 0,
                -1, 1001, true);
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        // Only the title's right button starts submission; taps on etContent also arrive here but
        // go no further than the dispatcher call.
        if (v.getId() == R.id.right_btn) {
            finishLoadMore();
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved text or any image makes back ask for confirmation: "give up" finishes the
        // screen, and "go on edit" only closes the dialog.
        if (etContent.getText().length() > 0 || !imageFiles.isEmpty()) {
            CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.tips_title)
                    .setMessage(R.string.mention_abandon_growth_recorder)
                    .addButton(R.string.give_up, (dialog) -> {
                        dialog.dismiss();
                        finish();
                    }, null)
                    .addButton(R.string.go_on_edit, (dialog) -> {
                        dialog.dismiss();
                    }, null)
                    .show(getSupportFragmentManager(), "edit_tip_dialog");
        } else {
            finish();
        }
    }

    private void finishLoadMore() {
        // At least one image is required. The button is disabled before sending so repeated taps
        // cannot send twice, and onError turns it back on.
        if (imageFiles.isEmpty()) {
            ToastUtils.show(R.string.weekly_image_choose_tips);
            return;
        }
        titleView.getRightBtn().setEnabled(false);
        finishRefresh();

    }

    /**
     * 上传作品，页面销毁后不再处理回调
     */
    private void finishRefresh() {
        // Nothing is sent unless a user is logged in and at least one image exists.
        if (Myself.get().isLogin() && imageFiles != null && !imageFiles.isEmpty()) {
            List<Image> images = ContentUtils.toImages(imageFiles);
            // Size is stored in whole kilobytes by integer division, so a 2,560,000-byte file
            // gives 2500. Only the first image gets the size and the compressed flag.
            images.get(0).setSize(imageFiles.get(0).length() / 1024);
            images.get(0).setCompressed(!compressed);
            InsertGrowthActivityRequest request = new InsertGrowthActivityRequest();
            request.setContent(etContent.getText().toString());
            // Roles other than these three leave the request role unset.
            switch (Myself.get().getRole()) {
                case PARENT:
                    request.setRole(InsertGrowthActivityRequest.Role.PARENT);
                    break;
                case STUDENT:
                    request.setRole(InsertGrowthActivityRequest.Role.STUDENT);
                    break;
                case TEACHER:
                    request.setRole(InsertGrowthActivityRequest.Role.TEACHER);
                    break;
            }
            request.setActivityId(String.valueOf(activityId6));
            request.setImages(images);

            // The subscription is registered with addDisposable, and both callbacks check
            // isActivityDestroyed before touching views.
            addDisposable(GrowthRecordFacade.getInstance().insertActivity(request)
                    .setLoadingCallback(new LoadingDialogCallback())
                    .subscribe(new ValueListener.ValueListenerBase<GrowthActivity>() {
                        @Override
                        public void onError(Throwable throwable) {
                            if (!isActivityDestroyed()) {
                                titleView.getRightBtn().setEnabled(true);
                            }
                        }

                        @Override
                        public void onValue(GrowthActivity growthActivity) {
                            if (!isActivityDestroyed()) {
                                ToastUtils.show(R.string.weekly_upload_success);

                                // Screens subscribed to this RxBus key receive the newly created
                                // record.
                                RxBusUtils.postEvent("SEND_WEEK_WORK_SUCCESS", growthActivity);
                                if (fromAlbum){
                                    WeeklyActivityActivity.start(WeeklyActivityAddActivity.this,activityType,
                                            activityId6,worldTag);
                                }
                                finish();
                            }
                        }
                    }));
        }
    }

    /**
     * Makes the thumbnail row visible and redraws it after albumImages changes.
     */
    private void showEmpty2() {
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onStop() {
        sendChatBox.stopUltimateRecord();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 carries a full replacement list, so both lists are cleared and rebuilt. An
        // empty list also resets compressed and turns off setShowOriginal on the adapter.
        if (resultCode == 102 && data != null) {
            ArrayList<AlbumImage> imageUrls = (ArrayList<AlbumImage>) data.getSerializableExtra("KEY_IMAGE_LIST");
            if (imageUrls != null) {
                albumImages.clear();
                albumImages.addAll(imageUrls);
                imageFiles.clear();
                for (AlbumImage image : albumImages) {
                    imageFiles.add(new File(image.getPath()));
                }
                if (albumImages.isEmpty()) {
                    compressed = false;
                    adapter.setShowOriginal(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Result 1001 appends the picked images to albumImages and then rebuilds imageFiles from
        // the whole list; for example, two existing images plus three picked give five files in
        // the same order.
        if (resultCode == 1001 && data != null) {
            albumImages.addAll((ArrayList<AlbumImage>) data.getSerializableExtra("albumlist"));
            if (imageFiles != null) {
                imageFiles.clear();
                for (int i = 0; i < albumImages.size(); i++) {
                    File file = new File(albumImages.get(i).getPath());
                    imageFiles.add(file);
                }
            }
            sendChatBox.setImageFileList(imageFiles);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            sendChatBox.setHiddenAction(0);
        }
    }

    /**
     * Bitmap results are ignored; images arrive here only as files.
     */
    @Override
    protected void onBitmapResult(int requestCode, Bitmap bm) {

    }

    @Override
    protected void onFileResult(int requestCode, File file) {
        if (file != null) {
            // A file from the base class goes to the front of both lists so their positions stay
            // matched.
            imageFiles.add(0, file);
            sendChatBox.setImageFileList(imageFiles);
            albumImages.add(0, new AlbumImage(file.getPath(), false));
            showEmpty2();
            sendChatBox.setImageFileList(imageFiles);
        }
    }
}
