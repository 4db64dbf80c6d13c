// Stand-in for NewbieGuide 2.x (com.app.hubert.guide): GuidePage under its obfuscated name (a() = newInstance).
package com.app.hubert.guide.model;

public class a_2 extends GuidePage {
    public static GuidePage a() {
        return new a_2();
    }
}
