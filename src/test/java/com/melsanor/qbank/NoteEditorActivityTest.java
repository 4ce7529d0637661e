package com.melsanor.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.bean.note.Note_;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.melsanor.qbank.utils.SessionManager;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import io.objectbox.query.QueryBuilder;

/** The note editor, opened as QuizActivity's note button opens it, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class NoteEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs a new account in through the server stand-in, as the login screen leaves it. */
    public static LoginInfo login(Application app, String mobile) {
        QbankApi api = ApiServiceFactory.INSTANCE.create(app, "https://api.example/ntce-c/", QbankApi.class);
        api.getSmsCode(mobile).blockingFirst();
        api.register(mobile, "secret1", TestEnv.server().smsCode(mobile), "").blockingFirst();
        LoginInfo info = ApiServiceFactory.INSTANCE.create(app, "https://qbank-api.example/exam-c/", QbankApi.class)
                .login(mobile, "secret1").blockingFirst().getData();
        info.setRole(LoginInfo.ROLE.USER); // as AccountRepository.login does
        SessionManager.getInstance(app).setAccountInfo(info);
        return info;
    }

    /** Runs the main looper until the condition holds, letting io threads (server calls) post back. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.call());
    }

    /** The intent QuizActivity.openNoteEditor builds: the node as a Parcelable, editable. */
    private Intent quizNoteIntent(Note note) {
        return new Intent(app, NoteEditorActivity.class)
                .putExtra("KEY_CONTENT", (android.os.Parcelable) new NoteNode(note, new NoteDesc(note)))
                .putExtra("KEY_EDITABLE", true);
    }

    @Test
    public void writeNoteWithImageFromQuizQuestionThenFindAndEditIt() throws Exception {
        TestEnv.assumeObjectBox();
        LoginInfo user = login(app, "13800000111");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Note fresh = new Note();
        fresh.setQid(50001L);
        fresh.setUid(user.getUid());
        ActivityController<NoteEditorActivity> editor =
                Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(fresh)).setup();
        NoteEditorActivity screen = editor.get();
        ViewGroup page = (ViewGroup) screen.findViewById(R.id.editorFragment);
        edits(page)[0].setText("教育观");
        edits(page)[1].setText("学生是发展的人");

        // 图片: the picker (stand-in) asks the system for an image, copies it and hands it back
        buttons(page, "图片").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<Activity> picker = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(pick.getComponent().getClassName()), pick).setup();
        File png = new File(app.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        shadowOf(picker.get()).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.get().isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        waitFor(() -> edits(page)[1].getText().toString().contains("<img src=\"file:"));

        screen.findViewById(R.id.headerMenu2).performClick(); // 完成
        assertTrue(screen.isFinishing());
        editor.pause().stop().destroy();

        // a fresh start of the store: the note is found again as QuizActivity looks it up
        CustomApplication application = (CustomApplication) app;
        application.getBoxStore().close();
        Field store = CustomApplication.class.getDeclaredField("boxStore");
        store.setAccessible(true);
        store.set(application, null);
        Note saved = application.getNoteBox().query()
                .equal(Note_.uid, user.getUid(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                .equal(Note_.qid, 50001L).build().findFirst();
        assertNotNull(saved);
        assertEquals(Note.UPLOAD_STATE.UPLOADING, saved.getUploadeState());
        assertEquals("教育观", new NoteDesc(saved).getTitle());
        assertEquals(1, new NoteDesc(saved).getImageCount());

        editor = Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(saved)).setup();
        ViewGroup page2 = (ViewGroup) editor.get().findViewById(R.id.editorFragment);
        assertEquals("教育观", edits(page2)[0].getText().toString());
        edits(page2)[1].append("，具有发展的潜能");
        editor.get().findViewById(R.id.headerMenu2).performClick();
        Note edited = application.getNoteBox().get(saved.getId());
        assertTrue(edited.getModify().endsWith("具有发展的潜能"));
        assertEquals(1, application.getNoteBox().count());

        // the linked question opens in QuestionActivity
        editor = Robolectric.buildActivity(NoteEditorActivity.class, quizNoteIntent(edited)).setup();
        NoteEditorActivity third = editor.get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' starts (the first note's rating prompt)
        }
        third.findViewById(R.id.containerQInfo).performClick();
        waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        assertEquals(QuestionActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    private static EditText[] edits(View root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(root, EditText.class, found);
        return found.toArray(new EditText[0]);
    }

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
