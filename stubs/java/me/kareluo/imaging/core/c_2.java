// Stand-in for Imaging (me.kareluo.imaging): IMGText under its obfuscated name: a text sticker's text, colour and size
// (a(size) sets the size in pixels).
package me.kareluo.imaging.core;

public class c_2 {
    private final String text;
    private final int color;
    private float size = 48f;

    public c_2(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public void a(float size) {
        this.size = size;
    }
}
