package models;

/**
 * A folder that holds videos, with how many it holds directly and their total size in bytes.
 */
public class VideoFolder {

    private final String name;
    private final String path;
    private int videoCount;
    private long size;

    public VideoFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /** Counts one more video of the given size in this folder. */
    public void addVideo(long sizeBytes) {
        videoCount++;
        size += sizeBytes;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getSize() {
        return size;
    }
}
