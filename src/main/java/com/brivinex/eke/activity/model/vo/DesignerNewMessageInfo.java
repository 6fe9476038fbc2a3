/*
 * Plain holder for one comment notification on a shared photo: who commented, when, the comment
 * type, the photo id and picture, the message id and its read state. It implements neither
 * Serializable nor Parcelable, so it cannot be put as it is into an Intent extra or a Bundle.
 */
package com.brivinex.eke.activity.model.vo;

public class DesignerNewMessageInfo {
    private String commentName;
    private long commentGmtCreate;
    private int commentType;
    private long sharePhotoId;
    private DesignerMessageSharePhoto sharePhotoPic;
    private long id;
    /**
     * A new instance starts at 0, so it counts as unread until setState(1) is called.
     */
    private int state;//0 未读消息 1已读消息

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public long getCommentGmtCreate() {
        return commentGmtCreate;
    }

    public void setCommentGmtCreate(long commentGmtCreate) {
        this.commentGmtCreate = commentGmtCreate;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public long getSharePhotoId() {
        return sharePhotoId;
    }

    public void setSharePhotoId(long sharePhotoId) {
        this.sharePhotoId = sharePhotoId;
    }

    public DesignerMessageSharePhoto getSharePhotoPic() {
        return sharePhotoPic;
    }

    public void setSharePhotoPic(DesignerMessageSharePhoto sharePhotoPic) {
        this.sharePhotoPic = sharePhotoPic;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
