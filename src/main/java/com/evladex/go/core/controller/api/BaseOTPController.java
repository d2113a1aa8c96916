/*
 * ApiController subclass that declares no fields, methods or endpoints.
 */
package com.evladex.go.core.controller.api;

public class BaseOTPController extends ApiController {

}
