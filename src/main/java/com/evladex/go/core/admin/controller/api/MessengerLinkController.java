/*
 * Serves admin REST endpoints for messenger link menus, delegating each operation to
 * MessengerLinkWebService. Listing, creation and reordering are scoped by the session company id,
 * while single read, update, usage change and delete address menus by id only. Create and update
 * pass the body through requestMenuValidation first, so an invalid model is rejected with the
 * validator's message key before the service runs. An IOException from the service becomes
 * INTERNAL_SERVER_ERROR, and a rejected reorder becomes a bad request.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.BaseLinkMenuModel;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.LinkMenuModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.service.MessengerLinkWebService;
import com.evladex.go.core.validator.LinkMenuModelValidator;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MessengerLinkController extends ApiController{	

	@Autowired
	MessengerLinkWebService messengerLinkWebService;
	
	@Autowired
	LinkMenuModelValidator linkMenuModelValidator;
	
	/*
	 * URL:GET /messenger/links
	 * 세션 사용자의 companyId에 해당하는 BaseLinkMenu를 조회하여 return 한다.
	 */
	@RequestMapping(value = "/messenger/links", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<BaseLinkMenuModel> getBaseMessengerLinkMenus() {
		// Returns the whole base link menu model for the caller's company in a single wrapper.
		BaseLinkMenuModel model = messengerLinkWebService.getMessengerLinkMenus(getSessionCompanyId());
		
		return buildResponse(model);
	}
	
	/*
	 * URL:GET /messenger/link/{linkMenuId}
	 * 해당 id값을 가진 MessengerLinkMenu를 return 한다.
	 */
	@RequestMapping(value = "/messenger/link/{linkMenuId}", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<LinkMenuModel> getMessengerLinkMenu(@PathVariable long linkMenuId){
		// The id is a primitive long bound by parameter name, so a non-numeric path segment fails
		// in Spring's binding before this call.
		LinkMenuModel model = messengerLinkWebService.getMessengerLinkMenu(linkMenuId);

		return buildResponse(model);
	}
    
	/*
	 * 메신저 바링크 생성 
	 */
	@RequestMapping(value = "/messenger/link", method=RequestMethod.POST)
	public @ResponseBody
	ResponseWrapper<LinkMenuModel> createMessengerLinkMenu(@RequestBody LinkMenuModel model) {
		// Validation runs before the try, so a rejected model never reaches the service.
		requestMenuValidation(model);
		LinkMenuModel returnModel = null;
		try{
			// The company comes from the session, not the body.
			returnModel = messengerLinkWebService.createMessengerLinkMenu(getSessionCompanyId(), model);
		}catch(IOException e){
			// Only IOException is translated here; runtime failures from the service propagate as
			// thrown.
			throw  new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
		return buildResponse(returnModel);
	}
	
	/*
	 * 메신저 바링크 수정 
	 */
	@RequestMapping(value = "/messenger/link/{linkMenuId}", method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<LinkMenuModel> updateMessengerLinkMenu(@PathVariable("linkMenuId") Long linkMenuId,@RequestBody LinkMenuModel model) {
		requestMenuValidation(model);
		LinkMenuModel returnModel = null;
		try{
			// The menu is addressed by path id alone; the body supplies the new values.
			returnModel = messengerLinkWebService.updateMessengerLinkMenu(linkMenuId, model);
		}catch(IOException e){
			throw  new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
		return buildResponse(returnModel);
	}
	
	/*
	 * URL:DELETE /messenger/link
	 * 해당 링크메뉴 아이디와 일치하는 항목을 삭제하고 결과 리스트를 반환한다.
	 */
	@RequestMapping(value = "/messenger/link", method = RequestMethod.DELETE)
	public @ResponseBody ResponseWrapper<List<LinkMenuModel>> deleteMessengerLinkMenu(@RequestBody IdListModel idListModel) {
		List<LinkMenuModel> returnModels = null;
		try{
			// Deletion takes the ids from the body with no company id, unlike create and reorder.
			returnModels = messengerLinkWebService.deleteMessengerLinkMenu(idListModel);
		}catch(IOException e){
			throw  new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
		return buildResponse(returnModels);
	}
	
	@RequestMapping(value = "/messenger/reorder",method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<List<LinkMenuModel>> reorderMessengerLinkMenu(@RequestBody IdListModel idListModel) {
		List<LinkMenuModel> returnModels = null;
		try{
			// The id list gives the new order; InvalidReorderArgumentException is wrapped whole in
			// BadRequestException, so no fixed message key is chosen here.
			returnModels = messengerLinkWebService.reorderLinkeMenus(getSessionCompanyId(), idListModel);
		}catch(InvalidReorderArgumentException e) {
			throw new BadRequestException(e);
		}
		return buildResponse(returnModels);
	}

    private void requestMenuValidation(LinkMenuModel linkMenuModel)
            throws BadRequestException {
        BindException errors = new BindException(linkMenuModel, "linkMenuModel");
        linkMenuModelValidator.validate(linkMenuModel, errors);

        if (errors.hasErrors() == true) {
            FieldError firstError = errors.getFieldError();
            // Only the first field error is used, and its code must equal an ExceptionMessageKey
            // constant name, since Enum.valueOf throws IllegalArgumentException for any other
            // code.
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey
                    .valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }
    
    /*
     * 메신저 바링크 사용 여부 수정
     */
    @RequestMapping(value = "/messenger/usage/link/{linkMenuId}", method = RequestMethod.PUT)
    public @ResponseBody ResponseWrapper<LinkMenuModel> updateMessengerLinkMenuUsage(@PathVariable("linkMenuId") Long linkMenuId,@RequestBody LinkMenuModel model) {
        // Only the useQuickLink flag is read from the body; every other field of the submitted
        // model is ignored, and no validation runs.
        LinkMenuModel returnModel = messengerLinkWebService.updateMessengerLinkMenuUsage(linkMenuId, model.isUseQuickLink());
        return buildResponse(returnModel);
    }
}
