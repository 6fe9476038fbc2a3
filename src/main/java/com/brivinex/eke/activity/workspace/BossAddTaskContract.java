/*
 * Pairs the click callbacks that a task-adding screen forwards to its handler with the view
 * operations the handler can call back: loading state, time and category pickers, picture display,
 * submitting and closing the page.
 */
package com.brivinex.eke.activity.workspace;

import android.view.View;

import java.util.List;

public class BossAddTaskContract {

    public interface BossAddTaskClickHandler {
        void onReset();

        void onTimeClick(View v);

        void onCategoryClick(View v);

        void onUploadPicClick(View v);

        void onSubmitClick(View v);
    }

    public interface BossAddTaskView{
        void showLoading();

        void hideLoading();

        void refreshPictures();

        void openTimePicker();

        void openCategoryPicker();

        void showPictureIds(List<Integer> pictureIds);

        void finishPage();

        void submitTask();
    }
}
