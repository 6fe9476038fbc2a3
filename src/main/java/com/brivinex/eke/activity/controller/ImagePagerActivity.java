/*
 * Shows a swipeable pager of image URLs passed in the intent, with an "n of total" title. When
 * opened with requestCode 1027 it runs in edit mode. There, a delete button removes the current
 * image from imageUrls and from indexList, which keeps each remaining image's original position.
 * finish returns that index list if anything was deleted. The adapter holds the same list object
 * as imageUrls, so edits appear after notifyDataSetChanged. Setup needs getLayoutId (which sets
 * edit mode and the theme) first, then initData, then initListener, which builds the pager before
 * onCreate uses it.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.view.fragment.ImageDetailFragment;
import com.brivinex.eke.activity.view.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.cyvemex.activity.R;

import java.util.ArrayList;

/**
 * ViewPager
 *
 */
public class ImagePagerActivity extends BaseTitleActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Intent keys for the start index and the url list. The result also uses EXTRA_IMAGE_URLS, but
     * carries the remaining original indexes.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    /**
     * Bundle keys that keep the position and the edited lists across recreation.
     */
    private static final String STATE_POSITION_KEY = "STATE_POSITION";
    private static final String STATE_URLS_KEY = "STATE_URLS";
    private static final String STATE_INDEXES_KEY = "STATE_INDEXES";
    private DisplayImageOptions displayOptions;
    /**
     * Set by getLayoutResId for requestCode 1027. It turns on the delete button and the result set
     * in finish.
     */
    private boolean needResult = false;
    private HackyViewPager viewPager;
    private ImagePagerAdapter adapter;
    private ArrayList<String> imageUrls;
    /**
     * Kept current by the page listener and used as the index to delete.
     */
    private int currentPosition;
    /**
     * Image count at start; finish compares against it to detect deletions.
     */
    private int totalCount;
    /**
     * Original intent index of each entry in imageUrls, kept parallel to it. Example: urls [a,b,c]
     * give [0,1,2]; deleting b leaves [a,c] and [0,2].
     */
    private ArrayList<Integer> indexList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // viewPager must already be set here, by initViews, during the base onCreate.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // While dragging, arg0 is the leftmost visible page, so the title follows the
                // swipe.
                currentPosition = arg0;
                String text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());

                titleTextView.setText(text);
            }

            @Override
            public void onPageSelected(int arg0) {
                currentPosition = arg0;
                String text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());

                titleTextView.setText(text);
            }
        });

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_POSITION_KEY);
            // Saved lists replace the ones read from the intent, so deletions made before
            // recreation are kept.
            ArrayList<String> savedUrls = savedInstanceState.getStringArrayList(STATE_URLS_KEY);
            ArrayList<Integer> savedIndexes = savedInstanceState.getIntegerArrayList(STATE_INDEXES_KEY);
            // Clearing and refilling keeps the list object the adapter holds. Assigning a new list
            // instead would leave the adapter showing the intent's list.
            if (imageUrls != null && savedUrls != null && savedIndexes != null) {
                imageUrls.clear();
                imageUrls.addAll(savedUrls);
                indexList.clear();
                indexList.addAll(savedIndexes);
                adapter.notifyDataSetChanged();
                titleTextView.setText(getString(R.string.viewpager_indicator, currentPosition + 1, adapter.getCount()));
            }
        }

        // Moving to a different index fires onPageSelected, which replaces the title that bindData
        // set to 1.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager's own current item is saved rather than currentPosition, which may reflect a
        // swipe still in progress.
        outState.putInt(STATE_POSITION_KEY, viewPager.getCurrentItem());
        if (imageUrls != null) {
            outState.putStringArrayList(STATE_URLS_KEY, imageUrls);
            outState.putIntegerArrayList(STATE_INDEXES_KEY, indexList);
        }
    }

    /**
     * Built in initData; null before that runs.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        return displayOptions;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_image_view:
                // The positive button is Cancel and the negative button is Delete.
                new MaterialDialog.Builder(mContext)
                        .backgroundColor(Color.WHITE)
                        .content(R.string.del_image_hint)
                        .positiveColorRes(R.color.grey_text)
                        .positiveText(R.string.cancel)
                        .negativeColorRes(R.color.dominant_color)
                        .negativeText(R.string.delete)
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                                // Skips an index past the end. Both lists lose the same entry so
                                // they stay parallel, and deleting the last image closes the
                                // pager.
                                if (currentPosition >= 0 && imageUrls != null && imageUrls.size() > currentPosition) {
                                    imageUrls.remove(currentPosition);
                                    // currentPosition is an int, so remove(int) removes by
                                    // position, not by Integer value.
                                    indexList.remove(currentPosition);
                                    // getItemPosition returns POSITION_NONE, so every page is
                                    // rebuilt and the deleted one disappears.
                                    adapter.notifyDataSetChanged();
                                    if (imageUrls.size() == 0) {
                                        finish();
                                    }
                                }
                            }
                        })
                        .build().show();
                break;
        }
    }

    @Override
    public void finish() {
        // A result is set only in edit mode and only if the count changed; otherwise the caller
        // gets the default result.
        if (needResult && imageUrls != null && totalCount != imageUrls.size()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_IMAGE_URLS, indexList);
            setResult(RESULT_OK, data);
        }

        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        // initViews needs the title views (findViews) and the urls (initData)
        initViews();
        bindData();
    }

    protected int getLayoutResId() {
        // Runs during layout lookup, before initData, so needResult and the theme are in place
        // before the views are built.
        int requestCode = getIntent().getIntExtra("requestCode", 0);
        if (1027 == requestCode) {
            needResult = true;
            setTheme(R.style.ThemeNoBottomLineActivity);
        }
        return R.layout.image_detail_pager;
    }

    @Override
    protected void initData() {
        // Missing extras give index 0 and a null list. With a null list the adapter reports zero
        // pages and indexList stays empty.
        currentPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        if (null != imageUrls) {
            totalCount = imageUrls.size();
            for (int index = 0; index < totalCount; index++) {
                indexList.add(index);
            }
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    protected void initViews() {
        //编辑模式下显示删除按钮
        if (needResult) {
            // The delete button appears only in edit mode.
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(R.drawable.ic_delete_black);
            rightImageView.setOnClickListener(this);
        }
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        // The adapter gets the imageUrls reference itself, which is what lets deletes and restores
        // reach it.
        adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
    }

    protected void bindData() {
        // The title starts at 1 whatever the start index; setCurrentItem in onCreate corrects it.
        String text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        titleTextView.setText(text);
        backImageView.setOnClickListener(this);
    }

    private class ImagePagerAdapter
            extends FragmentStatePagerAdapter {

        public ArrayList<String> urls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Web URLs go to the fragment unchanged. Anything else is treated as a local path and
            // given the file scheme for the image loader.
            String url = urls.get(position);
            return ImageDetailFragment.newInstance(
                    // http url
                    ImageThumbnailUtils.isHttpUrl(url) ? url :
                            // native url
                            ImageDownloader.Scheme.FILE.wrap(url)
            );
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every fragment, which is how
            // deletions and restored lists take effect.
            return POSITION_NONE;
        }
    }
}
