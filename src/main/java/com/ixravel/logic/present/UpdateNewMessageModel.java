/*
 * Update notice carrying a refresh type and an optional private chat batch. Both constructors set
 * the type to DEFAULT, so any other type must be applied through setType.
 */
package com.ixravel.logic.present;

public class UpdateNewMessageModel {

    private Type type;
    private PrivateChatBatch privateChat;

    /**
     * Each constant pairs a display label with a numeric code, 0 to 2 in declaration order.
     */
    public enum Type {
        DEFAULT("默认单个刷新", 0),
        //私聊对话页刷新ui
        PRIVATE_DETAIL_REFRESH("私聊对话页刷新ui", 1),
        //删除单个Item
        DELETE_SINGLE_ITEM("删除单个item", 2);

        private String name;
        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        private Type(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    public UpdateNewMessageModel() {
        this.type = Type.DEFAULT;
    }

    /**
     * Keeps the DEFAULT type even when a batch is given.
     */
    public UpdateNewMessageModel(PrivateChatBatch model) {
        this.type = Type.DEFAULT;
        this.privateChat = model;
    }

    public PrivateChatBatch getPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(PrivateChatBatch privateChat) {
        this.privateChat = privateChat;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
