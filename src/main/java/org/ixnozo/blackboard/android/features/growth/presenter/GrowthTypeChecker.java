/*
 * Static predicates that each test an integer type code against one fixed value: growth record,
 * growth comment and growth praise types.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

public class GrowthTypeChecker {
    /**
     * 成长获取类型
     */
    public static boolean isGrowthRecordType(int type) {
        return type == 593;
    }

    /**
     * 成长点评类型
     */
    public static boolean isGrowthCommentType(int type) {
        return type == 598;
    }

    /**
     * 成长点赞类型
     */
    public static boolean isGrowthPraiseType(int type) {
        return type == 592;
    }
}
