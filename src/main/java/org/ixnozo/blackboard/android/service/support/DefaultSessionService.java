package org.ixnozo.blackboard.android.service.support;

import org.ixnozo.blackboard.android.model.Session;
import org.ixnozo.blackboard.android.service.SessionService;

import welvevio.android.injection.Autowired;
import welvevio.android.repository.KeyValueStore;

/**
 * Keeps the session as JSON in the application's key-value store, under "session".
 */
public class DefaultSessionService implements SessionService {

    static final String KEY = "session";

    @Autowired
    protected KeyValueStore keyValueStore;

    @Override
    public Session getSession() {
        return keyValueStore.get(KEY, Session.class).getValue();
    }
}
