/*
 * Manages folders of applets: creating, saving, deleting and listing folders, listing the applets
 * in a folder or at the root, and moving applets between folders. Each handler delegates to
 * AppletFolderWebService and wraps its result. The listing endpoints pass through an orderBy
 * string that defaults to name. Reading a folder's applets can also record an access time for that
 * folder.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletFolderModel;
import com.evladex.go.works.domain.model.AppletFolderRequestModel;
import com.evladex.go.works.domain.model.SimpleAppletModel;
import com.evladex.go.works.service.AppletFolderWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletFolderController extends ApiBaseController {

    @Autowired
    private AppletFolderWebService appletFolderWebService;

    @RequestMapping(value = "/works/folders", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletFolderModel> createFolder(@RequestBody AppletFolderModel appletFolderModel) {
        AppletFolderModel folderModel = appletFolderWebService.createFolder(appletFolderModel);
        return buildResponse(folderModel);
    }

    @RequestMapping(value = "/works/folders/{folderId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletFolderModel> saveFolder(@PathVariable Long folderId, @RequestBody AppletFolderModel appletFolderModel) {
        // The folder id is taken from the URL and overrides any id in the body, so the save always
        // targets the folder named in the path.
        appletFolderModel.setId(folderId);
        AppletFolderModel folderModel = appletFolderWebService.saveFolder(appletFolderModel);
        return buildResponse(folderModel);
    }

    @RequestMapping(value = "/works/folders/{folderId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteFolder(@PathVariable Long folderId) {
        appletFolderWebService.deleteFolder(folderId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/folders/{folderId}/applets", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getAppletsByFolder(
            @PathVariable Long folderId,
            @RequestParam(required = false, defaultValue = "name") String orderBy,
            @RequestParam(required = false, defaultValue = "true", value = "access") boolean accessedFlag
    ) {
        // The applet list is fetched first. If that call throws, the access-time refresh below is
        // never reached, so a failed read does not mark the folder as accessed.
        List<SimpleAppletModel> simpleAppletModels = appletFolderWebService.getAppletsByFolder(folderId, orderBy);
        // The access query parameter defaults to true, so a plain GET updates the accessed time.
        // Clients pass access=false to read without touching it.
        if (accessedFlag) {
            appletFolderWebService.refreshFolderAccessedAt(folderId);
        }
        return buildResponse(simpleAppletModels);
    }

    @RequestMapping(value = "/works/folders", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFolderModel>> getFolders(@RequestParam(required = false, defaultValue = "name") String orderBy) {
        List<AppletFolderModel> folderModels = appletFolderWebService.getFolders(orderBy);
        return buildResponse(folderModels);
    }

    @RequestMapping(value = "/works/folders/root", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getAppletsByRoot(@RequestParam(required = false, defaultValue = "name") String orderBy) {
        // The root listing takes no folder id and, unlike getAppletsByFolder, records no access
        // time.
        List<SimpleAppletModel> simpleAppletModels = appletFolderWebService.getAppletsByRoot(orderBy);
        return buildResponse(simpleAppletModels);
    }

    @RequestMapping(value = "/works/folders/move", method = RequestMethod.PUT)
    @ResponseBody
    public Response moveToFolder(@RequestBody AppletFolderRequestModel appletFolderRequestModel) {
        // Everything that defines the move comes from the request body. No path ids are involved,
        // and the endpoint returns only an OK response.
        appletFolderWebService.moveTo(appletFolderRequestModel);
        return buildOkResponse();
    }
}
