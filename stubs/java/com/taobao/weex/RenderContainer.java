// Stand-in for Apache/Taobao Weex SDK (RenderContainer): the frame the page's views go into.
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
