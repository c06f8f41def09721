package unnamed;

/**
 * Model class for the media files
 */
public class MediaFile {

    private String url;
    private long timestamp;
    private String title;
    private long id;
    private boolean completed;

    /**
     * The id is not set here and stays 0 until setId is called. removeDownloadItem ignores id 0.
     */
    public MediaFile(long timestamp, String title, String url, boolean completed) {
        this.title = title;
        this.url = url;
        this.completed = completed;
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
        return completed;
    }

    /**
     * Returns a boxed Long, which unboxes automatically where a long is expected.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public long getId() {
        return id;
    }

}
