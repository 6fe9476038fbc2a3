/*
 * Holds auto-reply settings as public fields: online and offline reply texts, an online flag, a
 * start and end hour and minute, and an auto-send flag. Value equality is defined over all eight
 * fields, treating a null text and an empty text as equal.
 */
package com.brivinex.eke.activity.model.vo;

import android.text.TextUtils;

public class IMOnlineSettingBean {

    public String onlineAutoSendText;
    public String offlineAutoSendText;
    public boolean isOnline;
    public int startHour;
    public int startMinu;
    public int endHour;
    public int endMinu;
    public boolean isAutoSend;

    /**
     * Two beans are equal when all six primitive fields match and each text pair matches. A text
     * pair matches when both are non-empty and equal, or when both are empty, where
     * TextUtils.isEmpty counts null and "" alike. For example, null against "" matches, but "hi"
     * against null does not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // 比较是否是堆区同一个变量地址
        if (obj == this) {
            return true;
        }

        // 比较类型是否相同
        if (obj instanceof IMOnlineSettingBean) {
            IMOnlineSettingBean bean = (IMOnlineSettingBean) obj;
            boolean isOnlineTextEquals = false;
            // Both sides must be non-empty before calling equals, so a null text is never
            // dereferenced.
            if (!TextUtils.isEmpty(onlineAutoSendText) && !TextUtils.isEmpty(bean.onlineAutoSendText)){
                isOnlineTextEquals = onlineAutoSendText.equals(bean.onlineAutoSendText);
            }else {
                // Reached when at least one side is empty: exactly one non-empty side means
                // unequal, and both empty means equal.
                if (!TextUtils.isEmpty(onlineAutoSendText) || !TextUtils.isEmpty(bean.onlineAutoSendText)){
                    isOnlineTextEquals = false;
                }else {
                    isOnlineTextEquals = true;
                }
            }
            boolean isOfflineTextEquals = false;
            if (!TextUtils.isEmpty(offlineAutoSendText) && !TextUtils.isEmpty(bean.offlineAutoSendText)){
                isOfflineTextEquals = offlineAutoSendText.equals(bean.offlineAutoSendText);
            }else {
                if (!TextUtils.isEmpty(offlineAutoSendText) || !TextUtils.isEmpty(bean.offlineAutoSendText)){
                    isOfflineTextEquals = false;
                }else {
                    isOfflineTextEquals = true;
                }
            }

            return isOnline == bean.isOnline &&
                    startHour == bean.startHour &&
                    startMinu == bean.startMinu &&
                    endHour == bean.endHour &&
                    endMinu == bean.endMinu &&
                    isAutoSend == bean.isAutoSend &&
                    isOnlineTextEquals && isOfflineTextEquals;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
