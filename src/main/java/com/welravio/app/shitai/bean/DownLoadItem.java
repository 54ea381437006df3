/*
 * Row of the download table, mapped by the xUtils column annotations, plus the live fetch object
 * of a running download. The setters are written as a download moves from one status to the next,
 * and the getters are read back for display.
 */
package com.welravio.app.shitai.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.welravio.app.shitai.common.DBUtil;
import com.yanjun.framework.download.SiteFileFetch;

/**
 * A download record, stored in the download table (matched by key, type and status) and shown in
 * the download lists. status is one of "wait", "loading", "pause" or "over"; sizes are in bytes.
 * fileFetch is the running fetch and is never stored or serialized.
 */
public class DownLoadItem extends DBUtil.EntityBase {
    @Column(column = "title")
    private String title;
    @Column(column = "url")
    private String url;
    @Column(column = "path")
    private String path;
    @Column(column = "thumbnails")
    private String thumbnails;
    /**
     * type has a setter but no getter here.
     */
    @Column(column = "type")
    private String type;
    @Column(column = "status")
    private String status;
    /**
     * Progress is downloadSize over totalSize, e.g. 512000 of 2048000 bytes is 25%; a new item has
     * both at 0, so a division must guard against a totalSize of 0.
     */
    @Column(column = "downloadSize")
    private long downloadSize;
    @Column(column = "totalSize")
    private long totalSize;
    /**
     * After a record is loaded from the table this is null until setFileFetch is called again.
     */
    private transient SiteFileFetch fileFetch;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public SiteFileFetch getFileFetch() {
        return fileFetch;
    }

    public void setFileFetch(SiteFileFetch fileFetch) {
        this.fileFetch = fileFetch;
    }
}
