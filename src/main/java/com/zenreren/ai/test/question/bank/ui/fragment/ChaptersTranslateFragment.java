/*
 * Shows one paragraph-translation question and lets the user answer it in one of two ways. The
 * first is tapping per-sentence input slots, which open a separate translate screen and write the
 * result back. The second is attaching photos that go through the configured uploader. initData
 * picks the first question; loadData splits the stem into sentences and saved answers on a
 * background task, then builds the sentence and input adapters on the UI thread. Answer method 0
 * shows the input list and 1 the image grid. Switching while content exists needs a confirm dialog
 * that clears every stored answer. Uploaded URLs and local paths are copied into the question's
 * Answer by setImageAnswer.
 */
package com.zenreren.ai.test.question.bank.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.CameraActivity;
import com.zenreren.ai.test.gallery.ImageHouseActivity;
import com.zenreren.ai.test.gallery.ImagePreviewActivity;
import com.zenreren.ai.test.gallery.dao.OnGalleryResultCallback;
import com.zenreren.ai.test.gallery.dao.OnImageSelectedCallback;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.api.IUploader;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.ui.activity.ChaptersTranslateActivity;
import com.zenreren.ai.test.question.bank.ui.adapter.ChapterInputAdapter;
import com.zenreren.ai.test.question.bank.ui.adapter.ChapterSentenceAdapter;
import com.zenreren.ai.test.question.bank.ui.adapter.ImageAnswerAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WholeBaseFragment;
import com.zenreren.ai.test.question.bank.ui.widget.ImageSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 段落翻译题型
 */
public class ChaptersTranslateFragment extends WholeBaseFragment
        implements OnImageSelectedCallback, OnGalleryResultCallback {

    /**
     * Lists the stem sentences; its adapter is only attached once loadData's UI-thread step runs.
     */
    private RecyclerView mContentRv;
    private TextView mIndexTv;

    /**
     * Stays null until loadData's UI-thread step runs, so canChangeDirect and emptyAnswer both
     * allow for null.
     */
    private ChapterInputAdapter mChapterInputAdapter;    //  手写区域
    private RecyclerView mInputRv;

    private Question mQuestion;

    private boolean mIsOld;
    /**
     * Copy of the split stem handed to ChaptersTranslateActivity when a slot is tapped.
     */
    private ArrayList<String> mStemList;

    /**
     * Starts at 0; initView sets it to 1 when saved image answers exist.
     */
    private int mAnswerMethod;  //  答题方式  0手写    1拍照上传
    /**
     * Holds the target method while mChangeDialog is open; it is only applied in the dialog's
     * onRight.
     */
    private int mNextMethod;   //  待切换的答题方式
    private EnsureDialog mChangeDialog;
    private EnsureDialog mDeleteDialog;

    private RecyclerView mImageRv;
    private ImageSelect mImageSelect;    //  添加图片弹窗
    private ImageAnswerAdapter mImageAdapter;
    /**
     * Captured when the remove icon is tapped, because the dialog answers later; onRight removes
     * this position.
     */
    private int mDeletePosition;

    @Override
    protected void initData() {
        super.initData();
        // The base class may already have cleared mWillContinue, in which case nothing here runs.
        if (!mWillContinue) {
            return;
        }

        ArrayList<Question> list = mWholeQuestion.getQuestions();
        // With no sub-question the fragment marks itself as not continuing, and mQuestion stays
        // null.
        if (list.isEmpty()) {
            mWillContinue = false;
            return;
        }

        mQuestion = list.get(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_chapters_translate;
    }

    @Override
    protected void findView() {
        mContentRv = findViewById(R.id.rv_content);
        mIndexTv = findViewById(R.id.tv_index);
        mInputRv = findViewById(R.id.rv_input);
        mImageRv = findViewById(R.id.rv_img);
    }

    @Override
    protected void initView() {
        // The label uses the first index entry, e.g. index 3 shows "3.".
        mIndexTv.setText(mQuestion.getIndexList().get(0) + ".");

        mContentRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mInputRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        Answer answer = mQuestion.getAnswer();
        ArrayList<String> imageAnswerList = answer.getImageAnswer();
        ArrayList<String> imageLocalList = answer.getImageLocal();

        // Saved image answers make photo mode the starting mode. changeAnswerMethod must run after
        // mAnswerMethod is set so the icons and lists match it.
        if (!imageAnswerList.isEmpty()) {
            mAnswerMethod = 1;
        }
        changeAnswerMethod();

        Context context = getActivity().getApplicationContext();
        // One span count sets both the grid's columns and the adapter's maxSize.
        int maxSize = PublicVariable.getSpanCount(context);
        mImageRv.setLayoutManager(new GridLayoutManager(getActivity(), maxSize));
        mImageAdapter = new ImageAnswerAdapter(getActivity(), imageAnswerList, imageLocalList, maxSize);
        mImageRv.setAdapter(mImageAdapter);

        mDeleteDialog = new EnsureDialog.Builder(getActivity()).setLeft("取消").setRight("确定").build();
        mChangeDialog = new EnsureDialog.Builder(getActivity())
                .setMsg(getResources().getString(R.string.ai_question_bank_change_answer))
                .setLeft("取消").setRight("确定").build();

        // Answer mode 1 hides the switch row, so the user keeps whichever method was chosen above.
        if (mConfig.getAnswerMode() == 1) {
            //  隐藏切换按钮
            findViewById(R.id.layout_change).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_pen).setOnClickListener(this);
        findViewById(R.id.btn_img).setOnClickListener(this);

        mInputRv.addOnItemTouchListener(new OnItemClickListener(mInputRv) {

            // A single Rect is reused for every tap on this list.
            Rect rect = new Rect();

            @Override
            public boolean onItemClick(final RecyclerView.ViewHolder vh, MotionEvent e) {

                ChapterInputAdapter.ViewHolder holder = (ChapterInputAdapter.ViewHolder) vh;
                holder.tv_input.getGlobalVisibleRect(rect);

                // Only a touch inside the item's tv_input, compared using raw coordinates, opens
                // the translate screen; other taps on the row do nothing.
                if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {

                    //  点击第position个填空框

                    final int position = vh.getLayoutPosition();
                    // position is final so the callback writes back to the same slot. The boolean
                    // argument is true only for topic id "39".
                    ChaptersTranslateActivity.jumpToTranslate(getActivity(), mWholeQuestion.getQuestionName(),
                            mStemList, position, mChapterInputAdapter.getAnswer(position), mIsOld,
                            "39".equals(mQuestion.getTopicId()), new OnSucceedCallback<String>() {
                                @Override
                                public void onSuccess(String data, Object obj) {

                                    // Results that arrive after the fragment is over are dropped.
                                    if (isOver()) {
                                        return;
                                    }

                                    mChapterInputAdapter.setAnswer(position, data);
                                    // The adapter's combined answer becomes the sole entry of the
                                    // Answer list, the form loadData reads back from index 0.
                                    String answer = mChapterInputAdapter.getAnswer();

                                    ArrayList<String> answerList = mQuestion.getAnswer().getAnswer();
                                    answerList.clear();
                                    answerList.add(answer);
                                }
                            });
                }

                // The tap is consumed even when it falls outside the input box.
                return true;
            }
        });

        mImageRv.addOnItemTouchListener(new OnItemClickListener(mImageRv) {

            Rect rect = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {

                final int position = vh.getLayoutPosition();

                ImageAnswerAdapter.Image item = mImageAdapter.getItem(position);
                // Type 1 marks the add tile rather than a stored image.
                if (item.getType() == 1) {
                    //  加号图片，添加图片

                    if (mImageSelect == null) {
                        mImageSelect = new ImageSelect(getActivity());
                        mImageSelect.setOnImageSelectClickListener(new ImageSelect.OnImageSelectClickListener() {
                            @Override
                            public void onCameraSelect() {
                                CameraActivity.openCamera(getActivity(), ChaptersTranslateFragment.this);
                            }

                            @Override
                            public void onGallerySelect() {
                                // Picks are limited by the current item count. With one image plus
                                // the add tile, getItemCount is 2, so 3 - 2 + 1 = 2 more may be
                                // picked.
                                int maxSelectCount = 3 - mImageAdapter.getItemCount() + 1;
                                ImageHouseActivity.openPictureHouse(getActivity(), maxSelectCount,
                                        new String[]{".webp", ".downloading"}, ChaptersTranslateFragment.this);
                            }
                        });
                    }

                    mImageSelect.show();
                } else {
                    ImageAnswerAdapter.ViewHolder holder = (ImageAnswerAdapter.ViewHolder) vh;
                    holder.iv_remove.getGlobalVisibleRect(rect);
                    if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                        mDeletePosition = position;

                        int itemCount = mImageAdapter.getItemCount();
                        // With more than two items the message names the 1-based position, e.g.
                        // position 1 asks about 第2张.
                        if (itemCount > 2) {
                            mDeleteDialog.setMsg("确定要删除第" + (position + 1) + "张图片吗？");
                        } else {
                            mDeleteDialog.setMsg("确定要删除这张图片吗？");
                        }
                        mDeleteDialog.show();
                    } else {
                        //  大图预览

                        ArrayList<String> answerList = mImageAdapter.getImageAnswerList(true);
                        if (!answerList.isEmpty()) {
                            // Nothing opens when no local paths exist.
                            ImagePreviewActivity.openPicturePreview(getActivity(), answerList, position);
                        }
                    }
                }

                return true;
            }
        });

        mChangeDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {

                //  切换作答方式
                mAnswerMethod = mNextMethod;

                //  清空题目现有答案
                emptyAnswer();

                changeAnswerMethod();
            }

            @Override
            public void onLeft() {

            }
        });

        mDeleteDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {
                // Removes the image at the position recorded when the remove icon was tapped.
                mImageAdapter.remove(mDeletePosition);
            }

            @Override
            public void onLeft() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pen) {
            // Tapping the method already in use does nothing.
            if (mAnswerMethod == 0) {
                return;
            }

            // With no content the switch is immediate. Otherwise the target is saved and the user
            // must confirm the loss of answers.
            if (canChangeDirect()) {
                mAnswerMethod = 0;
                changeAnswerMethod();
            } else {
                mNextMethod = 0;
                mChangeDialog.show();
            }
        } else if (id == R.id.btn_img) {
            if (mAnswerMethod == 1) {
                return;
            }

            // Mirrors the pen branch for photo mode.
            if (canChangeDirect()) {
                mAnswerMethod = 1;
                changeAnswerMethod();
            } else {
                mNextMethod = 1;
                mChangeDialog.show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On becoming visible, reports the whole question's index, with 0 for the other two
        // values.
        if (isVisibleToUser && mQuestionChangeListener != null) {

            //  通知题号变化情况
            int index = mWholeQuestion.getIndex();
            mQuestionChangeListener.onQuestionIndexChanged(index, 0, 0);
        }
    }

    @Override
    public void onImageSelected(final ArrayList<String> data) {

        // Selections arriving after the fragment is over are ignored.
        if (isOver()) {
            return;
        }

        upload(data);
    }

    @Override
    public void onGalleryResult(String data) {

        if (isOver()) {
            return;
        }

        // The single path is wrapped in a one-element list so it takes the same upload path as
        // multi-select.
        ArrayList<String> list = new ArrayList<>(1);
        list.add(data);
        upload(list);
    }

    private void upload(final ArrayList<String> paths) {
        IUploader uploader = mConfig.getUploader();
        // Without a configured uploader the chosen images are silently dropped.
        if (uploader == null) {
            return;
        }

        uploader.upload(paths, new OnResultCallback<String[], String>() {
            @Override
            public void onSuccess(String[] data, Object obj) {
                //  添加到列表，计算填充到答案集合的内容

                int length = paths.size();
                // Results are used only when there is one entry per path. Null entries are
                // skipped, so 3 paths with one null result add 2 images; a length mismatch adds
                // none.
                if (data != null && data.length == length) {
                    ArrayList<ImageAnswerAdapter.Image> list = new ArrayList<>(length);

                    for (int i = 0; i < length; i++) {
                        if (data[i] != null) {
                            ImageAnswerAdapter.Image image = new ImageAnswerAdapter.Image();
                            image.setLocalUrl(paths.get(i));
                            image.setRemoteUrl(data[i]);
                            list.add(image);
                        }
                    }

                    mImageAdapter.addImage(list);
                    // Copies the grid's new contents into the question's Answer.
                    setImageAnswer();
                }
            }

            @Override
            public boolean isCancel() {
                // The upload is never reported as cancelled.
                return false;
            }

            // Failures are ignored; the grid and Answer stay unchanged.
            @Override
            public void onFailure(String data) {

            }
        });
    }

    private boolean canChangeDirect() {
        // Direct switching needs no typed answer and at most one grid item, i.e. no more than a
        // lone add tile.
        return (mChapterInputAdapter == null || !mChapterInputAdapter.isAnswered()) && mImageAdapter.getItemCount() <= 1;
    }

    private void emptyAnswer() {
        //  清空题目现有答案
        Answer answer = mQuestion.getAnswer();
        // Clears the typed slots, the stored text answer, both image lists, and the grid, so
        // neither mode keeps old content.
        if (mChapterInputAdapter != null) mChapterInputAdapter.empty();
        answer.getAnswer().clear();
        answer.getImageAnswer().clear();
        answer.getImageLocal().clear();
        mImageAdapter.removeAll();
    }

    /**
     * 设置图片答案
     */
    public void setImageAnswer() {

        // The flag selects between the two URLs stored per image: false for uploaded URLs, true
        // for local paths.
        ArrayList<String> remoteUrlList = mImageAdapter.getImageAnswerList(false);
        ArrayList<String> localUrlList = mImageAdapter.getImageAnswerList(true);

        // With no uploaded URLs the Answer is left as it was.
        if (remoteUrlList.isEmpty()) {
            return;
        }

        Answer answer = mQuestion.getAnswer();
        ArrayList<String> imageAnswerList = answer.getImageAnswer();

        // A non-empty list is refilled in place, keeping the same object initView passed to the
        // adapter. An empty one is replaced by the new list.
        if (!imageAnswerList.isEmpty()) {
            imageAnswerList.clear();
            imageAnswerList.addAll(remoteUrlList);
        } else {
            answer.setImageAnswer(remoteUrlList);
        }

        // Local paths follow the same refill-or-replace rule.
        ArrayList<String> imageLocalList = answer.getImageLocal();
        if (!imageLocalList.isEmpty()) {
            imageLocalList.clear();
            imageLocalList.addAll(localUrlList);
        } else {
            answer.setImageLocal(localUrlList);
        }
    }

    private void changeAnswerMethod() {

        ImageView ivPen = findViewById(R.id.iv_pen);
        ImageView ivImg = findViewById(R.id.iv_img);

        // Each mode swaps the two icon variants and shows only its own list.
        if (mAnswerMethod == 0) {
            //  手写答题

            ivPen.setImageResource(R.mipmap.ai_question_ic_answer_input_0);
            ivImg.setImageResource(R.mipmap.ai_question_ic_answer_img_1);

            mInputRv.setVisibility(View.VISIBLE);
            mImageRv.setVisibility(View.GONE);
        } else if (mAnswerMethod == 1) {
            //  拍照答题

            ivPen.setImageResource(R.mipmap.ai_question_ic_answer_input_1);
            ivImg.setImageResource(R.mipmap.ai_question_ic_answer_img_0);

            mInputRv.setVisibility(View.GONE);
            mImageRv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void loadData() {
        // String splitting runs through Global.submit; building adapters is posted back with
        // runOnUiThread because views may only be touched there.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                String stem = mQuestion.getStem();
                // An empty stem leaves both lists without adapters and mIsOld unchanged.
                if (TextUtils.isEmpty(stem)) {
                    return;
                }

                String[] stemArray = stem.split("\u2063", -1);
                final List<String> stemList = Arrays.asList(stemArray);
                final ArrayList<String> list = new ArrayList<>();
                list.addAll(stemList);

                mStemList = new ArrayList<>();
                mStemList.addAll(stemList);

                final String lead = mWholeQuestion.getDirection();

                final ArrayList<String> answerList = new ArrayList<>(stemArray.length);
                ArrayList<String> answer = mQuestion.getAnswer().getAnswer();
                if (!answer.isEmpty()) {
                    String[] answerArray = answer.get(0).split("\u2060", -1);
                    if (stemArray.length == answerArray.length) {
                        for (int i = 0; i < stemArray.length; i++) {
                            answerList.add(answerArray[i]);
                        }
                    }
                }

                // One empty answer per sentence keeps the input list aligned with the stem list.
                if (answerList.isEmpty()) {
                    for (int i = 0; i < stemArray.length; i++) {
                        answerList.add("");
                    }
                }

                if (!stem.contains("\u2063")) {
                    mIsOld = true;
                } else {
                    mIsOld = false;
                }

                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The non-empty direction text is added as a lead before the sentence list
                        // is shown.
                        ChapterSentenceAdapter adapter = new ChapterSentenceAdapter(list, mIsOld);
                        if (!TextUtils.isEmpty(lead)) {
                            adapter.addLead(lead);
                        }
                        mContentRv.setAdapter(adapter);

                        // Assigning the input adapter here makes it non-null, so later mode
                        // switches check its answered state.
                        mChapterInputAdapter = new ChapterInputAdapter(answerList, mIsOld);
                        mInputRv.setAdapter(mChapterInputAdapter);
                    }
                });


            }
        });
    }
}
