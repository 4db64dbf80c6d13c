/*
 * Builds the assistant's built-in questions from the TOPICS table. createDefaultQuestion flattens
 * all topics' questions into one list, and getAiContent nests them as one top-level category with
 * one subcategory per topic, both in table order.
 */
package com.ixravel.teacherhelp;

import com.ixravel.logic.model.privatechat.TeacherAiCategoryOne;
import com.ixravel.logic.model.privatechat.TeacherAiCategoryTwo;
import com.ixravel.logic.model.privatechat.TeacherAiContent;
import com.ixravel.logic.model.privatechat.TeacherQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The questions that the teacher assistant offers without asking the server: the default list shown
 * at the start of a chat, and the same questions grouped by topic.
 */
public class TeacherQuestions {

    /**
     * Each row is a topic name followed by its questions; a row with only a name adds no questions
     * but still gives an empty subcategory.
     */
    private static final String[][] TOPICS = {
            {"班级管理", "如何创建班级？", "如何邀请家长加入班级？"},
            {"通知作业", "如何发布通知？", "如何布置作业？"},
    };

    public static TeacherQuestion createDefaultQuestion() {
        TeacherQuestion question = new TeacherQuestion();
        List<String> questions = new ArrayList<>();
        for (String[] topic : TOPICS) {
            // subList(1, length) skips the topic name, so the two rows give four default
            // questions, in row order.
            questions.addAll(Arrays.asList(topic).subList(1, topic.length));
        }
        question.setQuestionList(questions);
        return question;
    }

    public static TeacherAiContent getAiContent() {
        TeacherAiCategoryOne category = new TeacherAiCategoryOne();
        category.setName("常见问题");
        List<TeacherAiCategoryTwo> topics = new ArrayList<>();
        for (String[] topic : TOPICS) {
            TeacherAiCategoryTwo two = new TeacherAiCategoryTwo();
            two.setName(topic[0]);
            // Copied into an ArrayList so the list is resizable and no longer a view over the
            // shared TOPICS row.
            two.setQuestionList(new ArrayList<>(Arrays.asList(topic).subList(1, topic.length)));
            topics.add(two);
        }
        category.setCategoryTwoList(topics);
        TeacherAiContent content = new TeacherAiContent();
        content.setCategoryOneList(new ArrayList<>(Collections.singletonList(category)));
        return content;
    }
}
