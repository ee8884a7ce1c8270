package com.zenreren.ai.test.examination.dao.file;

/**
 * 文件传输回调
 *
 */
public interface TransferCallback {

    /**
     * 文件正在上传、下载
     *
     * @param progress 进度
     */
    void onTransfer(double progress);

    /**
     * 文件上传、下载完成
     */
    void onTransferComplete();

    /**
     * 文件上传、下载失败
     *
     * @param message 描述
     */
    void onTransferFail(String message);
}
