/*
 * Answers whether the device has a usable camera by facing. Each check scans the cameras for the
 * first one with the requested facing, then tries to open and release it, so a camera that exists
 * but cannot be opened, for example because it is busy, counts as absent.
 */
package com.zenreren.ai.test.base.lib;

import android.hardware.Camera;

/**
 * 相机设备的检查工具.
 */
public class CameraCheckUtil {
    /**
     * 检验设备使否有摄像头.
     * @return  是否有摄像头.
     * */
    public static boolean hasCamera() {
        // Checks the back camera first; the front camera is opened only if no back camera can be
        // used.
        return hasBackFacingCamera() || hasFrontFacingCamera();
    }

    /**
     * 检验设备是否有后置摄像头
     * @return 是否有后置摄像头.
     * */
    public static boolean hasBackFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * 检验设备是否有前置摄像头.
     * @return 是否有前置摄像头.
     * */
    public static boolean hasFrontFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static boolean checkCameraFacing(final int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                // Only the first camera of the matching facing is tested; a later camera with the
                // same facing is not tried if this one fails to open.
                return isCameraCanUse(i);
            }
        }
        return false;
    }

    /**
     * 检验摄像头是否可用（摄像头被占用时也不可用）
     * @param i 摄像头索引
     * @return 是否可用
     * */
    private static boolean isCameraCanUse(int i) {
        Camera camera = null;
        try {
            camera = Camera.open(i);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releasing in finally frees the camera at once, so the check leaves it free for its
            // real user.
            if (null != camera) {
                camera.release();
            }
        }
        return true;
    }
}
