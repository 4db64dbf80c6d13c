/*
 * Collects the current page's statistics context as process-wide static state and serializes it to
 * one JSON string. Each TempObject implementation stores itself in its matching static slot
 * through setObject and empties that slot through clearObject, and setTemplateId fills the
 * template id. getData then reads every slot and builds a JSON object. Each payload is turned into
 * its own JSON text by that type's static parse, so nested payloads appear as string values rather
 * than nested objects. Slots stay filled until they are overwritten or cleared, so a caller must
 * clear its data when that context ends or later getData calls will still report it.
 */
package com.ixravel.logic.statistics.module;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.temporary.AiSpeechMessageCardTempData;
import com.ixravel.logic.statistics.module.temporary.AiSpeechReleaseTempData;
import com.ixravel.logic.statistics.module.temporary.BannerTempData;
import com.ixravel.logic.statistics.module.temporary.HonoraryTempData;
import com.ixravel.logic.statistics.module.temporary.MessageTempData;
import com.ixravel.logic.statistics.module.temporary.OperationCardTempData;
import com.ixravel.logic.statistics.module.temporary.PopupTempData;
import com.ixravel.logic.statistics.module.temporary.PushTempData;
import com.ixravel.logic.statistics.module.temporary.QrCodeTempData;
import com.ixravel.logic.statistics.module.temporary.QuestionTagTempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated in the shown code, so every caller shares
 * one set of slots.
 */
public class TempData {

    /**
     * Component names, one per kind of temporary data; each value is identical to its constant's
     * name. QuestionTagTempData.getComponentName returns COMPONENT_NAME_QUESTION_TAG_TEMP_DATA, so
     * these strings identify which slot an object writes to.
     */
    public static final String COMPONENT_NAME_PUSH_TEMP_DATA = "COMPONENT_NAME_PUSH_TEMP_DATA";
    public static final String COMPONENT_NAME_QR_CODE_TEMP_DATA = "COMPONENT_NAME_QR_CODE_TEMP_DATA";
    public static final String COMPONENT_NAME_MESSAGE_TEMP_DATA = "COMPONENT_NAME_MESSAGE_TEMP_DATA";
    public static final String COMPONENT_NAME_HONORARY_TEMP_DATA = "COMPONENT_NAME_HONORARY_TEMP_DATA";
    public static final String COMPONENT_NAME_OPERATION_TEMP_DATA = "COMPONENT_NAME_OPERATION_TEMP_DATA";
    public static final String COMPONENT_NAME_POPUP_TEMP_DATA = "COMPONENT_NAME_POPUP_TEMP_DATA";
    public static final String COMPONENT_NAME_BANNER_DATA = "COMPONENT_NAME_BANNER_DATA";
    public static final String COMPONENT_NAME_QUESTION_TAG_TEMP_DATA = "COMPONENT_NAME_QUESTION_TAG_TEMP_DATA";
    public static final String COMPONENT_NAME_AI_SPEECH_RELEASE = "COMPONENT_NAME_AI_SPEECH_RELEASE";
    public static final String COMPONENT_NAME_AI_SPEECH_MESSAGE_CARD = "COMPONENT_NAME_AI_SPEECH_MESSAGE_CARD";

    /**
     * A null or empty id is allowed; getData then leaves the "templateId" key out entirely.
     */
    private static String templateId;
    /**
     * A null slot means that kind of data is not currently set, and getData skips it.
     */
    private static PushTempData pushTempData;
    private static QrCodeTempData qrCodeTempData;
    private static MessageTempData messageTempData;
    private static HonoraryTempData honoraryTempData;
    private static OperationCardTempData operationCardTempData;
    private static PopupTempData popupTempData;
    private static BannerTempData bannerTempData;
    private static QuestionTagTempData questionTagTempData;
    private static AiSpeechReleaseTempData aiSpeechReleaseTempData;
    private static AiSpeechMessageCardTempData aiSpeechMessageCardTempData;

    public static void setTemplateId(String templateId) {
        TempData.templateId = templateId;
    }

    /**
     * Turns an unset id into "", so callers never receive null, while getData reads the raw field
     * and treats null and empty the same way.
     */
    public static String getTemplateId() {
        return templateId == null ? "" : templateId;
    }

    public static void setPushTempData(PushTempData pushTempData) {
        TempData.pushTempData = pushTempData;
    }

    public static void setQrCodeTempData(QrCodeTempData qrCodeTempData) {
        TempData.qrCodeTempData = qrCodeTempData;
    }

    public static void setMessageTempData(MessageTempData messageTempData) {
        TempData.messageTempData = messageTempData;
    }

    public static void setHonoraryTempData(HonoraryTempData honoraryTempData) {
        TempData.honoraryTempData = honoraryTempData;
    }

    public static void setOperationCardTempData(OperationCardTempData operationCardTempData) {
        TempData.operationCardTempData = operationCardTempData;
    }

    public static void setPopupTempData(PopupTempData popupTempData) {
        TempData.popupTempData = popupTempData;
    }

    public static void setBannerTempData(BannerTempData bannerTempData) {
        TempData.bannerTempData = bannerTempData;
    }

    public static void setQuestionTagTempData(QuestionTagTempData questionTagTempData) {
        TempData.questionTagTempData = questionTagTempData;
    }

    public static void setAiSpeechReleaseTempData(AiSpeechReleaseTempData aiSpeechReleaseTempData) {
        TempData.aiSpeechReleaseTempData = aiSpeechReleaseTempData;
    }

    public static void setAiSpeechMessageCardTempData(AiSpeechMessageCardTempData aiSpeechMessageCardTempData) {
        TempData.aiSpeechMessageCardTempData = aiSpeechMessageCardTempData;
    }

    /**
     * Returns null rather than "{}" when nothing is set, so callers can tell whether there is any
     * data to send.
     */
    public static String getData() {
        JSONObject jsonObject = new JSONObject();

        // Without this check an unset id would still add a key whose value is null or "".
        if (StringUtils.isNotEmpty(templateId)) {
            try {
                jsonObject.put("templateId", templateId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every slot has its own try/catch, so a JSONException in one section is printed and only
        // that key is lost; the later sections are still added.
        if (null != pushTempData) {
            try {
                // A parse result that is null or empty, which QuestionTagTempData.parse returns
                // when all its fields are empty, leaves "pushData" out instead of writing an empty
                // value.
                String tempDataBean = PushTempData.parse(pushTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("pushData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The QR code is the only section that goes in as a plain string taken straight from its
        // getter, without a parse step.
        if (null != qrCodeTempData) {
            try {
                if (StringUtils.isNotEmpty(qrCodeTempData.getQrCode())){
                    jsonObject.put("qrCode", qrCodeTempData.getQrCode());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != messageTempData) {
            try {
                String tempDataBean = MessageTempData.parse(messageTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("messageData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != honoraryTempData) {
            try {
                String tempDataBean = HonoraryTempData.parse(honoraryTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("honoraryData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != operationCardTempData) {
            try {
                String tempDataBean = OperationCardTempData.parse(operationCardTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("operationCardData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != popupTempData) {
            try {
                String tempDataBean = PopupTempData.parse(popupTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("popupData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != questionTagTempData) {
            try {
                String tempDataBean = QuestionTagTempData.parse(questionTagTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("questionTagData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != bannerTempData) {
            try {
                String tempDataBean = BannerTempData.parse(bannerTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("bannerData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != aiSpeechReleaseTempData) {
            try {
                String tempDataBean = AiSpeechReleaseTempData.parse(aiSpeechReleaseTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("aiSpeechReleaseData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != aiSpeechMessageCardTempData) {
            try {
                String tempDataBean = AiSpeechMessageCardTempData.parse(aiSpeechMessageCardTempData);
                if (StringUtils.isNotEmpty(tempDataBean)) {
                    jsonObject.put("aiSpeechMessageCardData", tempDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Example: templateId "t1" and only a QuestionTagTempData with grade "3" set gives
        // {"templateId":"t1","questionTagData":"{\"grade\":\"3\"}"}. With no slot producing any
        // key the object is empty, and the result is null.
        return jsonObject.length() > 0 ? jsonObject.toString() : null;
    }
}
