/*
 * MessageView extended to show a test paper along with separate title and content strings.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import com.ixravel.logic.model.TestPaper;

public interface TestPaperView2 extends MessageView {
    void showTestPaper(TestPaper testPaper);

    void showTestContent(String content);

    void showTestTitle(String title);
}
