/*
 * Bundles a folder path with a list of file names for a set of attachments, plus a list of
 * download names and a single file name. Three constructors let callers fill none, two or all four
 * fields, and the setters can complete the rest later.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.List;

public class Attachments implements Serializable {

    private String path;
    private List<String> filesName;
    private List<String> downloadFilesName;
    private String normalFileName;

    /**
     * Leaves downloadFilesName and normalFileName null, so callers of their getters must handle
     * null after this constructor.
     */
    public Attachments(String path, List<String> filesName) {
        this.path = path;
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // through this object.
        this.filesName = filesName;
    }

    public Attachments(String path, List<String> filesName, List<String> downloadFilesName, String normalFileName) {
        this.path = path;
        this.filesName = filesName;
        this.downloadFilesName = downloadFilesName;
        this.normalFileName = normalFileName;
    }

    public Attachments() {
    }

    public List<String> getDownloadFilesName() {
        return downloadFilesName;
    }

    public List<String> getFilesName() {
        return filesName;
    }

    public String getNormalFileName() {
        return normalFileName;
    }

    public String getPath() {
        return path;
    }

    public void setDownloadFilesName(List<String> downloadFilesName) {
        this.downloadFilesName = downloadFilesName;
    }

    public void setFilesName(List<String> filesName) {
        this.filesName = filesName;
    }

    public void setNormalFileName(String normalFileName) {
        this.normalFileName = normalFileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Prints only path and filesName; the download names and normalFileName are left out.
     */
    @Override
    public String toString() {
        return "Attachments{" +
                "path='" + path + '\'' +
                ", filesName=" + filesName +
                '}';
    }
}
