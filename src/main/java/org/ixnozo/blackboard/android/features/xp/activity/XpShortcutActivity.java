package org.ixnozo.blackboard.android.features.xp.activity;

/**
 * Desc: 动态图标的启动页面
 */
public final class XpShortcutActivity extends XpPageActivity {

}
