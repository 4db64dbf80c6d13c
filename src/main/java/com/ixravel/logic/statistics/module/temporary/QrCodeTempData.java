package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QR code scanned before a click.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class QrCodeTempData implements TempObject {

    private final String qrCode;

    public QrCodeTempData(String qrCode) {
        this.qrCode = qrCode;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(QrCodeTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.qrCode)) {
                json.put("qrCode", data.qrCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public void setObject() {
        TempData.setQrCodeTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setQrCodeTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_QR_CODE_TEMP_DATA;
    }
}
