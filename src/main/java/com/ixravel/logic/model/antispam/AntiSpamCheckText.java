package com.ixravel.logic.model.antispam;

import java.util.List;
import java.io.Serializable;

/**
 * Result of a text check: whether it passed and the risks found.
 */
public class AntiSpamCheckText implements Serializable {

    private boolean pass;
    private List<String> risks;

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public List<String> getRisks() {
        return risks;
    }

    public void setRisks(List<String> risks) {
        this.risks = risks;
    }
}
