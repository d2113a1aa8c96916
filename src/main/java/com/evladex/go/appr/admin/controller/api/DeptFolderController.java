/*
 * Declares a controller with no mappings of its own; any behaviour comes from BaseApprController.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.controller.api.BaseApprController;

import org.springframework.stereotype.Controller;

@Controller
public class DeptFolderController extends BaseApprController{

}
