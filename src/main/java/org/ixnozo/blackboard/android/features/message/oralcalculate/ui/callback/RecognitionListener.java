package org.ixnozo.blackboard.android.features.message.oralcalculate.ui.callback;

import com.ixravel.logic.http.response.OralCalculationRecognitionResponse;

/**
 * 识别结果监听
 *
 */
public interface RecognitionListener {
	/**
	 * 识别结果
	 */
	void onRecognitionResponse(OralCalculationRecognitionResponse response);

	/**
	 * 切换加载状态
	 */
	void setLoading(boolean loading);

	/**
	 * 识别失败
	 */
	void onRecognitionFailed();
}
