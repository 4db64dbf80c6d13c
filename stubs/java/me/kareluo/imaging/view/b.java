// Stand-in for Imaging (me.kareluo.imaging): the IMGView touch listener under its obfuscated name (a = touched).
package me.kareluo.imaging.view;

public interface b {
    void a();
}
