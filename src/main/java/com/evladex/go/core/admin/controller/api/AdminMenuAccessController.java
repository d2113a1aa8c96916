/*
 * Serves an admin user's favourite and recent menus and records menu access through
 * AdminMenuAccessService. Each handler reads the user id, plus the company id for recent menus,
 * from the GoClientInfo argument. Results are returned as plain models, not wrapped in
 * ResponseWrapper.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.domain.model.AdminMenuModel;
import com.evladex.go.core.service.AdminMenuAccessService;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@RestController
public class AdminMenuAccessController extends ApiController {

    @NotNull
    private final AdminMenuAccessService menuAccessService;

    @GetMapping("/menu/favorites")
    public List<AdminMenuModel> getFavoriteMenus(GoClientInfo goClientInfo) {
        return this.menuAccessService.getFavoriteMenus(goClientInfo.getUserId());
    }

    @GetMapping("/menu/recent")
    public List<AdminMenuModel> getRecentMenus(GoClientInfo goClientInfo) {
        return this.menuAccessService.getRecentMenus(goClientInfo.getUserId(), goClientInfo.getCompanyId());
    }

    @PutMapping("/menu/favorite")
    public AdminMenuModel updateFavorite(GoClientInfo goClientInfo, @RequestBody AdminMenuModel adminMenuModel) {
        // Returns whatever updateFavoriteMenu produces for this user, not the request model.
        return this.menuAccessService.updateFavoriteMenu(goClientInfo.getUserId(), adminMenuModel);
    }

    @GetMapping("/menu/access")
    public AdminMenuModel accessMenu(GoClientInfo goClientInfo, @RequestParam("adminMenuKey") String adminMenuKey) {
        // Takes two calls: getMenu runs after accessMenu and uses the key that accessMenu
        // returned, not the request key. The response is therefore the menu as getMenu reports it
        // once accessMenu has run.
        AdminMenuModel adminMenuModel = this.menuAccessService.accessMenu(goClientInfo.getUserId(), adminMenuKey);
        return this.menuAccessService.getMenu(goClientInfo.getUserId(), adminMenuModel.getAdminMenuKey());
    }

}
