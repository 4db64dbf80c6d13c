/*
 * Turns a JSON result-detail object into a statistic, a list of participants, a list of
 * non-participants and a list of family-member strings. It then replaces each listed sender with a
 * fuller User fetched in one batch. parse fills the fields first and calls loadUsers last, because
 * loadUsers reads the two lists from the response. loadUsers groups sender ids by classroom id,
 * asks ClassroomUserFacade for the users of each classroom, flattens the answer and swaps matching
 * senders in place. The ResultView and MessageReceiptPersonalResponse objects in the lists are
 * therefore changed after they are parsed.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.oralcalculation.ResultStatistic;
import com.ixravel.logic.model.oralcalculation.ResultView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 口算结果详情
 */
public class ResultInfoResponse extends HttpResponseData {
    /**
     * 该用户的成绩统计信息
     */
    private ResultStatistic resultStatistic;
    /**
     * 参加了此次口算的学生详情
     */
    private List<ResultView> joinList;
    /**
     * 未参加了此次口算的学生详情
     */
    private List<MessageReceiptPersonalResponse> unJoinList;

    /**
     * 家人组名
     */
    private List<String> familyMembers;

    /**
     * The statistic is parsed whether or not its key is present. Each of the three lists is built
     * only when its key exists, so a missing key leaves that field null rather than empty, and
     * callers and loadUsers must check for null.
     */
    public static ResultInfoResponse parse(JSONObject jsonObject){
        ResultInfoResponse response = new ResultInfoResponse();
        response.setResultStatistic(ResultStatistic.parse(SafeJson.optJsonObject(jsonObject,"statistic")));
        if(SafeJson.hasKey(jsonObject,"joinList")){
            List<ResultView> joinList = new ArrayList<>();
            JSONArray array = SafeJson.optJsonArray(jsonObject,"joinList");
            // Entries keep the array order, and each element goes through ResultView.parse with
            // the object at that index.
            for(int i = 0;i < array.length();i++){
                joinList.add(ResultView.parse(SafeJson.optJsonObject(array,i)));
            }
            response.setJoinList(joinList);
        }
        if(SafeJson.hasKey(jsonObject,"unJoinList")){
            List<MessageReceiptPersonalResponse> unJoinList = new ArrayList<>();
            JSONArray array = SafeJson.optJsonArray(jsonObject,"unJoinList");
            for(int i = 0;i < array.length();i++){
                unJoinList.add(MessageReceiptPersonalResponse.parse(SafeJson.optJsonObject(array,i)));
            }
            response.setUnJoinList(unJoinList);
        }
        if(SafeJson.hasKey(jsonObject,"familyMembers")){
            List<String> familyMembers = new ArrayList<>();
            JSONArray array = SafeJson.optJsonArray(jsonObject, "familyMembers");
            for(int i = 0;i < array.length();i++){
                // Each element is read as a string by its index, and duplicates are kept.
                familyMembers.add(SafeJson.optStringAt(array, i));
            }
            response.setFamilyMembers(familyMembers);
        }

        // This must run after both lists are set, since it walks them. The facade is still called
        // with an empty map when both lists are null.
        loadUsers(response);

        return response;
    }

    //加载User
    private static void loadUsers(ResultInfoResponse response){
        // Maps classroom id to sender ids. Both loops share this map, so a classroom seen in both
        // lists gets a single list holding ids from each; HashMap also accepts a null classroom id
        // as one key.
        Map<String,List<String>> classroomUsers = new HashMap<>();
        if(response.getJoinList() != null){
            for(ResultView view : response.getJoinList()){
                // Entries without a sender add nothing. Ids are not checked here, so a sender with
                // a null id still adds null to the list.
                if(view.getSender() == null){
                    continue;
                }

                // Reuses the classroom's existing list or starts a new one; since the list is
                // changed in place, only a new list needs putting. Example: senders A and B in
                // classroom c1 give {c1:[A,B]}, and a repeated id is added twice.
                List<String> usersId = classroomUsers.get(view.getClassroomId()) == null ? new ArrayList<String>() : classroomUsers.get(view.getClassroomId());
                usersId.add(view.getSender().getId());
                if(classroomUsers.get(view.getClassroomId()) == null)
                    classroomUsers.put(view.getClassroomId(),usersId);
            }
        }
        if(response.getUnJoinList() != null){
            for(MessageReceiptPersonalResponse view : response.getUnJoinList()){
                if(view.getSender() == null){
                    continue;
                }

                List<String> usersId = classroomUsers.get(view.getClassroomId()) == null ? new ArrayList<String>() : classroomUsers.get(view.getClassroomId());
                usersId.add(view.getSender().getId());

                if(classroomUsers.get(view.getClassroomId()) == null)
                    classroomUsers.put(view.getClassroomId(),usersId);
            }
        }

        // One batch lookup covers every collected classroom, and a null or empty result leaves
        // every sender untouched.
        Map<String,List<User>> users = ClassroomUserFacade.getInstance().getUsersByClassroom(classroomUsers);
        if(users != null && users.size() > 0){

            List<User> fullUsers = new ArrayList<>();
            // The classroom grouping is dropped here, because matching below uses only the user id
            // across all classrooms; null lists in the answer are skipped.
            for(List<User> users1 : users.values()){
                if(users1 == null){
                    continue;
                }
                fullUsers.addAll(users1);
            }

            if(response.getJoinList() != null){
                for(ResultView view : response.getJoinList()){
                    // Senders with no id cannot be matched and keep their original object.
                    if(view.getSender() == null || view.getSender().getId() == null){
                        continue;
                    }

                    // The loop does not stop at the first match, so if several returned users
                    // share the id, the last one in fullUsers becomes the sender. A sender with no
                    // match keeps its parsed value, and the cost is joined entries times returned
                    // users.
                    for(User user : fullUsers){
                        if(view.getSender().getId().equals(user.getId())){
                            view.setSender(user);
                        }
                    }
                }
            }

            if(response.getUnJoinList() != null){
                for(MessageReceiptPersonalResponse view : response.getUnJoinList()){
                    if(view.getSender() == null || view.getSender().getId() == null){
                        continue;
                    }

                    // Uses the same id match as the join list, with the last matching user
                    // winning.
                    for(User user : fullUsers){
                        if(view.getSender().getId().equals(user.getId())){
                            view.setSender(user);
                        }
                    }
                }
            }

        }
    }

    public ResultStatistic getResultStatistic() {
        return resultStatistic;
    }

    public void setResultStatistic(ResultStatistic resultStatistic) {
        this.resultStatistic = resultStatistic;
    }

    public List<ResultView> getJoinList() {
        return joinList;
    }

    public void setJoinList(List<ResultView> joinList) {
        this.joinList = joinList;
    }

    public List<MessageReceiptPersonalResponse> getUnJoinList() {
        return unJoinList;
    }

    public void setUnJoinList(List<MessageReceiptPersonalResponse> unJoinList) {
        this.unJoinList = unJoinList;
    }

    public List<String> getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(List<String> familyMembers) {
        this.familyMembers = familyMembers;
    }
}
