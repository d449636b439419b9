package com.melsania.videoplayer.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Gives the Uri that the player reads a video file through: its media-store entry when the
 * media store has one, else the file itself.
 */
public class FileUriResolver {

    public static Uri getUri(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(VideoLoader.VIDEOS,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(VideoLoader.VIDEOS, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return Uri.fromFile(file);
    }
}
