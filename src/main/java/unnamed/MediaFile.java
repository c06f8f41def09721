/*
 * Holds one media item: its timestamp, title, URL, video flag and a download id. The constructor
 * does not set the id, so it stays 0 until setId; removeDownloadItem matches on this id and
 * ignores 0.
 */
package unnamed;

/**
 * Model class for the media files
 */
public class MediaFile {

    private String url;
    private long timestamp;
    private String title;
    private long id;
    private boolean video;

    public MediaFile(long timestamp, String title, String url, boolean video) {
        this.title = title;
        this.url = url;
        this.video = video;
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Returns the primitive timestamp boxed as a Long.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public long getId() {
        return id;
    }

}
