/*
 * Declares a callback that receives a url, a strategy string and the HTTP request, plus
 * StrategyKind, whose constants each carry a string label.
 */
package com.tencent.download.core.strategy;

import org.apache.http.HttpRequest;

@SuppressWarnings("deprecation")
public interface RequestPreparedListener
{
    public static enum StrategyKind
    {
        COMMON("common"), 
        SPECIFIC("specific"), 
        SPECIFIC1("specific1");
       
        
        final String label;
        StrategyKind(String label){ this.label = label;}
        
        /**
         * Returns one less than the number of constants, which is 2 here.
         */
        public static int getCount()
        {
            return StrategyKind.values().length -1 ;
        }
    };
            
    void onRequestPrepared(String url, String strategy ,HttpRequest request);
}
