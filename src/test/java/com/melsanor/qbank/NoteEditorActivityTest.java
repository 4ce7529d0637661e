/*
 * Walks the note editor through the flows a quiz question's note button starts: typing a title and
 * body, adding an image, a photo passed through graffiti and a voice clip, saving, reopening, and
 * settling a sync conflict. Each test signs in a fresh account with MineTestAccess.login and
 * builds NoteEditorActivity from a NoteNode intent. The editor's fields and buttons are found by
 * walking its view tree; because collect goes in pre-order, the first EditText is the title and
 * the second the body. Activities the editor starts for a result are built by hand, and their
 * result codes and intents are fed back with receiveResult. Saved notes are read back from the
 * application's ObjectBox note box.
 */
package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.note.Note_;
import com.melsanor.qbank.fragment.NoteListFragment;
import com.melsanor.qbank.fragment.NoteListFragmentTest;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.RecordManager;
import com.lzy.imagepicker.ui.GraffitiActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.objectbox.query.QueryBuilder;

/** The note editor, opened as QuizActivity's note button opens it, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class NoteEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent QuizActivity.openNoteEditor builds: the node as a Parcelable, editable. */
    private Intent quizNoteIntent(Note note) {
        // NoteNode is cast to Parcelable to pick the Parcelable overload of putExtra; KEY_EDITABLE
        // set to true opens the editor for writing, while the read-only intents in the later tests
        // leave it out.
        return new Intent(app, NoteEditorActivity.class)
                .putExtra("KEY_CONTENT", (android.os.Parcelable) new NoteNode(note, new NoteDesc(note)))
                .putExtra("KEY_EDITABLE", true);
    }

    @Test
    public void writeNoteWithImageFromQuizQuestionThenFindAndEditIt() throws Exception {
        TestEnv.assumeObjectBox();
        LoginInfo user = MineTestAccess.login(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Note fresh = new Note();
        // Question id 50001 links the note to its question and, together with the uid, is the key
        // the lookup after the reload queries by.
        fresh.setQid(50001L);
        fresh.setUid(user.getUid());
        ActivityController<NoteEditorActivity> editor =
                Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(fresh)).setup();
        NoteEditorActivity screen = editor.get();
        ViewGroup page = (ViewGroup) screen.findViewById(R.id.editorFragment);
        edits(page)[0].setText("教育观");
        edits(page)[1].setText("学生是发展的人");
        screen.onBackPressed(); // give up editing? 取消 closes the dialog and stays
        android.app.Dialog giveUp = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // In this first dialog tvOk keeps editing: the dialog closes and the activity does not
        // finish. At the end of the test, tvCancel is the button that leaves the editor.
        giveUp.findViewById(R.id.tvOk).performClick();
        assertFalse(giveUp.isShowing() || screen.isFinishing());

        // 图片: the picker (stand-in) asks the system for an image, copies it and hands it back
        buttons(page, "图片").performClick();
        // Runs the work the click posted to the main looper, so the picker's start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's class comes from the started intent's component, and it is built with that
        // same intent so it gets the editor's extras.
        ActivityController<Activity> picker = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(pick.getComponent().getClassName()), pick).setup();
        File png = new File(app.getCacheDir(), "board.png");
        // A 40 by 30 PNG in the cache directory is returned as the gallery's pick, its file URI
        // going back as the result data.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        // The picker must take this result, finish, and set its own result, which is then handed
        // to the editor.
        shadowOf(picker.get()).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.get().isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // Waits, for at most MineTestAccess.waitFor's 10 s, until the body's HTML holds an img tag
        // pointing at a local file.
        MineTestAccess.waitFor(() -> edits(page)[1].getText().toString().contains("<img src=\"file:"));

        screen.findViewById(R.id.headerMenu2).performClick(); // 完成
        assertTrue(screen.isFinishing());
        // Runs the first editor through the rest of its lifecycle before the store is closed under
        // it.
        editor.pause().stop().destroy();

        // a fresh start of the store: the note is found again as QuizActivity looks it up
        CustomApplication application = (CustomApplication) app;
        // Closing the store and clearing CustomApplication's private boxStore field by reflection
        // leaves the application with no open store; the query below relies on getNoteBox opening
        // it again, so the note must have been written to the store rather than held only in
        // memory.
        application.getBoxStore().close();
        Field store = CustomApplication.class.getDeclaredField("boxStore");
        store.setAccessible(true);
        store.set(application, null);
        // Looks the note up by user id, compared case-sensitively, and question id 50001.
        Note saved = application.getNoteBox().query()
                .equal(Note_.uid, user.getUid(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                .equal(Note_.qid, 50001L).build().findFirst();
        assertNotNull(saved);
        // A newly saved note is left in UPLOADING state; its title comes from the note's keys, and
        // the one image counted is the PNG added above.
        assertEquals(Note.UPLOAD_STATE.UPLOADING, saved.getUploadeState());
        assertEquals("教育观", new NoteDesc(saved).getTitle());
        assertEquals(1, new NoteDesc(saved).getImageCount());

        editor = Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(saved)).setup();
        ViewGroup page2 = (ViewGroup) editor.get().findViewById(R.id.editorFragment);
        assertEquals("教育观", edits(page2)[0].getText().toString());
        // append keeps the existing body and adds to its end, so endsWith on getModify shows the
        // edit reached the stored modify text.
        edits(page2)[1].append("，具有发展的潜能");
        editor.get().findViewById(R.id.headerMenu2).performClick();
        Note edited = application.getNoteBox().get(saved.getId());
        assertTrue(edited.getModify().endsWith("具有发展的潜能"));
        // Still one note in the box: saving the reopened note updated it instead of adding a
        // second.
        assertEquals(1, application.getNoteBox().count());

        // the linked question opens in QuestionActivity
        editor = Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(edited)).setup();
        NoteEditorActivity third = editor.get();
        // Empties the application's queue of started activities; getNextStartedActivity removes an
        // entry on each call, so the loop needs no body and only starts made after it are seen
        // later.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' starts (the first note's rating prompt)
        }
        // onScreen fails unless the question info area is shown with a size, so the click is one a
        // user could make.
        MineTestAccess.onScreen(third.findViewById(R.id.containerQInfo)).performClick();
        // The question screen starts after the click, not during it, so the test waits until an
        // intent is queued.
        MineTestAccess.waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        assertEquals(QuestionActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        third.onBackPressed(); // give up editing: 确定 closes the dialog and the editor
        giveUp = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        giveUp.findViewById(R.id.tvCancel).performClick();
        assertTrue(!giveUp.isShowing() && third.isFinishing());
    }

    @Test
    public void photoThroughGraffitiAndVoiceClipGoIntoTheNoteAndUploadWithIt() throws Exception {
        TestEnv.assumeObjectBox();
        LoginInfo user = MineTestAccess.login(app);
        // Adds audio recording for the voice clip and location to the grants, on top of camera and
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // Declares a camera on the device; the picker's start must then lead to an
        // ACTION_IMAGE_CAPTURE request, as asserted below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Note fresh = new Note();
        fresh.setQid(50002L);
        fresh.setUid(user.getUid());
        NoteEditorActivity screen = Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(fresh)).setup().get();
        ViewGroup page = (ViewGroup) screen.findViewById(R.id.editorFragment);
        edits(page)[0].setText("板书与录音");

        // 拍照: the picker (stand-in) asks the system camera, then the photo goes to graffiti
        buttons(page, "拍照").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent take = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, take).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 64 by 48 bitmap in the data extra, the way an image capture
        // without an output file returns its picture.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        shadowOf(screen).receiveResult(take, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Given the photo, the editor starts GraffitiActivity for a result; its 完成 button returns
        // the drawn image to the editor.
        Intent draw = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity graffiti = Robolectric.buildActivity(GraffitiActivity.class, draw).setup().get();
        buttons(graffiti.getWindow().getDecorView(), "完成").performClick();
        shadowOf(screen).receiveResult(draw, shadowOf(graffiti).getResultCode(), shadowOf(graffiti).getResultIntent());
        // The body must then hold an img tag whose local file path contains GRAFFITI_.
        MineTestAccess.waitFor(() -> edits(page)[1].getText().toString().matches(".*<img src=\"file:[^\"]*GRAFFITI_.*"));

        // 录音: the microphone (a steady tone, paced as a real one) records until the stop button
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read sleeps size/16 ms, 16 samples per millisecond or 16 kHz of mono
                // samples, so 1600 samples take 100 ms, like a real microphone.
                SystemClock.sleep(size / 16);
                for (int i = 0; i < size; i++) {
                    // A sine of amplitude 8000 advancing by a quarter radian per sample; the phase
                    // starts at 0 again on every read.
                    data[offset + i] = (short) (8000 * Math.sin(i / 4.0));
                }
                return size;
            }
        });
        buttons(page, "录音").performClick();
        TextView timer = (TextView) screen.findViewById(R.id.tvTimer);
        // Recording runs until the timer's text begins with 119.
        MineTestAccess.waitFor(() -> timer.getText().toString().startsWith("119"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutRecorder).getVisibility());
        screen.findViewById(R.id.imgRecorderStop).performClick();
        // Stopping hides the recorder panel at once and puts an audio tag into the body.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutRecorder).getVisibility());
        String html = edits(page)[1].getText().toString();
        // The dot-all pattern matches the whole body and keeps only the first audio tag's src,
        // which is turned from a URI into a file path; with no audio tag, replaceAll would return
        // the body unchanged.
        String mp3 = Uri.parse(html.replaceAll("(?s).*<audio src=\"([^\"]+)\".*", "$1")).getPath();
        // Waits until RecordManager reports recording over and the MP3 file holds more than 1000
        // bytes.
        MineTestAccess.waitFor(() -> !RecordManager.getInstance().isRecording() && new File(mp3).length() > 1000);
        screen.findViewById(R.id.headerMenu2).performClick(); // 完成

        // the note list's sync uploads both files; the editor, reopened read-only, shows their web addresses
        Note saved = ((CustomApplication) app).getNoteBox().query().build().findFirst();
        // No KEY_EDITABLE extra, so this editor opens the note read-only; its body is checked
        // below while the sync runs.
        ViewGroup shown = (ViewGroup) Robolectric.buildActivity(NoteEditorActivity.class, new Intent(app, NoteEditorActivity.class)
                .putExtra("KEY_CONTENT", (android.os.Parcelable) new NoteNode(saved, new NoteDesc(saved)))).setup().get()
                .findViewById(R.id.editorFragment);
        ActivityController<NoteListFragmentTest.Host> host = Robolectric.buildActivity(NoteListFragmentTest.Host.class).setup();
        // commitNow attaches the list fragment right away, so its sync has started before the wait
        // below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, NoteListFragment.newInstance()).commitNow();
        // Done when the read-only editor's body has no local file src left and the stored note has
        // received a server noteId.
        MineTestAccess.waitFor(() -> !edits(shown)[1].getText().toString().contains("src=\"file:")
                && ((CustomApplication) app).getNoteBox().get(saved.getId()).getNoteId() != null);
        // The html of the first note the server keeps in this user's data.
        String server = (String) ((Map<?, ?>) ((List<?>) TestEnv.server().userData(user.getUid()).get("notes")).get(0)).get("html");
        Matcher src = Pattern.compile("src=\"(http[^\"]+)\"").matcher(edits(shown)[1].getText());
        // Each of the two http src attributes, in body order, must appear in the server's html,
        // and the file named by its URL's last path segment must have been uploaded.
        for (int files = 0; files < 2; files++) { // the graffiti image and the voice clip
            assertTrue(src.find());
            assertTrue(server.contains(src.group()));
            assertNotNull(TestEnv.server().uploadedFile(src.group(1).substring(src.group(1).lastIndexOf('/') + 1)));
        }
        host.pause().stop().destroy(); // its sync listener (RxBus) goes with it
    }

    @Test
    public void conflictPopupKeepsMineOrTheServersThenEditingSavesTheChoice() throws Exception {
        TestEnv.assumeObjectBox();
        LoginInfo user = MineTestAccess.login(app);
        // as the sync leaves a note edited here and on another device: the server's html and time, my modify
        Note note = new Note(0, 7001L, null, "<p>服务器版</p>", "{\"title\":\"服务器\"}", 1, "2024-03-03 10:00:00");
        note.setUid(user.getUid());
        note.setOrigin("<p>旧版</p>");
        note.setOriginKeys("{\"title\":\"旧\"}");
        note.setOriginTime("2024-03-01 08:00:00");
        note.setModify("<p>我的版</p>");
        note.setModifyKeys("{\"title\":\"我的\"}");
        note.setModifyTime("2024-03-02 09:00:00");
        ((CustomApplication) app).getNoteBox().put(note);

        NoteEditorActivity screen = Robolectric.buildActivity(NoteEditorActivity.class, new Intent(app, NoteEditorActivity.class)
                .putExtra("KEY_CONTENT", (android.os.Parcelable) new NoteNode(note, new NoteDesc(note)))).setup().get();
        ViewGroup page = (ViewGroup) screen.findViewById(R.id.editorFragment);
        // Runs the main looper so the conflict popup is up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow conflict = shadowOf(app).getLatestPopupWindow();
        assertTrue(conflict.isShowing());
        conflict.getContentView().findViewById(R.id.btnCancel).performClick(); // keep mine
        assertEquals("<p>我的版</p>", edits(page)[1].getText().toString());
        // btnCancel has just left the local text in the body; btnOk on the same popup switches the
        // body to the server html and the title to the title in the server keys.
        conflict.getContentView().findViewById(R.id.btnOk).performClick(); // take the server's
        assertEquals("<p>服务器版</p>", edits(page)[1].getText().toString());
        assertEquals("服务器", edits(page)[0].getText().toString());

        // With the note in conflict, this click closes the conflict popup and opens a confirmation
        // popup; its btnOk lets editing start, and the same header button then saves as 完成.
        screen.findViewById(R.id.headerMenu2).performClick(); // 编辑笔记: asks first, the note is in conflict
        assertFalse(conflict.isShowing());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnOk).performClick();
        screen.findViewById(R.id.headerMenu2).performClick(); // 完成
        assertTrue(screen.isFinishing());
        Note saved = ((CustomApplication) app).getNoteBox().get(note.getId());
        // Saving the chosen server version marks the note MODIFIED and writes the server html to
        // both modify and origin.
        assertEquals(Note.EDIT_STATE.MODIFIED, saved.getState());
        assertEquals("<p>服务器版</p>", saved.getModify());
        assertEquals("<p>服务器版</p>", saved.getOrigin());
    }

    private static EditText[] edits(View root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(root, EditText.class, found);
        return found.toArray(new EditText[0]);
    }

    /**
     * Returns the first Button in pre-order whose text equals the given text exactly, and throws
     * AssertionError when none does.
     */
    private static Button buttons(View root, String text) {
        java.util.List<Button> found = new java.util.ArrayList<>();
        collect(root, Button.class, found);
        for (Button b : found) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <V> void collect(View view, Class<V> type, java.util.List<V> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
