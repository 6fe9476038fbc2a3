package com.fennonix.lib.manager.model.vo;

import java.io.Serializable;

/**
 * Serializable so it can be passed in a Bundle or Intent. Keeping serialVersionUID at 1 keeps
 * compatible changes readable.
 */
public class AppVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String releaseNotes;
    private String url;
    private String version;
    private boolean compulsory;

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }

}
