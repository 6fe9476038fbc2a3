/*
 * Bean for a performance card: a title and a list of ChatPerformanceBean rows.
 */
package com.brivinex.eke.activity.common.chat.Model;

import com.brivinex.eke.activity.model.vo.ChatPerformanceBean;

import java.io.Serializable;
import java.util.List;

/**
 * Type 20: a sales performance card (MessageBuilder.performanceMessage).
 */
public class ChatPerformance implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * data is null when absent, not empty, and serializing the card needs ChatPerformanceBean to
     * be Serializable too.
     */
    private List<ChatPerformanceBean> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChatPerformanceBean> getData() {
        return data;
    }

    public void setData(List<ChatPerformanceBean> data) {
        this.data = data;
    }

}
