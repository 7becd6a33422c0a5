package com.zenlavex.insta.Model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model for one video folder, as the folder scan stores it.
 */
public class AlbumDetail extends RealmObject {

    /**
     * Realm keeps at most one folder for each id.
     */
    @PrimaryKey
    private int id;
    private String foldername;
    /**
     * Setting this does not change the row's id, which is what identifies the folder.
     */
    private String folderPath;
    private int type;
    /**
     * The folder's thumbnail source: the path of one of its videos.
     */
    private String size;
    /**
     * Counts only the videos directly in the folder. Movies holding a.mp4 and b.mp4, with c.mp4 in
     * Movies/Trip, stores 2.
     */
    private int totalVideo;

    public void setId(int id) {
        this.id = id;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getTotalVideo() {
        return totalVideo;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }
}
