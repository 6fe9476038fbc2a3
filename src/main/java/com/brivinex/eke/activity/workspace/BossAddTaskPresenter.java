/*
 * Routes clicks on the task-adding form either to the view or to the shared task store. Time,
 * category and submit clicks only ask the view to open a picker or submit. The picture-upload
 * click instead flips the upload flag in the store's task info. Both collaborators come in through
 * the constructor and are marked non-null.
 */
package com.brivinex.eke.activity.workspace;

import android.support.annotation.NonNull;
import android.view.View;

import com.brivinex.eke.activity.model.vo.BossAddTaskInfo;
import com.cyvemex.activity.binding.BossAddTaskStore;

public class BossAddTaskPresenter implements BossAddTaskContract.BossAddTaskClickHandler {
    private BossAddTaskContract.BossAddTaskView view;
    private BossAddTaskStore taskStore;

    public BossAddTaskPresenter(@NonNull BossAddTaskContract.BossAddTaskView view, @NonNull BossAddTaskStore taskStore) {
        this.view = view;
        this.taskStore = taskStore;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onTimeClick(View v) {
        view.openTimePicker();
    }

    @Override
    public void onCategoryClick(View v) {
        view.openCategoryPicker();
    }

    @Override
    public void onUploadPicClick(View v) {
        BossAddTaskInfo addTaskInfo = taskStore.getTaskInfo();
        addTaskInfo.setUploadPic(!addTaskInfo.isUploadPic());
        // The toggled info is written back through setTaskInfo rather than relying only on
        // changing the fetched object in place.
        taskStore.setTaskInfo(addTaskInfo);

    }

    @Override
    public void onSubmitClick(View v) {
        view.submitTask();
    }
}
