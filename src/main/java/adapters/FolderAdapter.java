/*
 * Fills each list row with a folder's name, its video count as "N videos" and its total size in
 * 1024-byte units, using the row handling of SelectableAdapter. removeFolders edits the list that
 * the adapter shares with its caller, so the caller's list loses the same entries.
 */
package adapters;

import android.content.Context;
import android.widget.TextView;

import com.melsania.videoplayer.Utils.FileSizeFormatter;

import java.util.Iterator;
import java.util.List;

import models.VideoFolder;

/**
 * Rows of video folders: name, video count and size.
 */
public class FolderAdapter extends SelectableAdapter<VideoFolder> {

    public FolderAdapter(Context context, List<VideoFolder> folders) {
        super(context, folders);
    }

    @Override
    void bind(VideoFolder folder, TextView title, TextView detail, TextView size) {
        title.setText(folder.getName());
        detail.setText(folder.getVideoCount() + " videos");
        // With false, sizes use 1024-byte units: 1024 + 2048 bytes give "3.0 KB".
        size.setText(FileSizeFormatter.format(folder.getSize(), false));
    }

    /** Drops the folders at the given paths from the list. */
    public void removeFolders(List<String> paths) {
        // Removing through the iterator is what allows dropping entries while walking the list; a
        // remove on the list inside a for-each loop would throw ConcurrentModificationException.
        Iterator<VideoFolder> folders = items.iterator();
        while (folders.hasNext()) {
            // Paths must match exactly, as whole strings.
            if (paths.contains(folders.next().getPath())) {
                folders.remove();
            }
        }
    }
}
