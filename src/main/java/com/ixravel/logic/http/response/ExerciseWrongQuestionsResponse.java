/*
 * Parses a list of wrong-question views, then replaces each view's partial user with a full User
 * fetched per classroom. parse builds the views from "list". loadUsers groups their user ids by
 * classroom, makes one batch call to ClassroomUserFacade, and writes matching users back into the
 * same view objects. The list is stored on the response only after that step.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.oralcalculation.ResultWrongQuestionView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseWrongQuestionsResponse extends HttpResponseData {

    private List<ResultWrongQuestionView> resultWrongQuestionViews;

    public static ExerciseWrongQuestionsResponse parse(JSONObject dataObj) {

        ExerciseWrongQuestionsResponse response = new ExerciseWrongQuestionsResponse();
        List<ResultWrongQuestionView> result = new ArrayList<>();

        JSONArray array = SafeJson.optJsonArray(dataObj, "list");
        for (int i = 0; i < array.length(); i++) {
            ResultWrongQuestionView temp = ResultWrongQuestionView.parse(SafeJson.optJsonObject(array, i));
            result.add(temp);
        }

        loadUsers(result);

        response.setResultWrongQuestionViews(result);

        return response;
    }

    /**
     * Works on the given views in place and returns nothing; it changes only views whose user id
     * matches a fetched user.
     */
    private static void loadUsers(List<ResultWrongQuestionView> resultWrongQuestionViews) {
        Map<String, List<String>> requestMap = new HashMap<>();
        for (ResultWrongQuestionView view : resultWrongQuestionViews) {
            // A view with no user has no id to look up, so it is left out of the request and
            // skipped again in the matching loop below.
            if (view.getUser() == null) {
                continue;
            }
            List<String> resultList;
            // Get-or-create per classroom. For views A(c1,u1), B(c1,u2) and C(c2,u1), the map
            // becomes {c1:[u1,u2], c2:[u1]}; an id repeated within one classroom is added twice.
            if (requestMap.get(view.getClassroomId()) == null) {
                resultList = new ArrayList<>();
            } else {
                resultList = requestMap.get(view.getClassroomId());
            }
            resultList.add(view.getUser().getId());
            if (requestMap.get(view.getClassroomId()) == null) {
                requestMap.put(view.getClassroomId(), resultList);
            }
        }
        Map<String, List<User>> users = ClassroomUserFacade.getInstance().getUsersByClassroom(requestMap);

        // If the facade returns null or an empty map, every view keeps its original partial user.
        if (users != null && users.size() > 0) {
            Collection<List<User>> collection1 = users.values();
            for (List<User> usersList : collection1) {
                for (User user : usersList) {
                    for (ResultWrongQuestionView view : resultWrongQuestionViews) {
                        if (view.getUser() == null) {
                            continue;
                        }
                        // Matching uses only the user id, not the classroom, so a user returned
                        // under several classrooms is written to every view with that id, and the
                        // last match wins.
                        if (view.getUser().getId().equals(user.getId())) {
                            view.setUser(user);
                        }
                    }
                }
            }
        }
    }

    public List<ResultWrongQuestionView> getResultWrongQuestionViews() {
        return resultWrongQuestionViews;
    }

    public void setResultWrongQuestionViews(List<ResultWrongQuestionView> resultWrongQuestionViews) {
        this.resultWrongQuestionViews = resultWrongQuestionViews;
    }
}
