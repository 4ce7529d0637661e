// Stand-in for EditorFragment of the WordPress editor fork the note editor is built on
// (org.wordpress.android.editor, not served by any registry): not the library itself. Where the
// library edits rich text in a web view, this keeps the note's title and HTML as editable text: media are
// added as <img>/<audio> tags, uploads swap local references for web URLs, and a row of buttons asks
// the host screen for images, a photo or a recording.
package org.wordpress.android.editor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.android.util.helpers.MediaFile;

import java.util.Iterator;

public class EditorFragment extends EditorFragmentAbstract {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditorFragmentListener listener;
    private EditText titleView;
    private EditText contentView;
    private TextView questionView;
    private View toolbar;
    private CharSequence title = "";
    private String content = "";
    private String titlePlaceholder;
    private String contentPlaceholder;
    private String questionId;
    private boolean editable = true;
    private int savedCursor = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorFragmentListener) {
            listener = (EditorFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        questionView = new TextView(context);
        questionView.setVisibility(View.GONE);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !TextUtils.isEmpty(questionId)) {
                    listener.onQuestionLinkTapped(questionId, null);
                }
            }
        });
        root.addView(questionView);

        titleView = new EditText(context);
        titleView.setSingleLine(true);
        titleView.setHint(titlePlaceholder);
        titleView.setText(title);
        root.addView(titleView);

        contentView = new EditText(context);
        contentView.setHint(contentPlaceholder);
        contentView.setText(content);
        root.addView(contentView, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.addView(button(context, "图片", 0));
        bar.addView(button(context, "拍照", 1));
        bar.addView(button(context, "录音", 2));
        toolbar = bar;
        root.addView(bar);
        applyEditable();
        return root;
    }

    private Button button(Context context, String text, final int action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                saveCursorPosition();
                if (action == 0) {
                    listener.onAddImageClicked();
                } else if (action == 1) {
                    listener.onTakePhotoClicked();
                } else {
                    listener.onRecordAudioClicked();
                }
            }
        });
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onEditorFragmentInitialized();
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        title = text == null ? "" : text;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        if (titleView != null) {
            title = titleView.getText().toString();
        }
        return title;
    }

    @Override
    public void setContent(CharSequence text) {
        content = text == null ? "" : text.toString();
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public CharSequence getContent() {
        if (contentView != null) {
            content = contentView.getText().toString();
        }
        return content;
    }

    @Override
    public void setTitlePlaceholder(String placeholder) {
        titlePlaceholder = placeholder;
        if (titleView != null) {
            titleView.setHint(placeholder);
        }
    }

    @Override
    public void setContentPlaceholder(String placeholder) {
        contentPlaceholder = placeholder;
        if (contentView != null) {
            contentView.setHint(placeholder);
        }
    }

    @Override
    public void appendMediaFile(MediaFile mediaFile, String mediaUrl, Object imageLoader) {
        String id = mediaFile.getMediaId();
        String tag = mediaFile.getMediaType() == MediaFile.MediaType.AUDIO
                ? "<audio src=\"" + mediaUrl + "\" id=\"" + id + "\"></audio>"
                : "<img src=\"" + mediaUrl + "\" id=\"" + id + "\" />";
        String html = getContent().toString();
        int at = savedCursor >= 0 && savedCursor <= html.length() ? savedCursor : html.length();
        setContent(html.substring(0, at) + tag + html.substring(at));
        savedCursor = at + tag.length();
    }

    /** The upload of the media inserted as localMediaId finished; it is now shown from the file's URL. May be called off the main thread. */
    public void onMediaUploadSucceeded(final String localMediaId, final MediaFile mediaFile) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                replaceReference(localMediaId, mediaFile.getFileURL());
            }
        });
    }

    @Override
    public void onMediaUploaded(MediaFile.MediaType type, String localKey, String webUrl) {
        replaceReference(localKey, webUrl);
    }

    private void replaceReference(String from, String to) {
        if (TextUtils.isEmpty(from) || to == null) {
            return;
        }
        String html = getContent().toString();
        if (html.contains("src=\"" + from + "\"")) {
            setContent(html.replace("src=\"" + from + "\"", "src=\"" + to + "\""));
        } else if (html.contains("id=\"" + from + "\"")) {
            // the media was inserted under this id: point its src at the new URL
            setContent(html.replaceAll("src=\"[^\"]*\"( id=\"" + java.util.regex.Pattern.quote(from) + "\")",
                    "src=\"" + java.util.regex.Matcher.quoteReplacement(to) + "\"$1"));
        }
    }

    @Override
    public void setAudioUrlMap(String json) {
        try {
            JSONObject map = new JSONObject(json);
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                String key = keys.next();
                replaceReference(key, map.getString(key));
            }
        } catch (JSONException ignored) {
            // not a map: nothing to replace
        }
    }

    @Override
    public void setQuestion(String questionId, String questionTitle, String questionType, String questionSource) {
        this.questionId = questionId;
        if (questionView != null) {
            boolean has = !TextUtils.isEmpty(questionId) && !TextUtils.isEmpty(questionTitle);
            questionView.setText(questionType + " " + questionTitle + " " + questionSource);
            questionView.setVisibility(has ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This setter has an empty body in this stub, as do setBlogSettingMaxImageWidth and
     * setDebugModeEnabled below, so featured-image support, the maximum image width and debug mode
     * change nothing here, while the library's web-view editor keeps and applies these settings.
     */
    @Override
    public void setFeaturedImageSupported(boolean supported) {
    }

    @Override
    public void setBlogSettingMaxImageWidth(String maxImageWidth) {
    }

    @Override
    public void setDebugModeEnabled(boolean enabled) {
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        applyEditable();
    }

    @Override
    public void setEditMode() {
        setEditable(true);
    }

    @Override
    public void setReadOnlyMode() {
        setEditable(false);
    }

    private void applyEditable() {
        if (contentView != null) {
            titleView.setEnabled(editable);
            contentView.setEnabled(editable);
            toolbar.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void reloadContent() {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public void saveCursorPosition() {
        savedCursor = contentView != null ? contentView.getSelectionStart() : -1;
    }
}
