package org.ixnozo.blackboard.android.service.support;

import org.ixnozo.blackboard.android.service.NoticeService;

/**
 * The NoticeService that MainApplication registers as a singleton.
 */
public class DefaultNoticeService implements NoticeService {
}
