/*
 * Serializable bean describing one task shown to a boss: title, content, customer name, a task
 * code, a status code, a deadline value, a newness flag and two ids. Setters store values as given
 * and getters return them, with no checks between fields.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class BossTaskVoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String customerName;
    private long deadline;
    /**
     * salesTaskId and taskId are separate longs that nothing here keeps in step, so callers must
     * pick the one their request needs.
     */
    private long salesTaskId;
    private int status;
    private String taskCode;
    private long taskId;
    private String title;
    /**
     * A primitive boolean, so the flag reads false until set; its getter uses the isX form for
     * booleans.
     */
    private boolean salesTaskNew;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getSalesTaskId() {
        return salesTaskId;
    }

    public void setSalesTaskId(long salesTaskId) {
        this.salesTaskId = salesTaskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSalesTaskNew() {
        return salesTaskNew;
    }

    public void setSalesTaskNew(boolean salesTaskNew) {
        this.salesTaskNew = salesTaskNew;
    }

}
