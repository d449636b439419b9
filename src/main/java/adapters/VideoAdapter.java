/*
 * Fills each grid cell with a video's title, duration text and formatted size, using
 * SelectableAdapter's rows; removeVideos drops entries from the list shared with the caller.
 */
package adapters;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import models.VideoItem;

/**
 * Grid cells of videos: title, duration and size.
 */
public class VideoAdapter extends SelectableAdapter<VideoItem> {

    public VideoAdapter(Context context, List<VideoItem> videos) {
        super(context, videos);
    }

    @Override
    void bind(VideoItem video, TextView title, TextView detail, TextView size) {
        title.setText(video.getTitle());
        detail.setText(video.getDuration());
        size.setText(video.getFormattedSize());
    }

    public void removeVideos(List<VideoItem> videos) {
        // VideoItem has no equals of its own, so only the very same objects held in the list are
        // removed.
        items.removeAll(videos);
    }
}
