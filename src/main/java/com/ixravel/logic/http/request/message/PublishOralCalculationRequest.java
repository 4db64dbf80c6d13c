/*
 * Publishes an oral calculation exercise, storing it either as a weekly or as a regular exercise
 * depending on a flag.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.oralcalculation.OralCalculation;

import java.util.ArrayList;
import java.util.List;

public class PublishOralCalculationRequest extends PublishMessageRequest {
	private OralCalculation exercise;
	private OralCalculation periodExercise;
	public boolean isWeekly;
	
	/**
	 * Each call fills only the slot the flag picks and never clears the other, so setting a with
	 * false then b with true gives the upload list [a, b] and isWeekly true.
	 */
	public void setOralCalculation(OralCalculation exercise,boolean isWeekly) {
		this.isWeekly = isWeekly;
		if(isWeekly){
			this.periodExercise =  exercise;
		}else{			
			this.exercise =  exercise;
		}
	}
	
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List objs = new ArrayList<>();
		if(exercise!=null){
			objs.add(exercise);
		}
		if(periodExercise!=null){
			objs.add(periodExercise);
		}
		return objs;
	}
}
