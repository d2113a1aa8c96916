package com.evladex.go.oauth.domain.model;

import com.evladex.go.core.domain.model.MenuConfigModel;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The mobile menus a token's user may open, in their order.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuthMenuModel {

	private String email;

	private List<MenuConfigModel> menus = new ArrayList<>();
}
