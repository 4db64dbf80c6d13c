/*
 * Shows the preset badges in a grid and returns the chosen badge's drawable name to the caller.
 * The names are built in code rather than read from resources, and each cell loads its image by
 * name when it is drawn.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.module.facade.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * 选择预设班徽: a grid of the preset class badges. The chosen badge's drawable name goes back
 * under "extra_res_name" with result code 100, which the class info screen turns into an image
 * with getIdentifier.
 */
public class ClassFaceChooseActivity extends BaseActivity {

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.class_face_choose_activity);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_face_choose);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());

        List<String> badges = new ArrayList<>();
        // Builds the names class_logo1 to class_logo30, and the grid shows exactly these 30.
        for (int i = 1; i <= 30; i++) {
            badges.add("class_logo" + i);
        }
        GridView grid = (GridView) findViewById(R.id.grid_view);
        // The layout id 0 is never used, because getView below builds every cell itself.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, badges) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when it is already an ImageView; otherwise
                // item_class_face is inflated.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.item_class_face, parent, false);
                // getIdentifier returns 0 when no drawable has that name.
                image.setImageResource(getResources().getIdentifier(getItem(position), "drawable", getPackageName()));
                return image;
            }
        });
        // The click listener gets the same badges list that the adapter shows.
        grid.setOnItemClickListener(new ClassFaceChooseItemClickListener(this, badges));
    }

    final void onItemClick(List items, AdapterView parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("extra_res_name", (String) items.get(position));
        // The result code is 100, not RESULT_OK, so the caller has to test for 100.
        setResult(100, data);
        finish();
    }
}
