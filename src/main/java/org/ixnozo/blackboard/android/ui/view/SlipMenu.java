package org.ixnozo.blackboard.android.ui.view;

/**
 * The paper-slip screen's menu; the screen keeps a field of it but never builds one.
 */
public class SlipMenu {
}
