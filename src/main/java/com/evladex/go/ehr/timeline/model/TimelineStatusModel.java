package com.evladex.go.ehr.timeline.model;

import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;

/**
 * A status the company's users may set on their timeline.
 */
public class TimelineStatusModel extends AttndCompanyStatusModel {
}
