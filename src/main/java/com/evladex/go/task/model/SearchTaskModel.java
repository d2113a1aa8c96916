package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A task the search found. */
@Getter
@Setter
@NoArgsConstructor
public class SearchTaskModel extends TaskSimpleModel {
}
