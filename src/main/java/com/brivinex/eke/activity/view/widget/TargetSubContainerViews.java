/*
 * A RelativeLayout row that, once inflated from XML, finds an index image, two texts and a
 * CircleTextProgressBar by id. Callers can then set the bar's progress and switch the index
 * image's background to a highlight drawable.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class TargetSubContainerViews extends RelativeLayout {

    private ImageView indexImage;

    private TextView subTitleText;

    private TextView subContentText;

    private CircleTextProgressBar progressBar;

    public TargetSubContainerViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetSubContainerViews(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indexImage = (ImageView) findViewById(R.id.left_index_image_view);
        subTitleText = (TextView) findViewById(R.id.sub_title_text_view);
        subContentText = (TextView) findViewById(R.id.sub_content_text_view);
        progressBar = (CircleTextProgressBar) findViewById(R.id.sub_progress_bar);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void highlightIndex() {
        indexImage.setBackgroundResource(R.drawable.circle_red_with_white_inner_bg);
    }
}
