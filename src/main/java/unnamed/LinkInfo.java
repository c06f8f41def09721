/*
 * Holds the result of fetchLinkInfo: the image and video URLs found, a success flag and an error
 * kind. By default it has no URLs, success is false and the error is INVALID_URL.
 */
package unnamed;

public class LinkInfo {
    private String imageUrl = null;
    private String videoUrl = null;
    /**
     * A boxed Boolean, so setSuccess(null) makes getSuccess return null.
     */
    private Boolean success = false;
    private LinkError errorCode = LinkError.INVALID_URL;

    public enum LinkError { INVALID_URL, CONNECT_FAIL };

    public void setErrorCode(LinkError code) {
        this.errorCode = code;
    }

    public void setSuccess(Boolean value) {
        this.success = value;
    }

    public void setImageUrl(String value) {this.imageUrl = value;}

    /**
     * Null and empty strings both count as no URL, here and in hasVideoUrl.
     */
    public boolean hasImageUrl() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    public void setVideoUrl(String value) {this.videoUrl = value;}

    public boolean hasVideoUrl() {
        return videoUrl != null && videoUrl.length() > 0;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public Boolean getSuccess() {
        return success;
    }

    public LinkError getErrorCode() {
        return errorCode;
    }
}
