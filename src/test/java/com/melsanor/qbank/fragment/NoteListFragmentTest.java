package com.melsanor.qbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.MineTestAccess;
import com.melsanor.qbank.NoteEditorActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.LoginInfo;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.NoteDesc;
import com.melsanor.qbank.bean.note.NoteNode;
import com.melsanor.qbank.repository.NoteRepository;
import com.melsanor.qbank.testing.AppTestRunner;
import com.melsanor.qbank.testing.TestEnv;
import com.welbefen.lib.pulltorefresh.view.SwipeItemLayout;
import com.welbefen.lib.rx.network.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * The note list (no screen of this version hosts it: a plain Host activity does here), through
 * NoteListPresenter and NoteRepository2 against the server stand-in.
 */
@RunWith(AppTestRunner.class)
public class NoteListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An app screen's shape: AppCompat with its own toolbar (ToolbarMenuHelper sets it as the action bar). */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void listSyncsWithServerThenDeletesAndAdds() throws Exception {
        TestEnv.assumeObjectBox();
        LoginInfo user = MineTestAccess.login(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // on the server: a note written on another device
        ApiServiceFactory.INSTANCE.create(app, "https://service.example/api/", QbankApi.class)
                .saveNote(null, null, "{\"title\":\"另一台设备\"}", "<p>教育法</p>", 1).blockingFirst();
        // here: a note the editor saved with a picture, not yet uploaded (as QuestionPresenterImpl saves it)
        File png = new File(app.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Note local = new Note();
        local.setUid(user.getUid());
        NoteNode node = new NoteNode(local, new NoteDesc(local));
        node.update("本地笔记", "<p>板书</p><img src=\"" + Uri.fromFile(png) + "\" />");
        node.updateModifyState();
        new NoteRepository(app).saveNoteContent(user.getUid(), local, false);

        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        NoteListFragment fragment = NoteListFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getRecyclerView();

        // pull to refresh (started when idle): upload the local note and its picture, download the other
        MineTestAccess.waitFor(() -> fragment.adapter.getItemCount() == 2
                && ((CustomApplication) app).getNoteBox().query().build().find().stream().allMatch(n -> n.getNoteId() != null)
                && fragment.adapter.getData().stream().allMatch(n -> n.getNote().getNoteId() != null)); // the list shows the synced notes
        List<?> server = (List<?>) TestEnv.server().userData(user.getUid()).get("notes");
        assertEquals(2, server.size());
        Map<?, ?> uploaded = server.stream().map(n -> (Map<?, ?>) n)
                .filter(n -> String.valueOf(n.get("html")).contains("板书")).findFirst().get();
        String web = NoteDesc.getImagesFormHtml((String) uploaded.get("html")).get(0);
        assertTrue(web, web.startsWith("http"));
        assertNotNull(TestEnv.server().uploadedFile(web.substring(web.lastIndexOf('/') + 1)));

        // delete the first row: confirm, then the note goes from the server, the store and the list
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        int headers = ((com.welbefen.lib.pulltorefresh.WrapRecyclerView) list).getHeadersCount();
        View row = list.getLayoutManager().findViewByPosition(headers);
        NoteNode first = (NoteNode) row.findViewById(R.id.cardView).getTag(R.id.OBJECT);
        NoteNode other = fragment.adapter.getData().get(1 - fragment.adapter.getData().indexOf(first));
        assertFalse(row.findViewById(R.id.tvSubTitle).isShown()); // no voice: its row is hidden
        for (int button : new int[]{R.id.tvOk, R.id.tvCancel}) { // 取消, then 删除: each closes the dialog
            ((SwipeItemLayout) row.findViewById(R.id.swipeItemLayout)).open(); // swiped left: 删除 shows
            MineTestAccess.onScreen(row.findViewById(R.id.imgDel)).performClick();
            android.app.Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(button).performClick();
            assertFalse(confirm.isShowing());
        }
        MineTestAccess.waitFor(() -> fragment.adapter.getItemCount() == 1);
        assertEquals(1, ((List<?>) TestEnv.server().userData(user.getUid()).get("notes")).size());
        assertNull(((CustomApplication) app).getNoteBox().get(first.getNote().getId()));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280); // the other note's row now stands first, and the list lays out
        assertEquals(other, list.getLayoutManager().findViewByPosition(headers).findViewById(R.id.cardView).getTag(R.id.OBJECT));

        // the add button opens the editor for a new note
        fragment.fab.performClick();
        assertEquals(NoteEditorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        host.pause().stop().destroy(); // its sync listener (RxBus) goes with it, not into later tests
    }
}
