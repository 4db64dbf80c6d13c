/*
 * Request object that carries an audit decision on a material record: the record's sn, the
 * auditor's id and reply, an int status and a string-to-string map named give. It extends
 * AbstractRequest and adds only plain accessors, so callers fill it through setters before it is
 * sent.
 */
package com.ixravel.logic.model.material;

import com.ixravel.logic.http.request.AbstractRequest;

import java.util.HashMap;

public class AuditMaterialInfo extends AbstractRequest {

    private String sn;
    private long auditor_id;
    private String auditor_reply;
    private int status;
    /**
     * Starts as an empty map so getGive returns a usable map until setGive replaces it.
     */
    private HashMap<String,String> give = new HashMap<String,String>();

    public long getAuditor_id() {
        return auditor_id;
    }

    public void setAuditor_id(long auditor_id) {
        this.auditor_id = auditor_id;
    }

    public String getAuditor_reply() {
        return auditor_reply;
    }

    public void setAuditor_reply(String auditor_reply) {
        this.auditor_reply = auditor_reply;
    }

    public HashMap<String, String> getGive() {
        return give;
    }

    public void setGive(HashMap<String, String> give) {
        this.give = give;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
