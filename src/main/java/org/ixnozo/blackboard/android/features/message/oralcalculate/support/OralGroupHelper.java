/*
 * Static helpers that build and edit the nested lists behind the oral-check and question-bank
 * screens. Images are grouped into RecognitionData day groups whose id is the create time of the
 * first image placed there, and banks into QuestionBankGroup by category, both kept in first-seen
 * order by linear search. The other helpers walk an OralCheckAdapter's groups to set, count,
 * collect or remove checked images, and then call notifyDataSetChanged; most of them read each
 * group's images list without a null check.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support;

import android.widget.CheckBox;

import com.ixravel.logic.http.response.QuestionBankGroup;
import com.ixravel.logic.model.ImageBrief;
import com.ixravel.logic.model.QuestionBank;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.check.OralCheckAdapter;
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.RecognitionData;
import org.ixnozo.blackboard.android.utils.DateUtils;

public class OralGroupHelper {
    /**
     * The passed list is changed in place and returned; while the checkbox is checked each
     * incoming image is marked checked, otherwise existing flags are left unchanged.
     */
    public static List<RecognitionData> groupCheckedImages(List<RecognitionData> lists, List<ImageBrief> list, CheckBox checkBox) {
        for (int i = 0; i < list.size(); i++) {
            if(checkBox.isChecked()) {
                list.get(i).setCheck(true);
            }
            groupImageByDate(lists, list.get(i));
        }

        return lists;
    }

    /**
     * Example: a group whose id is 09:00 on a given day takes an image made at 18:00 that day; an
     * image from the next day matches no group and starts a new one with its own create time as
     * the id.
     */
    private static void groupImageByDate(List<RecognitionData> list, ImageBrief image) {
        for (int j = 0; j < list.size(); j++) {
            if (DateUtils.isSameDayInMillis(list.get(j).getId(),image.getCreateTime())) {
                if (list.get(j).getImages() == null) {
                    list.get(j).setImages(new ArrayList<ImageBrief>());
                }
                list.get(j).getImages().add(image);
                return;
            }
        }

        RecognitionData data = new RecognitionData();
        data.setId(image.getCreateTime());
        data.setImages(new ArrayList<ImageBrief>());
        data.getImages().add(image);
        list.add(data);
    }

    /**
     * Returns null for a null list and an empty list when no image is checked.
     */
    public static List<String> collectCheckedHistoryIds(List<RecognitionData> list) {
        if (list == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for(int j = 0; j < list.get(i).getImages().size(); j++) {
                if(list.get(i).getImages().get(j).isCheck()) {
                    ids.add(list.get(i).getImages().get(j).getHistoryId());
                }
            }
        }

        return ids;
    }

    public static void removeCheckedImages(OralCheckAdapter adapter) {
        if (adapter == null || adapter.getData() == null) {
            return;
        }

        for(int i = 0; i < adapter.getData().size(); i++) {
            // j only advances when nothing is removed, since removal shifts the next image into
            // index j; for [A checked, B checked, C] both A and B go at index 0 and C stays.
            for(int j = 0; j < adapter.getData().get(i).getImages().size();) {
                if(adapter.getData().get(i).getImages().get(j).isCheck()) {
                    adapter.getData().get(i).getImages().remove(j);
                } else {
                    j++;
                }
            }
        }

        // Same index rule for groups, so groups emptied by the loop above, or with a null images
        // list, are dropped.
        for (int i = 0; i < adapter.getData().size();) {
            if (adapter.getData().get(i).getImages() == null || adapter.getData().get(i).getImages().size() == 0) {
                adapter.getData().remove(i);
            } else{
                i++;
            }
        }

        // Once nothing is left the empty view is shown after the refresh.
        if(adapter.getData() == null || adapter.getData().size() == 0) {
            adapter.notifyDataSetChanged();
            adapter.showEmptyView();
        } else {
            //更新View
            adapter.notifyDataSetChanged();
        }
    }

    public static void setGroupChecked(OralCheckAdapter adapter, RecognitionData data, boolean ischeck) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Only the first group with a matching id is updated; every image in it takes the
            // given flag.
            if (adapter.getData().get(i).getId() == data.getId()) {
                for (int j = 0; j < adapter.getData().get(i).getImages().size(); j++) {
                    if (ischeck) {
                        adapter.getData().get(i).getImages().get(j).setCheck(true);
                    } else {
                        adapter.getData().get(i).getImages().get(j).setCheck(false);
                    }
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void setImageChecked(OralCheckAdapter adapter, ImageBrief image, boolean ischeck) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            for (int j = 0; j < adapter.getData().get(i).getImages().size(); j++) {
                // Images are matched by history id; the break leaves only the current group, so
                // matching images in later groups are also updated.
                if (adapter.getData().get(i).getImages().get(j).getHistoryId().equals(image.getHistoryId())) {
                    if(ischeck) {
                        adapter.getData().get(i).getImages().get(j).setCheck(true);
                    } else {
                        adapter.getData().get(i).getImages().get(j).setCheck(false);
                    }
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each image's check flag is set straight to the argument, so passing true selects every image
     * and false clears them all.
     */
    public static void setAllChecked(OralCheckAdapter adapter, boolean isAllCanceled) {
        for (int i =0; i < adapter.getData().size(); i++) {
            for (int j = 0; j < adapter.getData().get(i).getImages().size(); j++) {
                adapter.getData().get(i).getImages().get(j).setCheck(isAllCanceled);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list; the input banks are added by reference, in their original order within
     * each category.
     */
    public static List<QuestionBankGroup> groupQuestionBanks(List<QuestionBank> list) {
        List<QuestionBankGroup> lists = new ArrayList<QuestionBankGroup>();

        for (int i = 0; i < list.size(); i++) {
            groupQuestionBank(lists, list.get(i));
        }

        return lists;
    }

    private static void groupQuestionBank(List<QuestionBankGroup> lists, QuestionBank item) {
        for (int i = 0; i < lists.size(); i++) {
            // A bank joins the first group whose title equals its category, otherwise a new group
            // is created with that category as its title.
            if (lists.get(i).getTitle().equals(item.getCategory())) {
                lists.get(i).getList().add(item);
                return;
            }
        }

        QuestionBankGroup group = new QuestionBankGroup();
        group.setTitle(item.getCategory());
        group.setList(new ArrayList<QuestionBank>());
        group.getList().add(item);
        lists.add(group);
    }

    /**
     * A null adapter counts as 0 checked images.
     */
    public static int countCheckedImages(OralCheckAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        int count = 0;
        for (int i =0; i < adapter.getData().size(); i++) {
            for (int j = 0; j < adapter.getData().get(i).getImages().size(); j++) {
                if (adapter.getData().get(i).getImages().get(j).isCheck()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Stops at the first unchecked image; an adapter with no groups or no images returns true.
     */
    public static boolean isAllChecked(OralCheckAdapter adapter) {
        for (int i =0; i < adapter.getData().size(); i++) {
            for (int j = 0; j < adapter.getData().get(i).getImages().size(); j++) {
                if (!adapter.getData().get(i).getImages().get(j).isCheck()) {
                    return false;
                }
            }
        }
        return true;
    }
}
