/*
 * Inflates the share member list layout and keeps its member grid in a field, with initContent
 * looking up the grid before it calls initListeners.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.GridView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;

public class ShareMemberListActivity extends BaseActivity {

  private GridView memberGrid = null;

  @Override
  protected void initContent() {
    setContentView(R.layout.share_member_list_activity);

    initMemberGrid();
    initListeners();
  }

  /**
   * 初始化成员网格
   */
  private void initMemberGrid() {
    memberGrid = (GridView) findViewById(R.id.gv_member);
  }

  private void initListeners() {
  }

}
