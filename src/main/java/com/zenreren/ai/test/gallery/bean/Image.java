/*
 * Holds one local image's folder name, path, file name and size, and derives the key used to group
 * images by folder.
 */
package com.zenreren.ai.test.gallery.bean;

import java.io.File;

/**
 * 本地图片信息
 */
public class Image {
    /**
     * 所在文件夹的名称
     */
    private String dir;
    /**
     * 图片的绝对路径
     */
    private String path;
    /**
     * 图片文件名
     */
    private String name;
    /**
     * 图片大小（字节）
     */
    private String size;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 分组的键：图片所在文件夹的路径，同名的不同文件夹分开
     */
    public String getKey() {
        // For /a/b/c.jpg the key is /a/b. A bare name such as c.jpg has no parent, so the key
        // falls back to the folder name.
        String parent = new File(path).getParent();
        return parent != null ? parent : dir;
    }
}
