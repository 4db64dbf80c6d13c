package org.ixnozo.blackboard.android.features.xp.activity;

/**
 * Desc: 简单的轻应用灰点容器，当进入轻应用时如果有PUSH过来，则将不同的PUSH
 * 放在不同的容器中.
 */
public final class XpTaskAffinity4Activity extends BaseXpTaskAffinityActivity {
}
