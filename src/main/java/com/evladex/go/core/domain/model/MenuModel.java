package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's menus and the functions it has on.
 */
@Getter
@Setter
@NoArgsConstructor
public class MenuModel<T> {

	private List<T> menuConfigModel = new ArrayList<>();
	private List<FunctionMenuConfigModel> functionMenuConfigModel = new ArrayList<>();
}
