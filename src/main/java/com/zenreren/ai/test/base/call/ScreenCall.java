/*
 * Chooses the screen-data request by Constant.sUserType: type 2 runs GetExamSearchData and stores
 * the result in StuScreen.sScreen, and type 1 runs GetMainFilterCondition and stores it in
 * TeaScreen.sScreen. Any other type fails at once. The caller only learns success or failure; the
 * data itself is read from those static fields, not from the callback arguments.
 */
package com.zenreren.ai.test.base.call;

import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;

/**
 * 学生、老师用统一的模型调用.
 * */
public class ScreenCall {
    public void loadScreen(final OnResultCallback<Void,String> callback){
        if (Constant.sUserType == 2) {
            GetExamSearchData getExamSearchData = new GetExamSearchData();
            // The wrapper forwards isCancel to the caller's callback, so cancelling the outer
            // callback also stops the inner call from delivering.
            getExamSearchData.setCallback(new OnResultCallback<StuScreen, String>() {
                @Override
                public void onSuccess(StuScreen screen, Object o) {
                    // The static field is set before the caller is notified, so it is already
                    // filled when callback.onSuccess runs.
                    StuScreen.sScreen = screen;
                    callback.onSuccess(null,null);
                }

                @Override
                public void onFailure(String s) {
                    // The reason string is dropped; the caller always receives null on failure.
                    callback.onFailure(null);
                }

                @Override
                public boolean isCancel() {
                    return callback.isCancel();
                }
            });
            getExamSearchData.request(Constant.sSystemAddress, new String[]{
                    Constant.sToken
            });
        } else if (Constant.sUserType == 1) {
            GetMainFilterCondition getMainFilterCondition = new GetMainFilterCondition();
            getMainFilterCondition.setCallback(new OnResultCallback<TeaScreen, String>() {
                @Override
                public void onSuccess(TeaScreen teaScreen, Object o) {
                    TeaScreen.sScreen = teaScreen;
                    callback.onSuccess(null,null);
                }

                @Override
                public void onFailure(String s) {
                    callback.onFailure(null);
                }

                @Override
                public boolean isCancel() {
                    return callback.isCancel();
                }
            });
            getMainFilterCondition.request(Constant.sSystemAddress, new String[]{
                    Constant.sToken
            });
        } else {
            // Unlike the request paths, this failure is reported synchronously on the calling
            // thread.
            callback.onFailure(null);
        }
    }
}
