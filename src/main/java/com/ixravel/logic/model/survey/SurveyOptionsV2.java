/*
 * Represents one choice of a survey question: its text, an optional image, a vote flag and the ids
 * of its voters. getPercent derives the voters' share from totalSelectCount, which is set
 * separately. Of the MessageContentable methods, only getImages can return content; audio, video
 * and attachments always come back null.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SurveyOptionsV2 implements MessageContentable, Serializable {
    private String value;
    private Image image;
    private int totalSelectCount;
    private boolean isVote;

    /**
     * 参与人id数组
     */
    private List<String> voters = Collections.emptyList();

    /**
     * Carries over value, image, vote flag and voters into a new option, sharing the same Image
     * and voters list objects rather than duplicating them. totalSelectCount is not carried over
     * and stays 0, and a null argument yields an empty option.
     */
    public static SurveyOptionsV2 copy(SurveyOptionsV2 option) {
        SurveyOptionsV2 newOption = new SurveyOptionsV2();
        if (option != null) {
            newOption.setValue(option.getValue());
            newOption.setImage(option.getImage());
            newOption.setVote(option.isVote());
            newOption.setVoters(option.getVoters());
        }
        return newOption;
    }

    public int getTotalSelectCount() {
        return totalSelectCount;
    }

    public void setTotalSelectCount(int totalSelectCount) {
        this.totalSelectCount = totalSelectCount;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public List<String> getVoters() {
        return voters;
    }

    public void setVoters(List<String> voters) {
        this.voters = voters;
    }

    /**
     * Multiplying by 1.0f first makes the division happen in float: 3 voters with a total of 8
     * gives 300 / 8 = 37.5, cast to 37. With a total of 0, the result is Infinity, which casts to
     * Integer.MAX_VALUE, or NaN, which casts to 0. The range check turns both of these into 0.
     */
    public int getPercent() {
        int percent = (int) (1.0f * voters.size() * 100 / totalSelectCount);
        return isValidPercent(percent) ? percent : 0;
    }

    private boolean isValidPercent(int percent) {
        return 0 <= percent && percent <= 100;
    }

    @Override
    public List<Image> getImages() {
        if (image != null) {
            if (StringUtils.isNotEmpty(image.getOriginal())) {
                List<Image> images = new ArrayList<>(1);
                images.add(image);
                return images;
            }
        }
        return null;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }

    @Override
    public Audio getAudio() {
        return null;
    }

    @Override
    public Video getVideo() {
        return null;
    }
}
