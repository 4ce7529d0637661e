/*
 * Saves edited notes into a local ObjectBox Box taken from the application object and fetches a
 * shared question from the API. saveNoteContent decides between adding and updating. A note with
 * id 0, or an id not found locally, is stored as given; a note found locally has its edited fields
 * copied onto the stored copy. The note is always reassigned to the saving user's uid, and after
 * the put a NoteUpdateEvent carrying the stored note is posted on RxBus.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.ResultDataFunction;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.Question;
import com.melsanor.qbank.bean.event.NoteUpdateEvent;
import com.melsanor.qbank.bean.note.Note;
import com.melsanor.qbank.bean.note.Note_;
import com.melsanor.qbank.contract.NoteEditContract;

public class NoteRepository extends BaseRepository implements NoteEditContract.Model {

    private io.objectbox.Box<Note> noteBox;

    public NoteRepository(Context ctx) {
        super(ctx);
        // The cast needs the application context to be a CustomApplication, or construction fails
        // with ClassCastException.
        noteBox = ((CustomApplication) ctx.getApplicationContext()).getNoteBox();
    }

    @Override
    public io.reactivex.subscribers.ResourceSubscriber fetchQuestion(Long questionId, ResponseCallback<Question> callback) {
        // Fetches one question by ID; ResultDataFunction maps the response, and any error is
        // replaced by the stream from ErrorFunction.
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.create(getContext(), "https://api.exam.example/api-c/", QbankApi.class)
                        .getSharedQuestion(questionId)
                        .map(new ResultDataFunction<Question>())
                        .onErrorResumeNext(new ErrorFunction<Question>())
                , new CallbackObserver<>(callback));
    }

    @Override
    public void saveNoteContent(String uid, Note note, boolean withSaveLocalTime) {
        NoteUpdateEvent event = new NoteUpdateEvent();
        // An id of 0 marks a note that has never been stored; ObjectBox assigns a new id when such
        // an object is put.
        if (note.getId() == 0) {
            LogFacade.debug("noteId 不存在");
            if (!uid.equals(note.getUid())) {
                LogFacade.debug("新建笔记本和保存笔记不是同一用户时，以保存笔记时为准");
                note.setUid(uid);
            }
            event.setType(NoteUpdateEvent.TYPE.ADD);
        } else {
            LogFacade.debug("noteId 存在");
            // Looks up the stored copy by id; the fields copied below overwrite it, while its
            // other stored fields are kept.
            Note localNote = noteBox.query().equal(Note_.id, note.getId()).build().findFirst();
            if (localNote != null) {
                LogFacade.debug("数据库 发现 noteId=" + note.getId());
                // If the stored note belongs to another user, its id is reset to 0 so the put
                // inserts a new copy under the current uid instead of overwriting theirs. The
                // event type is still UPDATE on this path.
                if (!uid.equals(localNote.getUid())) {
                    LogFacade.debug("编辑笔记非本人保存时，以保存笔记时为准");
                    localNote.setId(0);
                    localNote.setUid(uid);
                }
                localNote.setStype(note.getStype());
                localNote.setModify(note.getModify());
                localNote.setModifyTime(note.getModifyTime());
                localNote.setModifyKeys(note.getModifyKeys());
                localNote.setUploadeState(note.getUploadeState());
                // The origin content, time and keys are copied only when withSaveLocalTime is set;
                // otherwise the stored origin values stay as they were.
                if (withSaveLocalTime) {
                    localNote.setOrigin(note.getOrigin());
                    localNote.setOriginTime(note.getOriginTime());
                    localNote.setOriginKeys(note.getOriginKeys());
                }
                event.setType(NoteUpdateEvent.TYPE.UPDATE);
                // From here on the stored copy, not the caller's object, is put and sent in the
                // event.
                note = localNote;
            } else {
                LogFacade.debug("数据库 未发现 noteId=" + note.getId());
                LogFacade.debug("添加本地不存在的笔记 id=" + note.getId());
                if (!uid.equals(note.getUid())) {
                    LogFacade.debug("新建笔记本和保存笔记不是同一用户时，以保存笔记时为准");
                    note.setUid(uid);
                }
                event.setType(NoteUpdateEvent.TYPE.ADD);
            }
        }
        // The put runs before the event is built, so listeners receive the note with the id
        // ObjectBox assigned on insert.
        noteBox.put(note);
        event.setNote(note);
        RxBus.getDefault().post(event);
    }

    @Override
    public void clearNote() {

    }

}
