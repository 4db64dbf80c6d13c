/*
 * Shows a row of chat input buttons (audio, emoji, file, image, link) inflated from
 * chat_box_selection_view and passes each button click to one OnChatViewClickListener. Both
 * constructors run the same three steps in the same order: inflate and bind the child views, fill
 * the list of action codes that may be hidden, then make this view the click handler of the five
 * buttons. Callers then use hideViews to remove entries by action code and setHiddenAction to
 * highlight the image, audio or emoji icon for the active action.
 */
package org.ixnozo.blackboard.android.features.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatRelativeLayout;

public class ChatBoxSelectionView extends SkinCompatRelativeLayout implements View.OnClickListener{
    private View rootView;
    private OnChatViewClickListener listener;
    /**
     * Action codes that hideViews will act on; any code other than 1, 2, 3, 4, 7 or 9 is skipped.
     */
    private List<Integer> hideableTypes = new ArrayList<>();
    private Context context;

    @BindView(R.id.btn_add_audio)
    ImageButton btnAddAudio;
    @BindView(R.id.btn_add_face)
    ImageButton btnAddFace;
    @BindView(R.id.btn_add_file)
    ImageButton btnAddFile;
    @BindView(R.id.btn_add_image)
    ImageButton btnAddImage;
    @BindView(R.id.btn_add_link)
    ImageButton btnAddLink;
    @BindView(R.id.fl_audio)
    View flAudio;
    @BindView(R.id.fl_image)
    View flImage;

    public ChatBoxSelectionView(Context context)
    {
        super(context);
        this.context = context;

        inflateLayout();
        initSelectedTypes();
        // Must follow inflateLayout, because the button fields stay null until ButterKnife has
        // bound them.
        bindClickListeners();
    }

    public void setOnChatViewClickListener(OnChatViewClickListener listener){
        this.listener = listener;
    }

    public ChatBoxSelectionView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;

        inflateLayout();
        initSelectedTypes();
        bindClickListeners();
    }

    private void initSelectedTypes(){
        hideableTypes.add(1);
        hideableTypes.add(2);
        hideableTypes.add(3);
        hideableTypes.add(4);
        hideableTypes.add(7);
        hideableTypes.add(9);
    }

    private void bindClickListeners(){
        btnAddAudio.setOnClickListener(this);
        btnAddFace.setOnClickListener(this);
        btnAddImage.setOnClickListener(this);
        btnAddFile.setOnClickListener(this);
        btnAddLink.setOnClickListener(this);
    }

    private void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.chat_box_selection_view,null);
        addView(rootView);
        // Binding runs after addView and looks up the annotated fields inside rootView; each
        // lookup is required, so a layout without one of the listed ids fails here.
        ButterKnife.bind(this,rootView);
    }

    public void setHiddenAction(int action){
        // At most one icon shows its highlighted drawable: action 1 highlights image, 2 audio and
        // 3 emoji, and any other value, such as 0, resets all three to their normal drawables.
        // Drawables come from SkinCompatResources, so they follow the active skin.
        btnAddImage.setImageDrawable(action==1?SkinCompatResources.getInstance().getDrawable(R.drawable.ic_bottom_box_image_hig):SkinCompatResources.getInstance().getDrawable(R.drawable.ic_bottom_box_image_nor));
        btnAddAudio.setImageDrawable(action==2?SkinCompatResources.getInstance().getDrawable(R.drawable.ic_bottom_box_record_audio_hig):SkinCompatResources.getInstance().getDrawable(R.drawable.ic_bottom_box_record_audio_nor));
        btnAddFace.setImageDrawable(action==3?SkinCompatResources.getInstance().getDrawable(R.drawable.ic_bottom_box_emoji_hig):SkinCompatResources.getInstance().getDrawable(R.drawable.ic_bottom_box_emoji_nor));
    }

    @Override
    public void onClick(View v) {
        // Reports the click to EventDispatcher before dispatching by id; a listener must already
        // be set, because each case calls it directly.
        EventDispatcher.onViewClick(v);
        switch (v.getId()){
            case R.id.btn_add_audio:
                listener.onAudioClick(v);
                break;
            case R.id.btn_add_face:
                listener.onFaceClick(v);
                break;
            case R.id.btn_add_file:
                listener.onFileClick(v);
                break;
            case R.id.btn_add_image:
                listener.onImageClick(v);
                break;
            case R.id.btn_add_link:
                // Only the link button logs a statistics event, keyed msg_addlink_entrance with
                // its localized label, and it does so before notifying the listener.
                StatService.onEvent(
                        MainApplication.installExceptionHandler(),
                        "msg_addlink_entrance",
                        getResources().getString(R.string.msg_addlink_entrance));
                listener.onLinkClick(v);
                break;
        }
    }

    /**
     * Hiding is one-way, since no method here makes these views visible again. Image (1) and audio
     * (2) hide their enclosing frames flImage and flAudio, while emoji (3), file (7) and link (9)
     * hide the buttons themselves. For example, {1, 5, 9} hides the image frame and the link
     * button, and 5 is ignored because it is not in hideableTypes.
     */
    public void hideViews(int[] unSelectedActions) {
        for(int action : unSelectedActions){
            if(hideableTypes.contains(action)){
                if(action == 1 ){
                    flImage.setVisibility(View.GONE);
                }else if(action == 3){
                    btnAddFace.setVisibility(View.GONE);
                }else if(action == 2){
                    flAudio.setVisibility(View.GONE);
                }else if(action == 4){
                    // type 4 is accepted but hides nothing
                }else if(action == 7){
                    btnAddFile.setVisibility(View.GONE);
                }else if(action == 9){
                    btnAddLink.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Callback with one method per button; each method receives the clicked view unchanged.
     */
    public interface OnChatViewClickListener{
        void onAudioClick(View view);
        void onImageClick(View view);
        void onFaceClick(View view);
        void onFileClick(View view);
        void onLinkClick(View view);
    }


}
