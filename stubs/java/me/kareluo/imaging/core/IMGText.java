// Stand-in for Imaging (me.kareluo.imaging) IMGText: a text sticker's text, colour and size (a(size), still under its
// obfuscated name, sets the size in pixels).
package me.kareluo.imaging.core;

public class IMGText {
    private final String text;
    private final int color;
    private float size = 48f;

    public IMGText(String text, int color) {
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
