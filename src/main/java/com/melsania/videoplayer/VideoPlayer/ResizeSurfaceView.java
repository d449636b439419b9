package com.melsania.videoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface that the video is drawn on, sized for a scale mode.
 */
public class ResizeSurfaceView extends SurfaceView {

    public static final String FIT_SCREEN = "Fit Screen";
    public static final String CROP = "Crop";
    public static final String STRETCH = "Stretch";
    public static final String ORIGINAL = "Original";

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the view in an area of width x height for a video of videoWidth x videoHeight:
     * FIT_SCREEN keeps the video's shape inside the area, CROP keeps it and covers the area,
     * STRETCH fills the area and ORIGINAL takes the video's own size. Any other mode fits.
     */
    public void adjustSize(int width, int height, int videoWidth, int videoHeight, String mode) {
        float widthScale = width / (float) videoWidth;
        float heightScale = height / (float) videoHeight;
        float scale = CROP.equals(mode) ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (STRETCH.equals(mode)) {
            params.width = width;
            params.height = height;
        } else if (ORIGINAL.equals(mode)) {
            params.width = videoWidth;
            params.height = videoHeight;
        } else {
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        setLayoutParams(params);
    }

    /** Sets the surface's buffer to the video's own size. */
    public void setVideoSize(int videoWidth, int videoHeight) {
        getHolder().setFixedSize(videoWidth, videoHeight);
    }
}
