package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.content.Intent;

import org.ixnozo.blackboard.android.model.Session;
import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.android.service.SessionService;
import org.ixnozo.blackboard.android.ui.service.BlackboardNotifierService;
import org.ixnozo.blackboard.protocol.request.LoginRequest;

import welvevio.android.injection.Injections;

/**
 * The user's session in the app: the stored login, logging in, and the push service that runs
 * while the session is started.
 */
public class SessionManager {

    private static SessionManager instance;

    private final Context context;
    private Session session;
    private boolean active;

    private SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /** Reads the login stored on the device, if any. */
    public void init() {
        session = Injections.getBean(SessionService.class).getSession();
    }

    /** Logs in; false when the server refuses or can't be reached. */
    public boolean login(String username, String password) {
        try {
            return Injections.getBean(AccountService.class).login(new LoginRequest(username, password, null)) != null;
        } catch (RuntimeException e) {
            Logger2.log("error", "登录失败:" + e.getMessage());
            return false;
        }
    }

    /** The app came to the front: the push service is (re)started. */
    public void start() {
        active = true;
        context.startService(new Intent(context, BlackboardNotifierService.class));
    }

    /** The app went to the background; the push service keeps running. */
    public void pause() {
        active = false;
    }

    /** The session is over: the push service is stopped. */
    public void end() {
        active = false;
        context.stopService(new Intent(context, BlackboardNotifierService.class));
    }
}
