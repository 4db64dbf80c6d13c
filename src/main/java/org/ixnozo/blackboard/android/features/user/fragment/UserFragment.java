/*
 * Builds the personal center screen as a ListView with a profile header, a settings list and a
 * footer, and routes taps to screens, a dialog or view-model requests. Setup is split:
 * onCreateView only inflates the layout and finds the ListView, while onLazyInitView creates both
 * view models, the adapter and the observers, so the click handlers assume lazy init has run. Taps
 * pass through the small listener classes in this package into the package-private on…Click
 * methods. Results that arrive later, such as the user-guide URL, the upgrade version and the
 * settings items, come back through LiveData observers registered in onLazyInitView.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.common.module.view.dialog.CommonDialog;
import org.ixnozo.blackboard.android.utils.LogUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.UpgradedAppVersion;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.chat.activity.SlipSettingWorkingActivity;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.BaseMainFragment;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.user.activity.FavoritesActivity;
import org.ixnozo.blackboard.android.features.user.activity.GenerateInviteCodeActivity;
import org.ixnozo.blackboard.android.features.user.activity.LectureActivity;
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity;
import org.ixnozo.blackboard.android.features.user.activity.MeSetupActivity;
import org.ixnozo.blackboard.android.features.user.activity.MyChildActivity;
import org.ixnozo.blackboard.android.features.user.activity.SystemNotificationActivity;
import org.ixnozo.blackboard.android.features.user.activity.TranshActivity;
import org.ixnozo.blackboard.android.features.user.adapter.PersonalSettingAdapter;
import org.ixnozo.blackboard.android.features.user.model.ProfileViewModel;
import org.ixnozo.blackboard.android.features.user.mine.MineViewModel;
import org.ixnozo.blackboard.android.features.web.WebActivity;
import org.ixnozo.blackboard.android.model.PersonItem;
import org.ixnozo.blackboard.android.mvvm.ViewModelFactory;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.AppUtils;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.StringUtils;

public class UserFragment extends BaseMainFragment {
    /**
     * The view models and the adapter stay null until onLazyInitView runs; listView is set
     * earlier, in onCreateView.
     */
    private ProfileViewModel profileViewModel;

    private PersonalSettingAdapter adapter;
    private MineViewModel settingViewModel;
    private ListView listView;

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_setting_activity1, null);
        listView = view.findViewById(R.id.lv_setting);
        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The application context must implement ViewModelFactory, or this cast throws
        // ClassCastException.
        profileViewModel = ((ViewModelFactory) requireContext().getApplicationContext()).createViewModel(this).get(ProfileViewModel.class);
        // AndroidViewModelFactory.create constructs a new MineViewModel on each call instead of
        // fetching one held by a ViewModelStore, so each lazy init gets its own instance.
        settingViewModel = new ViewModelProvider
                .AndroidViewModelFactory(requireActivity().getApplication())
                .create(MineViewModel.class);
        adapter = new PersonalSettingAdapter(this.context);
        // profileViewModel must already be set here, because createHeaderView binds the header
        // from it and observes its user LiveData; header and footer go in before setAdapter, which
        // ListView requires on older platform versions.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
        listView.setAdapter(adapter);
        adapter.refresh();

        // Each emission replaces the adapter items, then bindSettingItems attaches click listeners
        // to the new items and updateMainDots re-posts the tab badge.
        settingViewModel.getPersonItemsLiveData().observe(this, personItems -> {
            adapter.setItems(personItems);
            bindSettingItems();
            updateMainDots();
        });
        // Delivers the URL requested by onUserGuideClick; it is opened only while the fragment is
        // added, so a result arriving after detach is dropped.
        settingViewModel.getNameLiveData().observe(this, url -> {
            if (isFragmentAdded()) {
                WebActivity.openWebPage(requireActivity(), url, true);
            }
        });

        // These two calls prepare the customer-service user that openPrivateChat reads through
        // getUser(); openPrivateChat repeats them when that user is still null.
        profileViewModel.loadCustomUsers();
        profileViewModel.observeChattingUsers();
        // onAppInfoClick triggers loadUpgradeVersion, and the result lands in showUpdateDialog.
        profileViewModel.getUpgradeVersion().observe(this, this::showUpdateDialog);
    }

    private View createFooterView() {
        ViewGroup footView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.me_setting_foot_view, null);
        TextView footNum = footView.findViewById(R.id.tv_footView);
        // The footer text is the me_setting_xiao_url format string filled with the app's name.
        footNum.setText(getString(R.string.me_setting_xiao_url, AppUtils.getAppName(this.context)));
        return footView;
    }

    private View createHeaderView() {
        View headView = LayoutInflater.from(this.context).inflate(R.layout.personal_center_title_view, null, false);
        bindHeaderClickListeners(headView);
        bindHeaderView(headView);
        // The header is bound once above and again on each user LiveData emission; the lambda
        // keeps the same headView, so the header stays current without being rebuilt.
        profileViewModel.getUserLiveData().observe(this,
                __ -> bindHeaderView(headView)
        );
        return headView;
    }

    private void bindHeaderView(View headView) {
        TextView nameText = headView.findViewById(R.id.tv_real_name);
        ImageView headPic = headView.findViewById(R.id.iv_head_pic);
        TextView tvSchoolTitle = headView.findViewById(R.id.tv_school_title);
        TextView childTitle = headView.findViewById(R.id.tvTopChild);

        // The role icon is drawn at the end of the name text.
        nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, profileViewModel.getRoleIcon(), 0);
        childTitle.setText(profileViewModel.getRoleLabel());

        String realName = profileViewModel.getRealName();
        // An empty name or school falls back to a not-filled placeholder string.
        nameText.setText(realName.isEmpty() ? getResources().getString(R.string.name_not_completed) : realName);
        // The school line is visible only for the TEACHER role.
        tvSchoolTitle.setVisibility(!Myself.get().getRole().equals(User.Role.TEACHER) ? View.GONE : View.VISIBLE);
        String schoolName = profileViewModel.getSchool();
        tvSchoolTitle.setText(schoolName.isEmpty() ? getResources().getString(R.string.profile_not_filled) : schoolName);
        // img_people is passed as the fallback image for the avatar load.
        ImageLoaderUtils.loadImage(context, profileViewModel.getAvatarUrl(), headPic, R.drawable.img_people);
    }

    private void bindHeaderClickListeners(View headView) {
        headView.findViewById(R.id.rl_me_info).setOnClickListener(new MeInfoClickListener(this));
        headView.findViewById(R.id.iv_head_pic).setOnClickListener(new AvatarClickListener(this));
        headView.findViewById(R.id.ll_bag).setOnClickListener(new BagClickListener(this));
        headView.findViewById(R.id.ll_favorites).setOnClickListener(new FavoritesClickListener(this));
        headView.findViewById(R.id.rl_user_guide).setOnClickListener(new UserGuideClickListener(this));
        headView.findViewById(R.id.ll_child).setOnClickListener(new ChildClickListener(this));
    }

    final void onMeInfoClick(View __) {
        Intent intent = new Intent(this.context, MeInfoActivity.class);
        this.startActivity(intent);
        // The analytics event label is read from resources, so it follows the device language.
        StatService.onEvent(this.context, "btn_me_info", this.getResources().getString(R.string.btn_me_info));
    }

    final void onAvatarClick(View __) {
        List<Image> images = new ArrayList<>();
        // The pager gets a one-item list holding the avatar URL and an empty second field.
        images.add(new Image(profileViewModel.getAvatarUrl(), ""));
        ImagePagerActivity.startAt(this.context, images);
    }

    final void onBagClick(View __) {
        FileActionConfig config = new FileActionConfig.Builder()
                .setStorageType(FileDescriber.StorageType.PRIVATE)
                .setMode(1)
                .build();
        // launch needs context to be an Activity, or the cast throws ClassCastException; the
        // config asks for private storage with mode 1.
        FileActionManager.Companion.create(config).launch(((Activity) this.context), 0);
    }

    final void onFavoritesClick(View __) {
        Intent intent = new Intent(this.context, FavoritesActivity.class);
        this.startActivity(intent);
        StatService.onEvent(this.context, "btn_me_favorite", this.getResources().getString(R.string.btn_me_favorite));
    }

    final void onUserGuideClick(View __) {
        // Only starts the load; the URL comes back through the getNameLiveData observer in
        // onLazyInitView.
        settingViewModel.loadName();
    }

    final void onChildClick(View __) {
        MyChildActivity.launch(context);
    }

    private void updateMainDots(){
        // A dot shows when a new notification is flagged, or when the user is a TEACHER and an
        // invitation is flagged; for example a non-teacher with only the invitation flag set gets
        // no dot.
        final boolean isStaff = Myself.get().getRole().equals(User.Role.TEACHER);
        final boolean isTeacherInvitation = isStaff && AppPreferences.getInstance().isInvitation();
        final boolean showDot = AppPreferences.getInstance().isNewNotification() || isTeacherInvitation;

        MainActivity mainActivity = ActivityStack.getInstance().findActivity(MainActivity.class);
        // Without MainActivity on the activity stack, or without its main fragment, no badge event
        // is posted.
        if (mainActivity == null || mainActivity.getMainFragment() == null) return;

        // Posts MainFragment.TabBadge.of(4, x) on the RxBus, where x is 0 when showDot is true and
        // -1 otherwise.
        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(4, showDot ? 0 : -1));
    }

    private void bindSettingItems(){
        // Items are matched by comparing their title with localized string resources, so an item
        // whose title matches none gets no listener from this loop.
        for (PersonItem item : adapter.getItems()) {
            if (item.getTitle().equals(context.getString(R.string.note_settimer_title))) {
                item.setListener(new WorkTimeClickListener(this));
            } else if (item.getTitle().equals(context.getString(R.string.me_setting_notification))) {
                item.setListener(new NotificationClickListener(this));
            } else if (item.getTitle().equals(context.getString(R.string.me_setting_generate))) {
                item.setListener(new InviteCodeClickListener(this));
            } else if (item.getTitle().equals(context.getString(R.string.me_setting_lecture))) {
                // The lecture listener is attached only while the fragment has an activity, since
                // onLectureClick launches from getActivity().
                if (this.getActivity() != null) {
                    item.setListener(new LectureClickListener(this));
                }
            } else if (item.getTitle().equals(context.getString(R.string.me_setting_app_info))) {
                item.setListener(new AppInfoClickListener(this));
            } else if (item.getTitle().equals(context.getString(R.string.common_setup))) {
                item.setListener(new SetupClickListener(this));
            } else if (item.getTitle().equals(context.getString(R.string.system_transh))) {
                item.setListener(new TranshClickListener(this));
            } else if (item.getTitle().equals(context.getString(R.string.customer_service_name))) {
                item.setListener(new CustomerServiceClickListener(this));
            }
        }
    }

    final void onWorkTimeClick(View __) {
        refreshList();
    }

    final void onNotificationClick(View __) {
        openNotification();
    }

    final void onInviteCodeClick(View __) {
        openInviteCode();
    }

    final void onLectureClick(View __) {
        LectureActivity.launch(this.getActivity());
    }

    final void onAppInfoClick(View __) {
        // Only requests the check; showUpdateDialog handles the result.
        profileViewModel.loadUpgradeVersion();
    }

    final void onSetupClick(View __) {
        openSetup();
    }

    final void onTranshClick(View __) {
        openTransh();
    }

    final void onCustomerServiceClick(View __) {
        openPrivateChat();
    }

    /**
     * Logs the work-time analytics event, then opens SlipSettingWorkingActivity.
     */
    private void refreshList() {
        StatService.onEvent(this.context, "nav_set_work_time", this.getResources().getString(R.string.slip_click_to_set_work_time));
        Intent intent = new Intent(this.context, SlipSettingWorkingActivity.class);
        this.startActivity(intent);
    }

    private void openNotification() {
        // Clearing the stored flag removes it from the showDot calculation in updateMainDots, and
        // updateRedDot clears the item's own dot.
        AppPreferences.getInstance().setNewNotification(false);
        settingViewModel.updateRedDot(PersonItem.PersonItemMark.ME_SETTING_NOTIFICATION, false);
        SystemNotificationActivity.start(context);
        StatService.onEvent(context, "btn_me_notification", this.getResources().getString(R.string.btn_me_notification));
    }

    private void openInviteCode() {
        // The invitation flag feeds the teacher branch of updateMainDots, so it is cleared
        // together with the item's red dot.
        AppPreferences.getInstance().setInvitation(false);
        settingViewModel.updateRedDot(PersonItem.PersonItemMark.ME_SETTING_GENERATE, false);
        startActivity(new Intent(context, GenerateInviteCodeActivity.class));
        StatService.onEvent(context, "btn_me_invite_code", this.getResources().getString(R.string.btn_me_invite_code));
    }

    private void openSetup() {
        Intent intent = new Intent(this.context, MeSetupActivity.class);
        this.startActivity(intent);

        StatService.onEvent(this.context, "btn_me_setting", this.getResources().getString(R.string.btn_me_setting));
    }

    private void openTransh() {
        Intent intent = new Intent(this.context, TranshActivity.class);
        this.startActivity(intent);
    }

    private void openPrivateChat() {
        // When no user is loaded yet the tap opens nothing; it reloads and re-observes the chat
        // users so a later tap can open the chat.
        if (profileViewModel.getUser() != null) {
            PrivateChatRoomActivity.start(this.getActivity(), profileViewModel.getUser());
        } else {
            profileViewModel.loadCustomUsers();
            profileViewModel.observeChattingUsers();
        }
    }

    private void showUpdateDialog(UpgradedAppVersion upgradeVersion){
        // isUpdate(true) picks the dialog branch; otherwise only a latest-version toast appears.
        if (upgradeVersion.isUpdate(true)) {
            CommonDialog.Builder builder = (CommonDialog.Builder) CommonDialogService.getInstance()
                    .createDialog(this.context)
                    .setTitle(R.string.new_version_update);
            String desc = upgradeVersion.getVersionDesc();
            // A blank description falls back to the new_version_tips format filled with the app
            // name and the new version name.
            if (StringUtils.isNotBlank(desc))
                builder.setMessage(desc);
            else {
                String appName = AppUtils.getAppName(this.context);
                String version = upgradeVersion.getVersionName();
                builder.setMessage(getString(R.string.new_version_tips, appName, version));
            }
            // The later button only dismisses; the upgrade button opens the market, then
            // dismisses. The dialog is shown through hostActivity's fragment manager under the
            // NewVersionUpdateDialog tag.
            builder.addButton(R.string.later_on, CommonDialog::dismiss, null)
                    .addButton(R.string.yes_upgraded_version, dialog -> {
                        openMarket();
                        dialog.dismiss();
                    }, null)
                    .show(hostActivity.getSupportFragmentManager(), "NewVersionUpdateDialog");
        }else {
            ToastUtils.show(R.string.me_latest_version_tips);
        }
    }

    private void openMarket() {
        try {
            // The market URI is built from the running package name.
            Uri uri = Uri.parse("market://details?id=" + this.context.getPackageName());
            Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
            goToMarket.addFlags(268435456);
            this.startActivity(goToMarket);
        } catch (Exception e) {
            LogUtils.logException(e);
            Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=org.ixnozo.blackboard.android&g_f=991653");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            this.startActivity(intent);
        }
    }

    @Override
    public void refreshAdapter() {
        // adapter is created in onLazyInitView, so a call before lazy init does nothing.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
