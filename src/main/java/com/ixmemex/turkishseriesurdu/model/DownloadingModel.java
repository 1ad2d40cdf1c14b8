/*
 * Gson serializes these fields by name into the DOWNLOAD_LIST JSON, so renaming a field changes
 * the stored keys, such as id and name, that other code parses back.
 */
package com.ixmemex.turkishseriesurdu.model;

/**
 * One running download as stored in DOWNLOAD_LIST.
 */
public class DownloadingModel {
    /**
     * Kept as a string, though the tests read it back as the number that PRDownloader uses as the
     * download id.
     */
    private String id;
    private String name;
    private String progressTotal;
    private String progressInMb;
    private int progressInPercentage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgressTotal(String progressTotal) {
        this.progressTotal = progressTotal;
    }

    public void setProgressInMb(String progressInMb) {
        this.progressInMb = progressInMb;
    }

    public void setProgressInPercentage(int progressInPercentage) {
        this.progressInPercentage = progressInPercentage;
    }
}
