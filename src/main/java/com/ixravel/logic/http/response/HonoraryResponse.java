/*
 * A Serializable holder for an honorary-title prompt, filled through its setters. alert decides
 * whether it is shown, and the remaining fields carry what to show.
 */
package com.ixravel.logic.http.response;

import java.util.List;
import java.io.Serializable;

/**
 * An honorary title to announce: whether to show it, its id, text, picture and buttons.
 */
public class HonoraryResponse implements Serializable {

    private boolean alert;
    /**
     * The text fields start as empty strings, so an unset id, text or picture reads as "" rather
     * than null.
     */
    private String ident = "";
    private String content = "";
    private String image = "";
    /**
     * Unlike the strings, buttons has no default and stays null until setButtons is called.
     */
    private List<Button> buttons;

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }
}
