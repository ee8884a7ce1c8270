/*
 * Shows a full-screen usage guide over the activity the first time each mode is used, and keeps a
 * private SharedPreferences entry once it is dismissed. A catalog view selects answering or
 * scoring mode, each with its own key, and the guide image is moved onto that view. Without a
 * catalog view it is marking mode, and both catalog images are hidden. tryGuide adds the overlay,
 * and the click handler records the same key it checked and removes the overlay.
 */
package com.zenreren.ai.test.examination.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenreren.ai.test.examination.R;

public class UseGuide implements View.OnClickListener {

    public static final String NAME = "use_guide";
    // 标记，是否已经查看提示
    private static final String KEY_MARK = "key_mark";
    private static final String KEY_QUESTION_ANSWER = "key_question_answer";
    private static final String KEY_QUESTION_SCORE = "key_question_score";

    private Activity mActivity;
    private View mGuideView;
    //非必传
    private View mCatalogView;
    //评分模式
    private boolean mIsScore;

    public UseGuide(Activity activity) {
        this(activity, null);
    }

    public UseGuide(Activity activity, View catalogView) {
        this(activity, catalogView, false);
    }

    public UseGuide(Activity activity, View catalogView, boolean isScore) {
        mActivity = activity;
        mCatalogView = catalogView;
        mIsScore = isScore;
    }

    /**
     * 查看是否记录，如果没记录显示使用指引。
     */
    public void tryGuide() {
        if (mCatalogView != null) {//作答
            boolean hasRecord = hasRecord(mIsScore ? KEY_QUESTION_SCORE : KEY_QUESTION_ANSWER);
            if (!hasRecord) {
                addGuide();

                // Posted so the catalog view has been laid out before its size and screen position
                // are read.
                mCatalogView.post(new Runnable() {
                    @Override
                    public void run() {
                        //获取目录中心点位置
                        int[] location = new int[2];
                        mCatalogView.getLocationOnScreen(location);
                        final float x = location[0] + mCatalogView.getWidth() / 2f;
                        final float y = location[1] + mCatalogView.getHeight() / 2f;

                        //设置catalog位置
                        final View catalog = mGuideView.findViewById(R.id.iv_guide_catalog);
                        // Posted again so the guide image's own size is known. The image must be a
                        // RelativeLayout child for the cast below to work.
                        catalog.post(new Runnable() {
                            @Override
                            public void run() {
                                int catalogWidth = catalog.getWidth();
                                float catalogX = x;
                                float catalogY = y - catalog.getHeight() / 2f;
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        catalog.getLayoutParams();
                                // topMargin puts the image's vertical centre on y. rightMargin
                                // works out to guideWidth - x - width/2, which puts its horizontal
                                // centre on x; for example, a guide 1080 wide, x 1000 and an image
                                // 100 wide give 30, so the image spans 950 to 1050.
                                params.topMargin = (int) catalogY;
                                params.rightMargin = (int) (mGuideView.getWidth() -
                                        (catalogX - catalogWidth / 2f) - catalogWidth);
                                catalog.setLayoutParams(params);
                            }
                        });
                    }
                });
            }
        } else {//批阅
            boolean hasRecord = hasRecord(KEY_MARK);
            if (!hasRecord) {
                addGuide();
                View cutGuide = mGuideView.findViewById(R.id.iv_guide_catalog);
                cutGuide.setVisibility(View.GONE);
                cutGuide = mGuideView.findViewById(R.id.iv_guide_catalog_click);
                cutGuide.setVisibility(View.GONE);
            }
        }
    }

    private void addGuide() {
        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        // The decor view is passed only to supply layout params; the guide is then added over the
        // whole window.
        mGuideView = mActivity.getLayoutInflater().inflate(R.layout.ai_exam_layout_guide, decorView, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        decorView.addView(mGuideView, params);

        View iKnow = mGuideView.findViewById(R.id.iv_guide_i_know);
        iKnow.setOnClickListener(this);

        // Scoring mode swaps the catalog image for the card image.
        if (mIsScore) {
            ImageView imageView = (ImageView) mGuideView.findViewById(R.id.iv_guide_catalog);
            imageView.setImageResource(R.mipmap.ai_exam_guide_card);
        }
    }

    private void removeGuide() {
        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        decorView.removeView(mGuideView);
    }

    @Override
    public void onClick(View v) {
        // The key must match the one tryGuide checked, or the guide would appear again next time.
        if (mCatalogView != null) {
            record(mIsScore ? KEY_QUESTION_SCORE : KEY_QUESTION_ANSWER);
        } else {
            record(KEY_MARK);
        }
        removeGuide();
    }

    /**
     * 保存记录
     *
     * @param key 表示保存记录空间的对应键
     */
    public void record(String key) {
        SharedPreferences sp = mActivity.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Any stored value counts as seen, and apply writes it asynchronously.
        editor.putString(key, "1");
        editor.apply();
    }

    /**
     * 是否有指定记录，用于判断是否执行过指引
     */
    public boolean hasRecord(String key) {
        SharedPreferences sp = mActivity.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        // A missing key returns null, meaning the guide has not yet been dismissed in that mode.
        return value != null;
    }
}
