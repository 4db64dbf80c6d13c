/*
 * Shows the outcome of creating a classroom. initContent sets the title, then initViews reads the
 * ClassroomView passed under the classroom extra and fills in its name, code and badge. Finally
 * initListeners attaches handlers to the back-to-list text and the enter button. A built-in badge
 * is looked up as a drawable by name; a custom one is loaded from a URL built from its badge id.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ImageLoader2;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

/**
 * 班级建立成功
 */
public class ClassAddSuccessActivity extends BaseActivity {

    private Button enterButton;
    private TextView classNameText;
    private TextView classNumberText;
    private TextView backToListText;
    private ImageView avatarView;

    ClassroomView classroom;

    /** 打开班级动作Activity */
    @SuppressWarnings("unused")
    private void openClassAction(Classroom classroom, boolean isKey) {

        // A null classroom starts nothing. Otherwise ClassActionActivity receives the id, name,
        // member count and isKey as extras, plus the whole object under classroom.
        if (classroom != null) {
            Intent intent = new Intent(context, ClassActionActivity.class);
            intent.putExtra("extra_class_id", classroom.getId());
            intent.putExtra("extra_class_name", classroom.getName());
            intent.putExtra("extra_num", classroom.getMembersCount());
            intent.putExtra("extra_key", isKey);

            Bundle bundle = new Bundle();
            bundle.putSerializable("classroom", classroom);

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    private void initViews() {

        classNameText = (TextView) findViewById(R.id.tv_class_name);
        classNumberText = (TextView) findViewById(R.id.tv_class_number);
        backToListText = (TextView) findViewById(R.id.tv_back_list);
        avatarView = (ImageView) findViewById(R.id.iv_class_head_portrait);
        enterButton = (Button) findViewById(R.id.bt_enter_class);

        // When the extra is missing, classroom stays null and the name, number and badge views
        // keep their layout defaults.
        classroom = (ClassroomView) this.getIntent().getSerializableExtra("classroom");

        if (classroom != null) {
            classNameText.setText(classroom.getName());
            classNumberText.setText("班级号：" + classroom.getCode());

            // A badge is drawn only when its id is non-empty. A BUILTIN id is a drawable name, and
            // because getIdentifier returns 0 for an unknown name, the app logo is shown instead.
            if (classroom.getBadgeType() == ClassroomView.BadgeType.BUILTIN
                    && StringUtils.isNotEmpty(classroom.getBadgeId())) {
                int resId = context.getResources().getIdentifier(classroom.getBadgeId(), "drawable",
                        context.getPackageName());
                avatarView.setImageBitmap(null);
                if (resId == 0) {
                    avatarView.setImageResource(R.drawable.ic_app_logo);
                } else {
                    avatarView.setImageResource(resId);
                }

            } else if (classroom.getBadgeType() == ClassroomView.BadgeType.CUSTOM
                    && StringUtils.isNotEmpty(classroom.getBadgeId())) {
                // A CUSTOM id is appended to the fixed file host prefix to form the image URL that
                // ImageLoader2 loads into the avatar.
                String url = "http://files.example/" + classroom.getBadgeId();
                ImageLoader2.displayImage(url, avatarView);
            }
        }

    }

    private void initListeners() {

        backToListText.setOnClickListener(new BackToListClickListener(this));

        enterButton.setOnClickListener(new EnterClassClickListener(this));

    }

    private void initTitle() {

        TitleView title = (TitleView) findViewById(R.id.title_view);
        title.setMiddleText(getResources().getString(R.string.class_create_success));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.class_add_success);

        // These run after setContentView, and initListeners must follow initViews because it uses
        // the text view and button found there.
        this.initTitle();
        this.initViews();
        this.initListeners();
    }

}
