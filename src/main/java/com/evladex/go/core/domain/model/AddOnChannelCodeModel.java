package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The codes of the add-on channels a company is licensed for.
 */
@Getter
@Setter
@NoArgsConstructor
public class AddOnChannelCodeModel {

	private List<String> licenseCodes = new ArrayList<>();
}
