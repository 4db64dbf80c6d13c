/*
 * Two stateless helpers for growth records. summarize joins the record's class names, then its
 * users' real names, with "、" into a preview string and reports how many classes and users the
 * record has. updatePraiseUsers adds or removes the current user in a like list according to the
 * record's praise flag, editing and returning the given list or a new one.
 */
package org.ixnozo.blackboard.android.features.growth.support;

import android.util.Pair;

import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作有关{@code GrowthRecord}的工具方法集合
 */
public final class GrowthRecordUtils2 {

    private GrowthRecordUtils2() {

    }

    /**
     * 生成Users和Classes显示的摘要
     */
    public static Pair<Integer, String> summarize(GrowthRecord record, boolean showAll, int size) {
        // Once summaryCount passes size, breakFlag stops both loops. Because the check follows the
        // append, size + 1 names are kept. Example: size 2, classes A, B, C and one user give (4,
        // "A、B、C"). showAll ignores size.
        boolean breakFlag = false;
        StringBuilder sum = new StringBuilder();
        List<User> users = record.getUsers();
        List<Classroom> clss = record.getClassrooms();

        int summaryCount = 0;
        int maxStringCount = size;
        int summaryItemCount = 0;

        if (clss != null && !clss.isEmpty()) {
            // The count includes every class and user, null users too, however many names the text
            // keeps.
            summaryItemCount += clss.size();
            for (int i = 0; i < clss.size(); i++) {
                Classroom cm = clss.get(i);
                if (sum.length() > 0) {
                    sum.append("、");
                }
                sum.append(cm.getName());

                if (!showAll) {
                    summaryCount++;
                    if (summaryCount > maxStringCount) {
                        breakFlag = true;
                    }

                    if (breakFlag) {
                        break;
                    }
                }
            }
        }

        if (users != null && !users.isEmpty()) {
            summaryItemCount += users.size();

            // Users are skipped entirely when the classes already reached the cap.
            if (!breakFlag) {
                for (int i = 0; i < users.size(); i++) {
                    User u = users.get(i);
                    if (u != null) {
                        if (sum.length() > 0) {
                            sum.append("、");
                        }
                        sum.append(u.getRealname());
                        if (!showAll) {
                            summaryCount++;
                            if (summaryCount > maxStringCount) {
                                breakFlag = true;
                            }

                            if (breakFlag) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return new Pair<Integer, String>(summaryItemCount, sum.toString());
    }

    public static List<User> updatePraiseUsers(List<User> praiseUsers,
            GrowthRecord gr) {
        String currentUserId = Myself.get().getUserId();
        if (gr.isPraise()) { // 表示点赞
            boolean isExist = false;
            if (praiseUsers == null) {
                praiseUsers = new ArrayList<>();
            } else if (!praiseUsers.isEmpty()) {
                for (User praise : praiseUsers) {
                    if (praise != null) {
                        if (praise.getId().equals(currentUserId)) {
                            isExist = true;
                            break;
                        }
                    }
                }
            }

            // The current user is appended only if no entry with the same id exists, so a repeated
            // like adds no duplicate.
            if (!isExist) {
                User userCache = new User();
                userCache.setAvatar(Myself.get().getAvatar());
                userCache.setRealname(Myself.get().getRealname());
                userCache.setUserId(currentUserId);
                praiseUsers.add(userCache);
            }
        } else if (praiseUsers != null && !praiseUsers.isEmpty()) { // 取消赞
            // Only the first entry with the current user's id is removed.
            for (int i = 0; i < praiseUsers.size(); i++) {
                User praise = praiseUsers.get(i);
                if (praise != null && praise.getId().equals(currentUserId)) {
                    praiseUsers.remove(i);
                    break;
                }
            }
        }

        return praiseUsers;
    }

}
