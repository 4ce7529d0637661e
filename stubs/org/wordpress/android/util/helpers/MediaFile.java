// Stand-in for the MediaFile helper of the WordPress editor fork the note editor is built on
// (org.wordpress.android, not served by any registry): not the library itself. One image or audio
// clip placed in a note: its id, type, local path and web URL.
package org.wordpress.android.util.helpers;

public class MediaFile {

    /** What a media file holds; stored by name (toString) and read back with fromString. */
    public enum MediaType {
        IMAGE, AUDIO;

        public static MediaType fromString(String value) {
            return value == null ? null : valueOf(value);
        }
    }

    private String mediaId;
    private MediaType mediaType;
    private String filePath;
    private String fileURL;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** Where the file is on this device (a file URI); the editor finds inserted media by it. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** Where the file is on the web once uploaded (or the URL to show it from). */
    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }
}
