// Stand-in for EditorFragmentAbstract of the WordPress editor fork the note editor is built on
// (org.wordpress.android.editor, not served by any registry): not the library itself, but the
// editor's contract as the note editor calls it: it holds the note's title and HTML content, adds
// media, swaps local media for uploaded URLs, and reports taps to the host screen.
package org.wordpress.android.editor;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.DragEvent;

import org.wordpress.android.util.helpers.MediaFile;

import java.util.ArrayList;

public abstract class EditorFragmentAbstract extends Fragment {

    /** What the user did in the editor, reported with the media id involved. */
    public enum TrackableEvent {
        IMAGE_VIEW
    }

    /** The host screen of the editor. */
    public interface EditorFragmentListener {
        void onEditorFragmentInitialized();

        void onSettingsClicked();

        void onAddMediaClicked();

        void onMediaRetryClicked(String mediaId);

        void onMediaUploadCancelClicked(String mediaId, boolean delete);

        void onFeaturedImageChanged(long mediaId);

        void onVideoPressInfoRequested(String videoId);

        String onAuthHeaderRequested(String url);

        void saveMediaFile(MediaFile mediaFile);

        void onTrackableEvent(TrackableEvent event);

        /** The user asks to add images from the gallery. */
        void onAddImageClicked();

        /** The user asks to take a photo. */
        void onTakePhotoClicked();

        /** The user asks to record audio. */
        void onRecordAudioClicked();

        /** The user tapped media (for an image: IMAGE_VIEW with its id). */
        void onMediaTapped(TrackableEvent event, String mediaId);

        /** The user tapped the link to the note's question. */
        void onQuestionLinkTapped(String questionId, String url);
    }

    /** The host screen when it accepts dragged media. */
    public interface EditorDragAndDropListener {
        void onMediaDropped(ArrayList<Uri> mediaUri);

        void onRequestDragAndDropPermissions(DragEvent dragEvent);
    }

    public abstract void setTitle(CharSequence text);

    public abstract void setContent(CharSequence text);

    public abstract CharSequence getTitle();

    /** The content as HTML. */
    public abstract CharSequence getContent();

    public abstract void setTitlePlaceholder(String placeholder);

    public abstract void setContentPlaceholder(String placeholder);

    /** Inserts an image or audio clip at the cursor (or the end), shown from mediaUrl. */
    public abstract void appendMediaFile(MediaFile mediaFile, String mediaUrl, Object imageLoader);

    public abstract void setFeaturedImageSupported(boolean supported);

    public abstract void setBlogSettingMaxImageWidth(String maxImageWidth);

    public abstract void setDebugModeEnabled(boolean enabled);

    public abstract void setEditable(boolean editable);

    public abstract void setEditMode();

    public abstract void setReadOnlyMode();

    /** Shows the held title and content again (after they were replaced from outside). */
    public abstract void reloadContent();

    /** Remembers where the cursor is, so media added next goes there. */
    public abstract void saveCursorPosition();

    /** A JSON object mapping audio URLs to local copies, used in place of those URLs. */
    public abstract void setAudioUrlMap(String json);

    public abstract void setQuestion(String questionId, String questionTitle, String questionType, String questionSource);

    /** An upload finished: media of that type referenced by localKey now points at webUrl. */
    public abstract void onMediaUploaded(MediaFile.MediaType type, String localKey, String webUrl);
}
