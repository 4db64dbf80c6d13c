package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate;

import java.util.List;

/**
 * The weekly practice sheets offered for the chosen textbook.
 */
public class OralWeekPracticeResponse extends HttpResponseData {

    private List<OralCalculationTemplate> templates;

    public List<OralCalculationTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<OralCalculationTemplate> templates) {
        this.templates = templates;
    }
}
