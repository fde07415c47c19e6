package com.solritra.otto.events;

/**
 * Event reporting download progress, keyed by the provider's audiobook id string rather than by a
 * library object.
 */
public class LibraryAudiobookDownloadProgressEvent {

    private String providerAudiobookId;
    /**
     * Boxed and unchecked, so it may be null or fall outside 0 to 100. Listeners must validate it
     * themselves.
     */
    private Integer percentage;

    public LibraryAudiobookDownloadProgressEvent(String providerAudiobookId, Integer percentage) {
        this.providerAudiobookId = providerAudiobookId;
        this.percentage = percentage;
    }

    public String getProviderAudiobookId() {
        return providerAudiobookId;
    }

    public void setProviderAudiobookId(String providerAudiobookId) {
        this.providerAudiobookId = providerAudiobookId;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }
}
