package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.update.model.BaseUpdateRepository;
import com.melsanor.qbank.login.LoginRetryHandler;
import com.melsanor.qbank.utils.SessionManager;

import io.a.l_2;
import io.a.o.c_2;

/**
 * 您可以通过Model来定义数据的种类和数据的存取工作
 */
public class BaseRepository extends BaseUpdateRepository {


    public BaseRepository(Context context) {
        super(context);
    }

    /**
     * Every repository routes its requests through here, so the LoginRetryHandler built on the
     * shared SessionManager applies to all calls.
     */
    @Override
    public c_2 subscribeWithLogging(l_2 source, c_2 observer) {
        return (c_2) source.u(new LoginRetryHandler(SessionManager.getInstance(getContext())))
                .c(io.a.m.a_2.b())
                .f(io.a.m.a_2.b())
                .a(io.a.a.b.a_2.a())
                .a(new io.a.f.g<org.d.d_2>() {
                    @Override
                    public void a(org.d.d_2 subscription) throws Exception {
                        LogFacade.debug("doOnLifecycle");
                    }
                }, new io.a.f.q() {
                    @Override
                    public void a(long request) throws Exception {
                        LogFacade.debug("doOnLifecycle-OnRequest");
                    }
                }, new io.a.f.a_2() {
                    @Override
                    public void a() throws Exception {
                        LogFacade.debug("doOnLifecycle-OnCancel");
                    }
                })
                .f(observer);
    }
}
