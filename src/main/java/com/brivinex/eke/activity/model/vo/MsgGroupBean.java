package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 消息群组: one chat group the sales account belongs to (SalesBean.msgGroup), with the group's
 * details in msgGroup.
 */
public class MsgGroupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and nothing here creates a MsgGroup, so callers must check before reading
     * group details.
     */
    private MsgGroup msgGroup;

    public MsgGroup getMsgGroup() {
        return msgGroup;
    }

    public void setMsgGroup(MsgGroup msgGroup) {
        this.msgGroup = msgGroup;
    }

    /**
     * Id, name and avatar of a chat group.
     */
    public static class MsgGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The id is a primitive long, so an id missing from the data reads as 0 rather than null.
         */
        private long id;
        private String groupName;
        private String groupAvatar;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupAvatar() {
            return groupAvatar;
        }

        public void setGroupAvatar(String groupAvatar) {
            this.groupAvatar = groupAvatar;
        }
    }
}
