/*
 * Data-binding model for a workbench summary: payment as a BigDecimal, long total and bindMember
 * counts, an int task total and a task list. Four properties are @Bindable and their setters
 * notify observers after assigning; the task list is neither, so replacing it does not refresh
 * bound views by itself.
 */
package com.brivinex.eke.activity.model.vo;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.cyvemex.activity.BR;

import java.math.BigDecimal;
import java.util.List;

public class WorkBenchInfo extends BaseObservable {
    /**
     * BigDecimal keeps an exact decimal amount; it stays null until setPayment is called, so bound
     * expressions must handle null.
     */
    private BigDecimal payment;
    private long total;
    private long bindMember;
    private List<BossTaskVoInfo> taskList;
    private int taskTotal;

    @Bindable
    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
        // generated binding id of the "payment" property
        notifyPropertyChanged(BR.payment);
    }

    @Bindable
    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
        // generated binding id of the "total" property
        notifyPropertyChanged(BR.total);
    }

    @Bindable
    public long getBindMember() {
        return bindMember;
    }

    public void setBindMember(long bindMember) {
        this.bindMember = bindMember;
        // generated binding id of the "bindMember" property
        notifyPropertyChanged(BR.bindMember);
    }

    public List<BossTaskVoInfo> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<BossTaskVoInfo> taskList) {
        this.taskList = taskList;
    }

    @Bindable
    public int getTaskTotal() {
        return taskTotal;
    }

    public void setTaskTotal(int taskTotal) {
        this.taskTotal = taskTotal;
        // generated binding id of the "taskTotal" property
        notifyPropertyChanged(BR.taskTotal);
    }
}
