/*
 * Registers every endpoint inherited from BaseContactGroupController as a Spring controller bean
 * in this package.
 */
package com.evladex.go.contact.admin.controller.api;

import com.evladex.go.contact.controller.api.BaseContactGroupController;

import org.springframework.stereotype.Controller;

@Controller
public class CompanyContactGroupController extends BaseContactGroupController {

}
