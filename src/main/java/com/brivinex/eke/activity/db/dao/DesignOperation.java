/*
 * Plain holder for one row of the DESIGN_OPERATION table, with a nullable field per column that
 * DesignOperationDao reads and writes.
 */
package com.brivinex.eke.activity.db.dao;

public class DesignOperation {

	/**
	 * Null means the object has not been inserted yet. DesignOperationDao then leaves the key
	 * unbound, SQLite picks the row id, and the DAO writes it back through setId.
	 */
	private Long id;    // ID
	private Long ownId;
	private Long commentGmtCreate; // 评论时间
	private String commentName;
	private String sharePhotoPic;  // 作品封面
	private String commentType;    // 评论类别
	private Long sharePhotoId;     // 作品ID
	/**
	 * Nullable Integer, so an unset state is stored as NULL rather than 0.
	 */
	private Integer state;         // 状态
	private String memo;           // 备注

	public DesignOperation() {
	}

	/**
	 * Leaves every field except the key null.
	 */
	public DesignOperation(Long id) {
		this.id = id;
	}

	/**
	 * The parameters follow the table's column order, which lets DesignOperationDao.readEntity
	 * pass cursor columns positionally.
	 */
	public DesignOperation(Long id, Long ownId, Long commentGmtCreate, String commentName, String sharePhotoPic,
							String commentType, Long sharePhotoId, Integer state, String memo) {
		this.id = id;
		this.ownId = ownId;
		this.commentGmtCreate = commentGmtCreate;
		this.commentName = commentName;
		this.sharePhotoPic = sharePhotoPic;
		this.commentType = commentType;
		this.sharePhotoId = sharePhotoId;
		this.state = state;
		this.memo = memo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOwnId() {
		return ownId;
	}

	public void setOwnId(Long ownId) {
		this.ownId = ownId;
	}

	public Long getCommentGmtCreate() {
		return commentGmtCreate;
	}

	public void setCommentGmtCreate(Long commentGmtCreate) {
		this.commentGmtCreate = commentGmtCreate;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getSharePhotoPic() {
		return sharePhotoPic;
	}

	public void setSharePhotoPic(String sharePhotoPic) {
		this.sharePhotoPic = sharePhotoPic;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public Long getSharePhotoId() {
		return sharePhotoId;
	}

	public void setSharePhotoId(Long sharePhotoId) {
		this.sharePhotoId = sharePhotoId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
