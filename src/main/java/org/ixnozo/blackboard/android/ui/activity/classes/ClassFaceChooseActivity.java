/*
 * Shows a grid of preset class badges to pick from. initContent sets up the title and its back
 * handler, then fills the grid. Thirty drawable names, class_logo1 to class_logo30, feed
 * FaceGridAdapter2 and are also handed to the item click listener.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.FaceGridAdapter2;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 选择预设班徽
 */
public class ClassFaceChooseActivity extends BaseActivity {

    private GridView faceGrid;
    private FaceGridAdapter2 faceAdapter;

    private void initFaces() {

        faceGrid = (GridView) findViewById(R.id.grid_view);

        // Entries are drawable resource names, not resource ids; the thirty names give thirty grid
        // cells.
        List<String> defaultBadges = Arrays.asList(//
                "class_logo1", //
                "class_logo2", //
                "class_logo3", //
                "class_logo4", //
                "class_logo5", //
                "class_logo6", //
                "class_logo7", //
                "class_logo8", //
                "class_logo9", //
                "class_logo10", //
                "class_logo11", //
                "class_logo12", //
                "class_logo13", //
                "class_logo14", //
                "class_logo15", //
                "class_logo16", //
                "class_logo17", //
                "class_logo18", //
                "class_logo19", //
                "class_logo20", //
                "class_logo21", //
                "class_logo22", //
                "class_logo23", //
                "class_logo24", //
                "class_logo25", //
                "class_logo26", //
                "class_logo27", //
                "class_logo28", //
                "class_logo29", //
                "class_logo30"//
        );

        faceAdapter = new FaceGridAdapter2(context, defaultBadges);

        faceGrid.setAdapter(faceAdapter);

        // The listener receives the same list instance that the adapter displays.
        faceGrid.setOnItemClickListener(new FaceItemClickListener(this, defaultBadges));
    }

    private void initTitle() {

        TitleView title = (TitleView) findViewById(R.id.title_view);
        title.setMiddleText("选一个预设班徽");

        title.setLeftBtnImage(R.drawable.bg_back_selector);
        title.setLeftLayoutOnClicker(new FaceChooseBackClickListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.class_face_choose_activity);

        // Title first, then the grid; both run after setContentView so their views can be found.
        this.initTitle();
        this.initFaces();
    }

    /**
     * The remaining lifecycle hooks are empty, since all setup happens in initContent.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void refreshData() {
    }

}
