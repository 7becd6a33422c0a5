/*
 * Realm model for one listed video: each row holds a file path plus display data, keyed by
 * video_id. The fields are plain values behind getters and setters, and toString builds the text
 * the Details dialog shows.
 */
package com.zenlavex.insta.Model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VideoData extends RealmObject  {

    /**
     * Primary key: copyToRealmOrUpdate replaces a stored row that has the same id, so distinct
     * files need distinct ids; the scan gets them by starting above the highest stored id.
     */
    @PrimaryKey
    public long video_id;
    /**
     * The scan stores getAbsolutePath here; listing queries match it by substring, while the
     * Delete lookup needs an exact match.
     */
    public String path;
    public String title;
    /**
     * Display text from Utility.getFileSize, not a byte count.
     */
    public String size;
    /**
     * The status scan sets this field and every field below it to placeholders: duration "0",
     * empty strings and zero numbers.
     */
    public String duration;
    public String bucket_name;
    public String bucket_id;
    public int No_of_Video;
    public String video_thumnail;
    public String date;
    public long date1;
    public int height;
    public int width;
    public String mime_type;
    public String folderpath;

    public VideoData() {
    }

    public long getVideo_id() {
        return video_id;
    }

    public void setVideo_id(long video_id) {
        this.video_id = video_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getBucket_id() {
        return bucket_id;
    }

    public void setBucket_id(String bucket_id) {
        this.bucket_id = bucket_id;
    }

    public int getNo_of_Video() {
        return No_of_Video;
    }

    public void setNo_of_Video(int no_of_Video) {
        No_of_Video = no_of_Video;
    }

    public String getVideo_thumnail() {
        return video_thumnail;
    }

    public void setVideo_thumnail(String video_thumnail) {
        this.video_thumnail = video_thumnail;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDate1() {
        return date1;
    }

    public void setDate1(long date1) {
        this.date1 = date1;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getFolderpath() {
        return folderpath;
    }

    public void setFolderpath(String folderpath) {
        this.folderpath = folderpath;
    }

    @Override
    public String toString() {
        // Entries are separated by a blank line, giving Path=/x/clip.mp4, then Title=clip.mp4,
        // then Size= with the size text.
        return "Path="+path+"\n\nTitle="+title+"\n\nSize="+size;
    }
}
