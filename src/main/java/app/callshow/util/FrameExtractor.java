/*
 * Opens the video file at the given path with MediaMetadataRetriever and returns a single frame;
 * the method returns null when the retriever rejects the path.
 */
package app.callshow.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FrameExtractor {
    public static Bitmap extractFrame(String videoFilePath) throws java.io.IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFilePath);
            // With no time argument the retriever picks a representative frame for the whole
            // video.
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            // The release in finally frees the retriever on every path, including after a
            // successful return.
            retriever.release();
        }
        return null;
    }
}
