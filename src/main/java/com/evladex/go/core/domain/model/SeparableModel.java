package com.evladex.go.core.domain.model;

import com.evladex.go.core.domain.Identifiable;

/**
 * A node of a department's ordered folder list: a folder, or a separator between folders.
 */
public interface SeparableModel extends Identifiable {
}
