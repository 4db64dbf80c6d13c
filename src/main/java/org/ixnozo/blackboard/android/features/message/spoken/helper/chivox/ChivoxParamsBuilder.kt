/*
 * Turns an audio URL and reference text into the JSON request string for a cloud pronunciation
 * evaluation. buildRequest first infers the audio format from the URL's file extension via
 * detectAudioType. It then fills an audio block with mono, 2-byte samples and a rate and type
 * taken from that format. Finally it adds a request block whose core type and extra options depend
 * on whether the text is Chinese. The class holds no state, so calls are independent.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox

import com.constraint.AudioTypeForEvaEnum
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.util.Locale

class ChivoxParamsBuilder : EvalRequester {

    override fun buildRequest(url: String, refText: String, isChinese: Boolean): String {
        val atfee = detectAudioType(url)
        val jRequest = org.json.JSONObject()
        jRequest.put("coreProvideType", "cloud")
        val jApp = org.json.JSONObject()
        jApp.put("userId", "tester")
        jRequest.put("app", jApp)
        val jAudio = org.json.JSONObject()
        jAudio.put("channel", 1)
        jAudio.put("sampleBytes", 2)
        when (atfee) {
            // AMR gets an 8000 Hz rate; every other detected type, including the MP3 fallback,
            // gets 16000.
            AudioTypeForEvaEnum.AMR -> jAudio.put("sampleRate", 8000)
            else -> jAudio.put("sampleRate", 16000)
        }
        if (atfee.value == AudioTypeForEvaEnum.OGG.value) {
            jAudio.put("audioType", "opus")
            jAudio.put("compress", "speex")
        } else {
            jAudio.put("audioType", atfee.value)
        }
        jRequest.put("audio", jAudio)
        val jParams = org.json.JSONObject()
        // The language flag picks both this core type and which option block is attached below;
        // rank 100 is sent in both cases.
        jParams.put("coreType", if (isChinese) "cn.pred.raw" else "en.pred.exam")
        jParams.put("refText", refText)
        jParams.put("rank", 100)
        if (isChinese) {
            val jRes = org.json.JSONObject()
            val jR = org.json.JSONObject()
            jR.put("word", 1)
            jRes.put("details", jR)
            jParams.put("result", jRes)
        } else {
            val client_params = org.json.JSONObject()
            client_params.put("ext_subitem_rank4", 100)
            client_params.put("ext_word_details", 1)
            client_params.put("ext_cur_snt", 0)
            jParams.put("client_params", client_params)
        }
        jRequest.put("request", jParams)
        return jRequest.toString()
    }

    private fun detectAudioType(url: String): AudioTypeForEvaEnum {
        // Matching is by substring on the lowercased extension, and the first hit wins. A URL
        // ending in "clip.AMR" gives "amr" and so AMR, while a missing or unrecognised extension
        // falls through to MP3.
        val extension = ContentUtils.getFileExtension(url)?.lowercase(Locale.getDefault())
        return when {
            extension?.contains("mp3") == true -> AudioTypeForEvaEnum.MP3
            extension?.contains("ogg") == true -> AudioTypeForEvaEnum.OGG_OPUS
            extension?.contains("amr") == true -> AudioTypeForEvaEnum.AMR
            extension?.contains("pcm") == true -> AudioTypeForEvaEnum.PCM
            extension?.contains("wav") == true -> AudioTypeForEvaEnum.WAV
            else -> AudioTypeForEvaEnum.MP3
        }
    }
}
