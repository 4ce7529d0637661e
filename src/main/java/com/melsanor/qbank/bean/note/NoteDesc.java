package com.melsanor.qbank.bean.note;

import android.content.Context;

import com.google.gson.Gson;
import com.melsanor.qbank.bean.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a note's html holds, kept beside it as its keys (JSON of this class): the title, a short
 * plain-text desc, the images and voices the html shows, and the linked question's title, type
 * and source. Images and voices are local uris until uploaded, then http urls.
 */
public class NoteDesc implements Serializable {
    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern AUDIO = Pattern.compile("<audio\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern DURATION = Pattern.compile("\\bdata-duration\\s*=\\s*[\"']([0-9.]+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final int DESC_LENGTH = 100;

    private String title;
    private String desc;
    private List<String> images;
    private List<VoicesDesc> voices;
    private String qtitle;
    private String qtype;
    private String qsource;

    /**
     * The keys of the note's current content (the same state Note.getContent reads).
     */
    public NoteDesc(Note note) {
        this(note, true);
    }

    /**
     * With isOriginState the keys of the note's current content, otherwise the keys of its html.
     */
    public NoteDesc(Note note, boolean isOriginState) {
        this(note == null ? null : isOriginState ? contentKeys(note) : note.getKeys());
    }

    public NoteDesc(String keys) {
        if (keys == null || keys.trim().isEmpty()) {
            return;
        }
        try {
            NoteDesc d = new Gson().fromJson(keys, NoteDesc.class);
            if (d != null) {
                title = d.title;
                desc = d.desc;
                images = d.images;
                voices = d.voices;
                qtitle = d.qtitle;
                qtype = d.qtype;
                qsource = d.qsource;
            }
        } catch (Exception ignore) {
        }
    }

    private static String contentKeys(Note note) {
        switch (note.getState()) {
            case ORIGIN:
            case NEED_UPDATE:
                return note.getOriginKeys();
            case MODIFIED:
            case CONFLICT:
                return note.getModifyKeys();
            default:
                return note.getKeys();
        }
    }

    /**
     * Takes the title, and the images, voices and desc of the html.
     */
    public void initFromHtml(String title, String html) {
        this.title = title;
        this.images = getImagesFormHtml(html);
        this.voices = getVoicesFromHtml(html);
        String text = toText(html);
        this.desc = text.length() > DESC_LENGTH ? text.substring(0, DESC_LENGTH) : text;
    }

    /**
     * Links the note to the question: its title as text, its type's name and its source.
     */
    public void initQuestion(Context context, Question question) {
        if (question == null) {
            return;
        }
        qtitle = toText(question.getTitle());
        qtype = question.getTitleFromQuestionType(context);
        qsource = question.getSource();
    }

    public String getKeysString() {
        return new Gson().toJson(this);
    }

    /**
     * True when every image and voice has been uploaded (has an http url).
     */
    public boolean isUploadDone() {
        if (images != null) {
            for (String image : images) {
                if (image != null && !image.startsWith("http")) {
                    return false;
                }
            }
        }
        if (voices != null) {
            for (VoicesDesc voice : voices) {
                if (voice != null && voice.getUrl() != null && !voice.getUrl().startsWith("http")) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getImageCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * The src of each img of the html, in order.
     */
    public static List<String> getImagesFormHtml(String html) {
        List<String> list = new ArrayList<>();
        if (html != null) {
            Matcher m = IMG.matcher(html);
            while (m.find()) {
                list.add(m.group(1));
            }
        }
        return list;
    }

    /**
     * Each audio of the html: its src and its data-duration in seconds (0 when absent).
     */
    static List<VoicesDesc> getVoicesFromHtml(String html) {
        List<VoicesDesc> list = new ArrayList<>();
        if (html != null) {
            Matcher m = AUDIO.matcher(html);
            while (m.find()) {
                Matcher src = SRC.matcher(m.group());
                if (src.find()) {
                    Matcher d = DURATION.matcher(m.group());
                    list.add(new VoicesDesc(src.group(1), d.find() ? Float.parseFloat(d.group(1)) : 0));
                }
            }
        }
        return list;
    }

    private static String toText(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getImages() {
        return images;
    }

    public List<VoicesDesc> getVoices() {
        return voices;
    }

    public String getQtitle() {
        return qtitle;
    }

    public String getQtype() {
        return qtype;
    }

    public String getQsource() {
        return qsource;
    }
}
