package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document: values maps the cids of the form's fields to their values; attaches given with a
 * temp file path (as the upload answered) are attached.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletDocModel {

	private Long id;

	private Long appletId;

	private Long formId;

	private String docNo;

	private AppletStatusModel status;

	private Map<String, Object> values = new LinkedHashMap<>();

	private List<AttachModel> attaches = new ArrayList<>();

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;

	private Long activityCount;
}
