/*
 * A MsgDraft for private chat that also tracks when its content was last updated.
 */
package com.ixravel.logic.model;

import org.ixnozo.blackboard.android.model.draft.MsgDraft;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.facade.PrivateChatFacade;

import org.json.JSONObject;

public class PrivateChatDraft extends MsgDraft {

    private long updateTime = 0;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Non-empty content is stored and stamped with the current time. Empty content clears the text
     * but keeps the timestamp that was last persisted. That timestamp is read back from the raw
     * draft JSON stored for conversationId through PrivateChatFacade, with 0 when there is no
     * updateTime. Clearing a draft therefore does not move its time forward.
     */
    public void saveContent(String conversationId,String content) {
        if(StringUtils.isNotEmpty(content)){
            setContent(content);
            setUpdateTime(System.currentTimeMillis());
        }else{
            setContent("");
            String raw = PrivateChatFacade.getInstance().getDraftRaw(conversationId);
            JSONObject object = SafeJson.parseObject(raw);
            long time = SafeJson.optLong(object,"updateTime",0L);
            setUpdateTime(time);
        }
    }
}
