/*
 * Holds one media-store video as fixed values: its path and size in bytes stay raw, while the date
 * added and duration are text formatted by VideoLoader, and the size is formatted on each call.
 */
package models;

import com.melsania.videoplayer.Utils.FileSizeFormatter;

import java.io.Serializable;

/**
 * One video of the media store. Serializable, since the list travels to the player in the
 * "video_list" bundle. The values shown as text are Strings, already formatted.
 */
public class VideoItem implements Serializable {

    private final String title;
    private final String name;
    private final String path;
    /**
     * Text in "yyyy-MM-dd HH:mm" form, as VideoLoader writes it.
     */
    private final String dateAdded;
    private final String mimeType;
    private final String resolution;
    /**
     * Elapsed-time text such as "01:35", not a number of milliseconds.
     */
    private final String duration;
    /**
     * The raw byte count that VideoFolder.addVideo adds up for its folder total.
     */
    private final long sizeBytes;

    public VideoItem(String title, String name, String path, String dateAdded, String mimeType,
                     String resolution, String duration, long sizeBytes) {
        this.title = title;
        this.name = name;
        this.path = path;
        this.dateAdded = dateAdded;
        this.mimeType = mimeType;
        this.resolution = resolution;
        this.duration = duration;
        this.sizeBytes = sizeBytes;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getFormattedSize() {
        // Uses 1024-byte units: 1536 bytes give "1.5 KB".
        return FileSizeFormatter.format(sizeBytes, false);
    }
}
