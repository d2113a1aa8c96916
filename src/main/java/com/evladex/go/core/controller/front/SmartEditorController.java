/*
 * Registers the inherited BaseSmartEditorController handlers as a Spring controller in this
 * package.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.core.admin.controller.front.BaseSmartEditorController;

import org.springframework.stereotype.Controller;

@Controller
public class SmartEditorController extends BaseSmartEditorController {
}
