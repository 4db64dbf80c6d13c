/*
 * Singleton facade that queries the scorev2/teacher/exam/exist endpoint and turns the response's
 * data object into an ExamExistResponse.
 */
package com.ixravel.logic.facade;

import com.ixravel.core.observable.Observable;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.achievement.ExamExistResponse;

/**
 * ExamExistFacade
 * 检测是否存在考试
 */

public class ExamExistFacade {

    /**
     * The holder class loads on the first call, so the instance is created lazily and only once.
     */
    public static ExamExistFacade getInstance(){
        return ExamExistFacadeHolder.instance;
    }

    /**
     * There is no method override, so the packet's default method is used. Unlike sibling facades,
     * the path carries no token segment.
     */
    public Observable<ExamExistResponse> fetchExamExist(){
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "scorev2/teacher/exam/exist";
            }
        }.toObservable()
                .map(t -> ExamExistResponse.parse(t.getDataJsonObject()));
    }


    private static final class ExamExistFacadeHolder{
        public static final ExamExistFacade instance = new ExamExistFacade();
    }
}
