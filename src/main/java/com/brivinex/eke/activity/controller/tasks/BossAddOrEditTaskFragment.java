/*
 * Drives a screen that either creates a new boss task or edits an existing one, depending on an
 * intent extra read in onCreate. Title and content edits flow into the bound BossAddTaskInfo.
 * Deadline, repeat days, participants and pictures come from dialogs or child fragments whose
 * results all return through onActivityResult. Submitting first uploads every picture still marked
 * pending, one at a time, through a handler message loop fed by upload callbacks, and only then
 * sends a create or update request. Responses arrive as HTTP events that close the progress
 * dialog, re-enable the confirm button, and then reset the form, load the fetched task or leave
 * the page.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.d;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.model.vo.BossAddTaskInfo;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.model.vo.SaleInfoOfTask;
import com.brivinex.eke.activity.model.vo.StoreInfoOfTask;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.slidedate.ScreenInfo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.brivinex.eke.activity.workspace.BossAddTaskContract;
import com.brivinex.eke.activity.workspace.BossAddTaskPresenter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyvemex.activity.binding.BossAddTaskStore;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The contract callbacks are used as follows: showLoading refreshes the picture counter,
 * hideLoading the deadline text, refreshPictures the participant names, and showPictureIds the
 * repeat label; read each body rather than its name.
 */
public class BossAddOrEditTaskFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements BossAddTaskContract.BossAddTaskView {

    private static final String TAG = BossAddOrEditTaskFragment.class.getSimpleName();
    /**
     * Request codes passed to startFragmentForResult and matched in onActivityResult; the image
     * chooser uses the literal 12243 instead.
     */
    private static final int REQUEST_CODE_REPEAT = 10;
    private static final int REQUEST_CODE_SALE = 11;

    /**
     * Holds the BossAddTaskInfo that the title, content, deadline and participant logic read and
     * write; setInfo replaces it wholesale when the form is reset or a task is loaded.
     */
    private BossAddTaskStore binding;
    /**
     * Week-day labels from a string array, indexed directly by the values in repeatDays, so those
     * values must stay within the array's range.
     */
    private String[] weekNames;
    /**
     * Sorted repeat-day values returned by the repeat picker; they are also sent back to that
     * picker so it can show the current choice.
     */
    private ArrayList<Integer> repeatDays = new ArrayList<>();
    /**
     * Placeholder tile with an empty url and status 1; it is identified by reference, so
     * pictures.contains and the empty-url checks both treat it as the add button rather than a
     * picture.
     */
    private ImageItem addPictureItem;
    /**
     * Picture tiles in display order, with the placeholder last while fewer than MAX_PICTURE_COUNT
     * pictures exist; status 0 marks a local picture not yet uploaded, and status 1 one that is
     * uploaded or already on the server.
     */
    private List<ImageItem> pictures = new ArrayList<>();

    /**
     * Created lazily and set back to null whenever it is dismissed, so showLoadingDialog builds a
     * fresh one the next time.
     */
    private MaterialDialog loadingDialog;

    private static final int MAX_PICTURE_COUNT = 6;
    private WheelDatePicker datePicker;

    /**
     * Stays false unless the add_or_edit extra says otherwise, so a missing extra opens the edit
     * flow.
     */
    private boolean isAddMode;
    private d<ImageItem> pictureAdapter;

    /**
     * Participants chosen in the sale-selection fragment; cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<StoreInfoOfTask> storeList = new ArrayList<>();
    private ArrayList<SaleInfoOfTask> saleList = new ArrayList<>();

    private BossAddTaskPresenter presenter;

    /**
     * Id of the task being edited, sent with both the load request and the update request.
     */
    private String taskId;

    /**
     * Url of the picture most recently handed to the uploader.
     */
    private String pendingPicUrl;

    private QiniuTokenApi imageUploader;

    public static BossAddOrEditTaskFragment newInstance() {
        return new BossAddOrEditTaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUploader = new QiniuTokenApi();

        // The mode and task id come from the hosting activity's intent, so both stay fixed for the
        // fragment's life.
        Intent intent = activity.getIntent();
        if (intent.hasExtra("add_or_edit")) {
            isAddMode = intent.getBooleanExtra("add_or_edit", false);
        }

        if (intent.hasExtra("task_id")) {
            taskId = intent.getStringExtra("task_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_add_task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through data binding here rather than through getLayoutId.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_boss_add_task, container, false);
        presenter = new BossAddTaskPresenter(BossAddOrEditTaskFragment.this, binding);

        // Add mode starts from a blank info object. Edit mode leaves the binding without info
        // until the load response arrives and calls setInfo.
        if (isAddMode) {
            BossAddTaskInfo bossAddTaskInfo = new BossAddTaskInfo();
            bossAddTaskInfo.setUploadPic(true);//默认上传照片
            binding.setInfo(bossAddTaskInfo);
        } else {
            loadTaskInfo();
        }
        binding.setPresenter(presenter);
        rootView = binding.getRoot();
        Resources resources = context.getResources();
        // Loaded before any repeat result can be shown, because showPictureIds indexes into it.
        weekNames = resources.getStringArray(R.array.zh_week_content);
        initTitleViews();
        // initPlaceholder must run before initViews, which appends addPictureItem to pictures; in
        // the other order null would be added.
        initPlaceholder(inflater);
        initViews();

        return rootView;
    }

    @Override
    protected void initPlaceholder(LayoutInflater inflater) {
        // Status 1 keeps the placeholder out of the upload loop, which only picks items with
        // status 0.
        addPictureItem = new ImageItem();
        addPictureItem.status = 1;
        addPictureItem.url = "";
    }

    @Override
    protected void initViews() {
        backImageView.setImageResource(R.drawable.ic_close);
        rightImageView.setImageResource(R.drawable.ic_sure);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        int titleRes;
        int textColorRes;
        // In edit mode the deadline, repeat, participant and upload-picture rows get a grey
        // background, and the picker methods below return early, so only title, content and
        // pictures stay editable.
        if (isAddMode) {
            titleRes = R.string.publish_task;
            textColorRes = R.color.white;
        } else {
            rootView.findViewById(R.id.ask_publish_img_iv).setEnabled(false);
            titleRes = R.string.edit_task;
            textColorRes = R.color.grey_b;
        }
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        titleTextView.setText(titleRes);
        // textColorRes is applied as a background resource on these four rows.
        binding.deadlineLayout.setBackgroundResource(textColorRes);
        binding.repeatLayout.setBackgroundResource(textColorRes);
        binding.actorLayout.setBackgroundResource(textColorRes);
        binding.uploadPicLayout.setBackgroundResource(textColorRes);

        // The list starts with only the placeholder, so the counter first reads 0/6.
        pictures.add(addPictureItem);
        pictureAdapter = new d<ImageItem>(context, R.layout.item_top_pictures_recycler_view, pictures) {
            // Binds one tile: items with a url show the delete icon and their image, and the
            // placeholder shows a fixed drawable. position is captured for each bind and passed to
            // pictureListener.
            @Override
            protected void a(final int position, com.a.a.a_2 viewHolder, ImageItem item) {
                ImageView mImageView = (ImageView) viewHolder.a(R.id.picture_image_view);
                final ImageView mIconImageView = (ImageView) viewHolder.a(R.id.icon_image_view);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureListener.onPictureClick(position);
                    }
                });
                mIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureListener.onPictureDelete(position);
                    }
                });

                // Hidden first because tiles are reused; only items with a url turn it back on.
                mIconImageView.setVisibility(View.GONE);
                if (item != null && !TextUtils.isEmpty(item.url)) {
                    mIconImageView.setVisibility(View.VISIBLE);

                    String imageUrl = item.url;
                    String uriString;

                    if (TextUtils.isEmpty(imageUrl)) {
                        uriString = ImageDownloader.Scheme.FILE.wrap(item.thumbnailPath);
                    } else if (URLUtil.isHttpsUrl(imageUrl) || URLUtil.isHttpUrl(imageUrl)) {
                        uriString = item.url;
                    } else {
                        uriString = ImageDownloader.Scheme.FILE.wrap(item.thumbnailPath);
                    }

                    BossAddOrEditTaskFragment.this.imageLoader.displayImage(uriString, mImageView);

                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    // A fixed drawable URI for the placeholder tile, scaled with CENTER_INSIDE
                    // rather than the CENTER used for pictures.
                    String uriString = "drawable://2130838341";
                    BossAddOrEditTaskFragment.this.imageLoader.displayImage(uriString, mImageView);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }

        };

        binding.pictureRecyclerView.setAdapter(pictureAdapter);
        // Here showLoading only refreshes the picture counter.
        showLoading();

        binding.titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Copies the title into the info object only when it is non-empty, so clearing the
            // field leaves the last value there; the submit methods read the edit text itself.
            @Override
            public void afterTextChanged(Editable s) {
                String title = s.toString();
                if (!TextUtils.isEmpty(title)) {
                    BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
                    if (bossAddTaskInfo != null) {
                        bossAddTaskInfo.setTitle(title);
                    }
                }
            }
        });

        binding.contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Same rule as the title watcher, applied to the task content.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (!TextUtils.isEmpty(content)) {
                    BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
                    if (bossAddTaskInfo != null) {
                        bossAddTaskInfo.setContent(content);
                    }
                }
            }
        });
    }

    /**
     * Handles taps from the tiles. Positions refer to the pictures list as it was when the tile
     * was bound.
     */
    PictureActionListener pictureListener = new PictureActionListener() {
        @Override
        public void onPictureClick(int position) {
            // An empty url means the placeholder was tapped, which opens the multi-choice chooser
            // for request 12243.
            if (TextUtils.isEmpty(pictures.get(position).url)) {
                Intent pictureIntent = new Intent(context, ImageChooserActivity.class);
                pictureIntent.putExtra("multi_choice", true);
                // Every item except the last, which is taken to be the placeholder, is sent as the
                // current selection; when only the placeholder is present nothing is sent.
                if (pictures != null && pictures.size() > 1) {
                    List<ImageItem> lastAddPictures = new ArrayList<>();
                    for (int i = 0; i < pictures.size() - 1; i++) {
                        lastAddPictures.add(pictures.get(i));
                    }
                    pictureIntent.putExtra("data", (Serializable) lastAddPictures);
                }
                // The chooser receives the maximum count of 6 under the type key.
                pictureIntent.putExtra("type", MAX_PICTURE_COUNT);
                startActivityForResult(pictureIntent, 12243);
            } else {
                // A picture tile opens the pager with a one-url list and the tapped position as
                // the index.
                ArrayList<String> urls = new ArrayList<>();
                urls.add(pictures.get(position).url);
                openImagePager(position, urls);
            }
        }

        @Override
        public void onPictureDelete(int position) {

            // Removal goes by url, so the first item with that url is the one removed.
            ImageItem picture = pictures.get(position);
            removePictureByUrl(picture.url);
            pictureAdapter.notifyDataSetChanged();

            // When the list was full (six pictures, no placeholder), removing one leaves five
            // items whose last has a url, so the placeholder is appended again. Example: 6
            // pictures, delete one, 5 remain, placeholder added, counter shows 5/6.
            if (pictures.size() == MAX_PICTURE_COUNT - 1) {
                ImageItem addIconPicture = pictures.get((pictures.size() - 1));
                if (addIconPicture != null && !TextUtils.isEmpty(addIconPicture.url)) {
                    pictures.add(addPictureItem);
                }
            }
            showLoading();
        }
    };

    // 查看图片
    protected void openImagePager(int position, ArrayList<String> urls) {
        // Started from context rather than through a result request, so nothing comes back to this
        // fragment.
        Intent showPagerIntent = new Intent(context, ImagePagerActivity.class);
        showPagerIntent.putExtra("image_urls", urls);
        showPagerIntent.putExtra("image_index", position);
        context.startActivity(showPagerIntent);
    }

    /**
     * An empty or unmatched url leaves the list unchanged; only the first match is removed.
     */
    private void removePictureByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int currentRemoveIndex = -1;
            for (int i = 0; i < pictures.size(); i++) {
                if (url.equals(pictures.get(i).url)) {
                    currentRemoveIndex = i;
                    break;
                }
            }
            if (currentRemoveIndex != -1) {
                pictures.remove(currentRemoveIndex);
            }
        }
    }

    @Override
    public void showLoading() {
        // Counts the tiles minus the placeholder when it is present. Five pictures plus the
        // placeholder give "5/6", and six pictures with no placeholder give "6/6". The 6 in the
        // text is written out separately from MAX_PICTURE_COUNT.
        int currentPictureCount = pictures.size();
        if (pictures.contains(addPictureItem)) {
            currentPictureCount = currentPictureCount - 1;
        }
        if (currentPictureCount < 0) {
            currentPictureCount = 0;
        }
        binding.pictureCountText.setText(currentPictureCount + "/6");
    }

    @Override
    public void hideLoading() {
        // Rebuilds the deadline text. In add mode the deadlineText tag records whether a deadline
        // was picked; without one the hint shows.
        if (isAddMode) {
            boolean isTimeSelected = false;
            Object selectedTime = binding.deadlineText.getTag();
            if (selectedTime != null) {
                isTimeSelected = (Boolean) selectedTime;
            }

            if (isTimeSelected) {
                BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
                StringBuilder deadlineTime = new StringBuilder();
                // Repeating tasks have no date, so the repeat label (for example "每天") goes in
                // front of the hour and minute. The fields are appended as plain ints, so hour 9
                // and minute 5 read "9时5分".
                if (bossAddTaskInfo.isTaskRepeat()) {
                    String repeat = binding.repeatText.getText().toString();
                    if (!TextUtils.isEmpty(repeat)) {
                        deadlineTime.append(repeat);
                    }
                } else {
                    // Month and day are stored 1-based, so month 3 and day 7 read "3月7日" after the
                    // year.
                    deadlineTime.append(bossAddTaskInfo.getDlYear())
                            .append("年")
                            .append(bossAddTaskInfo.getDlMonth())
                            .append("月")
                            .append(bossAddTaskInfo.getDlDay())
                            .append("日");
                }
                deadlineTime.append(bossAddTaskInfo.getDlHour())
                        .append("时")
                        .append(bossAddTaskInfo.getDlMin())
                        .append("分");
                binding.deadlineText.setText(deadlineTime.toString());
            } else {
                binding.deadlineText.setText(R.string.add_dead_line_time_hint);
            }
        } else {
            // Edit mode shows the loaded task's stored end hour and minute for repeating tasks,
            // and otherwise its deadline timestamp formatted by DateUtils.
            BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
            StringBuilder deadlineTime = new StringBuilder();
            if (bossAddTaskInfo.isTaskRepeat()) {
                String repeat = binding.repeatText.getText().toString();
                if (!TextUtils.isEmpty(repeat)) {
                    deadlineTime.append(repeat);
                }
                deadlineTime.append(bossAddTaskInfo.getEndHour())
                        .append("时")
                        .append(bossAddTaskInfo.getEndMinute())
                        .append("分");
            } else {
                deadlineTime.append(DateUtils.formatDate(bossAddTaskInfo.getDeadLine(), "yyyy年MM月dd日HH时mm分"));
            }
            binding.deadlineText.setText(deadlineTime.toString());

        }
    }

    @Override
    public void refreshPictures() {
        // Builds the participant summary: store names first, then sales names, each followed by
        // "、". It stops once ten names are taken or the length budget of 200 is used up.
        BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
        StringBuilder storeAndSaleNames = new StringBuilder();
        int sumNameLength = storeAndSaleNames.length();
        int sumNameCount = 0;
        for (StoreInfoOfTask store : storeList) {
            if (sumNameCount >= 10 || sumNameLength >= 200) {
                break;
            }

            if (!TextUtils.isEmpty(store.getName())) {
                // Each name is charged its length plus 2 against the budget. Example: names of 98
                // and 99 chars cost 100 and 101. The first fits at 100; the second would reach 201
                // and is skipped, but later, shorter names are still tried.
                int nameLength = store.getName().length() + 2;
                if (sumNameLength + nameLength <= 200) {
                    storeAndSaleNames.append(store.getName()).append("、");
                    sumNameCount++;
                    sumNameLength += nameLength;
                }
            }
        }

        // With no sales to follow, the trailing "、" after the last store name is removed here.
        if (!TextUtils.isEmpty(storeAndSaleNames) && saleList.isEmpty()) {
            storeAndSaleNames.deleteCharAt(storeAndSaleNames.length() - 1);
        }

        // The sales pass runs only while both limits still leave room, and it continues with the
        // counters left by the store pass.
        if (sumNameLength < 200 && sumNameCount < 10) {
            for (SaleInfoOfTask sale : saleList) {
                if (sumNameCount >= 10 || sumNameLength >= 200) {
                    break;
                }

                if (!TextUtils.isEmpty(sale.getSalesName())) {
                    int nameLength = sale.getSalesName().length() + 2;
                    if (sumNameLength + nameLength <= 200) {
                        storeAndSaleNames.append(sale.getSalesName()).append("、");
                        sumNameCount++;
                        sumNameLength += nameLength;
                    }
                }
            }

            // Removes the trailing "、" when the sales list is non-empty.
            if (!saleList.isEmpty()) {
                storeAndSaleNames.deleteCharAt(storeAndSaleNames.length() - 1);
            }
        }

        // Stored on the info object because submitCreate sends it as actorName.
        bossAddTaskInfo.setActorName(storeAndSaleNames.toString());
        binding.actorText.setText(bossAddTaskInfo.getActorName());
    }

    @Override
    public void onClick(View view) {
        // Back closes through confirmQuit; the right button starts the submit loop.
        switch (view.getId()) {
            case R.id.back_image_view:
                confirmQuit();
                break;
            case R.id.right_image_view:
                // The confirm button is disabled while uploads or a request are running, so taps
                // during that time do nothing.
                if (rightImageView.isEnabled()) {
                    if (validateInput()) {
                        showLoadingDialog();
                        // Message 0 enters the handler loop, which uploads pending pictures before
                        // submitting.
                        handler.sendEmptyMessage(0);
                    }
                }
                break;
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.app_loading)
                    .progress(true, 0).progressIndeterminateStyle(false).cancelable(false).build();
        }
        loadingDialog.show();
    }

    /**
     * Only add mode opens the picker; edit mode ignores the tap.
     */
    @Override
    public void openTimePicker() {
        if (isAddMode) {
            BossAddTaskInfo bossAddTaskInfo  = binding.getInfo();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.year_month_day_minute_choose_layout, null);
            View dateView = view.findViewById(R.id.timer_picker);

            ScreenInfo screenInfo = new ScreenInfo(activity);
            datePicker = new WheelDatePicker(dateView, true);
            datePicker.textSize = screenInfo.getHeight();

            Calendar calendar = Calendar.getInstance();
            // For repeating tasks only the hour and minute wheels stay visible, starting at 0:00.
            if (bossAddTaskInfo.isTaskRepeat()) {
                datePicker.setTime(0,0);
                view.findViewById(R.id.year).setVisibility(View.GONE);
                view.findViewById(R.id.month).setVisibility(View.GONE);
                view.findViewById(R.id.day).setVisibility(View.GONE);
            } else {
                int year;
                int month;
                int day;
                // A previously picked date is restored, turning the stored 1-based month back into
                // Calendar's 0-based month. Otherwise the picker starts on tomorrow.
                if (bossAddTaskInfo.getDlYear() > 0) {
                    year = bossAddTaskInfo.getDlYear();
                    month = bossAddTaskInfo.getDlMonth() - 1;
                    day = bossAddTaskInfo.getDlDay();
                } else {
                    calendar.add(Calendar.DATE, 1);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                }
                datePicker.setDateTime(year, month, day, 0, 0);
            }

            // The dialog is not cancelable, so it closes only through its buttons. onPositive
            // returns without dismissing when the date is rejected, which keeps the dialog open.
            new MaterialDialog.Builder(context)
                    .backgroundColor(Color.WHITE)
                    .customView(view, false)
                    .title(R.string.add_dead_line_time_hint)
                    .positiveColorRes(R.color.red)
                    .positiveText(R.string.done)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            if (!bossAddTaskInfo.isTaskRepeat()) {
                                // The year is the wheel index offset by the picker's minimum year,
                                // the month stays 0-based until it is stored, and day index 0 is
                                // day 1. Example: with minimum year Y, indexes 1, 2 and 9 give
                                // year Y+1, month index 2 (stored as 3) and day 10.
                                int year = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                                int month = datePicker.getMonthWheel().getCurrentItem();
                                int day = datePicker.getDayWheel().getCurrentItem() + 1;
                                Calendar c = Calendar.getInstance();
                                int currentYear = c.get(Calendar.YEAR);
                                int currentMonth = c.get(Calendar.MONTH);
                                int currentDay = c.get(Calendar.DAY_OF_MONTH);
                                // Rejects today and any earlier date; the month is compared
                                // 0-based on both sides.
                                if (year < currentYear
                                        || (year == currentYear && month < currentMonth)
                                        || (year == currentYear && month == currentMonth
                                        && day <= currentDay)) {
                                    ToastUtils.showToast(context, "截止时间不能早于明天!");
                                    return;
                                }

                                bossAddTaskInfo.setDlYear(year);
                                bossAddTaskInfo.setDlMonth(month + 1);
                                bossAddTaskInfo.setDlDay(day);
                            }
                            // Hour and minute wheel indexes are stored as they are, so index 14
                            // becomes 14时.
                            bossAddTaskInfo.setDlHour(datePicker.getHourWheel().getCurrentItem());
                            bossAddTaskInfo.setDlMin(datePicker.getMinuteWheel().getCurrentItem());
                            // Marks the deadline as picked; both hideLoading and validateInput
                            // read this flag.
                            binding.deadlineText.setTag(true);
                            hideLoading();
                            dialog.dismiss();
                        }
                    }).build().show();
        }
    }

    @Override
    public void openCategoryPicker() {
        if (isAddMode) {
            // The current repeat days travel on the activity's own intent under "data", and the
            // answer comes back under REQUEST_CODE_REPEAT.
            Intent intent = activity.getIntent();
            intent.putIntegerArrayListExtra("data", repeatDays);
            startFragmentForResult(intent, REQUEST_CODE_REPEAT, new BossTaskRepeatTimeFragment());
        }
    }

    /**
     * Turns the repeat picker's result into the repeat flag and the label. A null or empty list,
     * or any list containing -1, means no repeat; exactly seven entries means every day.
     */
    @Override
    public void showPictureIds(List<Integer> repeatDayList) {
        BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
        StringBuilder repeatTimes = new StringBuilder();
        if (repeatDayList == null || repeatDayList.isEmpty()) {
            bossAddTaskInfo.setTaskRepeat(false);

            repeatTimes.append("不重复");
        } else if (repeatDayList.size() == 7) {
            bossAddTaskInfo.setTaskRepeat(true);

            repeatTimes.append("每天");
        } else if (repeatDayList.contains(-1)) {
            bossAddTaskInfo.setTaskRepeat(false);

            repeatTimes.append("不重复");
        } else {
            bossAddTaskInfo.setTaskRepeat(true);
            // Any other list becomes one "每<day> " label per entry, with names taken from
            // weekNames.
            for (Integer repeatDayNumber : repeatDayList) {
                repeatTimes.append("每").append(weekNames[repeatDayNumber]).append(" ");
            }
        }

        // repeatTime is built from the repeatDays field, not from the argument, by adding 1 to
        // each value and joining with "_"; for example [1, 4] becomes "2_5". Both are the same
        // list when the call comes from onActivityResult.
        if (bossAddTaskInfo.isTaskRepeat()) {
            StringBuilder repeatTime = new StringBuilder();
            for (Integer repeat : repeatDays) {
                repeatTime.append(repeat + 1).append("_");
            }
            repeatTime.deleteCharAt(repeatTime.length() - 1);
            bossAddTaskInfo.setRepeatTime(repeatTime.toString());
        } else {
            // Switching to no repeat clears the deadline-picked flag, because a deadline picked
            // while repeating has no date and must be picked again.
            binding.deadlineText.setTag(false);
        }

        binding.repeatText.setText(repeatTimes);
        hideLoading();
    }

    /**
     * Opens the sale-selection fragment with the current stores and sales on the activity intent;
     * add mode only.
     */
    @Override
    public void submitTask() {
        if (isAddMode) {
            Intent intent = activity.getIntent();
            intent.putExtra("store_id_list", storeList);
            intent.putExtra("sale_id_list", saleList);
            startFragmentForResult(intent, REQUEST_CODE_SALE, new BossTaskSelectSaleFragment());
        }
    }

    @Override
    public void finishPage() {
        // Toggles the upload-picture flag and sets the same info object again so the bound views
        // update.
        if (isAddMode)  {
            BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
            bossAddTaskInfo.setUploadPic(!bossAddTaskInfo.isUploadPic());
            binding.setInfo(bossAddTaskInfo);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Results from child fragments also go through onActivityResult, so both paths share one
        // handler.
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REPEAT) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                ArrayList<Integer> dataRepeatDays = data.getIntegerArrayListExtra("data");
                repeatDays.clear();
                repeatDays.addAll(dataRepeatDays);
                // Sorted so that the repeat labels, repeatTime and computeEndTimeMillis all see
                // the days in ascending order.
                Collections.sort(repeatDays);
                showPictureIds(repeatDays);
            }
        } else if (requestCode == 12243) {
            // For a chooser result, each returned picture whose url is not already in the list is
            // marked pending (status 0) and inserted at the front.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                List<ImageItem> currentPictures = (List<ImageItem>) data.getExtras().getSerializable("data");
                if (currentPictures != null && currentPictures.size() >= 0) {
                    for (int i = 0; i < currentPictures.size(); i++) {
                        ImageItem picture = currentPictures.get(i);
                        boolean containsCurrentPicture = false;
                        for (int j = 0; j < pictures.size(); j++) {
                            ImageItem itemPicture = pictures.get(j);
                            if (picture.url.equals(itemPicture.url)) {
                                containsCurrentPicture = true;
                            }
                        }

                        if (!containsCurrentPicture) {
                            picture.status = 0;
                            pictures.add(0, picture);
                            int currentSize = pictures.size();
                            // Inserting at the front and trimming the last item keeps at most six
                            // tiles. Once six pictures exist, the placeholder is the item pushed
                            // out. Example: 5 pictures plus the placeholder, one new picture makes
                            // 7, and the placeholder is removed.
                            if (currentSize > MAX_PICTURE_COUNT) {
                                pictures.remove(currentSize - 1);
                            }
                        }
                    }

                    pictureAdapter.notifyDataSetChanged();
                    showLoading();
                }
            }
        } else if (requestCode == REQUEST_CODE_SALE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // These locals shadow the fields, hence the this. prefix below.
                ArrayList<StoreInfoOfTask> storeList = (ArrayList<StoreInfoOfTask>) data.getSerializableExtra("store_id_list");
                ArrayList<SaleInfoOfTask> saleList = (ArrayList<SaleInfoOfTask>) data.getSerializableExtra("sale_id_list");

                // The all_status flag is kept on actorText's tag, and submitCreate reads it to
                // send "all" instead of ids.
                boolean allStatus = (Boolean) data.getSerializableExtra("all_status");
                binding.actorText.setTag(allStatus);

                this.storeList.clear();
                this.storeList.addAll(storeList);

                this.saleList.clear();
                this.saleList.addAll(saleList);

                refreshPictures();
            }
        }
    }

    @Override
    public void confirmQuit() {
        // Add mode asks about abandoning the new task; edit mode asks about abandoning the edits.
        int resId = isAddMode ? R.string.quit_add_task_hint : R.string.quit_edit_goods_hint;
        new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .content(resId)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (isAddMode) {
                            // Only add mode reports RESULT_OK before the page closes.
                            setResult(Activity.RESULT_OK);
                        }
                        BossAddOrEditTaskFragment.super.confirmQuit();
                    }
                }).build().show();
    }

    /**
     * Returns the screen to a blank add form after a successful create, when the user chooses to
     * add another task.
     */
    private void resetForm() {
        repeatDays.clear();

        pictures.clear();
        pictures.add(addPictureItem); // 底部加号

        storeList.clear();
        saleList.clear();

        BossAddTaskInfo bossAddTaskInfo = new BossAddTaskInfo();
        bossAddTaskInfo.setUploadPic(true);
        binding.setInfo(bossAddTaskInfo);
        // Clearing both tags means a new deadline must be picked and the participants are no
        // longer "all".
        binding.deadlineText.setTag(false);
        binding.deadlineText.setText("");
        binding.actorText.setTag(false);
        binding.repeatText.setText("");
        showLoading();
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * Upload callbacks hold the fragment weakly and drop events once it is gone. Each event is
     * passed to handler as a message, so all screen updates happen in handleMessage.
     */
    protected static class PictureUploadCallback implements UploadCallback {
        protected WeakReference<BossAddOrEditTaskFragment> fragmentRef;
        public PictureUploadCallback(BossAddOrEditTaskFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(String s, String key, String url) {
            BossAddOrEditTaskFragment f = fragmentRef.get();
            if (f != null) {
                // Marks the finished picture as uploaded and sends message 0 again, which uploads
                // the next pending picture or submits when none are left.
                f.markUploaded(url, key);
                f.handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onUploadStart(String path, String key) {
            BossAddOrEditTaskFragment f = fragmentRef.get();
            if (f != null) {
                f.handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onProgress(String s, String s1, int progress) {
            BossAddOrEditTaskFragment f = fragmentRef.get();
            if (f != null) {
                // The progress value goes out as a String in msg.obj under what 1.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = String.valueOf(progress);
                f.handler.sendMessage(msg);
            }
        }

        @Override
        public void onFailure(String s, String s1, String errorMsg) {
            BossAddOrEditTaskFragment f = fragmentRef.get();
            if (f != null) {
                Message msg = new Message();
                // Message -1 closes the dialog, re-enables the confirm button and shows the
                // upload-failure toast.
                msg.what = -1;
                msg.obj = errorMsg;
                f.handler.sendMessage(msg);
            }
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Only events the base class does not take are handled here; the method always reports
        // true.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (TaskHttpAction.BOSS_CREATE_BOSS_TASK.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The confirm button is re-enabled whatever the outcome, so the user can retry.
                rightImageView.setEnabled(true);
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // On success, the positive button resets the form for another task, and the
                    // negative button returns RESULT_OK and closes the page.
                    new MaterialDialog.Builder(context)
                            .backgroundColor(Color.WHITE)
                            .content(R.string.conitune_add_task_hint)
                            .positiveColorRes(R.color.red)
                            .positiveText(R.string.add_goods_again)
                            .negativeColorRes(R.color.grey_text)
                            .negativeText(R.string.quit)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    resetForm();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    setResult(Activity.RESULT_OK);
                                    BossAddOrEditTaskFragment.super.confirmQuit();
                                }
                            }).build().show();
                } else if (message.eventType == EventStatusEnum.ERROR.ordinal()) {
                    Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // NOT_ZERO carries the response body as a JSON string; its errmsg, when
                    // present, is shown.
                    String mErrorData = (String) message.obj;
                    JSONObject jsonObj = JSONObject.parseObject(mErrorData);
                    if (jsonObj != null && !jsonObj.isEmpty() && jsonObj.containsKey("errmsg")) {
                        Toast.makeText(context, jsonObj.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (TaskHttpAction.BOSS_GET_MANAGE_TASK_INFO.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The task is read from the taskInfo key of the response; a response without
                    // that key leaves the form empty.
                    String taskInfoJson = (String) message.obj;
                    if (!TextUtils.isEmpty(taskInfoJson)) {
                        JSONObject jsonObject = JSON.parseObject(taskInfoJson);
                        if (jsonObject.containsKey("taskInfo")) {
                            BossAddTaskInfo bossAddTaskInfo = JSONObject.parseObject(jsonObject.getString("taskInfo"), BossAddTaskInfo.class);
                            binding.setInfo(bossAddTaskInfo);
                            // The rest runs as a later handler message, after setInfo. The
                            // deadline flag is set because a saved task always has a deadline.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    binding.deadlineText.setTag(true);//已经有截止时间了
                                    hideLoading();
                                    loadTaskPictures();
                                }
                            });
                        }
                    }
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String mErrorData = (String) message.obj;
                    JSONObject jsonObj = JSONObject.parseObject(mErrorData);
                    if (jsonObj != null && !jsonObj.isEmpty() && jsonObj.containsKey("errmsg")) {
                        Toast.makeText(context, jsonObj.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }

                } else if (message.eventType == EventStatusEnum.ERROR.ordinal()) {
                    Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                }
            } else if (TaskHttpAction.BOSS_UPDATE_TASK.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                rightImageView.setEnabled(true);
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful edit returns RESULT_OK with no data and closes the page.
                    setResult(Activity.RESULT_OK, (Intent) null);
                    BossAddOrEditTaskFragment.super.confirmQuit();
                }
            }
        }
        return true;
    }

    /**
     * Turns the comma-separated picUrl of a loaded task into tiles. Walking backwards while
     * inserting at index 0 keeps the server order: "a,b" inserts b, then a, giving [a, b,
     * placeholder].
     */
    private void loadTaskPictures() {
        BossAddTaskInfo bossAddTaskInfo  = binding.getInfo();
        if (!TextUtils.isEmpty(bossAddTaskInfo.getPicUrl())) {
            String[] taskPictures = bossAddTaskInfo.getPicUrl().split(",");
            for (int i = taskPictures.length - 1; i >= 0; i--) {
                ImageItem picture = new ImageItem();
                picture.status = 1; //显示已上传
                picture.url = taskPictures[i];
                // compressPath holds the same url, so joinUploadedPicUrls sends the existing
                // pictures back unchanged on update.
                picture.compressPath = taskPictures[i];

                pictures.add(0, picture);
                int currentSize = pictures.size();
                // Same cap of six tiles as for chooser results.
                if (currentSize > MAX_PICTURE_COUNT) {
                    pictures.remove(currentSize - 1);
                }
            }
            pictureAdapter.notifyDataSetChanged();
        }
        showLoading();
    }

    /**
     * Sends only the title, content, task id and picture list. In edit mode validateInput checks
     * just the title and content.
     */
    private void submitUpdate() {
        final String title = binding.titleEdit.getText().toString();
        final String content = binding.contentEdit.getText().toString();
        if (validateInput()) {
            Map<String, String> params = new HashMap<>();
            params.put("content", content);
            params.put("title", title);
            params.put("taskId", taskId);

            String urls = joinUploadedPicUrls();
            if (!TextUtils.isEmpty(urls)) {
                params.put("picUrl", urls);
            }

            params.put("token", app.getLoginBean().getToken());
            sendHttpRequest(params, TaskHttpAction.BOSS_UPDATE_TASK);
        }
    }

    /**
     * Shows a toast and returns false for the first rule that fails: title, then content, then, in
     * add mode only, a picked deadline, a consistent repeat setting and a future date.
     */
    private boolean validateInput() {
        String content = binding.contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(binding.titleEdit.getText().toString().trim())) {
            ToastUtils.showToast(context, "请填写标题!");
            return false;
        } else if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(context, "请填写任务详情!");
            return false;
        } else {
            if (isAddMode) {
                BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
                boolean isTimeSelected =false;
                Object selectedTime = binding.deadlineText.getTag();
                if (selectedTime != null) {
                    isTimeSelected = (Boolean) selectedTime;
                }

                if (!isTimeSelected) {
                    ToastUtils.showToast(context, "请设置截止时间!");
                    return false;
                }

                String repeatTime = binding.repeatText.getText().toString();
                // The label "不重复" together with the repeat flag set is rejected.
                if ("不重复".equals(repeatTime) && bossAddTaskInfo.isTaskRepeat()) {
                    ToastUtils.showToast(context, "请设置重复时间!");
                    return false;
                }

                // The month is compared 1-based here because the info object stores month + 1. A
                // deadline on today's date or earlier fails, and tomorrow passes.
                if (!bossAddTaskInfo.isTaskRepeat()) {
                    Calendar c = Calendar.getInstance();
                    int currentYear = c.get(Calendar.YEAR);
                    int currentMonth = c.get(Calendar.MONTH) + 1;
                    int currentDay = c.get(Calendar.DAY_OF_MONTH);
                    if (bossAddTaskInfo.getDlYear() < currentYear
                            || (bossAddTaskInfo.getDlYear() == currentYear && bossAddTaskInfo.getDlMonth() < currentMonth)
                            || (bossAddTaskInfo.getDlYear() == currentYear && bossAddTaskInfo.getDlMonth() == currentMonth
                            && bossAddTaskInfo.getDlDay() <= currentDay)) {
                        ToastUtils.showToast(context, "截止时间不能早于明天!");
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Builds the create request from the info object, the edit texts and the participant lists.
     */
    private void submitCreate() {
        BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
        String actorName = bossAddTaskInfo.getActorName();
        String content = binding.contentEdit.getText().toString();
        String title = binding.titleEdit.getText().toString();
        if (validateInput()) {

            boolean allStatus = false;
            Object sta = binding.actorText.getTag();
            if (sta != null) {
                allStatus = (Boolean) sta;
            }

            StringBuilder storeStr = new StringBuilder();
            StringBuilder saleStr = new StringBuilder();
            // Without the all flag, store ids and sales ids are each joined with "_", so ids 3 and
            // 8 give "3_8". An empty list leaves its key out.
            if (!allStatus) {
                for (StoreInfoOfTask store : storeList) {
                    storeStr.append(store.getId()).append("_");
                }
                if (!TextUtils.isEmpty(storeStr.toString())) {
                    storeStr.deleteCharAt(storeStr.length() - 1);
                }

                for (SaleInfoOfTask sale : saleList) {
                    saleStr.append(sale.getSalesId()).append("_");
                }

                if (!TextUtils.isEmpty(saleStr.toString())) {
                    saleStr.deleteCharAt(saleStr.length() - 1);
                }
            }

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("actorName", actorName);
            dataMap.put("content", content);
            dataMap.put("title", title);
            dataMap.put("uploadPic", String.valueOf(bossAddTaskInfo.isUploadPic()));
            dataMap.put("repeat", String.valueOf(bossAddTaskInfo.isTaskRepeat()));
            if (allStatus) {
                dataMap.put("storeIdStr", "all");
            } else {
                if (!TextUtils.isEmpty(storeStr.toString())) {
                    dataMap.put("storeIdStr", storeStr.toString());
                }

                if (!TextUtils.isEmpty(saleStr.toString())) {
                    dataMap.put("salesIdStr", saleStr.toString());
                }
            }

            // Repeating tasks send the repeat days, end hour and end minute, plus the next end
            // time from computeEndTimeMillis. One-off tasks send the picked date and time as
            // millis, with the month turned back to 0-based.
            if (bossAddTaskInfo.isTaskRepeat()) {
                dataMap.put("repeatTime", bossAddTaskInfo.getRepeatTime());
                dataMap.put("endHour", String.valueOf(bossAddTaskInfo.getDlHour()));
                dataMap.put("endMinute", String.valueOf(bossAddTaskInfo.getDlMin()));
                dataMap.put("endTime", String.valueOf(computeEndTimeMillis()));
            } else {
                dataMap.put("endTime", String.valueOf(DateUtils.getTimeInMillis(bossAddTaskInfo.getDlYear()
                        , bossAddTaskInfo.getDlMonth() - 1, bossAddTaskInfo.getDlDay()
                        , bossAddTaskInfo.getDlHour(), bossAddTaskInfo.getDlMin())));
            }

            String urls = joinUploadedPicUrls();
            if (!TextUtils.isEmpty(urls)) {
                dataMap.put("picUrl", urls);
            }

            // logged before the token is added
            LogUtils.d(TAG, "createTaskPost " + dataMap);

            dataMap.put("token", app.getLoginBean().getToken());

            sendHttpRequest(dataMap, TaskHttpAction.BOSS_CREATE_BOSS_TASK);
        }
    }

    /**
     * Shows the progress dialog and requests the task; the answer comes back as a
     * BOSS_GET_MANAGE_TASK_INFO event.
     */
    private void loadTaskInfo() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("token", app.getLoginBean().getToken());
        sendHttpRequest(params, TaskHttpAction.BOSS_GET_MANAGE_TASK_INFO);
    }

    /**
     * Computes the next end time for a repeating task at the picked hour and minute. When all
     * seven days are selected, that is tomorrow.
     */
    private long computeEndTimeMillis() {
        BossAddTaskInfo bossAddTaskInfo = binding.getInfo();
        Calendar currentTime = Calendar.getInstance();
        if (repeatDays.size() == 7) {
            currentTime.add(Calendar.DAY_OF_MONTH, 1);
            currentTime.set(Calendar.HOUR_OF_DAY, bossAddTaskInfo.getDlHour());
            currentTime.set(Calendar.MINUTE, bossAddTaskInfo.getDlMin());
            return currentTime.getTimeInMillis();
        } else {
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and each repeat value is compared
            // after 1 is added to it.
            int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);
            int targetDay = 0;
            // smallest repeat day that is still ahead in the current week
            for (int i = repeatDays.size() - 1; i >= 0; i--) {
                int day = repeatDays.get(i) + 1;
                // Example: on DAY_OF_WEEK 3 with repeatDays [1, 4], the values 2 and 5 are
                // checked; only 5 is above 2, so targetDay is 5.
                if (day > currentDay - 1) {
                    targetDay = day;
                }
            }

            if (targetDay != 0) {
                // Continuing the example, 5 - 3 + 1 = 3 days are added.
                currentTime.add(Calendar.DAY_OF_MONTH, targetDay - currentDay + 1);
            } else {
                // When no day qualifies, the first repeat day is used instead: repeatDays [0] on
                // DAY_OF_WEEK 3 adds 0 + 7 - 3 + 2 = 6 days.
                currentTime.add(Calendar.DAY_OF_MONTH, repeatDays.get(0) + 7 - currentDay + 2);
            }
            currentTime.set(Calendar.HOUR_OF_DAY, bossAddTaskInfo.getDlHour());
            currentTime.set(Calendar.MINUTE, bossAddTaskInfo.getDlMin());
            return currentTime.getTimeInMillis();
        }
    }

    /**
     * Finds tiles whose url equals the first argument and marks them uploaded. It points their
     * compressPath at a fixed remote prefix plus the second argument, which joinUploadedPicUrls
     * then sends.
     */
    private void markUploaded(String localPath, String remotePath) {
        if (!TextUtils.isEmpty(localPath)) {
            for (int i = 0; i < pictures.size(); i++) {
                ImageItem item = pictures.get(i);
                if (localPath.equals(item.url)) {
                    item.status = 1;
                    item.compressPath = "https://cdn.example/" + remotePath;
                }
            }
        }
    }

    /**
     * Joins the compressPath of uploaded tiles with commas, so A and B give "A,B". Pending tiles
     * and tiles without a compressPath are skipped, and when there are no such tiles the result is
     * an empty string.
     */
    private String joinUploadedPicUrls() {
        StringBuilder urls = new StringBuilder();
        for (ImageItem picture : pictures) {
            if (picture.status == 1 && !TextUtils.isEmpty(picture.compressPath)) {
                urls.append(picture.compressPath).append(",");
            }
        }
        if (!TextUtils.isEmpty(urls.toString())) {
            urls.deleteCharAt(urls.length() - 1);
        }

        return urls.toString();
    }

    /**
     * Runs the upload-then-submit loop. Message 0 checks for pending pictures: if none are left it
     * submits the create or update; otherwise it uploads the next picture, whose success sends 0
     * again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    rightImageView.setEnabled(true);
                    Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // The confirm button is disabled before submitting so no second request
                    // starts; the HTTP event handler re-enables it.
                    if (hasAllPicturesUploaded()) {
                        showLoadingDialog();
                        if (isAddMode) {
                            rightImageView.setEnabled(false);
                            submitCreate();
                        } else {
                            rightImageView.setEnabled(false);
                            submitUpdate();
                        }
                    } else {
                        if (!hasAllPicturesUploaded()) {
                            rightImageView.setEnabled(false);
                            showLoadingDialog();
                            uploadNextPicture();
                        }
                    }
                    break;
                // Message 2 is posted by onUploadStart; it closes the dialog, re-enables the
                // confirm button and shows an upload toast.
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    rightImageView.setEnabled(true);
                    Toast.makeText(context, "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Besides returning the answer, it re-enables the confirm button as soon as it finds a pending
     * picture; case 0 disables it again right after.
     */
    private boolean hasAllPicturesUploaded() {
        for (ImageItem picture : pictures) {
            if (picture.status == 0) {
                rightImageView.setEnabled(true);
                return false;
            }
        }
        return true;
    }

    /**
     * Starts only the first pending picture with a non-empty url; the callback's message 0
     * continues with the next one. The url is passed both as the file path and as the last
     * argument.
     */
    private void uploadNextPicture() {
        for (ImageItem pictureItem : pictures) {
            if (pictureItem.status == 0) { //开始上传
                pendingPicUrl = pictureItem.url;
                if (!TextUtils.isEmpty(pendingPicUrl)) {
                    imageUploader.uploadImage(context, 0, pendingPicUrl,
                            new PictureUploadCallback(BossAddOrEditTaskFragment.this), pictureItem.url);
                    break;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissed and cleared when the fragment stops, so no dialog outlives the visible screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Tap and delete actions from a picture tile, each given the tile's position in the pictures
     * list.
     */
    public interface PictureActionListener {

        void onPictureClick(int currentPosition); //管理图片

        void onPictureDelete(int currentPosition); //删除图片
    }
}
