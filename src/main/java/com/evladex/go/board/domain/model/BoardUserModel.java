package com.evladex.go.board.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user with the time he read, recommended or subscribed.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardUserModel extends SimpleUserModel {

	private Date date;
}
