/*
 * Shows a one-to-one chat room with the User passed to newInstance and lets the user send it text,
 * images, voice, video and files. The ChatMessagePresenter built in newPresenter does most sending
 * and loading and reports back through the PrivateChattingView methods, chiefly showMessages,
 * which diffs each new list into the shared messages list that ChatAdapter renders. Setup runs in
 * order: onCreate reads the arguments, onCreateView builds the list, title bar and ChatToolView,
 * and onLazyInitView applies any pending share, restores the saved draft and wires listeners and
 * presenter observers. When the receiver's id is among AppConfig's group ids, non-teachers get
 * debounced question suggestions while teachers get a paged two-level category bar whose second
 * level feeds question lists to the presenter. Draft text captured on pause is saved for the
 * conversation in onDestroy.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.facade.service.impl.InputDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.dialog.InputDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.chathelper.ChatQuestionSuggester;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.http.packet.privatechat.UpdatePrivateChattingListPacket;
import com.ixravel.logic.http.request.classroom.BatchNoticeVoiceOrMessageRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.PrivateChatSetting;
import com.ixravel.logic.model.RecommendedAction;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.privatechat.PrivateChatQuestion;
import com.ixravel.logic.model.privatechat.TeacherAiCategoryOne;
import com.ixravel.logic.model.privatechat.TeacherAiCategoryTwo;
import com.ixravel.teacherhelp.PasswordValidator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.features.chat.adapter.KeywordSearchAdapter;
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity;
import org.ixnozo.blackboard.android.features.chat.callback.MessageClickListener;
import org.ixnozo.blackboard.android.features.chat.presenter.ChatMessagePresenter;
import org.ixnozo.blackboard.android.features.chat.view.PrivateChattingView;
import org.ixnozo.blackboard.android.features.chat.widget.ChatToolView;
import org.ixnozo.blackboard.android.features.classroom.fragment.MemberRemindSheetDialogFragment;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.message.common.helper.ReminderTextHelper;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.features.user.activity.ChangePwdActivity;
import org.ixnozo.blackboard.android.model.ShareItem;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpFragment;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView;
import org.ixnozo.blackboard.android.support.file.fileAction.ConfirmWithDescriber;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.support.video.compress.ChooseListenerRegistry;
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.recycler.LoadMoreScrollListener;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.NativeRouterUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Implements PrivateChattingView so the presenter can push message lists, loading state and the
 * current user back here. Most view fields are assigned in onCreateView and then used without null
 * checks, so presenter callbacks are expected only after the view exists; showMessages is the one
 * that checks isViewDestroyed first.
 */
public class PrivateChatRoomFragment extends MvpFragment implements PrivateChattingView {

    private RecyclerView messageRecyclerView;
    private ChatToolView chatToolView;
    private TextView attachButton;
    private AddUltimateRecordBottomView recordBottomView;
    private TextView workingHoursView;
    private PopupMenu actionDialog;
    /**
     * Built on the first call to showSetPasswordDialog and reused, so the validation rules and
     * input filters are configured once.
     */
    private InputDialog.Builder setPasswordDialog;

    // 当前会话对象
    private User receiver;

    /**
     * Replaced on every child click in the message list, with the menu items built for the message
     * tapped.
     */
    private MenuProvider actionDialogProvider;


    /**
     * Set from the arguments in onCreate and read once in handleShareIntent; when shareTo matches
     * one of the two share markers, shareItem is expected to be non-null.
     */
    private ShareItem shareItem;
    private String shareTo;
    private InputMethodManager inputMethodManager;
    private LinearLayoutManager layoutManager;
    private BlankFillView emptyView;
    private ChatAdapter messageAdapter;
    private ImageView loadingView;
    /**
     * The same list instance is handed to ChatAdapter in initRecycler, so code updates it in place
     * with clear and addAll rather than reassigning it; the adapter shows whatever this list
     * holds.
     */
    private List<PrivateChatMessage> messages = new ArrayList<>();
    private TitleView titleView = null;
    /**
     * Starts true and is turned off only by showEmpty; onTopReached checks it before asking the
     * presenter for older history.
     */
    private boolean canLoadMore = true;
    /**
     * Latest state from the scroll listener; onChildClick ignores taps unless the list is idle, so
     * a tap that ends a fling does not open the popup menu.
     */
    private int scrollState;
    /**
     * Updated by onBottomReached; while true, new message lists and the working-hours banner jump
     * the list to its last row.
     */
    private boolean autoScrollToBottom = true;

    private KeywordSearchAdapter questionAdapter = new KeywordSearchAdapter();
    private RecyclerView questionRecyclerView;
    /**
     * Receives raw input text from the TextWatcher; subscribeQuestionSearch debounces it before
     * asking for suggestions. Being a PublishSubject, it keeps nothing for a subscriber that
     * arrives later.
     */
    private PublishSubject<String> questionSubject = PublishSubject.create();

    /**
     * Created on the first typing signal and reused, so removeCallbacks can cancel the instance
     * already posted before a new one is scheduled.
     */
    private RemoveAiTypingTask removeAiTypingTask;

    private View teacherAiTopLayout;
    private TextView categoryFilterView;  // 分类选择器（过滤器）（整体）
    private MagicIndicator categoryOneIndicator;
    private MagicIndicator categoryTwoIndicator;
    private CommonNavigatorAdapter categoryOneNavAdapter;
    private CommonNavigatorAdapter categoryTwoNavAdapter;
    /**
     * First-level categories cut into pages of five by setCategoryOneList; each entry is a subList
     * view of the list the presenter delivered.
     */
    private List<List<TeacherAiCategoryOne>> categoryOnePages = new ArrayList<>();
    /**
     * Categories of the page on screen. The first-level navigator adapter reads its count and
     * titles from this list, so it is refilled in place and followed by notifyDataSetChanged.
     */
    private List<TeacherAiCategoryOne> categoryOneList = new ArrayList<>();
    private List<TeacherAiCategoryTwo> categoryTwoList = new ArrayList<>();
    /**
     * Title views kept by index so the onSelected and onDeselected overrides can switch the right
     * one between bold and normal weight.
     */
    private SparseArray<SimplePagerTitleView> categoryOneTitleViews = new SparseArray<>();
    /**
     * Text views of the second-level titles kept by index, restyled on selection by the title
     * change listener.
     */
    private SparseArray<TextView> categoryTwoTextViews = new SparseArray<>();

    /**
     * -1 means no choice yet; onCategoryOneSelected and onCategoryTwoSelected compare against
     * these to ignore taps on the item already chosen.
     */
    private int selectedCategoryOne = -1;
    private int selectedCategoryTwo = -1;

    /**
     * One-based: refreshCategoryFilter loads page categoryPage - 1, and nextCategoryPage wraps
     * from categoryPageCount back to 1.
     */
    private int categoryPage = 0; // 当前分类选择器页数
    private int categoryPageCount = 0; // 总分类选择器页数

    /**
     * Captured in onPause and by draftSaveTask, then written to PrivateChatFacade in onDestroy.
     */
    private String draftText = "";

    /**
     * Set only by sendVideo, so these describe the last video sent from this room;
     * showRevokeDialog runs the callback when the withdrawn row equals withdrawMessage.
     */
    private Action withdrawCallback;
    private PrivateChatMessage withdrawMessage;

    @Override
    protected BasePresenter createPresenter() {
        // The rest of the class casts presenter to ChatMessagePresenter, so an override of
        // newPresenter has to return that type.
        return newPresenter();
    }

    /**
     * The three values are stored in the arguments Bundle under keys that onCreate reads back;
     * User and ShareItem go in as Serializable.
     */
    public static PrivateChatRoomFragment newInstance(User user, String shareTo, ShareItem shareItem) {
        PrivateChatRoomFragment fragment = new PrivateChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_RECEIVER_USER", user);
        bundle.putString("KEY_SHARE_TO", shareTo);
        bundle.putSerializable("KEY_SHARE_ITEM", shareItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Without arguments receiver stays null, and later steps such as onCreateView, onResume
        // and onDestroy call it without checking.
        if(args != null) {
            receiver = (User) args.getSerializable("INTENT_RECEIVER_USER");

            shareTo = args.getString("KEY_SHARE_TO");
            shareItem = (ShareItem) args.getSerializable("KEY_SHARE_ITEM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout_ attributes from the XML are
        // not applied.
        View view = inflater.inflate(R.layout.slip_activity, null);
        // bindViews2 must run before initChatTool: it creates the empty view, messageAdapter and
        // messageRecyclerView that the chat-tool callbacks later use.
        bindViews2(view);

        initTitleBar(view);
        initChatTool(view);

        // Only teacher receivers have their working-hours setting fetched; for everyone else
        // workingHoursView keeps its layout visibility.
        if (receiver.getRole() != null && receiver.getRole() == User.Role.TEACHER) {
            addDisposable(ClassroomUserFacade.getInstance().getPaperSlipSetting(receiver.getId()).listen(new ValueListener.ValueListenerBase<PrivateChatSetting>() {
                @Override
                public void onValue(PrivateChatSetting item) {
                    updateWorkingTime(item);
                }
            }));
        }

        // Listens for image lists posted on the EDIT_AND_SEND_IMAGE subject scoped to this
        // fragment and merges them into the images already attached in the chat tool.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_SEND_IMAGE", List.class).subscribe(list -> {
                List<AlbumImage> temp = chatToolView.getImageList();
                // Images are appended only when the total after the append stays within 9.
                if (temp.size() + list.size() <= 9) {
                    // For example 6 attached plus 3 incoming gives 9 and is accepted, while 6 plus
                    // 4 gives 10 and only shows the toast, leaving the 6 as they were.
                    temp.addAll(list);
                    // A fresh ArrayList is passed so the tool receives a separate list rather than
                    // the one returned by getImageList.
                    chatToolView.replaceImages(new ArrayList<>(temp));
                } else {
                    ToastUtils.show(R.string.edit_and_send_add_pic_failed);
                }
            }
        ));
        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Runs here rather than in onCreate because it touches chatToolView and the presenter,
        // which exist only once the view is built.
        handleShareIntent(); // 分享到给指定的会话
        // The draft saved for this receiver in an earlier onDestroy; it goes through
        // FaceUtils.toSpanned before being put into the input box.
        String savedDraft = PrivateChatFacade.getInstance().getDraftContent(receiver.getId());
        if (!TextUtils.isEmpty(savedDraft)) {
            // This setText fires the TextWatcher before subscribeQuestionSearch runs below, and
            // the PublishSubject does not replay, so a restored draft brings up no suggestions.
            chatToolView.getEtMessageView().setText(FaceUtils.toSpanned(savedDraft));
        }
        // Submitted to the AppExecutors executor rather than run inline; onDestroy calls
        // clearCurrentConversation to undo it.
        AppExecutors.getExecutor().execute(() -> PrivateChatFacade.getInstance().setCurrentConversation(receiver.getId()));

        subscribeQuestionSearch();
        bindChatListeners();
        observeResponses();
        ((ChatMessagePresenter) presenter).deleteConversation(receiver != null ? receiver.getId() : "");
        observeTeacherAiContent();
    }


    /**
     * Exits unless the receiver's id is one of AppConfig's group ids and the current user is a
     * teacher, the opposite user check from canAskQuestion. So in these groups teachers get the
     * category bar and other users get suggestions.
     */
    private void observeTeacherAiContent() {
        List<String> teacherGroupIdList = AppConfig.instance.groupIds();
        boolean isTeacherGroup = teacherGroupIdList.contains(receiver != null ? receiver.getId() : "");
        if (!isTeacherGroup || !Myself.get().isTeacher()) {
            return;
        }
        ((ChatMessagePresenter) presenter).getAiContent().observe(getViewLifecycleOwner(), teacherAiContent -> {
            // Observed with the view lifecycle owner, so updates stop with the view. A null value
            // or an empty category list leaves the bar hidden; initTeacherAiTop only builds it
            // once even if content arrives again.
            if (teacherAiContent != null) {
                List<TeacherAiCategoryOne> categoryOnes = teacherAiContent.getCategoryOneList();
                if (!categoryOnes.isEmpty()) {
                    initTeacherAiTop();
                    setCategoryOneList(categoryOnes);
                }
            }
        });
        ((ChatMessagePresenter) presenter).unregisterEvents();
    }

    /**
     * chatAdapter相关的监听事件
     */
    private void bindChatListeners() {
        // 聊天项点击事件
        messageAdapter.setClickListener(new MessageClickListener() {

            // A tap on a message passes the message and its adapter position to the presenter's
            // retryMessage.
            @Override
            public void onMessageClick(View view, PrivateChatMessage message, int position) {
                ((ChatMessagePresenter) presenter).retryMessage(message, position);
            }

            @Override
            public void onActionClick(View view, int position, PrivateChatMessage message, RecommendedAction action) {
                String type = action.getButtonType();

                // TO_HUMAN needs a receiver; without one it falls through to the URL branch, as
                // does any type other than CHANGE_PASSWORD.
                if ("TO_HUMAN".equals(type) && receiver != null) {
                    ((ChatMessagePresenter) presenter).reloadPage(receiver.getId());
                } else if("CHANGE_PASSWORD".equals(type)){
                    ((ChatMessagePresenter) presenter).getDisposables();
                } else {
                    String url = action.getButtonUrl();
                    FragmentActivity activity = getActivity();
                    // Routing needs both a non-empty URL and an attached activity; otherwise the
                    // tap does nothing.
                    if (StringUtils.isNotEmpty(url) && activity != null) {
                        NativeRouterUtils.router.route(activity, url);
                    }
                }
            }

            @Override
            public void onTextClick(View view, int position, PrivateChatMessage message, String content) {
                // Goes through sendText, so any images currently attached in the chat tool are
                // sent along with the tapped text.
                sendText(content);
            }

        });

        // sugguesstion 点击监听
        messageAdapter.setExtraClickListener((ItemClickListener<String>) (view, position, item) ->
                sendText(item)
        );

        // 问题提问的输入建议监听
        questionAdapter.setListener((view, position, item) -> {
            // Sends the chosen suggestion and hides the list, so it does not stay open over the
            // chat after the question is asked.
            sendText(item);
            questionRecyclerView.setVisibility(View.GONE);
        });

        // 监听问题提问的响应
        addDisposable(PrivateChatFacade.getInstance()
                .observeAiTyping()
                .listen(new ValueListener.ValueListenerBase<Boolean>() {
                    @Override
                    public void onValue(Boolean item) {
                        // Only a true signal schedules removal; false or null is ignored. Each
                        // signal pushes the deadline back: signals at 0 s and 3 s remove the
                        // typing row at 8 s, not 5 s.
                        if (item != null && item) {
                            if (removeAiTypingTask == null) {
                                removeAiTypingTask = new RemoveAiTypingTask();
                            }
                            if (messageRecyclerView != null) {
                                // 每次重新添加新的task
                                messageRecyclerView.removeCallbacks(removeAiTypingTask);
                                // 添加定时任务，5秒后移除
                                messageRecyclerView.postDelayed(removeAiTypingTask, 5000);
                            }
                        }
                    }
                })
        );
    }

    /**
     * 观察对聊天窗口的响应
     */
    private void observeResponses() {
        ((ChatMessagePresenter) presenter).disposeAll().observe(getViewLifecycleOwner(), t -> {
            // Any non-null value from the presenter's disposeAll LiveData scrolls the list to its
            // last row.
            if (t != null) {
                scrollToBottom();
            }
        });

        // 重置密码
        ((ChatMessagePresenter) presenter).getRecallResult().observe(getViewLifecycleOwner(), booleanResponse -> {
            // A null response is ignored, so neither screen opens.
            if (booleanResponse != null) {
                // 1.如果成功了，直接进入修改密码的页面
                if (booleanResponse.isSuccessful()) {
                    ChangePwdActivity.start(hostActivity);
                } else {
                    // 2.提示设置密码
                    showSetPasswordDialog();
                }

            }
        });
    }

    /**
     * Validation on the confirm button runs in order: empty, then length, then format. Each
     * failure shows its own toast and returns with the dialog still open. Only a successful
     * addPassword response closes it, and a toast reports success or failure either way.
     */
    private void showSetPasswordDialog() {
        if (setPasswordDialog == null) {
            setPasswordDialog = (InputDialog.Builder) ((InputDialog.Builder) InputDialogService.getInstance().createDialog(hostContext)
                    .setTitle(R.string.pls_set_password))
                    .setHint(R.string.password_not_null, null)
                    .setSingleLine(true)
                    .setPasswordInput(true)
                    .addButton(getString(R.string.dialog_cancel), (dialog, content) -> dialog.close(), null)
                    .addButton(getString(R.string.common_setup), (dialog, content) -> {
                        if (StringHelper.isEmpty(content)) {
                            ToastUtils.show(R.string.password_not_null);
                            return;
                        }
                        if (!PasswordValidator.isLengthValid(content)) {
                            ToastUtils.show(R.string.password_length_error);
                            return;
                        }
                        if (!PasswordValidator.isFormatValid(content)) { // 优质密码检查
                            ToastUtils.show(R.string.password_not_valid, Toast.LENGTH_LONG);
                            return;
                        }
                        addDisposable(ClassroomUserFacade.getInstance().addPassword(content).listen(new ValueListener.ValueListenerBase<BooleanResponse>() {
                            @Override
                            public void onValue(BooleanResponse v) {
                                if (v.isSuccessful()) {
                                    dialog.close();
                                }
                                ToastUtils.show(v.isSuccessful() ? R.string.set_role_success : R.string.set_role_failure);
                            }
                        }));
                    }, null)
                    .setOnShowListener((dialog) -> {
                        // Filters are attached each time the dialog shows, because the EditText
                        // comes from the built dialog and is not available before that.
                        EditText editText = setPasswordDialog.getEditText();
                        if(editText != null) {
                            // Two filters: at most 20 characters, and a check on each inserted
                            // chunk. Returning "" drops the whole chunk and null keeps it, so if
                            // hasValidChars rejects a pasted string, all of it is dropped, not
                            // only the offending characters.
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), (source, start, end, dest, dstart, dend) -> {
                                if (!PasswordValidator.hasValidChars(source.toString())) {
                                    return "";
                                }
                                return null;
                            }});
                        }

                    });
        }
        setPasswordDialog.show(getChildFragmentManager(), "set_password_dialog");
    }

    @Override

    public void onDestroyView() {
        // Cancels a pending typing-row removal so it cannot run on this view after it is
        // destroyed.
        if (messageRecyclerView != null && removeAiTypingTask != null) {
            messageRecyclerView.removeCallbacks(removeAiTypingTask);
        }
        super.onDestroyView();

    }


    @Override
    public void hideLoading() {
        // Clears the chat tool's input and sets the record bottom view to type 1, the same type
        // set by showChatListError.
        chatToolView.clearAll();
        chatToolView.getRecordBottomView().setViewType(1);
    }

    @Override
    public View getMessageView() {
        return emptyView;
    }

    @Override
    public User getCurrentUser() {
        return receiver;
    }

    @Override
    public void showChatListError() {
        // Jumps to the newest message when a list load fails, as long as there are rows to show.
        if (messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
        chatToolView.getRecordBottomView().setViewType(1);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        // No more history will be requested, because onTopReached checks canLoadMore.
        canLoadMore = false;
    }

    @Override
    public void refreshList() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 刷新聊天窗口
     */
    @Override
    public void showMessages(List<PrivateChatMessage> list, boolean replaceAll, boolean refresh) {
        // Returns without touching messages if the view is gone, so a late presenter callback
        // cannot update a dead adapter.
        if (isViewDestroyed()) {
            return;
        }
        // Read before messages changes: an empty list means first load, and an empty list also
        // counts as being at the bottom.
        final boolean isScrollToBottom = (messages.isEmpty() || autoScrollToBottom);
        // On first load everything is added and the adapter rebinds fully. If the incoming list is
        // also empty, messages stays empty and the next call takes this branch again.
        if (messages.isEmpty()) {
            // 第一次直接刷新全部
            messages.addAll(list);
            notifyDataChanged();
        } else {
            // 重新展示项目
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageDiffCallback(list, messages));
            // The DiffUtil result is computed just above, while messages still holds the old rows;
            // the callback reads messages as its old list, so clearing first would make it compare
            // against nothing.
            messages.clear();
            messages.addAll(list);
            if (messageAdapter != null) {
                diffResult.dispatchUpdatesTo(messageAdapter);
            }
        }
        if (isScrollToBottom) {
            scrollToBottom();
        }
        // 正在录音中（刷新的时候，会将录音框的状态恢复）
        if (chatToolView != null && chatToolView.isRecordActive()) {
            // A refresh resets the record bottom view, so type 4 is set again while a recording is
            // active.
            chatToolView.getRecordBottomView().setViewType(4);

        }
    }

    @Override
    public void showNoMore() {
        // Rebinds the rows now on screen, using the range the layout manager reports.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int position = firstPosition; position <= lastPosition; position++) {
            messageAdapter.notifyItemRangeChanged(firstPosition, lastPosition);
        }
    }

    private void scrollToBottom() {
        // Does nothing before the adapter exists or while the list is empty, so it can be called
        // from any point in setup.
        if (messageAdapter == null) {
            return;
        }
        int itemCount = messageAdapter.getItemCount();
        if (itemCount > 0) {

            messageRecyclerView.scrollToPosition(itemCount - 1);
        }
    }

    private void smoothScrollToBottom() {
        // Math.max keeps the target at 0 when the adapter is empty, since itemCount - 1 would be
        // -1.
        messageRecyclerView.smoothScrollToPosition(Math.max(0, messageAdapter.getItemCount() - 1));
    }

    protected ChatMessagePresenter newPresenter() {
        // Passes this fragment as the PrivateChattingView that the presenter reports to.
        return new ChatMessagePresenter(this);
    }

    @Override
    public void onActivityResult(int result, int resultCode, Intent data) {
        super.onActivityResult(result, resultCode, data);
        // Branches on resultCode, not requestCode, and the three checks are independent. 102
        // replaces the tool's images with KEY_IMAGE_LIST, 1001 sets them from albumlist, and 3000
        // shows the join-class hint.
        if (resultCode == 102 && data != null) { //返回编辑的照片
            ArrayList<AlbumImage> albumImageArrayList = (ArrayList<AlbumImage>) data.getSerializableExtra("KEY_IMAGE_LIST");
            chatToolView.replaceImages(albumImageArrayList);
        }
        if (resultCode == 1001 && data != null) {
            ArrayList<AlbumImage> albumImageArrayList = (ArrayList<AlbumImage>) data.getSerializableExtra("albumlist");
            chatToolView.setImageList(albumImageArrayList);
        }
        if (resultCode == 3000) {
            showJoinClassHint();
        }
    }

    private void showJoinClassHint() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no FragmentManager to show the dialog in, so nothing is shown.
        if (activity == null) {
            return;
        }
        ((CommonDialog.Builder) ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(hostContext)
                .setTitle(R.string.dialog_prompt))
                .setMessage(R.string.class_json_dialog_content)
                .addButton(R.string.dialog_confirm, CommonDialog::close, null)
                .setCancelable(false))
                .show(activity.getSupportFragmentManager(), "join_class_hint_dialog");
    }

    private BatchNoticeVoiceOrMessageRequest buildNoticeRequest(PrivateChatMessage message, boolean isVoice) {
        BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
        request.setMessageId(message.getId());
        // 是否语音通知
        request.setNoticeVoice(isVoice);
        // Voice and SMS are exclusive: isVoice true gives noticeVoice true and sms false, and
        // false gives the reverse.
        request.setSms(!isVoice);

        ArrayList<String> userIds = new ArrayList<>();
        // The notice targets only this room's receiver, so the list always holds one id.
        userIds.add(receiver.getId()); // 接受者id
        request.setUserIds(userIds);
        return request;
    }

    private void bindViews2(View view) {
        workingHoursView = (TextView) view.findViewById(R.id.tv_teacher_working_hours);
        teacherAiTopLayout = view.findViewById(R.id.layoutChatTeacherAiTop);
        // The empty view has to exist before initRecycler, which hands it to the adapter with
        // setEmptyView.
        initEmptyView();
        initRecycler(view);
    }

    private void initTeacherAiTop() {
        // categoryFilterView is null only before the first call, so the layout is revealed and
        // both navigators are built once.
        if (categoryFilterView == null) {
            teacherAiTopLayout.setVisibility(View.VISIBLE);
            categoryFilterView = teacherAiTopLayout.findViewById(R.id.updateCategoryOne);
            categoryOneIndicator = teacherAiTopLayout.findViewById(R.id.firstMagicIndicator);
            categoryTwoIndicator = teacherAiTopLayout.findViewById(R.id.secondMagicIndicator);
            initCategoryOneIndicator();
            initCategoryTwoIndicator();
            categoryFilterView.setOnClickListener(v -> onUpdateCategoryClick(v));
        }
    }

    final void onUpdateCategoryClick(View v) {
        nextCategoryPage();
    }

    private void setCategoryOneList(List<TeacherAiCategoryOne> categoryOneList) {
        categoryOnePages.clear();
        // Splits the categories into pages of five. totalPages overshoots by one when the size is
        // a multiple of five, and the endIndex > startIndex check drops that empty page. For
        // example 12 items give pages 0–5, 5–10 and 10–12; 10 items give only two pages.
        int totalPages = (categoryOneList.size() / 5) + 1;
        for (int i = 0; i < totalPages; i++) {
            int startIndex = i * 5;
            int endIndex = Math.min(startIndex + 5, categoryOneList.size());
            if (endIndex > startIndex) {
                categoryOnePages.add(categoryOneList.subList(startIndex, endIndex));
            }
        }
        // A new list always starts on page 1, so the label reads "1 / count".
        categoryPage = 1;
        categoryPageCount = categoryOnePages.size();
        refreshCategoryFilter();
    }

    private void refreshCategoryFilter() {
        // The label is formatted with the one-based page and the page total.
        String text = getResources().getString(R.string.private_chat_message_top_question_filter, categoryPage, categoryPageCount);
        categoryFilterView.setText(text);
        List<TeacherAiCategoryOne> page = getCategoryOnePage(categoryPage - 1);
        // An empty page leaves both navigators and the selection as they were.
        if(!page.isEmpty()) {
            // Selecting a page picks its first category and clears the second-level choice, then
            // shows the second-level list of that first category.
            selectedCategoryOne = 0;
            selectedCategoryTwo = -1;
            updateCategoryOneNav(page);
            List<TeacherAiCategoryTwo> categoryTwoList = page.get(0).getCategoryTwoList();
            updateCategoryTwoNav(categoryTwoList);
        }
    }

    private void nextCategoryPage() {
        // With no pages loaded yet this does nothing. Otherwise it cycles: with 3 pages it goes 1,
        // 2, 3, then back to 1.
        if (categoryPageCount > 0) {
            if (categoryPage >= categoryPageCount) {
                categoryPage = 1;
            } else {
                categoryPage += 1;
            }

            refreshCategoryFilter();

        }
    }

    private List<TeacherAiCategoryOne> getCategoryOnePage(int pageNumber) {
        // Out-of-range numbers give an empty list, which makes refreshCategoryFilter skip its
        // navigator updates.
        if (pageNumber < categoryOnePages.size()) {
            return categoryOnePages.get(pageNumber);
        } else {
            return new ArrayList<>();
        }
    }

    private void updateCategoryOneNav(List<TeacherAiCategoryOne> newNavs) {
        categoryOneList.clear();
        categoryOneList.addAll(newNavs);
        categoryOneNavAdapter.notifyDataSetChanged();
        // Marks the first title as selected, in step with selectedCategoryOne = 0 in
        // refreshCategoryFilter.
        categoryOneIndicator.onPageSelected(0);
    }

    private void updateCategoryTwoNav(List<TeacherAiCategoryTwo> newNavs) {
        categoryTwoList.clear();
        categoryTwoList.addAll(newNavs);
        categoryTwoNavAdapter.notifyDataSetChanged();
        // Passes -1, the same value selectedCategoryTwo is reset to, so no second-level title is
        // marked selected.
        categoryTwoIndicator.onPageSelected(-1);
    }


    final void onCategoryOneSelected(int index, View v) {
        // A tap on the category already selected is ignored, so its second-level list is not
        // rebuilt.
        if (index != selectedCategoryOne) {
            selectedCategoryOne = index;
            selectedCategoryTwo = -1; // 重置第二级
            categoryOneIndicator.onPageSelected(index);
            // updateCategoryTwoNav below ends by calling onPageSelected(-1), so that is the final
            // state of the second-level indicator.
            categoryTwoIndicator.onPageSelected(0);
            // This local shadows the int field of the same name from here on; the field was
            // already updated above.
            TeacherAiCategoryOne selectedCategoryOne = categoryOneList.get(index);
            updateCategoryTwoNav(selectedCategoryOne.getCategoryTwoList());
        }
    }

    final void onCategoryTwoSelected(int index, View v) {
        // A repeated tap on the same second-level item does nothing. A new one hands that item's
        // question list and the receiver id to the presenter's syncMessageIds, then scrolls
        // smoothly to the newest row.
        if (index != selectedCategoryTwo) {
            selectedCategoryTwo = index;
            categoryTwoIndicator.onPageSelected(index);
            List<String> questionList = categoryTwoList.get(index).getQuestionList();
            ((ChatMessagePresenter) presenter).syncMessageIds(receiver != null ? receiver.getId() : "", questionList);
            smoothScrollToBottom();
        }
    }

    private void initCategoryOneIndicator() {
        // Built once; later data changes come through categoryOneList and notifyDataSetChanged.
        if (categoryOneNavAdapter == null) {
            // 第一级分类
            CommonNavigator navigator = new CommonNavigator(hostActivity);
            categoryOneNavAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryOneList.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onSelected(int index, int totalCount) {
                            super.onSelected(index, totalCount);
                            // The index passed to onSelected names the title to restyle, looked up
                            // from categoryOneTitleViews rather than taken from this view.
                            categoryOneTitleViews.get(index).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }

                        @Override
                        public void onDeselected(int index, int totalCount) {
                            super.onDeselected(index, totalCount);
                            categoryOneTitleViews.get(index).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                    };
                    // Stored by index so the selection callbacks can find it; a title created
                    // later for the same index replaces the earlier one.
                    categoryOneTitleViews.put(index, titleView);
                    titleView.setTextSize(15);

                    titleView.setNormalColor(SkinResources.getInstance().getColor(R.color.com_title_color));
// 选中时的字体颜色
                    titleView.setSelectedColor(SkinResources.getInstance().getColor(R.color.com_title_color));
                    titleView.setText(categoryOneList.get(index).getName());
                    // Building title 0 also sets the left margin of the navigator's scroll view,
                    // which offsets the whole row.
                    if (index == 0) { // 区分第一个分类的间隔大小
                        HorizontalScrollView scrollView = navigator.findViewById(R.id.scroll_view);
                        FrameLayout.LayoutParams scrollViewLayoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                        scrollViewLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.space_small_8);
                        scrollView.setLayoutParams(scrollViewLayoutParams);
                    }
                    // The index captured here is the one passed to onCategoryOneSelected.
                    titleView.setOnClickListener(v -> onCategoryOneSelected(index, v));
                    return titleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setMode(1);
                    indicator.setColors(SkinResources.getInstance().getColor(R.color.vi_main_color));
                    indicator.setRoundRadius(getResources().getDimension(R.dimen.space_small_4));
                    indicator.setXOffset((getResources().getDimension(R.dimen.space_small_2)));
                    return indicator;
                }
            };
            navigator.setAdapter(categoryOneNavAdapter);
            categoryOneIndicator.setNavigator(navigator);
            categoryOneIndicator.setBackgroundColor(SkinResources.getInstance().getColor(R.color.home_card_bg_color));
        }
    }

    private void initCategoryTwoIndicator() {
        // Built once like the first level; its count and titles come from categoryTwoList.
        if (categoryTwoNavAdapter == null) {
            // 第二级分类
            categoryTwoIndicator.setBackgroundColor(SkinResources.getInstance().getColor(R.color.home_card_bg_color));
            CommonNavigator navigator = new CommonNavigator(hostActivity);
            categoryTwoNavAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryTwoList.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                    // Inflated without a parent, so the layout params for the title are supplied
                    // in code below.
                    View customLayout = LayoutInflater.from(context).inflate(R.layout.layout_chat_service_second_view, null);
                    TextView textView = (TextView) customLayout.findViewById(R.id.serviceSecondTv);
                    textView.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                    textView.setBackground(SkinResources.getInstance().getDrawable(R.drawable.shape_chat_service_indicator_normal));
                    textView.setText(categoryTwoList.get(index).getName());
                    customLayout.setOnClickListener(v -> onCategoryTwoSelected(index, v));

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    // Only the first title gets a left margin, which offsets the row from the
                    // edge.
                    if (index == 0) {
                        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.space_small_8);
                    }
                    commonPagerTitleView.setContentView(customLayout, layoutParams);
                    categoryTwoTextViews.put(index, textView);
                    commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                        @Override
                        public void onSelected(int index, int totalCount) {
                            // Selection swaps the text color and background drawable of the stored
                            // TextView, since getIndicator below returns null and draws no line.
                            TextView view = categoryTwoTextViews.get(index);
                            view.setTextColor(SkinResources.getInstance().getColor(R.color.chat_receiver_bg_color));
                            view.setBackground(SkinResources.getInstance().getDrawable(R.drawable.shape_chat_service_indicator_selected));
                        }

                        @Override
                        public void onDeselected(int index, int totalCount) {
                            TextView view = categoryTwoTextViews.get(index);
                            view.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                            view.setBackground(SkinResources.getInstance().getDrawable(R.drawable.shape_chat_service_indicator_normal));
                        }

                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        }


                    });
                    return commonPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Returning null means the second level has no indicator line; selection shows
                    // only through the title styling.
                    return null;
                }
            };

            navigator.setAdapter(categoryTwoNavAdapter);
            categoryTwoIndicator.setNavigator(navigator);

        }
    }

    private void initEmptyView() {
        emptyView = new BlankFillView(hostContext);
        // Image and text shown by the message adapter while there are no messages.
        emptyView.setImageResource(R.drawable.img_80px_comment_black)
                .setContentText(getResources().getString(R.string.empty_slip));
    }

    @Override
    public boolean onBackPressedSupport() {


        // A tool type other than 0 means a panel is open, and back closes it instead of leaving.
        // Under type 2 a running recording first asks for confirmation. Only type 0 lets back
        // reach super.
        if (chatToolView.getCurrentType() != 0) {
            if (chatToolView.getCurrentType() == 2 && recordBottomView != null) {
                if (recordBottomView.isRecording()) {
                    recordBottomView.showBackConfirmDialog();
                    return true;
                }
            }

            chatToolView.setHiddenAction(4);
            return true;
        }

        return super.onBackPressedSupport();
    }

    private void updateWorkingTime(PrivateChatSetting setting) {
        // The banner shows only when the setting exists, working time is enabled, all four times
        // are set and the weekday list is not empty; every other case hides it.
        if (setting != null) {
            // 1.是否启动工作时间
            // 2.判断是否有时间段
            if (setting.isEnableWokingTime() && setting.getAmStartTime() != null && setting.getAmEndTime() != null &&
                    setting.getPmStartTime() != null && setting.getPmEndTime() != null) {
                // Times are zero-padded as hh:mm, so hour 8 and minute 5 become "08:05".
                String amStartTime = String.format("%02d:%02d", setting.getAmStartTime().getHour(), setting.getAmStartTime().getMinute());
                String amEndTime = String.format("%02d:%02d", setting.getAmEndTime().getHour(), setting.getAmEndTime().getMinute());

                String pmStartTime = String.format("%02d:%02d", setting.getPmStartTime().getHour(), setting.getPmStartTime().getMinute());
                String pmEndTime = String.format("%02d:%02d", setting.getPmEndTime().getHour(), setting.getPmEndTime().getMinute());

                // 3.每周工作日
                if (setting.getWeek() != null && !setting.getWeek().isEmpty()) {
                    // 今天星期几
                    String todayWeek = new SimpleDateFormat("EEEE").format(new Date(System.currentTimeMillis()));
                    // The key is today's full weekday name in the device's default locale, so the
                    // weekday map needs names in that locale for the check below to match.
                    String workingDay = (String) DateUtils.getWeekdayMap().get(todayWeek);
                    // 今天是否工作日
                    if (setting.getWeek().contains(workingDay)) {
                        // 4.是否是空字符串
                        if (StringHelper.isNotBlank(amStartTime) && StringHelper.isNotBlank(amEndTime) &&
                                StringHelper.isNotBlank(pmStartTime) && StringHelper.isNotBlank(pmEndTime)) {
                            // On a working day the banner shows the two ranges; on any other day
                            // it shows the not-working-day text instead.
                            workingHoursView.setVisibility(View.VISIBLE);
                            // 开始时间晚于结束时间时，交换一下
                            if (setting.getAmStartTime().getHour() == setting.getAmEndTime().getHour() ?
                                    (setting.getAmStartTime().getMinute() > setting.getAmEndTime().getMinute()) :
                                    (setting.getAmStartTime().getHour() > setting.getAmEndTime().getHour())) {
                                // A start later than its end is swapped, comparing hours first and
                                // minutes only when the hours are equal. For example 11:30–08:00
                                // is shown as 08:00–11:30.
                                String temp = amStartTime;
                                amStartTime = amEndTime;
                                amEndTime = temp;
                            }
                            if (setting.getPmStartTime().getHour() == setting.getPmEndTime().getHour() ?
                                    (setting.getPmStartTime().getMinute() > setting.getPmEndTime().getMinute()) :
                                    (setting.getPmStartTime().getHour() > setting.getPmEndTime().getHour())) {
                                String temp = pmEndTime;
                                pmEndTime = pmStartTime;
                                pmStartTime = temp;
                            }
                            workingHoursView.setText(getString(R.string.slip_work_time_tips, amStartTime, amEndTime, pmStartTime, pmEndTime));
                            // The banner adds height at the bottom, so the list moves back to its
                            // last row if it was following the newest message.
                            if (autoScrollToBottom) {
                                scrollToBottom();
                            }
                        }
                    } else {
                        workingHoursView.setText(getResources().getString(R.string.not_working_day));
                        workingHoursView.setVisibility(View.VISIBLE);
                    }
                } else {
                    workingHoursView.setVisibility(View.GONE);
                }
            } else {
                workingHoursView.setVisibility(View.GONE);
            }
        } else {
            workingHoursView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with setCurrentConversation in onLazyInitView.
        PrivateChatFacade.getInstance().clearCurrentConversation();
        // The draft is saved with the last captured text. If no update arrived after the last
        // pause, it is the text captured at that pause.
        PrivateChatFacade.getInstance().saveDraft(receiver.getId(), draftText);
        AppPreferences.getInstance(hostContext).clearIxnozoPrefs();
        AudioPlayerManager.getInstance().destroy();
    }

    /**
     * Draft text is captured at each pause and again when a conversation update arrives after it.
     * onDestroy then saves whatever draftText holds at that moment.
     */
    private final Runnable draftSaveTask = () -> {
        // Each pause adds another listener through addDisposable, and each of them overwrites
        // draftText with the input box's current text on every conversation update.
        if (isFragmentAdded()) {
            addDisposable(PrivateChatFacade.getInstance().fetchConversationUpdates().listen(new ValueListener.ValueListenerBase<UpdatePrivateChattingListPacket.ResponseData>() {
                @Override
                public void onValue(UpdatePrivateChattingListPacket.ResponseData item) {
                    draftText = ContentUtils.getEditTextValue(chatToolView.getEtMessageView());
                }
            }));
        }
    };

    private void runDraftSave() {
        // Runs the task inline on the calling thread; onPause is its only caller.
        draftSaveTask.run();
    }

    private void onNoticeResult(BooleanResponse result) {
        // A successful notice refreshes the adapter; any failure shows a generic failure toast.
        if (result.isSuccessful()) {
            messageAdapter.refresh();
        } else {
            ToastUtils.show(R.string.common_failure);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the real name when the display name is blank.
        titleView.setTitleText(StringHelper.isNotBlank(receiver.getDisplayName())? receiver.getDisplayName() :  receiver.getRealname());
    }

    @Override
    public void onStart() {
        if(recordBottomView != null) {
            // recordBottomView arrives later through the layout progress callback, so it may still
            // be null here.
            recordBottomView.checkAutoStopNotice();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the text first, so onDestroy saves at least what was in the box at the last
        // pause.
        draftText = ContentUtils.getEditTextValue(chatToolView.getEtMessageView());
        runDraftSave();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(recordBottomView != null) {
            // Recording is stopped and the keyboard closed when the room leaves the screen.
            recordBottomView.autoStopRecording();
        }
        hideKeyboard(chatToolView.getEtMessageView());
    }

    private void notifyDataChanged() {
        if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
    }


    private void initChatTool(View view) {
        inputMethodManager = (InputMethodManager) hostContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The layout progress listener supplies the record bottom view later; it is stored in
        // recordBottomView, which is why other methods check it for null.
        chatToolView = view.findViewById(R.id.rl_chat_tool);

        // 回调接口，用来保存语音文件
        chatToolView.setLayoutProgressListener(layoutProgress -> {
            recordBottomView = layoutProgress;
            recordBottomView.setRecordFileCallBack(recordFile -> {
                // With a file, the record row becomes visible, holds the file as its tag and sends
                // on tap. Without one, the row is hidden, the presenter's audio is cleared, and
                // after 50 ms the tool gets hidden action 4 if it still exists.
                if (recordFile != null && recordFile.getFile() != null) {
                    chatToolView.getRecordView().setVisibility(View.VISIBLE);
                    chatToolView.getRecordView().setTag(recordFile.getFile());

                    // The tap goes through onSendClick, which sends the input text; the voice file
                    // reaches the presenter through setAudioRecord below.
                    chatToolView.getRecordView().setOnClickListener(v -> onSendClick(v));

                    // Milliseconds rounded to whole seconds: 2,499 ms gives 2 and 2,500 ms gives
                    // 3.
                    int audioLength = Math.round(recordFile.getMillis() / 1000F);

                    ((ChatMessagePresenter) presenter).setAudioRecord(recordFile);
                    chatToolView.getAudioDurationView().setText(StringHelper.formatVoiceDuration(audioLength));

                } else {
                    MainApplication.mainHandler.postDelayed(() -> {
                        if(chatToolView != null) {
                            chatToolView.setHiddenAction(4);
                        }
                    }, 50L);
                    chatToolView.getRecordView().setVisibility(View.GONE);
                    ((ChatMessagePresenter) presenter).setAudioRecord((RecordFile) null);
                }
            });
        });
        chatToolView.setEditTextHint(R.string.click_slip);
        chatToolView.setTargetId(receiver.getId());
        chatToolView.setOnEditClick(new ChatToolView.EditListener() {
            @Override
            public void onEditCancel() {
                // After edit is cancelled, waits 200 ms before jumping to the newest row.
                ContentUtils.postDelayed2(() -> messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1), 200L);
            }

            @Override
            public void onTouchDown() {
            }
        });
        chatToolView.setOnMakeVideoListener(() -> {
            hideKeyboard(chatToolView.getEtMessageView());
            // Each make-video action registers a new chooser callback that sends the chosen video.
            ChooseListenerRegistry.register(videoChooseResult -> {
                sendVideo(videoChooseResult);

            });
        });
        chatToolView.setOnFileSelectListener(confirmWithDescriber -> {
            sendFile(confirmWithDescriber);
        });

        chatToolView.getEtMessageView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text goes to the suggestion stream only when canAskQuestion allows it;
                // empty text hides the suggestion list at once without waiting for the debounce.
                if (StringUtils.isNotEmpty(s.toString())) {
                    if (StringUtils.isNotEmpty(s.toString()) && canAskQuestion()) {
                        questionSubject.onNext(s.toString());
                    }
                } else {
                    // 不显示问题提问
                    questionRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        attachButton = (TextView) chatToolView.findViewById(R.id.add_btn);
        attachButton.setOnClickListener(v -> onAttachClick(v));
        // The send button's listener is constructed with this fragment.
        chatToolView.findViewById(R.id.btn_chat_send).setOnClickListener(new PrivateChatRoomSecondClickListener(this));
    }

    final void onAttachClick(View view) {
        // The keyboard is shown first, then hidden action 2 is applied to the tool.
        chatToolView.showKeyboard();
        chatToolView.setHiddenAction(2);
    }

    final void onSendClick(View view) {
        sendText(ContentUtils.getEditTextValue(chatToolView.getEtMessageView()));
    }

    /**
     * The presenter calls run in this order: content, attachment, path, onSendClick,
     * setClearAfterSend(false), sendMessage. After that the tool gets hidden action 4.
     */
    private void sendFile(ConfirmWithDescriber confirmWithDescriber) {
        StatService.onEvent(hostContext, "send_slip_doc_success", getString(R.string.send_slip_doc_success));
        ((ChatMessagePresenter) presenter).setContent(confirmWithDescriber.getContent());

        ((ChatMessagePresenter) presenter).setAttachment(confirmWithDescriber.getDescribe());
        ((ChatMessagePresenter) presenter).setAttachmentPath(confirmWithDescriber.getPath());
        ((ChatMessagePresenter) presenter).onSendClick();
        ((ChatMessagePresenter) presenter).setClearAfterSend(false);
        ((ChatMessagePresenter) presenter).sendMessage(receiver);
        chatToolView.setHiddenAction(4);
    }

    private boolean canAskQuestion() {
        // Suggestions need a receiver and a non-teacher user in one of AppConfig's group ids; with
        // no receiver the answer is false.
        if (this.receiver != null) {
            String conversationId = receiver.getId();
            boolean isTeacher = Myself.get().isTeacher();
            // 不是老师 & 是官方群组
            return !isTeacher && AppConfig.instance.groupIds().contains(conversationId);
        }
        return false;
    }

    private void subscribeQuestionSearch() {
        // Only text that has been stable for 250 ms gets through, and results are handled on the
        // main thread. Typing "a", "ab", "abc" 100 ms apart asks for suggestions only for "abc".
        questionSubject.debounce(250L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    if (StringUtils.isNotEmpty(text)) {
                        PrivateChatQuestion aiQuestion = ChatQuestionSuggester.suggest(text);
                        String keyword = aiQuestion.getKeyword();
                        List<String> suggestions = aiQuestion.getQuestionList();
                        questionAdapter.setItems(suggestions, keyword);
                        // The list is hidden when the suggester returns no questions and shown
                        // otherwise, with the keyword passed to the adapter too.
                        questionRecyclerView.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * Unlike other sends, a video message is built here and sent straight through
     * PrivateChatFacade, and only if checkMediaCached passes. Its callback and message replace
     * those of any earlier video send.
     */
    private void sendVideo(VideoChooseResult result) {
        StatService.onEvent(hostContext, "send_slip_video_success", getString(R.string.send_msg_chat_video_success));
        PrivateChatMessage message = new PrivateChatMessage();
        message.setSender(Myself.get().toUser());
        message.setConversationId(receiver.getId());
        message.setVideo(ContentUtils.toVideo(result));
        if (ContentUtils.checkMediaCached(message)) {
            withdrawCallback = PrivateChatFacade.getInstance().sendMessage(message);
            withdrawMessage = message;
            addDisposable(withdrawCallback);
        }
    }

    /**
     * Every text send also passes the tool's current images to the presenter before onSendClick
     * and sendMessage.
     */
    private void sendText(String content) {
        StatService.onEvent(hostContext, "send_slip_success", getString(R.string.send_slip_success));
        ((ChatMessagePresenter) presenter).setContent(content);
        ((ChatMessagePresenter) presenter).setImages(chatToolView.getImageList());
        ((ChatMessagePresenter) presenter).onSendClick();
        ((ChatMessagePresenter) presenter).sendMessage(receiver);
    }

    private void initTitleBar(View view) {
        titleView = (TitleView) view.findViewById(R.id.title_bar);
        titleView.showBackBtn()
                .setBackBtnOnClick(v -> {
                    // 隐藏输入法
                    hideKeyboard(chatToolView.getEtMessageView());
                    // The keyboard is closed before the host activity finishes.
                    hostActivity.finish();
                });

        titleView.setRightIconBtn(
                R.drawable.ic_app_member_selector, v -> onMemberInfoClick(v));
    }

    /**
     * Opens the member info screen for the receiver with argument 1; it does nothing without a
     * receiver.
     */
    final void onMemberInfoClick(View v) {
        if(receiver == null) { return;}
        SlipMemberInfoActivity.start(hostContext, receiver, 1);
    }

    private void handleShareIntent() {
        // Two share sources are handled. An outside share sends an image or a document and then
        // switches MainActivity to tab 3; an inside share sends the shared text with its
        // attachment bean. Other file types in an outside share send nothing but still switch
        // tabs.
        if (shareTo != null && shareTo.equals("OUTSIDE_SHARE_TO_SLIP")) {
            if (FileTypes.isImageCode(shareItem.getFileType())) {
                // The image is put in the chat tool and handed to the presenter, then sent right
                // away.
                if (chatToolView != null) {
                    ArrayList<AlbumImage> albumImages = new ArrayList<>();
                    albumImages.add(new AlbumImage(shareItem.getFilePath(), false));
                    chatToolView.setImageList(albumImages);
                    ((ChatMessagePresenter) presenter).setImages(albumImages);
                    ((ChatMessagePresenter) presenter).onSendClick();
                    ((ChatMessagePresenter) presenter).sendMessage(receiver);
                }
            } else if (FileTypes.isDocumentCode(shareItem.getFileType())) {
                // Before the document is sent, the tool shows the keyboard, applies hidden action
                // 4 and hides the keyboard again; 500 ms after sending, the soft input is reopened
                // on the text box.
                chatToolView.showKeyboard();
                chatToolView.setHiddenAction(4);
                DensityUtils.hideKeyboard(inputMethodManager, chatToolView);
                ((ChatMessagePresenter) presenter).setContent(shareItem.getAttachmentText());
                ((ChatMessagePresenter) presenter).setAttachmentPath(shareItem.getFilePath());
                ((ChatMessagePresenter) presenter).onSendClick();
                ((ChatMessagePresenter) presenter).sendMessage(receiver);
                ContentUtils.postDelayed2(() ->
                        ContentUtils.showSoftInput2(hostContext, chatToolView.getEtMessageView()), 500L);
            }
            // MainActivity is looked up in the activity stack and the tab switch is skipped when
            // it is not there.
            MainActivity mainActivity = ActivityStack.getInstance().findActivity(MainActivity.class);
            if (mainActivity != null) {
                mainActivity.getMainFragment().selectTab(3);
            }

        } else if (shareTo != null && shareTo.equals("INSIDE_SHARE_TO_SLIP")) {
            ((ChatMessagePresenter) presenter).setContent(shareItem.getAttachmentText());
            ((ChatMessagePresenter) presenter).setAttachment(shareItem.getFilesBean());
            ((ChatMessagePresenter) presenter).onSendClick();
            ((ChatMessagePresenter) presenter).sendMessage(receiver);
        }
    }

    private void showRemindSheet(PrivateChatMessage message) {
        MemberRemindSheetDialogFragment dialogFragment = MemberRemindSheetDialogFragment.getInstance();
        // The sheet's options are built by ReminderTextHelper with 7 and the receiver's display
        // name, or an empty name without a receiver.
        dialogFragment.showNotifyOptions(ReminderTextHelper.buildRemindMessage(7, receiver != null ? receiver.getDisplayName() : ""));
        dialogFragment.setItemClickListener((view, position, item) -> {
            CharSequence text = item.getContent();
            if (text != null) {
                // The chosen option is matched by comparing its text with string resources: the
                // voice text sends a voice notice, the SMS text sends a non-voice notice, and any
                // other option only closes the sheet.
                if (getResources().getString(R.string.xiaodingdang_notification).equals(text.toString())) {
                    sendNotice(message, true); // 语音通知

                } else if (getResources().getString(R.string.sms_notification).equals(text.toString())) {
                    sendNotice(message, false); // 短信通知，也就是非语音通知
                }
            }
            dialogFragment.dismissSheet(); // 关闭弹出提示框
        });
        // hostContext is cast to BaseActivity to get the fragment manager the sheet is shown in.
        dialogFragment.showRemindDialog(hostContext, ((BaseActivity) hostContext).getSupportFragmentManager(), "PrivateChatRoomFragment");
    }

    private void sendNotice(PrivateChatMessage message, boolean isVoice) {
        addDisposable(
                PrivateChatFacade.getInstance()
                        .sendBatchNotice(buildNoticeRequest(message, isVoice)).observeOn()
                        .listen(new ValueListener.ValueListenerBase<BooleanResponse>() {
                            @Override
                            public void onValue(BooleanResponse item) {
                                // The result goes to onNoticeResult, which refreshes the list on
                                // success.
                                onNoticeResult(item);
                            }
                        })
        );
    }


    private void initRecycler(View view) {
        questionRecyclerView = view.findViewById(R.id.questionRecyclerView);
        questionRecyclerView.setAdapter(questionAdapter);
        // The loading view's background is expected to be an AnimationDrawable, and its animation
        // starts here.
        loadingView = (ImageView) view.findViewById(R.id.loading_view);
        ((AnimationDrawable) loadingView.getBackground()).start();
        // 初始化聊天布局
        messageRecyclerView = view.findViewById(R.id.message_list);
        messageAdapter = new ChatAdapter(this, messages, new ChatAdapter.ChatActionListener() {
            @Override
            public void onItemClick(PrivateChatMessage message) {
                // A tap on an item opens the remind sheet for that message.
                showRemindSheet(message);
            }

            @Override
            public void onChildClick(int position, PrivateChatMessage message, View v) {
                // Taps are ignored while the list is scrolling or settling.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                boolean myself = message.isFromMyself();
                // The popup menu is created once; each tap gives it a new provider for the message
                // tapped.
                if (actionDialog == null) {
                    actionDialog = new PopupMenu(hostContext);
                }
                // Messages from others offer copy and delete; own messages also offer withdraw,
                // except those with status SHIELD_PRIVATE_CHAT.
                if (!myself) {
                    actionDialogProvider = new MenuProvider() {
                        @Override
                        public List<MenuProvider.MenuItem> getItems() {
                            List<MenuProvider.MenuItem> items = new ArrayList<>();
                            items.add(buildCopyItem(message));
                            items.add(buildDeleteItem(position));
                            return items;
                        }
                    };
                } else {
                    actionDialogProvider = new MenuProvider() {
                        @Override
                        public List<MenuProvider.MenuItem> getItems() {
                            List<MenuProvider.MenuItem> items = new ArrayList<>();
                            items.add(buildCopyItem(message));
                            // 被屏蔽的消息不支持撤回
                            if (message.getStatus() != PrivateChatMessage.Status.SHIELD_PRIVATE_CHAT) {
                                items.add(buildMsgDeleteItem(position));
                            }
                            items.add(buildDeleteItem(position));
                            return items;
                        }
                    };
                }
                actionDialog.setProvider(actionDialogProvider);
                actionDialog.showFromProvider(v);
            }

            @Override
            public void onItemLongClick(PrivateChatMessage message) {
                ((ChatMessagePresenter) presenter).recallMessage(message);
            }
        });
        messageAdapter.setEmptyView(emptyView);
        layoutManager = new LinearLayoutManager(hostContext);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setAdapter(messageAdapter);
        // onTopReached and onBottomReached below drive history loading and the auto-scroll flag.
        messageRecyclerView.addOnScrollListener(new LoadMoreScrollListener(layoutManager, 5) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }

            @Override
            public void onTopReached(boolean scrollUp) {
                // Older history is requested when the top region comes into view (scrolling up, or
                // the room opening) and more is available. showEmpty turns canLoadMore off once no
                // more history comes back.
                if (canLoadMore && scrollUp) {
                    // The spinner shows until the presenter answers through refreshList or
                    // showEmpty, which hide it again.
                    loadingView.setVisibility(View.VISIBLE);
                    ((ChatMessagePresenter) presenter).loadHistory(18);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBottomReached(boolean scrollDown) {
                // Scrolling down into the bottom region turns auto-scroll on, and anything else
                // turns it off.
                autoScrollToBottom = scrollDown;
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollIdle() {

            }
        });

        // Any touch on the list closes the keyboard and the tool panel; returning false lets the
        // list still scroll.
        messageRecyclerView.setOnTouchListener((v, event) -> {
            DensityUtils.hideKeyboard(inputMethodManager, v);
            chatToolView.setHiddenAction(4);
            return false;
        });
    }

    private void hideKeyboard(EditText mEditText) {
        // A null EditText is ignored; otherwise the keyboard is closed using its window token.
        if (mEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private MenuProvider.MenuItem buildCopyItem(PrivateChatMessage message) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_copy);
        item.setListener(v -> copyMessage(message, v));
        return item;
    }

    final void copyMessage(PrivateChatMessage message, View view) {
        // With no title and no content, only a video description can be copied; otherwise a
        // copy-none toast is shown. When title or content exists they are joined with
        // joinNonEmpty.
        if (StringHelper.isEmpty(message.getTitle()) && StringHelper.isEmpty(message.getContent())) {

            // 复制视频
            if (message.getVideo() != null && !StringHelper.isEmpty(message.getVideo().getDesc())) {
                ClipboardUtils.copy(hostContext, message.getVideo().getDesc());
                ToastUtils.show(R.string.message_copy_successful);
            } else {
                ToastUtils.show(R.string.message_copy_none);
            }
        } else {
            ClipboardUtils.copy(hostContext, StringHelper.joinNonEmpty(message.getTitle(), message.getContent()));
            ToastUtils.show(R.string.message_copy_successful);
        }
    }

    private MenuProvider.MenuItem buildDeleteItem(int position) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.delete);
        // Delete calls the presenter's resendMessage with the position and false; withdraw passes
        // true.
        item.setListener(v -> onDeleteConfirmed(position, v));
        return item;
    }

    final void onDeleteConfirmed(int position, View view) {
        StatService.onEvent(hostContext, "slip_delete_success", getString(R.string.slip_delete_success));
        ((ChatMessagePresenter) presenter).resendMessage(position, false);
    }

    private MenuProvider.MenuItem buildMsgDeleteItem(int position) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_delete);
        // This item opens the withdraw confirmation dialog rather than acting at once.
        item.setListener(v -> showRevokeDialog(position, v));
        return item;
    }

    final void showRevokeDialog(int position, View view) {
        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(hostContext)
                .setTitle(R.string.withdraw_title_prompt))
                .setMessage(R.string.withdraw_msg_prompt)
                .addButton(getString(R.string.dialog_cancel), CommonDialog::close, null)
                .addButton(getString(R.string.dialog_confirm), (dialog) -> {
                    // Cancel only closes the dialog. Confirm logs the event, checks the target,
                    // calls the presenter, optionally runs the video callback and then closes.
                    StatService.onEvent(hostContext, "slip_revoke_success", getString(R.string.slip_revoke_success));
                    // Checked before the presenter call, which may take the message off the list at once.
                    boolean withdrawTarget = isWithdrawTarget(position);
                    ((ChatMessagePresenter) presenter).resendMessage(position, true);
                    // After confirmation the last video send's callback is also run, if one
                    // exists and the revoked message is that video, in addition to the presenter call.
                    if (withdrawCallback != null && withdrawTarget) {
                        withdrawCallback.run();
                    }
                    dialog.close();
                }, null)
                .show(((BaseActivity) hostContext).getSupportFragmentManager(), "WithdrawConfirmDialog");
    }

    private boolean isWithdrawTarget(int position) {
        // A missing video message or a position outside messages gives false, so get never goes
        // out of bounds.
        if (withdrawMessage == null || position < 0 || position >= messages.size()) {
            return false;
        }
        // Compared with equals, so the row must match the message kept by sendVideo.
        return withdrawMessage.equals(messages.get(position));
    }

    /**
     * Compares the old and new message lists for DiffUtil in showMessages, new list first in the
     * constructor.
     */
    private class MessageDiffCallback extends DiffUtil.Callback {

        List<PrivateChatMessage> newList;
        List<PrivateChatMessage> oldList;

        private MessageDiffCallback(List<PrivateChatMessage> newList, List<PrivateChatMessage> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows count as the same message when their timestamps compare equal with ==.
            return oldList.get(oldItemPosition).getTimestamp()== newList.get(newItemPosition).getTimestamp();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Only status is compared, so two rows with the same timestamp and status are not
            // rebound even if other fields differ.
            return oldList.get(oldItemPosition).getStatus() == newList.get(newItemPosition).getStatus();
        }

    }

    /**
     * Removes the AI typing row 5 seconds after the last typing signal.
     */
    private class RemoveAiTypingTask implements Runnable {
        @Override
        public void run() {
            // 存在老数据再进入删除流程
            PrivateChatMessage aiServiceTyping = PrivateChatMessage.getAIServiceTyping();
            // Runs only when getAIServiceTyping returns a row and the adapter exists; if the row
            // is not in messages nothing changes.
            if(aiServiceTyping != null && messageAdapter != null) {
                int indexToRemove = messages.indexOf(aiServiceTyping);
                if (indexToRemove >= 0) {
                    messages.remove(aiServiceTyping);
                    // Uses the index found before removal, so the adapter animates out the row
                    // that was removed.
                    messageAdapter.notifyItemRemoved(indexToRemove);
                }
            }
        }
    }
}
