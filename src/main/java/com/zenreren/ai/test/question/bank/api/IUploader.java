/*
 * Host-supplied uploader taking a list of file paths and reporting through an OnResultCallback
 * typed with a String array and a String.
 */
package com.zenreren.ai.test.question.bank.api;

import com.zenreren.ai.test.base.net.OnResultCallback;

import java.util.ArrayList;

public interface IUploader {

    void upload(ArrayList<String> paths, OnResultCallback<String[], String> callback);

    void setRecordUpload();
}
