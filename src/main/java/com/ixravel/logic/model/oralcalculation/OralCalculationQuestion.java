/*
 * Describes one question as parsed from JSON: its ID and text, a rectangle given by left X, top Y,
 * width and height, a hand-written value, the right answer, and a RIGHT or WRONG result. The
 * static parse method fills every field through SafeJson helpers. The nested AnswerResult enum
 * turns the integer answerResult code into an enum constant.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * ClassName: OralCalculationQuestion
 * @Description: 口算题目
 */
public class OralCalculationQuestion implements Serializable {
	
	private String questionId;//题目ID
	private String questionContext;//题目内容
	/**
	 * The four ints leftX, topY, questionWidth and questionHeight together place this question
	 * inside its image; parse reads each one separately and checks none against the others.
	 */
	private int leftX;//此题起始X坐标
	private int topY;//此题起始Y坐标
	private int questionHeight;//题目高度
	private int questionWidth;//题目宽度
	private int handWritten;//手写答案
	private String rightAnswer;//正确答案
	private AnswerResult answerResult;//此题是否通过
	

	public AnswerResult getAnswerResult() {
		return answerResult;
	}

	public void setAnswerResult(AnswerResult answerResult) {
		this.answerResult = answerResult;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionContext() {
		return questionContext;
	}

	public void setQuestionContext(String questionContext) {
		this.questionContext = questionContext;
	}

	public int getLeftX() {
		return leftX;
	}

	public void setLeftX(int leftX) {
		this.leftX = leftX;
	}

	public int getTopY() {
		return topY;
	}

	public void setTopY(int topY) {
		this.topY = topY;
	}

	public int getQuestionHeight() {
		return questionHeight;
	}

	public void setQuestionHeight(int questionHeight) {
		this.questionHeight = questionHeight;
	}

	public int getQuestionWidth() {
		return questionWidth;
	}

	public void setQuestionWidth(int questionWidth) {
		this.questionWidth = questionWidth;
	}

	public int getHandWritten() {
		return handWritten;
	}

	public void setHandWritten(int handWritten) {
		this.handWritten = handWritten;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public static OralCalculationQuestion parse( JSONObject jsonObject) {
		OralCalculationQuestion calculationQuestion = new OralCalculationQuestion();
		// The result code goes through AnswerResult.from, so any integer the helper returns maps
		// to a constant and the field is never set to null here.
		calculationQuestion.setAnswerResult(AnswerResult.from(SafeJson.optIntOrZero(jsonObject, "answerResult")));
		calculationQuestion.setQuestionId( SafeJson.optStringOrEmpty(jsonObject, "questionId"));
		calculationQuestion.setQuestionContext( SafeJson.optStringOrEmpty(jsonObject, "questionContext"));
		calculationQuestion.setLeftX( SafeJson.optIntOrZero(jsonObject, "leftX"));
		calculationQuestion.setTopY( SafeJson.optIntOrZero(jsonObject, "topY"));
		calculationQuestion.setQuestionHeight( SafeJson.optIntOrZero(jsonObject, "questionHeight"));
		calculationQuestion.setQuestionWidth( SafeJson.optIntOrZero(jsonObject, "questionWidth"));
		calculationQuestion.setHandWritten( SafeJson.optIntOrZero(jsonObject, "handWritten"));
		calculationQuestion.setRightAnswer( SafeJson.optStringOrEmpty(jsonObject, "rightAnswer"));
		return calculationQuestion;
	}
	/**
	 * Pairs each outcome with its integer code: WRONG is 0 and RIGHT is 1.
	 */
	public enum AnswerResult{
		WRONG(0),RIGHT(1);

		private int result;
		private AnswerResult(int result){
			this.result = result;
		}
		/**
		 * Scans values() for a matching code and falls back to WRONG when none matches, so from(1)
		 * gives RIGHT while from(0) and from(7) both give WRONG.
		 */
		public static AnswerResult from(int result){
			for(AnswerResult ans : AnswerResult.values()){
				if(ans.result == result){
					return ans;
				}
			}
			return WRONG;
		}
	}
}
