package com.evladex.go.works.openapi2.model;

import java.util.Date;
import java.util.Map;

import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.works.domain.model.AppletStatusModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as lists give it: its values by the cids of the form's fields.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletDocV1Model {

	private Long id;

	private String docNo;

	private AppletStatusModel status;

	private Map<String, Object> values;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;
}
