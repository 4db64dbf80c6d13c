/*
 * Binds SystemNotification items to list rows that slide left to reveal a delete button, and
 * handles long presses, content taps and delete taps on them. bind stores each row's position as a
 * view tag, sizes the content text and moves the row according to the item's state; the click
 * handlers read that tag back through getItemPosition to find the item. A long press marks an item
 * to open and a tap on an open row marks it to close, each applied by the bind that
 * notifyDataSetChanged requests. A delete changes the local list only after the server reports
 * success.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.region.DensityUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.SystemNotification;

import java.util.Date;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthDetailsActivity;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;
import org.ixnozo.blackboard.android.ui.adapter.ItemAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ItemTypeResolver;
import org.ixnozo.blackboard.android.ui.widget.PinnedSectionListView;
import org.ixnozo.blackboard.android.utils.AnimationUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;

public class NotificationAdapter extends ItemAdapter<SystemNotification> implements PinnedSectionListView.c {

    private final int animationDuration = 300;
    private Context context;
    private List<SystemNotification> notifications;
    /**
     * swipeWidth is 64 dp converted to pixels, the distance the row and the delete button travel
     * when a row opens or closes.
     */
    private int swipeWidth;
    private TextPaint textPaint;

    private AbsListView.LayoutParams itemLayoutParams;


    public NotificationAdapter(Context context,int viewType, List<SystemNotification> items) {
        // Every item gets view type 0, and the constructor's viewType argument serves as the
        // layout resource for all of them.
        super(context, items, new ItemTypeResolver<SystemNotification>() {
            @Override
            public int getViewType(int position, SystemNotification o) {
                return 0;
            }

            @Override
            public int getLayoutRes(int type) {
                return viewType;
            }
        });
        this.context = context;
        this.notifications = items;
        this.swipeWidth = DensityUtils.dpToPx(context, 64.0f);

        // -1 is MATCH_PARENT for the width; the height comes from the item_notification_height
        // dimension.
        this.itemLayoutParams = new AbsListView.LayoutParams(-1, (int) context.getResources().getDimension(R.dimen.item_notification_height));
    }

    @Override
    public boolean a(int position) {

        return false;
    }

    @Override
    public void bind(ItemViewHolder holder, SystemNotification item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
        final TextView tv_delete = (TextView) holder.getView(R.id.bt_delete);
        final RelativeLayout rl_item = (RelativeLayout) holder.getView(R.id.rl_item);
        final RelativeLayout bg_item = (RelativeLayout) holder.getView(R.id.bg_item);
        // Deferred with post so the sizing runs on a later UI message rather than inside bind; the
        // delete button then takes bg_item's measured height so it spans the row.
        holder.getView(R.id.tv_content).post(() -> {
            fitTextLayout((TextView) holder.getView(R.id.tv_content), item.getContent());
            int height = bg_item.getMeasuredHeight();
            ViewGroup.LayoutParams params = tv_delete.getLayoutParams();
            if (params != null) {
                params.height = height;
                tv_delete.setLayoutParams(params);
            }
        });
        holder.setText(R.id.tv_time, DateUtils.formatMonthDayTime(new Date(item.getCreateTime())));
        // The position is stored on both clickable views under the R.layout.activity_main key, so
        // a recycled row reports the position of its latest bind when tapped.
        bg_item.setTag(R.layout.activity_main, holder.getPosition());
        tv_delete.setTag(R.layout.activity_main, holder.getPosition());
        // state 1: slide open with animation, 2: slide closed with animation, 3: already open
        if (item.getState() == 1) {
            // Opening animates only when the row is not already at -swipeWidth: with swipeWidth
            // 128 px the row moves from 0 to -128 and the button from 128 to 0, then state 3 makes
            // later binds place it without animating.
            if (rl_item.getTranslationX() != -this.swipeWidth) {
                AnimationUtils.translate(rl_item, 0.0f, (float) (-this.swipeWidth), 0.0f, 0.0f, 300).start();
                tv_delete.setVisibility(View.VISIBLE);
                AnimationUtils.translate(tv_delete, (float) this.swipeWidth, 0.0f, 0.0f, 0.0f, 300).start();
                item.setState(3);
            }
        } else if (item.getState() == 2) {
            // The state is left at 2, so each later bind repeats this check against the row's
            // translation.
            if (rl_item.getTranslationX() != 0.0f) {
                AnimationUtils.translate(rl_item, (float) (-this.swipeWidth), 0.0f, 0.0f, 0.0f, 300).start();
                AnimationUtils.translate(tv_delete, 0.0f, (float) this.swipeWidth, 0.0f, 0.0f, 300).start();
                tv_delete.setVisibility(View.GONE);
            }
        } else if (item.getState() == 3) {

            // State 3 places an already opened row directly, with no animation, when it is bound
            // again.
            if (rl_item.getTranslationX() != -this.swipeWidth) {
                rl_item.setTranslationX((float) (-this.swipeWidth));
                tv_delete.setTranslationX(0.0f);
                tv_delete.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other state value shows the row closed with the delete button hidden.
            rl_item.setTranslationX(0.0f);
            tv_delete.setVisibility(View.GONE);
        }
        bg_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the pressed item is marked to open, so several rows can be open at once;
                // the refresh runs even when no position was found.
                int position = NotificationAdapter.this.getItemPosition(v);
                if (position > -1) {
                    ((SystemNotification) NotificationAdapter.this.data.get(position)).setState(1);
                }
                NotificationAdapter.this.notifyDataSetChanged();
                return true;
            }
        });
        // Fresh listeners are made on every bind; they hold only the adapter and find the item
        // from the view's tag at tap time.
        bg_item.setOnClickListener(new ContentClickListener(this));
        tv_delete.setOnClickListener(new DeleteClickListener(this));
    }

    final void onContentClick(View v) {
        final int position = getItemPosition(v);
        if (position > -1) {
            final SystemNotification item = data.get(position);
            // A tap on an open row only closes it; navigation happens only from a closed row.
            if (item.getState() == 1 || item.getState() == 3) {
                item.setState(2);
                notifyDataSetChanged();
            } else {
                // GROWTH_RECORD passes the url as the record id and needs context to be an
                // Activity for the cast; other types open the url with ACTION_VIEW, and an empty
                // url does nothing.
                if (item.getType().equals("GROWTH_RECORD")) {
                    String clickUrl = item.getUrl();
                    if (!TextUtils.isEmpty(clickUrl)) {
                        GrowthDetailsActivity.startWithRecordId((Activity) context, clickUrl);
                    }
                } else if (item.getType().equals("GROWTH_COMMENT")) {
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }

        }
    }

    final void onDeleteClick(View v) {
        final int position = getItemPosition(v);
        if (position > -1) {
            SystemNotification notice = data.get(position);
            // The list changes only in handleResult, so a failed request leaves the row in place
            // and shows a failure toast.
            MiscFacade.getInstance().removeSystemNotice(notice.getId()).subscribe(new ValueListener.Base() {
                @Override
                public void onValue(Object res) {

                    handleResult((BooleanResponse) res);
                }

                public void handleResult(BooleanResponse res) {
                    if (res.isSuccessful()) {
                        ToastUtils.show(R.string.slip_delete_successful);
                        // The item captured when the tap happened is removed, so changes to the
                        // list before the response arrives do not affect which item is removed.
                        notifications.remove(notice);

                        notifyDataSetChanged();
                    } else {
                        ToastUtils.show(R.string.slip_delete_failure);
                    }
                }
            });
        }
    }

    /**
     * The return value is the position stored by bind, or -1 when the tag is missing or not an
     * Integer.
     */
    private int getItemPosition(View v) {

        final Object obj = v.getTag(R.layout.activity_main);
        return obj instanceof Integer ? (Integer) obj : -1;
    }

    /**
     * Sizes textView to the height its content needs when wrapped at the screen width less two
     * normal margins: a 1080 px screen with 32 px margins gives 1016 px, and the StaticLayout
     * height at that width, with no extra line spacing and font padding included, becomes the
     * view's height. The TextPaint is made on the first call and reused; without layout params
     * nothing changes.
     */
    private void fitTextLayout(TextView textView, String content) {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.normal_textsize));
        }
        final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

        final int width = (int) (ContentUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.normal_margin) * 2);

        if (layoutParams != null) {
            SpannableString spannableString = new SpannableString(content);
            StaticLayout staticLayout = new StaticLayout(spannableString,textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            final int height = staticLayout.getHeight();
            layoutParams.width = width;
            layoutParams.height = height;

            textView.setLayoutParams(layoutParams);
        }
    }
}
