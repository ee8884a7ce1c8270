/*
 * Scores subjective answers for one marking package, using the task, package, free flag and
 * package state passed in the intent. loadData fetches the package content and per-item answer
 * marks with GetPacks. initMarkScore then builds a MarkContext that reads each item back through
 * getItemQuestionMark. An unclaimed free package (mIsFree with state 0) starts with MarkContext in
 * state 1, and startMark must claim it with PickPackage before it is switched to state 0;
 * otherwise the right title button submits and the save icon saves. MarkScoreUtil.sMarkFlag is
 * compared with the snapshot mOldMarkFlag to detect unsaved edits on back, and save, submit and
 * claim results are posted through EventBus to the package list and score fragment.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.examination.dao.UseGuide;
import com.zenreren.ai.test.score.mark.api.Config;
import com.zenreren.ai.test.score.mark.api.IPostMark;
import com.zenreren.ai.test.score.mark.api.MarkContext;
import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.mark.ItemStudentScore;
import com.zenreren.ai.test.teacher.bean.mark.PackageContent;
import com.zenreren.ai.test.teacher.call.mark.GetPacks;
import com.zenreren.ai.test.teacher.call.mark.PickPackage;
import com.zenreren.ai.test.teacher.call.mark.UpdateMarkResult;
import com.zenreren.ai.test.teacher.util.MarkScoreUtil;

import java.util.ArrayList;

/**
 * Class: 主观题评分<p>
 */
public class MarkScoreActivity extends BaseUiActivity implements IPostMark {

  /**
   * Shown when loaded content reports isShowTip, or after a claim in which empty answers were
   * auto-scored.
   */
  private static final String TIP = "考生未作答试题，系统已自动评为0分";

  private String mTaskId;
  private String mPackageId;
  private String mPackageName;
  private boolean mIsFree;
  /**
   * 0 together with mIsFree means the package is not yet claimed, and 2 means finished; set to 1
   * after a successful claim so the right button submits instead of claiming again.
   */
  private int mPackageState;
  /**
   * True for state 2 or after a successful submit; lets back leave without the save prompt even
   * when marks changed.
   */
  private boolean mIsOver;

  private Loader mLoader;
  private LoadDialog mLoadDialog;

  private View mTitleLayout;

  /**
   * Snapshot of MarkScoreUtil.sMarkFlag taken at load, after a successful save or after auto-zero
   * scoring; a different current flag on back means unsaved edits.
   */
  private String mOldMarkFlag;
  private ArrayList<QuestionAnswerMark> mAnswerMarks;
  private PackageContent mPackageContent;
  private MarkContext mMarkContext;

  private EnsureDialog mSubmitDialog;
  private EnsureDialog mSaveDialog;

  /**
   * Set once the save prompt was answered or the server rejected a save, so onBackPressed leaves
   * without checking again; cleared when a save request fails.
   */
  private boolean mIsFinishOnSaved;

  @Override protected void initData() {
    Intent intent = getIntent();
    mTaskId = intent.getStringExtra("TaskId");
    mPackageId = intent.getStringExtra("PackageId");
    mPackageName = intent.getStringExtra("PackageName");
    mIsFree = intent.getBooleanExtra("IsFree", false);
    mPackageState = intent.getIntExtra("PackageState", 0);
    mIsOver = mPackageState == 2;
  }

  @Override protected int getLayoutId() {
    return R.layout.ai_teacher_activity_mark_score;
  }

  @Override protected void findView() {
    super.findView();
    mTitleLayout = findViewById(R.id.layout_title);
  }

  @Override protected void initView() {
    super.initView();
    setTitleTv(mPackageName);
    View saveView = findViewById(R.id.iv_save);
    // Three header modes: an unclaimed free package shows "开始评阅" with save hidden, an open package
    // shows "提交", and a finished package hides both.
    if (mIsFree && mPackageState == 0) {
      setRightTv("开始评阅");
      saveView.setVisibility(View.INVISIBLE);
    } else {
      if (!mIsOver) {
        setRightTv("提交");
      } else {
        saveView.setVisibility(View.INVISIBLE);
        hideRightTv();
      }
    }
    // Posted so it runs after layout, when saveView.getLeft() is valid. Both margins equal the
    // screen width minus the save icon's left edge plus 5 * Constant.DP, keeping the centred title
    // clear of the right-side buttons; e.g. width 1080, left 960, Constant.DP 3 gives 135 on each
    // side.
    saveView.post(new Runnable() {
      @Override public void run() {
        TextView titleView = findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int widthOther = (int) (ScreenSizeUtil.getScreenWidth(getApplicationContext()) - saveView.getLeft() + 5 * Constant.DP);
        params.leftMargin = params.rightMargin = widthOther;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
      }
    });

    // The loader's retry action calls loadData and its back action finishes the activity.
    mLoader = new Loader.Builder().build(this, findViewById(R.id.layout_load_base));
    mLoadDialog = new LoadDialog.Builder(this).setCancelable(false).build();
  }

  @Override protected void setListener() {
    super.setListener();
    findViewById(R.id.iv_save).setOnClickListener(this);
    mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
      @Override public void onLoad() {
        loadData();
      }

      @Override public void onBack() {
        finish();
      }
    });
  }

  @Override public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.iv_back) {
      onBackPressed();
    } else if (viewId == R.id.tv_right) {
      // In unclaimed mode the right button claims the package, but only once loadData has built
      // mMarkContext.
      if (mIsFree && mPackageState == 0) {
        if (mMarkContext != null) {
          startMark();
        }
      } else {
        onRightClick();
      }
    } else if (viewId == R.id.iv_save) {
      saveMark(false);
    }
  }

  @Override protected void onRightClick() {
    checkMark();
  }

  private Rect mRect;

  /**
   * When MarkContext reports that it handled the event, the event is still passed on only if it
   * lies inside the title bar's on-screen rect, so back, submit and save keep working while
   * everything else is consumed; mRect is reused across events.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (mMarkContext == null || !mMarkContext.dispatchTouchEvent(ev)) {
      return super.dispatchTouchEvent(ev);
    }
    if (mRect == null) {
      mRect = new Rect();
    }
    mTitleLayout.getGlobalVisibleRect(mRect);
    if (mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
      return super.dispatchTouchEvent(ev);
    } else {
      return true;
    }
  }

  /**
   * MarkContext gets the first chance to consume back. After that, unless a prompt already
   * decided, the flag is recomputed and the activity leaves when nothing changed or the package is
   * finished; otherwise the save prompt is shown.
   */
  @Override public void onBackPressed() {
    if (mMarkContext == null || !mMarkContext.onBackPressed()) {
      if (mIsFinishOnSaved) {
        super.onBackPressed();
      } else {
        MarkScoreUtil.updateMarkFlag(mAnswerMarks);
        if (TextUtils.equals(mOldMarkFlag, MarkScoreUtil.sMarkFlag)) {
          super.onBackPressed();
        } else {
          if (mIsOver) {
            super.onBackPressed();
          } else {
            questionSave();
          }
        }
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (mLoader != null) {
      mLoader.recycle();
    }
    if (mMarkContext != null) {
      mMarkContext.onDestroy();
    }
  }


  /**
   * Requests with state "0" for an unclaimed free package and "1" otherwise. On success the extra
   * is cast to the mark list and the baseline flag is taken before MarkContext is built, so the
   * loaded marks count as saved; results are dropped while finishing.
   */
  @Override protected void loadData() {
    GetPacks getPacks = new GetPacks();
    getPacks.setCallback(new OnResultCallback<PackageContent, String>() {

      @Override public void onSuccess(PackageContent packageContent, Object extra) {
        mPackageContent = packageContent;
        mAnswerMarks = (ArrayList<QuestionAnswerMark>) extra;
        MarkScoreUtil.updateMarkFlag(mAnswerMarks);
        mOldMarkFlag = MarkScoreUtil.sMarkFlag;
        initMarkScore();
        mLoader.setSucceed();
        if (packageContent.isShowTip()) {
          ToastUtil.info(TIP);
        }
        new UseGuide(mActivity).tryGuide();
      }

      @Override public void onFailure(String error) {
        mLoader.setFail();
      }

      @Override public boolean isCancel() {
        return isFinishing();
      }
    });
    String state = (mIsFree && mPackageState == 0) ? "0" : "1";
    getPacks.request(Constant.sMarkSystemAddress, new String[]{mTaskId, mPackageId, state});
  }

  private void initMarkScore() {
    int state = 0;
    // Config state is 1 for unclaimed or finished packages and 0 otherwise; the question count is
    // the number of item contents.
    if ((mIsFree && mPackageState == 0) || mIsOver) {
      state = 1;
    }
    Config config = new Config()
        .setQuestionNumber(mPackageContent.getItemContents().size())
        .setState(state)
        .setQuestionName(mPackageContent.getGenreName())
        .setQuestionTotalScore(mPackageContent.getTotalScore())
        .setPostMark(this);
    mMarkContext = new MarkContext(this, config);
  }

  /**
   * itemNum is used directly as an index into mAnswerMarks, so it must be within 0..size-1.
   */
  @Override public QuestionAnswerMark getItemQuestionMark(int itemNum) {
    return mAnswerMarks.get(itemNum);
  }

  /**
   * Does nothing before loading completes. A plain save with no scored items only warns, while a
   * submit proceeds regardless; the request carries 1 for submit and 0 for save.
   */
  public void saveMark(final boolean isSubmit) {
    if (mPackageContent == null || mAnswerMarks == null) {
      return;
    }
    ArrayList<ItemStudentScore> itemStudentScores = MarkScoreUtil.getItemStudentScores(mPackageContent, mAnswerMarks);
    if (!isSubmit && itemStudentScores.isEmpty()) {
      ToastUtil.warning("您还没有评阅，请评阅后再保存！");
      return;
    }
    if (isSubmit) {
      mLoadDialog.setMsg("正在提交...");
    } else {
      mLoadDialog.setMsg("正在保存...");
    }
    mLoadDialog.show();
    UpdateMarkResult updateMarkResult = new UpdateMarkResult();
    updateMarkResult.setCallback(new OnResultCallback<Boolean, String>() {
      // The package list is notified in every success case. An accepted submit switches
      // MarkContext to state 1, hides the controls and shows a toast that finishes the activity.
      // An accepted save refreshes the baseline and, when it came from the exit prompt, leaves
      // through onBackPressed. A rejected request shows the server message and leaves.
      @Override public void onSuccess(Boolean isSaveOK, Object extra) {
        mLoadDialog.dismiss();
        EventBus.post("TARGET_Teacher_MarkPackageActivity", null);
        if (isSaveOK) {
          if (isSubmit) {
            hideRightTv();
            findViewById(R.id.iv_save).setVisibility(View.INVISIBLE);
            mMarkContext.changeState(1);
            EventBus.post("TARGET_Teacher_MarkScoreFragment", null);
            showSubmitOk();
            mIsOver = true;
          } else {
            MarkScoreUtil.updateMarkFlag(mAnswerMarks);
            mOldMarkFlag = MarkScoreUtil.sMarkFlag;
            ToastUtil.success("保存成功");
            if (mIsFinishOnSaved) {
              onBackPressed();
            }
          }
        } else {
          if (extra != null) {
            ToastUtil.info(extra.toString());
          }
          mIsFinishOnSaved = true;
          onBackPressed();
        }
      }

      // A failed save clears mIsFinishOnSaved, so the user stays on this screen and the next back
      // prompts again.
      @Override public void onFailure(String error) {
        mLoadDialog.dismiss();
        if (isSubmit) {
          ToastUtil.fail("提交失败了，请重试");
        } else {
          mIsFinishOnSaved = false;
          ToastUtil.fail("保存失败了，请重试");
        }
      }

      @Override public boolean isCancel() {
        return false;
      }
    });
    updateMarkResult.request(Constant.sMarkSystemAddress,
        mTaskId,
        mPackageId,
        isSubmit ? 1 : 0,
        itemStudentScores);
  }

  /**
   * Submitting requires canSubmit to pass for all marks. The dialog is built once and afterwards
   * only its message is refreshed. The span named right holds "取消" and goes on the left button,
   * and the right button ("确定") submits.
   */
  private void checkMark() {
    if (mPackageContent == null || mAnswerMarks == null) {
      return;
    }
    if (!MarkScoreUtil.canSubmit(mAnswerMarks)) {
      ToastUtil.warning("还存在学生没有评分，请评阅后再提交！");
      return;
    }
    CharSequence msg = MarkScoreUtil.getSubmitMsg(mAnswerMarks);
    if (mSubmitDialog == null) {
      SpannableString title = new SpannableString("提示");
      title.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      SpannableString right = new SpannableString("取消");
      right.setSpan(new ForegroundColorSpan(Color.parseColor("#3e87ff")), 0, right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      SpannableString left = new SpannableString("确定");
      left.setSpan(new ForegroundColorSpan(Color.parseColor("#3e87ff")), 0, left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mSubmitDialog = new EnsureDialog.Builder(mActivity)
          .setTitle(title)
          .setMsg(msg)
          .setLeft(right)
          .setRight(left)
          .build();
      mSubmitDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
        // Cancel needs no action here.
        @Override public void onLeft() {

        }

        @Override public void onRight() {
          saveMark(true);
        }
      });
    } else {
      mSubmitDialog.setMsg(msg);
    }
    mSubmitDialog.show();
  }

  private void showSubmitOk() {
    View view = getLayoutInflater().inflate(R.layout.ai_teacher_toast_submit_ok, null);
    Toast toast = new Toast(this);
    toast.setView(view);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.show();
    // Finishing is delayed 1500 ms so the success toast is seen first.
    Global.postDelay(new Runnable() {
      @Override public void run() {
        finish();
      }
    }, 1500);
  }

  /**
   * Both answers set mIsFinishOnSaved. "否" leaves at once through onBackPressed; "是" saves, and
   * the save callback leaves on success.
   */
  private void questionSave() {
    if (mSaveDialog == null) {
      mSaveDialog = new EnsureDialog.Builder(mActivity)
          .setMsg("您有评阅数据未保存，是否先保存再退出？")
          .setLeft("否")
          .setRight("是")
          .build();
      mSaveDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
        @Override public void onLeft() {
          mIsFinishOnSaved = true;
          onBackPressed();
        }

        @Override public void onRight() {
          mIsFinishOnSaved = true;
          saveMark(false);
        }
      });
    }
    mSaveDialog.show();
  }

  /**
   * Claims the package for Constant.sUserID, then turns on submit and save.
   */
  private void startMark() {
    PickPackage pickPackage = new PickPackage();
    pickPackage.setCallback(new OnResultCallback<Integer, String>() {

      @Override public void onSuccess(Integer state, Object extra) {
        if (isFinishing()) {
          return;
        }
        // States 0 and 1 both mean the claim succeeded. On 1, empty answers are scored 0; if any
        // changed, MarkContext refreshes its scores and the baseline is reset so the auto-zeros
        // are not seen as unsaved, and in that branch changeState(0) is not called.
        if (state == 0 || state == 1) {
          setRightTv("提交");
          findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
          if (state == 1) {
            if (MarkScoreUtil.updateScoreForEmptyAnswer(mAnswerMarks)) {
              mMarkContext.updateScore();
              ToastUtil.info(TIP);
              MarkScoreUtil.updateMarkFlag(mAnswerMarks);
              mOldMarkFlag = MarkScoreUtil.sMarkFlag;
            } else {
              mMarkContext.changeState(0);
            }
          } else {
            mMarkContext.changeState(0);
          }
          EventBus.post("TARGET_Teacher_MarkPackageActivity", null);
          EventBus.post("TARGET_Teacher_MarkScoreFragment", null);
          mPackageState = 1;
        } else if (state == -1) {
          onFailure("该阅卷包已被其他教师选取啦~");
        } else {
          if (extra == null) {
            onFailure("开始评阅失败");
          } else {
            onFailure(extra.toString());
          }
        }
      }

      @Override public void onFailure(String error) {
        // Skips the toast once the activity is finishing.
        if (isFinishing()) {
          return;
        }
        ToastUtil.fail(error);
      }

      @Override public boolean isCancel() {
        return false;
      }
    });
    pickPackage.request(Constant.sMarkSystemAddress, new String[]{mTaskId, mPackageId, Constant.sUserID});
  }
}
