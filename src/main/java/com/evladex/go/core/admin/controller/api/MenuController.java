/*
 * Exposes admin REST endpoints for a company's menus and function menus, each handler scoped by
 * the session user's company or by an id in the path. Handlers call MenuConfigService or
 * FunctionMenuWebService, map the service exceptions they catch to NotFoundException or
 * BadRequestException with an ExceptionMessageKey, and wrap the result with the inherited
 * buildResponse. Create and update first pass the body through menuConfigModelValidator, which
 * throws before any service call is made. Create, modify, delete, single-menu read, reorder and
 * initial-menu changes are audited through AuditManagerForAdmin only after the service call
 * returns, so a call that throws is not audited.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.BaseMenuController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.FunctionMenuConfigModel;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.MenuConfigModel;
import com.evladex.go.core.domain.model.MenuModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.DonotSetInitialMenuException;
import com.evladex.go.core.exception.InvalidSetInitialMenuException;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.exception.NotFoundMenuException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.FunctionMenuWebService;
import com.evladex.go.core.service.MenuConfigService;
import com.evladex.go.core.validator.MenuConfigModelValidator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MenuController extends BaseMenuController{
	@Autowired
	private MenuConfigService menuConfigService;
	@Autowired
	private FunctionMenuWebService functionMenuWebService;
	@Autowired
	private AuditManagerForAdmin auditManager;
	@Autowired
	private MenuConfigModelValidator menuValidator;
	
	/*
     * URL::GET /menu/all
     * 사용자의 회사에 대한 메뉴와, 기능메뉴 중 on(활성화되서 사용자에게 제공된다는 의미) 인 것을 리턴한다.
     */
	@RequestMapping(value = "/menu/all", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<MenuModel<MenuConfigModel>> getAllMenuList() {
		MenuModel<MenuConfigModel> returnModel = new MenuModel<MenuConfigModel>();
		try {
		    // Both lookups use the session company id, so menus and function menus in the response
		    // always belong to the caller's company.
		    List<MenuConfigModel> menus = menuConfigService.getMenuConfigByCompany(getSessionCompanyId());
		    List<FunctionMenuConfigModel> fMenus = functionMenuWebService.getFunctionMenuByCompanyAndOn(getSessionCompanyId());
    		returnModel.setMenuConfigModel(menus);
    		returnModel.setFunctionMenuConfigModel(fMenus);
		} catch (NotFoundException e) {
			// A NotFoundException is rewrapped with the NOT_FOUND key; a throw from inside this
			// catch is not seen by the Exception clause below, so it reaches the client as
			// not-found rather than bad-request.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch (Exception e) { 
			// Any other failure, including runtime errors from either service, becomes a
			// BAD_REQUEST.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(returnModel);
	}
	
	/*
	 * 기능메뉴 조회하기
	 */
	@RequestMapping(value = "/fmenu/{fmenuId}", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<FunctionMenuConfigModel> getFunctionMenu(@PathVariable("fmenuId") Long fmenuId) {
		FunctionMenuConfigModel returnModel = new FunctionMenuConfigModel();
		try {
			// The placeholder model is replaced by the service result; on failure the method
			// throws, so the placeholder is never returned.
			returnModel = functionMenuWebService.getFunctionMenu(fmenuId);
		} catch ( NotFoundException e ) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch ( Exception e ) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		
		return buildResponse(returnModel);
	}
	
	/*
	 * 기능메뉴 수정하기
	 */
	@RequestMapping(value = "/fmenu/{fmenuId}", method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<FunctionMenuConfigModel> putFunctionMenu(@PathVariable("fmenuId") Long fmenuId,@RequestBody FunctionMenuConfigModel fmenuModel) {
		FunctionMenuConfigModel returnModel = new FunctionMenuConfigModel();
		try {
			// The path id selects the function menu and the body carries the new values; the model
			// returned by the service, not the request body, is sent back.
			returnModel = functionMenuWebService.updateFunctionMenu(fmenuId, fmenuModel);
		} catch ( NotFoundException e ) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch ( Exception e ) {
			 throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(returnModel);
	}
	
	/*
	 * 메뉴 등록 하는 controller
	 */
	@RequestMapping(value = "/menu", method = RequestMethod.POST)
	public @ResponseBody ResponseWrapper<MenuConfigModel> postMenuConfig(@RequestBody MenuConfigModel menuConfigModel) {
		// Validation runs outside the try, so its BadRequestException keeps the validator's own
		// message key instead of being rewrapped as BAD_REQUEST.
		menuConfigModelValidator(menuConfigModel);
		
		MenuConfigModel returnModel = null;
		try {
		    // The company comes from the session, not the body, so a menu is created under the
		    // caller's company.
		    returnModel = menuConfigService.createMenu(getSessionUser().getCompanyId(), menuConfigModel);
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch (Exception e) {
			 throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		// Audits with the name of the saved menu returned by the service.
		auditManager.auditAddMenu(getSessionUser(), returnModel.getName());
		return buildResponse(returnModel);
	}

	/*
	 * 메뉴 수정하기
	 */
	@RequestMapping(value = "/menu/{menuId}", method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<MenuConfigModel> putMenuConfig(@PathVariable("menuId") Long menuId,@RequestBody MenuConfigModel menuConfigModel) {
		menuConfigModelValidator(menuConfigModel);
		
		// There is no try here, so whatever updateMenu throws propagates unchanged, without the
		// key mapping the other handlers apply.
		MenuConfigModel returnModel = menuConfigService.updateMenu(getSessionUser().getCompanyId(), menuId, menuConfigModel);
		auditManager.auditModifyMenu(getSessionUser(), returnModel.getName());	
		return buildResponse(returnModel);
	}
	
	@RequestMapping(value = "/menulist", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<MenuConfigModel>> getSubMenuTypeList() {
		List<MenuConfigModel> returnModel = null;
		try {
			SessionUser session = getSessionUser();
			returnModel = menuConfigService.getMenuConfigByCompany(session.getCompanyId());
		} catch (Exception e) { 
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(returnModel);
	}
	/*
	 * 메뉴 삭제하기(여러개)
	 * request body는 IdListModel에 담겨서 들어온다.
	 */
	@RequestMapping(value = "/menu", method = RequestMethod.DELETE)
	public @ResponseBody Response deleteMenuConfig(@RequestBody IdListModel idListModel) {
		String menuName = null;
		// An empty id list is rejected before any lookup, because the audit below reads the first
		// id.
		if (idListModel.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// The audit gets the first menu's name plus the number of remaining ids, e.g. ids [7, 9,
		// 12] give menu 7's name and a count of 2.
		int count = idListModel.getIds().size() -1;
		// The name is read before deleteMenu runs, so the audit has it while the menu still
		// exists.
		menuName = menuConfigService.getMenu(idListModel.getIds().get(0)).getName();
		menuConfigService.deleteMenu(idListModel);
		auditManager.auditDeleteMenu(getSessionUser(), menuName, count);
		return new Response();
	}
	
	/**
	 * 시스템 메뉴 리스트 조회
	 */
	@RequestMapping(value = "/systemmenulist", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<MenuConfigModel>> getSystemMenuList() {
		List<MenuConfigModel> returnModel = null;
		try {
			SessionUser session = getSessionUser();
			returnModel = menuConfigService.searchByCompanyAndSystemMenuOn(session.getCompanyId());
		} catch (Exception e) { 
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(returnModel);
	}
	
	@RequestMapping(value = "/submenutypelist", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<MenuConfigModel>> getMenuConfigList() {
		List<MenuConfigModel> returnModel = null;
		try {
			SessionUser session = getSessionUser();
			// The fixed true flag is passed straight through to searchByMenuForSubMenu.
			returnModel = menuConfigService.searchByMenuForSubMenu(session.getCompanyId(), true);
		} catch (Exception e) { 
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(returnModel);
	}
	
	@RequestMapping(value = "/menu/{menuId}", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<MenuConfigModel> getMenuConfig(@PathVariable("menuId") Long menuId) {
		MenuConfigModel returnModel = null;
		try {
			returnModel = menuConfigService.getMenu(menuId);
		}catch ( NotFoundException e ) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}catch ( NotFoundMenuException e ) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_MENU, e);
		}
		// Even a plain read is audited, with the fetched menu's name.
		auditManager.auditGetMenuConfig(getSessionUser(), returnModel.getName());
		return buildResponse(returnModel);
	}
	
	
	@RequestMapping(value = "/menu/order",method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<List<MenuConfigModel>> putOrderChange(@RequestBody IdListModel idListModel) {
		List<MenuConfigModel> menuConfigModels = new ArrayList<MenuConfigModel>();
		try {
			// menuList 순서변경
			menuConfigModels = menuConfigService.orderBySeq(getSessionUser().getCompanyId(), idListModel);		
		}catch (InvalidParameterException e) {
			// An invalid id list becomes BAD_REQUEST, a missing company gets NOT_FOUND_COMPANY,
			// and other not-found cases get plain NOT_FOUND.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}catch ( NotFoundException e ) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
		}
		
		// The reorder audit records only the session user, with no menu details.
		auditManager.auditUpdateMenu(getSessionUser());
		return buildResponse(menuConfigModels);
	}
	
	/**
	 * Accepts PUT or POST, but only with an XML or JSON content type, even though the handler
	 * reads no body; the menu id comes from the path.
	 */
	@RequestMapping(value = "/menu/initmenu/{menuId}",method = {RequestMethod.PUT,RequestMethod.POST}, consumes = {MediaType.APPLICATION_XML_VALUE,MediaType.APPLICATION_JSON_VALUE})
	public @ResponseBody ResponseWrapper<List<MenuConfigModel>> putAssignInitMenu(@PathVariable("menuId") Long menuId) {
		List<MenuConfigModel> menuConfigModels = new ArrayList<MenuConfigModel>();
		try {
			//초기화면 지정
			menuConfigService.changeInitMenu(getSessionUser().getCompanyId(), menuId);
			
			// After the change, the company's full menu list is reloaded and returned so the
			// client sees the new state; a null list is reported with ALREADY_INITIALMENU.
			menuConfigModels = menuConfigService.getMenuConfigByCompany(getSessionUser().getCompanyId());
			if (menuConfigModels == null) {
				throw new BadRequestException(ExceptionMessageKey.ALREADY_INITIALMENU);
			}
		}catch (DonotSetInitialMenuException e) {
			// The two initial-menu exceptions are rethrown as their own types with a fixed key,
			// InvalidSetInitialMenuException getting the has-submenu key, while menu and company
			// lookups map to NotFoundException keys.
			throw new DonotSetInitialMenuException(ExceptionMessageKey.DO_NOT_SET_INITIAL_MENU, e);
		}catch (NotFoundMenuException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_MENU, e);
		}catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
		}catch (InvalidSetInitialMenuException e) {
			throw new InvalidSetInitialMenuException(ExceptionMessageKey.DO_NOT_SET_INITIALMENU_HAS_SUBMENU, e);
		}catch ( NotFoundException e ) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		
		auditManager.auditUpdateMenu(getSessionUser());
		return buildResponse(menuConfigModels);
	}
	
	@RequestMapping(value = "/menu/leave/{menuId}", method = RequestMethod.PUT)
	public @ResponseBody Response leaveParent(@PathVariable("menuId") Long menuId) {
		try {
			// Unlike the other handlers, nothing is thrown here: any exception turns into the
			// not-OK response from buildNOkResponse.
			menuConfigService.leaveParent(getSessionCompanyId(), menuId);
		} catch (Exception e) {
		    return buildNOkResponse(); 
		}
		return buildOkResponse();
	}
	
	// 첫 번째 검증 오류의 코드를 ExceptionMessageKey로 변환해 던진다.
	private void menuConfigModelValidator(MenuConfigModel menuConfigModel) throws BadRequestException {
		// The validator adds its errors to this BindException in place; the name given only labels
		// the binding target.
		BindException errors = new BindException(menuConfigModel, "requsetMenuConfig");
		menuValidator.validate(menuConfigModel, errors);
		
		if (errors.hasErrors() == true) {
			FieldError firstError = errors.getFieldError();
			// Only the first field error is used, and its code must equal an ExceptionMessageKey
			// constant name, since Enum.valueOf throws IllegalArgumentException for any other
			// code; the whole BindException travels with the thrown exception.
			ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
			throw new BadRequestException(baseExceptionMessage,errors);
		}
	}
}
