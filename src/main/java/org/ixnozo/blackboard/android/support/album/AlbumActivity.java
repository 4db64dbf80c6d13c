/*
 * Lets the user pick images from the device's MediaStore, preview them full screen, take new
 * photos and then return or forward the chosen paths. Static launchers pack the limits and modes
 * into the intent. Once the storage permission is granted, onPrepareData reads them, finishRefresh
 * wires the views and starts loading, and bindListeners attaches the handlers, in that order. The
 * grid, the preview pager and the strip of chosen images all read two shared lists: allImagePaths,
 * which starts with a camera tile in the all-images view, and selectedPaths, whose order gives
 * each image's badge number. Confirming returns the paths with result code 1001 or opens a
 * follow-up or crop screen, and onActivityResult folds results from the camera, editors and
 * preview back into these lists.
 */
package org.ixnozo.blackboard.android.support.album;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.module.AppExecutors;
import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.orhanobut.logger.Logger;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.AddGrowthRecorderActivity;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthTypeChecker;
import org.ixnozo.blackboard.android.features.main.CameraCapture;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityAddActivity;
import org.ixnozo.blackboard.android.model.PhotoDirInfo;
import org.ixnozo.blackboard.android.support.album.adapter.AlbumDirAdapter;
import org.ixnozo.blackboard.android.support.album.adapter.AlbumSelectAdapter;
import org.ixnozo.blackboard.android.support.album.adapter.PhotoGridAdapter;
import org.ixnozo.blackboard.android.support.album.util.AlbumImageConverter;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper;
import org.ixnozo.blackboard.android.support.file.fileAction.FileListView;
import org.ixnozo.blackboard.android.support.file.info.FileInfo;
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.SinglePageImageGraffitiActivity;
import org.ixnozo.blackboard.android.support.media.activity.MediaBaseActivity;
import org.ixnozo.blackboard.android.support.media.fragment.ImageDetailFragment;
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener;
import org.ixnozo.blackboard.android.ui.event.FullyLinearLayoutManager;
import org.ixnozo.blackboard.android.ui.widget.HackyViewPager;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.AnimUtils;
import org.ixnozo.blackboard.android.utils.BitmapUtils;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.FileOpenUtils;
import org.ixnozo.blackboard.android.utils.SdCardUtils;
import org.ixnozo.blackboard.android.utils.StorageUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;
import org.ixnozo.blackboard.android.view.ViewClickHelper;

/**
 * Implements CameraCapture.Callback to receive captured photos and FileListView so that a file
 * listing can merge extra paths into the grid.
 */
public class AlbumActivity extends MediaBaseActivity implements View.OnClickListener, CameraCapture.Callback
    , FileListView<List<FileInfo>> {
    /**
     * Target directory for copies of camera shots; it is read once, when the class is initialised,
     * from the BlackboardFileUtils singleton.
     */
    private static final String photoCacheDir = BlackboardFileUtils.getInstance().getDownloadImageDir().getAbsolutePath();

    private HackyViewPager previewPager;
    private ToggleButton selectToggle;
    private  CheckBox originalCheckBox;
    /**
     * Backing list of the grid. While all images are shown its first element is cameraItemKey, so
     * real images start at index 1 and pager position p maps to index p + 1.
     */
    private ArrayList<String> allImagePaths = new ArrayList<>(); // 全部图片dataList
    private LinearLayout albumListLayout; // 图片文件夹list的layout
    private ListView albumListView;

    /**
     * Selection in tap order, where an image's badge shows its index plus one; this list object is
     * passed to the grid adapter and to the preview pager adapter.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>(); //用户选择的图片路径
    private ProgressBar loadingBar;//进度条菊花 图片目录loading

    /** 图片(相册)目录Adapter */
    private AlbumDirAdapter albumDirAdapter;
    /** 相册目录对象集合 */
    private ArrayList<PhotoDirInfo> albumDirs;

    /** 图片显示适配器 grid列表**/
    private PhotoGridAdapter imageGridAdapter;

    private RelativeLayout imageListLayout;
    private RecyclerView selectedImageList;
    private AlbumSelectAdapter selectedImageAdapter;

    /**
     * Created in onPrepareData, and onActivityResult forwards every result to it; this activity
     * implements its Callback, whose onPhotoReady handles a finished shot.
     */
    private CameraCapture mediaPicker;
    /**
     * Assigned this activity in onPrepareData; both MediaStore queries use its ContentResolver, so
     * they cannot run before that assignment.
     */
    private Context appContext;

    /** 当前正显示的bucketId,注意，它可能为空，表示全部图片 */
    private String bucketId;

    private ImageView backButton;
    private TextView graffitiButton;
    private TextView completeButton;
    private TextView previewButton;
    private TextView sendButton;

    private String currentImagePath;//当前页面的图片（同ViewPager中的图片对应）
    /**
     * Copy of bucketId taken when a load starts. A blank value marks the all-images layout, and
     * grid and pager positions are translated by it even after bucketId has moved on.
     */
    private String loadedBucketId;
    private FrameLayout pagerLayout;
    private TextView fileSizeText;
    private PhotoPagerAdapter previewPagerAdapter;

    private TitleView titleView = null;

    /**
     * Turns false as soon as the list slides in, but returns to true only when the slide-out
     * animation ends.
     */
    private boolean albumListHidden = true; // AlbumListView是否隐藏

    /**
     * Read with getInt, so a missing extra gives 0. maxSelectCount minus this value is the
     * remaining capacity: for example, 9 - 3 leaves 6 more picks.
     */
    private int initialImageCount = -1;//初始状态下已经选择了的图片个数，即传入进来的参数

    /**
     * 设置一次最多选择的图片数 限制,默认为9张，包括初始传进来的选择图片张数，
     */
    private int maxSelectCount = 9;
    /**
     * 跳转方式 0:把选择结果返回给调用页面
     * 1:跳转到成长记录或周活动添加页面
     */
    private int jumpMode = 0;

    /**
     * Starts as the INTENT_FROM_WHERE value, but finishRefresh replaces it with the original-image
     * checkbox state through originalClick: 1 when checked, -1 otherwise. The value 1 sets the
     * original flag on every converted AlbumImage and changes the graffiti rule in updateButtons.
     */
    private int originalFlag = -1;
    /**
     * 哪个页面跳转过来的，用于记录某些页面做特殊处理
     */
    private int fromWhere = originalFlag;

    private boolean showOriginal; //是否显示原图


    /**
     * Copies of the list handed to the preview pager drop this entry, so the grid and the pager
     * differ by one position in the all-images view.
     */
    private String cameraItemKey = "camera"; // 用于显示AdapterView的第一个Item(拍照）的标记
    private String lastCapturedPath = null; // 最近拍照得到的图片路径
    /**
     * 1 means pick a single image and crop it; 2 means multi-select with the bottom bar.
     * launchAlbum never puts whether_to_cut_key, so activities started through it use 2.
     */
    private int cropMode = 2;

    private String currentDirName = "";//当前图库名称

    /**
     * Same as startAlbumWithMode with a limit of nine images.
     */
    public static void startAlbum(Activity ctx, int imgnum, int requesetCode, boolean showOriginal) {
        startAlbumWithMode(ctx, imgnum, 9, requesetCode,showOriginal);
    }

    /**
     * Returns the selection to the caller (jumpMode 0) with no source page (fromWhere -1).
     */
    public static void startAlbumWithMode(Activity ctx, int imgnum, int maxSelectCount, int requesetCode,boolean showOriginal) {
        startAlbumWithExtras(ctx, imgnum, maxSelectCount, 0, -1, requesetCode,showOriginal);
    }

    public static void startAlbumWithExtras(Activity ctx, int imgnum, int maxSelectCount, int jumpMode, int fromWhere, int requesetCode,boolean showOriginal) {
        launchAlbum(ctx, imgnum, maxSelectCount, jumpMode, fromWhere, null, requesetCode,showOriginal,null);
    }

    /**
     * Like startAlbumWithExtras, but also carries a Serializable that finishLoadMore reads back as
     * a RequestModel for the weekly-activity screen.
     */
    public static void startAlbumWithParam(Activity ctx, int imgnum, int maxSelectCount, int jumpMode, int fromWhere, int requesetCode,boolean showOriginal,Serializable serial) {
        launchAlbum(ctx, imgnum, maxSelectCount, jumpMode, fromWhere, null, requesetCode,showOriginal,serial);
    }

    /**
     * A requestCode of -1 starts the album without expecting a result; any other value uses
     * startActivityForResult. SINGLE_TOP stops a second instance from being stacked on one already
     * at the top.
     */
    public static void launchAlbum(Activity ctx, int imgnum, int maxSelectCount, int jumpMode, int fromWhere, Message msg, int requestCode,boolean showOriginal,Serializable param) {
        Intent intent = new Intent(ctx, AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("jump_mode_key", jumpMode);
        bundle.putInt("imagenum", imgnum);
        bundle.putInt("image_select_picture_key", maxSelectCount);
        bundle.putSerializable("INTENT_MESSAGE_VIEW", msg);
        bundle.putSerializable("INTENT_SERIALIZABLE_PARAM", param);
        bundle.putBoolean("showOriginal",showOriginal);
        intent.putExtras(bundle);
        intent.putExtra("INTENT_FROM_WHERE", fromWhere);
        if (requestCode == -1){
            ctx.startActivity(intent);
        }else {
            ctx.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Names a camera copy from the current time in milliseconds, as xhb_ followed by the millis
     * and .jpg; two copies made in the same millisecond get the same name.
     */
    private static String createFileName() {
        return "xhb_" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.album_image_activity);
        initTitleBar();
        mediaPicker = new CameraCapture(this, false);
        appContext = this;

        PermissionsUtil.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissionsGranted) {
                Bundle bundle = getIntent().getExtras();
                assert bundle != null;
                // finishRefresh overwrites this with null right away, so loading always starts
                // with all images.
                bucketId = bundle.getString("bucketId");
                //初始状态下已经选择了的图片个数，即传入进来的参数
                initialImageCount = bundle.getInt("imagenum");
                jumpMode = bundle.getInt("jump_mode_key", jumpMode);
                cropMode = bundle.getInt("whether_to_cut_key", 2);
                maxSelectCount = bundle.getInt("image_select_picture_key", maxSelectCount);
                originalFlag =  getIntent().getIntExtra("INTENT_FROM_WHERE", -1);
                fromWhere = originalFlag;
                // When the extra is missing, the checkbox is shown.
                showOriginal = bundle.getBoolean("showOriginal",true);
                // The checkbox must be found before finishRefresh, which sets its colour and reads
                // its initial state into originalFlag.
                originalCheckBox = (CheckBox) findViewById(R.id.cb_original);
                originalCheckBox.setVisibility(showOriginal ?View.VISIBLE:View.GONE);
                // finishRefresh finds the views and creates the adapters that bindListeners
                // attaches handlers to, so this order is required.
                finishRefresh();
                bindListeners();
            }

            @Override
            public void onDenied(String[] permissionsDenied) {
                ToastHelper.ToastUtils.show(R.string.memtion_no_sd_read);
                finish();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    @Override
    protected boolean shouldUseContentUri() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mediaPicker.onActivityResult(requestCode, resultCode, intent);

        // Passes the list straight through and tags it as a comment result when fromWhere is 3.
        if (resultCode == 1001 && intent != null && intent.getExtras() != null) {// 这是所有的选择图片成功后的返回图片列表回调
            Intent backIntent = new Intent();
            backIntent.putExtra("albumlist", intent.getSerializableExtra("albumlist"));
            backIntent.putExtra("KEY_IS_FROM_COMMENT", fromWhere == 3);
            setResult(1001, backIntent);
            this.finish();
        }

        // A result carrying dataList is renamed to albumlist and reported as 1001, so callers
        // receive one format.
        if (resultCode == 1004 && intent != null) {
            Intent backIntent = new Intent();
            backIntent.putExtra("albumlist", intent.getSerializableExtra("dataList"));
            setResult(1001, backIntent);
            this.finish();
        }


        if (resultCode == 1005) { //关闭相册
            finish();
        }
        if (resultCode == 4386 && intent != null) { // 编辑返回后替换当前图片路径
            // The editor returns an AlbumImage; an empty path leaves the selection unchanged.
            AlbumImage image = (AlbumImage) intent.getSerializableExtra("OUTPUT_IMAGE_PATH");
            if (!StringHelper.isEmpty(image.getPath())) {
                replaceCurrentImage(image.getPath());
            }
        }
        if (resultCode == 4387 && intent != null) { // 更新选中图片列表与全部显示相册
            if (selectedPaths != null) {
                // The returned selection replaces the local one in place, which keeps the list
                // object the adapters were given.
                selectedPaths.clear();
                List<AlbumImage> listAlbum = (List<AlbumImage>) intent.getSerializableExtra("selectedDataList");
                List<String> listPaths = AlbumImageConverter.convert(listAlbum);
                selectedPaths.addAll(listPaths);
                updateButtons(false);
                imageGridAdapter.setSelectedPaths(selectedPaths);
            }
            // addImages inserts the images produced by the preview screen right after the camera
            // tile, but only in the all-images view.
            ArrayList<Image> tempPaths = (ArrayList<Image>) intent.getSerializableExtra("outputImageList");
            if (tempPaths != null && !tempPaths.isEmpty()) {
                List<String> imgPaths = AlbumImageConverter.convert(tempPaths);
                addImages((ArrayList<String>) imgPaths);
            }
        }
        // Maps each edited image to its result. A wrong type or a missing map ends in the catch
        // and is only logged.
        if(resultCode == 4401 && intent != null) {
            try {
                Map<Image, Image> pathsMaps = (Map<Image, Image>) intent.getSerializableExtra("key_result_output_image_paths");
                applyEditedImages(pathsMaps);
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    /**
     * Swaps each original path in the selection for its edited one, appending the new path at the
     * end of the selection. In the all-images view it also inserts the new path at index 1, just
     * after the camera tile, one entry at a time, so A→A2 followed by B→B2 gives camera, B2, A2
     * and so on. The old paths stay in the grid, and a directory view gets no new path.
     */
    private void applyEditedImages(Map<Image, Image> pathsMaps) {
        for(Map.Entry<Image, Image> entry : pathsMaps.entrySet()) {
            Image key = entry.getKey();
            Image value = entry.getValue();
            selectedPaths.remove(key.getOriginal());
            selectedPaths.add(value.getOriginal());

            // Puts the camera tile back in the all-images view, so the insert at index 1 below has
            // a valid position even on an empty list.
            if (TextUtils.isEmpty(bucketId) && !allImagePaths.contains(cameraItemKey)) {
                allImagePaths.add(0, cameraItemKey);
            }
            if (allImagePaths.contains(cameraItemKey)) {
                allImagePaths.add(1, value.getOriginal());
            }
        }
        refreshPager();
    }

    /**
     * The title's back button acts like the system back key. The right text button opens or closes
     * the directory list, and its text later shows the current directory name.
     */
    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.choose_a_photo);
        titleView.showBackBtn().setBackBtnOnClick(v -> finishWithResult());
        titleView.setRightTextBtn(getString(R.string.recent_photos), v -> toggleAlbumList());
    }


    /**
     * Handles the confirm buttons. In cropMode 2 with jumpMode 0 it returns the selection as
     * AlbumImage objects under albumlist with code 1001. With jumpMode 1 it opens a screen chosen
     * by fromWhere and finishes. In cropMode 1 it sends the first selected image to cropping. An
     * empty selection only shows a toast.
     */
    private void finishLoadMore() {
        if (selectedPaths == null) {
            return;
        }
        if (cropMode == 2) {
            if (jumpMode == 0) {
                if (!selectedPaths.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("albumlist",
                            AlbumImageConverter.convert(selectedPaths, originalFlag == 1));
                    intent.putExtra("KEY_IS_FROM_COMMENT", fromWhere == 3);
                    setResult(1001, intent);
                    this.finish();
                } else {
                    ToastHelper.ToastUtils.show(R.string.msg_add_pic_num);
                }
            } else if (jumpMode == 1) {
                if (!selectedPaths.isEmpty()) {
                    // Both growth types open the recorder with the same arguments, and
                    // selectedPaths is not passed in these calls. The activity finishes even when
                    // fromWhere matches none of the three types.
                    if (GrowthTypeChecker.isGrowthPraiseType(fromWhere)) {
                        AddGrowthRecorderActivity.start(this, "", -1);
                    } else if (GrowthTypeChecker.isGrowthRecordType(fromWhere)) {
                        AddGrowthRecorderActivity.start(this, "", -1);
                    } else if (GrowthTypeChecker.isGrowthCommentType(fromWhere)) {
                        // Needs a RequestModel passed through startAlbumWithParam; its type, id
                        // and worldTag go to the weekly activity screen together with the
                        // selection.
                        RequestModel paramSend = (RequestModel) getIntent().getExtras().getSerializable("INTENT_SERIALIZABLE_PARAM");
                        WeeklyActivityAddActivity.startWithAlbum(this, paramSend.type, paramSend.id, paramSend.worldTag,
                                AlbumImageConverter.convert(selectedPaths,originalFlag == 1));
                    }
                    this.finish();
                } else {
                    ToastHelper.ToastUtils.show(R.string.msg_add_pic_num);
                }
            }
        } else if (cropMode == 1) {
            if (!selectedPaths.isEmpty()) {
                // Only the first selected image is cropped; in this mode toggleImageSelection
                // keeps the selection at one image or fewer.
                AlbumImage image = new AlbumImage(selectedPaths.get(0),
                        originalFlag == 1);
                cropSingleImage(image);
            } else {
                ToastHelper.ToastUtils.show(R.string.msg_add_pic_num);
            }
        }

    }

    /**
     * 图片裁剪
     */
    private void cropSingleImage(AlbumImage image) {
        // 检验图片是否有效
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        // decodeFile returns null for a file it cannot decode. The decoded bitmap serves only this
        // check, and the crop screen receives the AlbumImage.
        if (!BitmapUtils.isValidBitmap(bitmap)) {
            ToastHelper.ToastUtils.show(R.string.bitmap_error);
        } else {
            ClipPictureActivity.start(this, image);
        }
    }

    /**
     * Finds the views, builds the grid adapter over the shared lists, starts the asynchronous
     * image load and runs the directory query on the calling thread. albumDirAdapter is created
     * only after loadAlbumDirs has filled albumDirs. loadingBar and albumListView are found before
     * either loader touches them.
     */
    private void finishRefresh() {

        albumListLayout = (LinearLayout) findViewById(R.id.ll_album_list);
        albumListView = (ListView) findViewById(R.id.lv_image);
        previewButton = (TextView) findViewById(R.id.tv_preview);
        sendButton = (TextView) findViewById(R.id.bt_send);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        loadingBar.setVisibility(View.GONE);

        GridView imageGrid = (GridView) findViewById(R.id.gv_photo);
        // The grid receives allImagePaths and selectedPaths themselves; later code changes both
        // lists and then only calls notifyDataSetChanged.
        imageGridAdapter = new PhotoGridAdapter(this, allImagePaths, selectedPaths, cropMode);
        imageGrid.setAdapter(imageGridAdapter);

        // 加载全部图片
        bucketId = null;
        loadImagesOfBucket();
        loadAlbumDirs();
        originalCheckBox.setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color));
        // Sets originalFlag from the checkbox's initial state, replacing the source-page value
        // read in onGranted.
        originalClick(originalCheckBox);
        //  初始化相册listview
        albumDirAdapter = new AlbumDirAdapter(this, albumDirs);
        albumListView.setAdapter(albumDirAdapter);
        // The bottom bar with preview and send is shown only in multi-select mode.
        findViewById(R.id.bottom_layout).setVisibility(cropMode == 2 ? View.VISIBLE : View.GONE);
        fileSizeText = (TextView) findViewById(R.id.tv_filesize);
        // The size label is shown only when the original checkbox is hidden and fromWhere is 2.
        fileSizeText.setVisibility(showOriginal || fromWhere != 2 ? View.GONE : View.VISIBLE);
        //  相册viewPage分页
        pagerLayout = (FrameLayout) findViewById(R.id.fl_pager);
        selectToggle = (ToggleButton) findViewById(R.id.tb_vpage_selected);
        selectToggle.setTypeface(AndroidUtilities.getNumberTypeFace());

        backButton = (ImageView) findViewById(R.id.back_image);
        graffitiButton = (TextView) findViewById(R.id.tv_graffiti);
        completeButton = (TextView) findViewById(R.id.tv_complete);

        imageListLayout = (RelativeLayout) findViewById(R.id.rl_image_list);
        previewPager = (HackyViewPager) findViewById(R.id.hvp_content);
        // Pages are ImageDetailFragment instances. The adapter's list is null until setImages is
        // first called, so until then getCount reports 0.
        previewPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        previewPager.setAdapter(previewPagerAdapter);

        selectedImageList = (RecyclerView) findViewById(R.id.image_list);
        // The strip starts from the current selection; later updates go through setData with a
        // fresh conversion.
        selectedImageAdapter = new AlbumSelectAdapter(this, R.layout.item_selected_image,
                AlbumImageConverter.convert(selectedPaths, originalFlag == 1));
        selectedImageList.setAdapter(selectedImageAdapter);
        selectedImageList.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedImageList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        selectedImageList.addItemDecoration(new AlbumSelectAdapter.SpacingItemDecoration(
                DensityUtils.dpToPx(this, 16.0F), DensityUtils.dpToPx(this, 16.0F)));

        // Runs updateButtons once, so an empty selection starts with preview, send and complete
        // disabled.
        checkSelectionState();
    }

    /** 相册列表切换动画 */
    private void toggleAlbumList() {
        // Opening or closing the directory list always closes the full-screen preview first.
        if (pagerLayout != null && pagerLayout.getVisibility() == View.VISIBLE) {
            pagerLayout.setVisibility(View.GONE);
        }
        if (albumListHidden) {
            titleView.getRightTextBtn().setText(R.string.back);
            albumListLayout.setVisibility(View.VISIBLE);
            albumListLayout.setAnimation(AnimUtils.createTranslateAnimation(0, 0, 2000, 0, 300, true));
            albumListHidden = false;
        } else {
            // Hiding keeps the layout visible while it slides out; its visibility and
            // albumListHidden change only in onAnimationEnd.
            albumListLayout.requestFocus();
            // 向下动画
            AnimationSet animationSets2 = new AnimationSet(true);
            TranslateAnimation translateAnimation = AnimUtils.createTranslateAnimation(0, 0, 0, 2000, 300, true);
            animationSets2.addAnimation(translateAnimation);
            albumListLayout.setAnimation(animationSets2);
            animationSets2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    albumListLayout.setVisibility(View.GONE);
                    // A title is restored only while it still reads back, so a directory name set
                    // by onAlbumDirSelected during the slide is kept. An empty currentDirName
                    // falls back to the recent photos label.
                    if (titleView.getRightTextBtn().getText().toString().equals(getString(R.string.back))) {
                        titleView.getRightTextBtn().setText(StringHelper.isNotBlank(currentDirName) ? currentDirName : getString(R.string.recent_photos));
                    }
                    albumListHidden = true;
                }
            });
        }
    }

    /** 选中图片后 设置完成按钮样式状态，以及统计文本和按钮文字 */
    private void checkSelectionState() {
        if (selectedPaths == null) {
            return;
        }
        updateButtons(false);
    }

    /** 更新点击"选择"button的上面的上包含已选择数目的button状态 */
    private void updateButtons(boolean forceGraffiti) {
        // With no selection, preview, send and complete are disabled. Otherwise send shows
        // selected_count when fromWhere is 2 and confirm_schedule elsewhere, each with the
        // selection size.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            previewButton.setEnabled(false);
            sendButton.setText(fromWhere == 2 ? R.string.ok : R.string.album_confirm);
            sendButton.setEnabled(false);
            completeButton.setText(R.string.album_confirm);
            completeButton.setEnabled(false);
        } else {
            previewButton.setEnabled(true);
            if (fromWhere == 2) {
                sendButton.setText(getString(R.string.selected_count, selectedPaths.size()));
            } else {
                sendButton.setText(getString(R.string.confirm_schedule, selectedPaths.size()));
            }
            sendButton.setEnabled(true);
            completeButton.setText(getString(R.string.confirm_schedule, selectedPaths.size()));
            completeButton.setEnabled(true);
        }
        // The graffiti button is enabled when the pager's current image is selected, or while more
        // images may still be chosen: with originalFlag 1 only while nothing is selected,
        // otherwise while the count is below maxSelectCount minus initialImageCount. With 9 and 3,
        // five selections keep it enabled and six disable it unless forceGraffiti is set.
        if (selectToggle.isChecked()) {
            graffitiButton.setEnabled(true);
        } else {
            if (originalFlag == 1 && (selectedPaths != null && selectedPaths.size() < 1)) { //限定一张
                graffitiButton.setEnabled(true);
            } else if (originalFlag != 1 && (selectedPaths != null && selectedPaths.size() < (maxSelectCount - initialImageCount))) {//最大数目限制
                graffitiButton.setEnabled(true);
            } else if (forceGraffiti) {
                graffitiButton.setEnabled(true);
            } else {
                graffitiButton.setEnabled(false);
            }
        }
        updateFileSize();
    }

    /**
     * Adds up File.length for every selected path, where a missing file adds 0. Below 1024 KB the
     * label shows KB, otherwise MB, with two decimals: 1572864 bytes is 1536 KB, so the label
     * reads (1.50MB). String.format uses the default locale, so the decimal separator can be a
     * comma.
     */
    private void updateFileSize() {
        // The size label is only maintained when fromWhere is 2.
        if(fromWhere != 2) {
            return;
        }
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            fileSizeText.setText("");
        } else {
            double fileSize = 0;
            for (String path : selectedPaths) {
                File file = new File(path);
                fileSize += file.length();
            }
            fileSize /= 1024;
            //保留两位小数 KB单位
            if (fileSize < 1024) {
                fileSizeText.setText(String.format("(%s)",String.format("%.2fKB",fileSize)));
            } else {
                //保留两位小数 MB单位
                fileSizeText.setText(String.format("(%s)", String.format("%.2fMB", (fileSize / 1024))));
            }
        }
    }

    /**
     * Applies a tap on a selection toggle. source is the grid tile's toggle or the pager's
     * selectToggle, path is the image, and forceSelect selects even when source is unchecked.
     * Capacity is maxSelectCount minus initialImageCount. Added images get their badge number, and
     * both the capacity path and the normal path end by refreshing the grid.
     */
    private void toggleImageSelection(ToggleButton source, String path, boolean forceSelect) {

        // In crop mode a second check is refused, so at most one image is ever selected for
        // cropping.
        if(cropMode == 1 && source.isChecked() && !selectedPaths.isEmpty()) {
            ToastHelper.ToastUtils.show(R.string.one_photo);
            source.setChecked(false);
            source.setText("");
            return;
        }

        // This branch runs whether the tap checks or unchecks. At capacity a selected path is
        // removed, even with forceSelect, while a new path is refused with the limit toast. With 9
        // and 3, a seventh image is refused and the message shows 6.
        if (selectedPaths.size() >= maxSelectCount - initialImageCount) {
            if (source != null) {
                source.setChecked(false);
                source.setText("");
            }

            boolean removed = deselectImage(path);
            if (!removed) {
                // A negative initialImageCount counts as zero in the message, while the capacity
                // check above subtracts it as it is.
                int maxChoose = maxSelectCount - (initialImageCount <= 0 ? 0 : initialImageCount);
                ToastHelper.ToastUtils.show(String.format(getString(R.string.module_max_choose_photo), maxChoose + ""));
            }
            imageGridAdapter.notifyDataSetChanged();
            return;
        }

        if ((source != null && source.isChecked()) || forceSelect) {
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);

                if (source != null) {
                    source.setChecked(true);
                    // The badge is the 1-based position in selectedPaths: adding c to a, b gives c
                    // the badge 3.
                    int index = selectedPaths.indexOf(path);
                    source.setText(index >= 0 ? String.format("%d", (index + 1)) : "");
                }
            }
            // Passing true keeps the graffiti button enabled after this selection, even when it
            // has just reached the limit.
            updateButtons(true);
        } else {
            deselectImage(path);
            if (source != null) {
                source.setText("");
            }
        }

        imageGridAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches handlers to the pager, the grid tiles, the grid toggles, the directory list and the
     * selection strip. Positions are translated through loadedBucketId, because in the all-images
     * view the grid includes the camera tile and the pager does not.
     */
    private void bindListeners() {
        previewButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectToggle.setOnClickListener(this);

        // Selects the current image first if it is not selected yet, then opens the editor with an
        // Image built from currentImagePath.
        ViewClickHelper.bindClick(graffitiButton, v -> {
            if (!selectToggle.isChecked()) {
                toggleImageSelection(selectToggle, currentImagePath, true);
                selectToggle.setChecked(true);
                imageListLayout.setVisibility(selectedPaths.isEmpty() ? View.GONE : View.VISIBLE);
                selectedImageAdapter.setData(this, AlbumImageConverter.convert(selectedPaths, originalFlag == 1));
            }
            Image img = new Image(currentImagePath, "");
            SinglePageImageGraffitiActivity.Companion.launch(this, img);
        });
        completeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        pagerLayout.setOnClickListener(this);

        previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (StringHelper.isBlank(loadedBucketId)) {
                    currentImagePath = allImagePaths.get(position + 1);
                } else {
                    currentImagePath = allImagePaths.get(position);
                }
                selectToggle.setChecked(selectedPaths.contains(currentImagePath));
                int index = selectedPaths.indexOf(currentImagePath);
                selectToggle.setText(index >= 0 ? String.format("%d", (index + 1)) : "");
                selectedImageAdapter.setSelectedPath(currentImagePath);
                index = selectedPaths.indexOf(currentImagePath);
                if (index >= 0) {
                    selectedImageList.scrollToPosition(index);
                }
                updateButtons(false);
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        albumListView.setOnItemClickListener(new AlbumItemClickListener(this));
        // In the all-images view, tile 0 is the camera tile and opens the camera. In cropMode 1
        // any other tile goes straight to cropping; otherwise it opens the full-screen preview at
        // the matching page, so tile 3 with the camera tile present becomes page 2.
        imageGridAdapter.setViewCache((position, view) -> {
            if (position == 0 && StringHelper.isBlank(loadedBucketId)) {
                mediaPicker.launch(AlbumActivity.this);
            } else {
                if (cropMode == 1) {
                    String path = allImagePaths.get(position);
                    AlbumImage image = new AlbumImage(path, originalFlag == 1);
                    cropSingleImage(image);
                } else {
                    if (StringHelper.isBlank(loadedBucketId)) {
                        if (allImagePaths.get(0).equals(cameraItemKey)) {//所有图片的情景下，去掉“拍照”占位图片
                            ArrayList<String> data = new ArrayList<>(allImagePaths);
                            data.remove(cameraItemKey);
                            previewPagerAdapter.setImages(data);
                        }
                        previewPager.setCurrentItem(position - 1, false);
                    } else {
                        previewPagerAdapter.setImages(allImagePaths);
                        previewPager.setCurrentItem(position, false);
                    }

                    // The pager adapter keeps a reference to selectedPaths, which its getItem
                    // reads.
                    previewPagerAdapter.setSelectedImages(selectedPaths);

                    pagerLayout.setVisibility(View.VISIBLE);
                    imageListLayout.setVisibility(selectedPaths.isEmpty() ? View.GONE : View.VISIBLE);
                    selectedImageAdapter.setData(this, AlbumImageConverter.convert(selectedPaths, originalFlag == 1));
                    selectedImageAdapter.setSelectedPath((String) imageGridAdapter.getItem(position));
                }
            }
        });

        // Every grid toggle goes through toggleImageSelection without forcing, so limits and
        // badges follow the same rules as the pager toggle.
        imageGridAdapter.setToggleListener((ToggleButton source, int position, String path, boolean checked) -> {
            toggleImageSelection(source, path, false);
        });

        selectedImageAdapter.setUserItemListener(new UserItemListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object item, int position) {
                // A strip tap shows that image in the pager. The index stays -1 when the image is
                // not in the pager list, and the bounds check then leaves the page unchanged.
                if (item instanceof AlbumImage) {
                    AlbumImage image = (AlbumImage) item;
                    selectedImageAdapter.setSelectedPath(image.getPath());
                    int index = -1;
                    if (StringHelper.isBlank(loadedBucketId)) {
                        if (allImagePaths.get(0).equals(cameraItemKey)) {//所有图片的情景下，去掉“拍照”占位图片
                            ArrayList<String> data = new ArrayList<>(allImagePaths);
                            data.remove(cameraItemKey);
                            previewPagerAdapter.setImages(data);
                            index = data.indexOf(image.getPath());
                        }
                    } else {
                        previewPagerAdapter.setImages(allImagePaths);
                        index = allImagePaths.indexOf(image.getPath());
                    }

                    if (index >= 0 && index < previewPagerAdapter.getCount()) {
                        previewPager.setCurrentItem(index, false);
                    }
                }

            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object item, int position) {
                return false;
            }
        });
    }

    /**
     * Back closes an open preview first and leaves only on a later press.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Unlike the confirm path, leaving this way returns selectedPaths as plain strings under
     * dataList with RESULT_OK, whatever the selection size.
     */
    private void finishWithResult() {
        if (pagerLayout != null && pagerLayout.getVisibility() == View.VISIBLE) {
            pagerLayout.setVisibility(View.GONE);
        } else {
            Intent data = new Intent();
            Bundle res = new Bundle();
            res.putStringArrayList("dataList", selectedPaths);
            data.putExtras(res);
            setResult(RESULT_OK, data);
            AlbumActivity.this.finish();
        }
    }

    @Override
    public void onCategories(List<FileCategoryHelper.FileCategoryType> categories) {

    }

    @Override
    public void onFilesLoaded(FileCategoryHelper fileCategoryHelper, List<FileInfo> fileInfos) {
        if (fileInfos != null && !fileInfos.isEmpty()) {
            Observable.create(e -> {
                List<String> temps = new ArrayList<>();
                for (FileInfo fileInfo : fileInfos) {
                    boolean contains = false;
                    for (String item : allImagePaths) {
                        if (item != null && fileInfo.getFilePath() != null
                                && item.equals(fileInfo.getFilePath())) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        temps.add(fileInfo.getFilePath());
                    }
                }
                if (StringHelper.isBlank(bucketId)) {
                    allImagePaths.addAll(1, temps);
                } else {
                    allImagePaths.addAll(0, temps);
                }
                e.onNext("");
            }).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                refreshAdapters();
            });
        } else {
            refreshAdapters();
        }
    }

    @Override
    public void onError(Throwable t) {
        refreshAdapters();
    }

    /**
     * Hides the loading bar and points currentImagePath at the first real image: index 0 in a
     * directory, index 1 after the camera tile otherwise. If the grid is empty or holds only the
     * camera tile, currentImagePath keeps its old value.
     */
    private void refreshAdapters() {
        loadingBar.setVisibility(View.GONE);
        if (allImagePaths.isEmpty() || !StringHelper.isBlank(loadedBucketId)) {
            if (!allImagePaths.isEmpty()) {
                currentImagePath = allImagePaths.get(0);
            }
        } else {
            if (allImagePaths.size() > 1) {
                currentImagePath = allImagePaths.get(1);
            }
        }
        imageGridAdapter.notifyDataSetChanged();
    }

    public void onForeground() {
    }

    @Override
    public void onClick(View view) {
        // Each click goes to EventDispatcher first and is then dispatched by view id.
        EventDispatcher.onViewClick(view);
        switch (view.getId()) {
        case R.id.tv_preview:
            // Passes the selection, the remaining capacity and both modes. INTENT_FROM_WHERE is
            // read from the intent again, so the preview gets the source-page value and not
            // originalFlag.
            PreviewImageActivity.startForResult(this, AlbumImageConverter.convert(selectedPaths, originalFlag == 1),
                    maxSelectCount - initialImageCount, cropMode, jumpMode, (Message) getIntent().getExtras().getSerializable("INTENT_MESSAGE_VIEW"),
                    getIntent().getIntExtra("INTENT_FROM_WHERE", -1));
            break;
        case R.id.back_image:
            onBackPressed();
            break;
        case R.id.tb_vpage_selected:
            // The pager's toggle selects or deselects currentImagePath. The strip is then hidden
            // if the selection is empty and rebuilt from the selection otherwise.
            toggleImageSelection(selectToggle, currentImagePath, false);
            imageListLayout.setVisibility(selectedPaths.isEmpty() ? View.GONE : View.VISIBLE);
            selectedImageAdapter.setData(this, AlbumImageConverter.convert(selectedPaths, originalFlag == 1));
            selectedImageAdapter.notifyDataSetChanged();
            imageGridAdapter.notifyDataSetChanged();
            break;
        case R.id.bt_send:
        case R.id.tv_complete:
            finishLoadMore();
            break;
        default:
            break;
        }
    }

    /**
     * 从已选择的图片中移除指定图片
     */
    private boolean deselectImage(String path) {
        // Returns true only when path was selected; in that case its first occurrence is removed
        // and the buttons are updated.
        if (selectedPaths.contains(path)) {
            removeByValue(selectedPaths, path);
            updateButtons(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从ArrayList<String> 集合中删除指定的值
     */
    private void removeByValue(ArrayList<String> list, String targetValue) {
        // Removes only the first element equal to targetValue and leaves later duplicates. The
        // loop stops right after the removal, so it never uses the shifted indexes.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(targetValue)) {
                list.remove(i);
                break;
            }
        }
    }

    /** 拍照 打开相机回调 */
    @Override
    public void onPhotoReady(File file) {
        // In cropMode 1 the new photo is cropped straight away. In cropMode 2 it is ignored when
        // external storage is not mounted and otherwise copied into the grid. Any other cropMode
        // does nothing.
        String currentFilePath = file.getAbsolutePath();

        if (cropMode == 1) {
            AlbumImage image = new AlbumImage(currentFilePath, originalFlag == 1);
            cropSingleImage(image);
        } else if (cropMode == 2) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            processCapturedImage(currentFilePath);
        }
    }

    /**
     * Copies the photo into photoCacheDir under a new name on the AppExecutors scheduler. Back on
     * the main thread, the copy is added after the camera tile in the all-images view and selected
     * through toggleImageSelection with forceSelect. A failed copy adds nothing, and errors
     * reaching the subscriber are logged.
     */
    private void processCapturedImage(String path) {
        // checkStorageState only shows toasts; the copy runs whatever it reports.
        checkStorageState();
        addDisposable(Observable.just(path).observeOn(AppExecutors.getScheduler()).map(path1 -> {
            String targetPath = null;
            try {
                targetPath = photoCacheDir + File.separator + createFileName();
                File captureFile = new File(path1);
                File targetFile = new File(targetPath);
                BlackboardFileUtils.getInstance().copyFile(captureFile, targetFile);
            } catch (IOException e) {
                Logger2.logStackTrace(e);
                targetPath = null;
            }
            return targetPath;
        }).filter(path1 -> !TextUtils.isEmpty(path1)).observeOn(AndroidSchedulers.mainThread()).subscribe(path1 -> {
            // When the SD card is reported as unmounted, the copy is also opened with
            // FileOpenUtils and processing continues.
            if(!SdCardUtils.isSdCardMounted()) {
                FileOpenUtils.openFile(AlbumActivity.this, path1);
            }
            lastCapturedPath = path1;
            // The condition amounts to cropMode == 2.
            if(cropMode != 1 && cropMode == 2) {
                // 加入到全部图片目录
                if (TextUtils.isEmpty(bucketId) && !allImagePaths.contains(cameraItemKey)) {
                    allImagePaths.add(0, cameraItemKey);
                }
                if (allImagePaths.contains(cameraItemKey)) {
                    allImagePaths.add(1, lastCapturedPath);
                }

                if (!allImagePaths.isEmpty() && !StringHelper.isBlank(loadedBucketId)) {
                    currentImagePath = allImagePaths.get(0);
                } else {
                    if (allImagePaths.size() > 1) {
                        currentImagePath = allImagePaths.get(1);
                    }
                }

                // 将新加入对象更新到选择记录，更新选择数目的button状态
                if (lastCapturedPath != null) {
                    // At capacity this refuses the photo and shows the limit toast, so the new
                    // tile stays unselected.
                    toggleImageSelection(selectToggle, lastCapturedPath, true);
                    imageGridAdapter.notifyDataSetChanged();
                }
            }
        }, throwable -> Logger.e(throwable.getMessage())));
    }

    /**
     * Warns when free space is 1 MB or less, or when there is more space but external storage is
     * not mounted. It never stops the caller.
     */
    private void checkStorageState() {
        String sdCardStatus = Environment.getExternalStorageState();
        long size = StorageUtils.getAvailableSizeMb();
        if (size > 1) {
            if (!sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
                ToastHelper.ToastUtils.show(R.string.sd_card_is_empty);
            }
        } else {
            ToastHelper.ToastUtils.show(R.string.sd_error);
        }
    }

    /** 加载相册目录的相关信息 */
    public void loadAlbumDirs() {
        Context appCtx = appContext;
        // The fourth column names COUNT(*) with the DATA column name; index 3 is read as the
        // bucket's image count, and index 2 gives one path from the bucket.
        String[] columns = {Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATA,
                "COUNT(*) AS " + Images.Media.DATA};
        Cursor cursor = null;

        // 获取全部图片文件数目
        String countSelection = null;
        String[] countSelectionArgs;
        // 按MIME类型过滤
        countSelectionArgs = new String[] {"image/jpg","image/jpeg", "image/png"};
        countSelection = Images.Media.MIME_TYPE + " IN (?,?,?)";
        cursor = appCtx.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {Images.Media.DATA},
                countSelection, countSelectionArgs, null);
        int totalCount = 0;
        String lastFilePath = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Counts by stepping through every row. The path taken as the cover is the last
                // row in the provider's default order, since the query gives no sort.
                while (cursor.moveToNext()) {
                    totalCount++;
                }
                if (cursor.moveToLast()) {
                    lastFilePath = cursor.getString(0);
                }
            }
            cursor.close();
        }
        ContentUtils.closeQuietly(cursor);

        // 按相册分组统计图片数目，GROUP BY 通过selection拼接实现
        String dirSelection = " 1=1";
        String[] dirSelectionArgs;
        // 按MIME类型过滤
        dirSelectionArgs = new String[] {"image/jpg","image/jpeg", "image/png"};
        // GROUP BY and ORDER BY are spliced into the selection, which relies on the provider
        // wrapping the selection in parentheses. The ')' here closes the provider's opening one,
        // and the provider's closing ')' finishes ORDER BY (. The result reads roughly WHERE ( 1=1
        // AND mime_type IN (?,?,?)) GROUP BY (bucket_id) ORDER BY (bucket_display_name).
        dirSelection += " AND " + Images.Media.MIME_TYPE + " IN (?,?,?)" + ") GROUP BY (" + Images.Media.BUCKET_ID
                + ") ORDER BY (" + Images.Media.BUCKET_DISPLAY_NAME;
        cursor = appCtx.getContentResolver()
                .query(Images.Media.EXTERNAL_CONTENT_URI, columns, dirSelection, dirSelectionArgs, null);
        ArrayList<PhotoDirInfo> dirs = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                dirs = new ArrayList<>();
                // Entry 0 stands for all images and has an empty id; onAlbumDirSelected treats
                // position 0 as all images without reading this id.
                PhotoDirInfo allDir = new PhotoDirInfo();
                allDir.setDirId("");
                allDir.setDirName(getString(R.string.recent_photos));
                allDir.setFirstPicPath(lastFilePath);
                allDir.setPicCount(totalCount);
                allDir.setUserOtherPicSoft(false);
                dirs.add(allDir);

                while (cursor.moveToNext()) {
                    PhotoDirInfo dir = new PhotoDirInfo();
                    dir.setDirId(cursor.getString(0));
                    dir.setDirName(cursor.getString(1));
                    dir.setFirstPicPath(cursor.getString(2));
                    dir.setPicCount(cursor.getInt(3));
                    dir.setUserOtherPicSoft(false);
                    dirs.add(dir);
                }
            }
            ContentUtils.closeQuietly(cursor);
        }

        albumDirs = dirs == null ? new ArrayList<>() : dirs;
        albumListView.setVisibility(albumDirs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** 加载相册中的照片内容 */
    @SuppressLint("StaticFieldLeak")
    public void loadImagesOfBucket() {
        new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected void onPreExecute() {
                loadingBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected List<String> doInBackground(Void... voids) {
                try {
                    // 设置当前被加载过的bucket id
                    loadedBucketId = bucketId;

                    ContentResolver resolver = appContext.getContentResolver();
                    String[] columns = {Images.Media.DATA, Images.Media.DATE_MODIFIED};
                    String imagesQuerySelection = null;
                    String[] imagesQuerySelectionArgs = null;
                    // Only null selects all images. onAlbumDirSelected sets null for the first
                    // entry, so an empty string here would be queried as a bucket id.
                    if (bucketId != null) {
                        // 按MIME类型过滤
                        imagesQuerySelectionArgs = new String[] {bucketId, "image/jpg", "image/jpeg", "image/png", "image/gif"};
                        imagesQuerySelection = Images.Media.BUCKET_ID + "= ? "
                                + " AND " + Images.Media.MIME_TYPE + " IN (?,?,?,?)";
                    } else {
                        // 按MIME类型过滤
                        imagesQuerySelectionArgs = new String[] {"image/jpg", "image/jpeg", "image/png", "image/gif"};
                        imagesQuerySelection = Images.Media.MIME_TYPE + " IN (?,?,?,?)";
                    }
                    String sortOrder = Images.Media.DATE_MODIFIED + " DESC";
                    Cursor imagesCursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, columns, imagesQuerySelection, imagesQuerySelectionArgs,
                            sortOrder);

                    List<ImageEntry> r = new ArrayList<>();
                    if (imagesCursor != null) {
                        if (imagesCursor.getCount() > 0) {
                            while (imagesCursor.moveToNext()) {
                                String item = imagesCursor.getString(0);
                                File file = new File(item);
                                // MediaStore rows whose file no longer exists are skipped.
                                if (file.exists()) {
                                    long ld = parseDateModified(imagesCursor.getString(1));
                                    r.add(new ImageEntry(item, ld));
                                }
                            }
                        }
                        imagesCursor.close();
                    }
                    // Sorted again on the parsed value, newest first. An unparsable time counts as
                    // 0 and comes after every positive time.
                    ListSorter.sort(r, (lhs, rhs) -> Long.compare(rhs.dateModified, lhs.dateModified));
                    return ContentUtils.mapList(r, t -> t.imagePath);
                } catch (Exception e) {
                    // Any failure is logged and returns an empty list, and onPostExecute still
                    // rebuilds the grid from it.
                    Logger2.logStackTrace(e);
                }
                return Collections.emptyList();
            }

            // Pads the value on the right with zeros to 13 digits before parsing. A 10-digit value
            // gains three zeros, which multiplies it by 1000, and a 9-digit value gains four.
            // Values of 13 or more digits are parsed as they are. Null, empty or non-numeric text
            // gives 0.
            private long parseDateModified(String value) {
                long ld = 0;
                try {
                    if (value != null && value.length() > 0) {
                        if (value.length() < 13) {
                            StringBuilder sb = new StringBuilder(value);
                            for (int i = 1; i <= 13 - value.length(); i++) {
                                sb.append("0");
                            }
                            value = sb.toString();
                        }
                        ld = Long.valueOf(value);
                    }
                } catch (Exception ignored) {
                }
                return ld;
            }


            @Override
            protected void onPostExecute(List<String> paths) {
                // Results are dropped once the activity is finishing, or destroyed on platforms
                // that have isDestroyed. Otherwise the grid is cleared, gets the camera tile first
                // when bucketId is blank, and then the loaded paths. bucketId is read as it is
                // now, not as it was when the query started.
                if( isFinishing()) {
                    return;
                }
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                allImagePaths.clear();
                addCameraItemIfNeeded(bucketId);
                allImagePaths.addAll(paths);
                refreshAdapters();
            }
        }.execute();
    }

    /**
     * Appends the camera tile. The only caller clears the list first, so the tile lands at index
     * 0.
     */
    private void addCameraItemIfNeeded(String bucketId) {
        if (StringHelper.isBlank(bucketId)) {
            allImagePaths.add(cameraItemKey);
        }
    }

    /**
     * Serves the full-screen preview from the list given to setImages, which in the all-images
     * view has no camera tile. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged
     * rebuilds the page fragments and a replaced list shows at once.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        List<String> images;

        public void setImages(List<String> images) {
            // Keeps the given list itself, so later changes to a list passed in directly, such as
            // allImagePaths in a directory view, appear on the next refresh.
            this.images = images;
            notifyDataSetChanged();
        }

        PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        List<String> selectedImages = null;

        void setSelectedImages(List<String> selected) {
            selectedImages = selected;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Besides building the page, this syncs selectToggle with currentImagePath rather than
            // with this page's path. selectedImages must be set before the first page is created.
            String path = images.get(position);
            selectToggle.setChecked(selectedImages.contains(currentImagePath));
            return ImageDetailFragment.newInstance(path, false);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Pairs a path with its parsed modification time for the newest-first sort.
     */
    private class ImageEntry {
        public final String imagePath;
        public final long dateModified;

        public ImageEntry(String imagePath, long dateModified) {
            this.imagePath = imagePath;
            this.dateModified = dateModified;
        }
    }


    /** 进入编辑后，将编辑前的图片路径替换为编辑过后的图片路径 */
    private void replaceCurrentImage(String editImgPath) {
        // The edited path replaces currentImagePath in the selection by being appended at the end,
        // and in the all-images view it is inserted at index 1. For example, with grid camera, a,
        // b and a both selected and current, editing a into e gives selection e, grid camera, e,
        // a, b, and current image e.
        selectedPaths.remove(currentImagePath);
        selectedPaths.add(editImgPath);

        if (TextUtils.isEmpty(bucketId) && !allImagePaths.contains(cameraItemKey)) {
            allImagePaths.add(0, cameraItemKey);
        }
        if (allImagePaths.contains(cameraItemKey)) {
            allImagePaths.add(1, editImgPath);
        }

        selectToggle.setChecked(true);
        if (allImagePaths.isEmpty() || !StringHelper.isBlank(loadedBucketId)) {
            if (!allImagePaths.isEmpty()) {
                currentImagePath = allImagePaths.get(0);
            }
        } else {
            if (allImagePaths.size() > 1) {
                currentImagePath = allImagePaths.get(1);
            }
        }

        refreshPager();
    }

    /**
     * Resets the preview to its first page. selectToggle is checked, currentImagePath becomes the
     * first real image, the pager gets a copy of the grid list without the camera tile, and the
     * strip and grid are refreshed.
     */
    private void refreshPager() {
        selectToggle.setChecked(true);
        if (allImagePaths.isEmpty() || !StringHelper.isBlank(loadedBucketId)) {
            if (!allImagePaths.isEmpty()) {
                currentImagePath = allImagePaths.get(0);
            }
        } else {
            if (allImagePaths.size() > 1) {
                currentImagePath = allImagePaths.get(1);
            }
        }

        ArrayList<String> _allImages = new ArrayList<>(allImagePaths);
        _allImages.remove(cameraItemKey);
        previewPagerAdapter.setImages(_allImages);
        previewPagerAdapter.notifyDataSetChanged();
        selectedImageAdapter.setData(this, AlbumImageConverter.convert(selectedPaths, originalFlag == 1));
        imageGridAdapter.notifyDataSetChanged();
        selectedImageAdapter.selectDefault();
        previewPager.setCurrentItem(0);
    }

    /**
     * Inserts the returned images after the camera tile in the all-images view, keeping their
     * order, so camera, a plus x, y becomes camera, x, y, a. In a directory view the grid list
     * stays as it was. The pager is then set to its first page.
     */
    private void addImages(ArrayList<String> imgPaths) {
        if (TextUtils.isEmpty(bucketId) && !allImagePaths.contains(cameraItemKey)) {
            allImagePaths.add(0, cameraItemKey);
        }
        if (allImagePaths.contains(cameraItemKey)) {
            allImagePaths.addAll(1, imgPaths);
        }

        if (allImagePaths.isEmpty() || !StringHelper.isBlank(loadedBucketId)) {
            if (!allImagePaths.isEmpty()) {
                currentImagePath = allImagePaths.get(0);
            }
        } else {
            if (allImagePaths.size() > 1) {
                currentImagePath = allImagePaths.get(1);
            }
        }

        List<String> allImages = new ArrayList<>(allImagePaths);
        allImages.remove(cameraItemKey);
        previewPagerAdapter.setImages(allImages);
        previewPager.setCurrentItem(0);

        imageGridAdapter.notifyDataSetChanged();
    }

    /** 选择相册列表，加载选择相册图片 */
    final void onAlbumDirSelected(AdapterView parent, View view, int position, long id) {

        if (position < 0) {
            position = 0;
        }
        albumDirAdapter.setSelectedIndex(position);

        toggleAlbumList();
        PhotoDirInfo dir = albumDirs.get(position);
        currentDirName = dir.getDirName();
        titleView.getRightTextBtn().setText(dir.getDirName());
        if (position == 0) {//recent photo
            bucketId = null;
            loadImagesOfBucket();
        } else {
            bucketId = dir.getDirId();
            loadImagesOfBucket();
        }
    }

    /**
     * Parameters for the weekly activity screen; they come in through startAlbumWithParam and are
     * read back in finishLoadMore when fromWhere is a growth comment type.
     */
    public static class RequestModel implements Serializable {
        int type;
        int id;
        String worldTag;

        public RequestModel(int type, int id, String worldTag) {
            this.type = type;
            this.id = id;
            this.worldTag = worldTag;
        }
    }

    /**
     * Sets originalFlag to 1 when the given CheckBox is checked and to -1 otherwise. The view must
     * be a CheckBox, and finishRefresh calls this once with originalCheckBox.
     */
    public void originalClick(View v){
        originalFlag = ((CheckBox)v).isChecked()?1:-1;
    }


    @Override
    protected void onBitmapResult(int requestCode,Bitmap bitmap) {

    }

    @Override
    protected void onFileResult(int requestCode,File file) {

    }
}
