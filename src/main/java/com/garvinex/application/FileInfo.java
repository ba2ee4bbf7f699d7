/*
 * Holds seven values that describe either a file entry or a media bucket, set once by the
 * constructor and read through two sets of getters over the same fields. The bucket getters are
 * aliases of the file getters. So a bucket's folder path must be passed as fileName, its file
 * count as fileType, and so on, for each getter to return the intended value.
 */
package com.garvinex.application;

public class FileInfo {
    int type;
    long size;
    String date;
    String extension;
    private String name;
    private String path;
    private String permissions;

    /**
     * No argument is checked; each value, null included, is stored as given.
     */
    public FileInfo(String fileName, String filePath, int fileType, long length, String date, String extension, String permission) {
        name = fileName;
        path = filePath;
        type = fileType;
        size = length;
        this.date = date;
        this.extension = extension;
        permissions = permission;

    }

    public String getPath() {
        return path;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }

    // A media bucket fills the same seven slots: folder path, thumbnail path, file count, bucket
    // id, bucket name, category and date taken.
    public String getFolderPath() {
        return name;
    }

    public String getThumbnailPath() {
        return path;
    }

    public int getFileCount() {
        return type;
    }

    public long getBucketId() {
        return size;
    }

    public String getBucketName() {
        return date;
    }

    public String getDateTaken() {
        return permissions;
    }


}
