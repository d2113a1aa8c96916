/*
 * REST endpoints to create, read, update and delete menu configurations under /menu. Create,
 * update and delete go through MenuConfigWebService with an AllianceMenuConfigModel body, while
 * the read uses MenuConfigService. Every response except delete carries only the menu id, not the
 * menu data.
 */
package com.evladex.go.core.doasapi.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AllianceMenuConfigModel;
import com.evladex.go.core.domain.model.MenuConfigModel;
import com.evladex.go.core.service.MenuConfigService;
import com.evladex.go.core.service.MenuConfigWebService;

import java.beans.ConstructorProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MenuConfigController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(MenuConfigController.class);

    private final MenuConfigWebService menuConfigWebService;
    private final MenuConfigService menuConfigService;

    @PostMapping("/menu")
    public ResponseWrapper<Long> createMenu(@RequestBody AllianceMenuConfigModel allianceMenuConfigModel) {
        // The id that is logged and returned comes from the model createMenu returns, not from the
        // request body.
        final MenuConfigModel menuConfigModel = menuConfigWebService.createMenu(allianceMenuConfigModel);
        log.info("Complete create menu. menuId : {} ", menuConfigModel.getId());
        return new ResponseWrapper<>(menuConfigModel.getId());
    }

    @GetMapping("/menu/{menuId}")
    public ResponseWrapper<Long> getMenu(@PathVariable("menuId") Long menuId) {
        // Only the id of the loaded menu is returned. For example, GET /menu/7 yields 7 once
        // getMenu finds that menu.
        final MenuConfigModel menuConfigModel = menuConfigService.getMenu(menuId);
        return new ResponseWrapper<>(menuConfigModel.getId());
    }

    @PutMapping("/menu/{menuId}")
    public ResponseWrapper<Long> updateMenu(
            @PathVariable("menuId") Long menuId,
            @RequestBody AllianceMenuConfigModel allianceMenuConfigModel
    ) {
        // The path menuId selects the menu and the body holds the new settings. The response
        // repeats the id of the updated model that the service returns.
        final MenuConfigModel menuConfigModel = menuConfigWebService.updateMenu(menuId, allianceMenuConfigModel);
        return new ResponseWrapper<>(menuConfigModel.getId());
    }

    @DeleteMapping("/menu/{menuId}")
    public Response deleteMenu(@PathVariable("menuId") Long menuId) {
        // Returns a plain Response with no data once deleteMenu returns without throwing.
        menuConfigWebService.deleteMenu(menuId);
        return new Response();
    }

    /**
     * The names map the two constructor parameters, in order, to the final fields. Both services
     * are needed to build the controller.
     */
    @ConstructorProperties({"menuConfigWebService", "menuConfigService"})
    public MenuConfigController(
            final MenuConfigWebService menuConfigWebService,
            final MenuConfigService menuConfigService
    ) {
        this.menuConfigWebService = menuConfigWebService;
        this.menuConfigService = menuConfigService;
    }
}
