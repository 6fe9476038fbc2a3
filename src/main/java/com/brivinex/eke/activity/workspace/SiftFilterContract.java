/*
 * Defines the two sides of a client filter screen: a presenter turns click callbacks and a raw
 * groups payload into calls on a view. The view renders the condition groups, marks each category
 * selected, applies or clears the filter and closes the page.
 */
package com.brivinex.eke.activity.workspace;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.brivinex.eke.activity.model.vo.ClientSiftConditionVo;

import java.util.List;
import java.util.Set;

public class SiftFilterContract {

    public interface SiftFilterView {

        void hideProgress();

        void showFilterGroups(List<ClientSiftConditionVo> groups);

        void bindActionView(View view);

        void setLevelSelected(boolean isSelected);

        void setSourceSelected(boolean isSelected);

        void setTagSelected(boolean isSelected);

        void setRegionSelected(boolean isSelected);

        void setStoreSelected(boolean isSelected);

        void clearFilter();

        void applyFilter(List<ClientSiftConditionVo> selectedList);

        void finishPage();

        /**
         * Must already work when the presenter is constructed, because privilege codes are loaded
         * from it then.
         */
        Context getContext();
    }

    public interface SiftFilterPresenter {

        void onRegionClick(View view);

        void onLevelClick(View view);

        void onTagClick(View view);

        void onSourceClick(View view);

        void onConfirmClick(View view);

        void onResetClick(View view);

        void onCloseClick(View view);

        /**
         * Fills message.obj from the raw text so that onGroupsLoaded can later read the same
         * Message.
         */
        void parseGroups(String groups, Message message);

        void onGroupsLoaded(Message message);

        Set<String> getPrivilegeCodes();
    }

}
