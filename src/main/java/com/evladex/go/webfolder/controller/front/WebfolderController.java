/*
 * Builds the Spring MVC pages for the webfolder screen, its mobile entry point and its popups by
 * filling the model and returning a view name. Each handler first calls setBaseAttributes, which
 * runs inherited FrontController helpers for shared page data. Handlers other than the plain popup
 * then call setWebfolderInfo, which adds request parameters, the ActiveX uploader flag and the
 * company's side-top setting. The session user is read through inherited getSessionUser and
 * getSessionUserId, so these handlers depend on a logged-in session.
 */
package com.evladex.go.webfolder.controller.front;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.core.controller.front.FrontController;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserWebService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class WebfolderController extends FrontController {
    @Autowired
    private ConfigProvider configProvider;

    @Autowired
    private UserWebService userWebService;

    @Autowired
    private CompanyConfigManager companyConfigManager;

    @RequestMapping("/app/webfolder/home")
    public String index(HttpServletRequest request, Model model) {
        setBaseAttributes(request, model);
        setWebfolderInfo(request, model);
        // The dormant flag comes from the session user's account status; a null session user would
        // throw here.
        model.addAttribute("dormant", getSessionUser().isAccountStatusDormant());
        return "webfolder/index";
    }

    @RequestMapping("/app/webfolder")
    public String indexForMobile(HttpServletRequest request, Model model) {
        // Only mobile requests get the webfolder page directly; any other request gets whatever
        // view the inherited determineIndex returns.
        if (DeviceUtil.isMobile(request)) {
            setBaseAttributes(request, model);
            setWebfolderInfo(request, model);
            model.addAttribute("dormant", getSessionUser().isAccountStatusDormant());
            return "webfolder/index";
        } else {
            return determineIndex(request, model);
        }
    }

    @RequestMapping("/app/webfolder/popup")
    public String popup(HttpServletRequest request, Model model) {
        setBaseAttributes(request, model);
        return "webfolder/popup";
    }

    @RequestMapping("/app/webfolder/popup/process")
    public String popupProcess(@RequestParam(value = "path", defaultValue = "selectFolder", required = false) String path,
                               @RequestParam(value = "data", defaultValue = "{}", required = false) String data, HttpServletRequest request, Model model) {
        // The default path gives "webfolder/selectFolderPopup"; cleanPath folds ".." segments, so
        // path "../admin/x" becomes "webfolder/../admin/xPopup" and then "admin/xPopup".
        String viewName = StringUtils.cleanPath("webfolder/" + path + "Popup");
        // Checked after cleaning, so a folded path like "admin/xPopup" fails the prefix test, and
        // any leftover "../" or colon is refused with a bad-request error.
        if (!viewName.startsWith("webfolder/") || viewName.contains("../") || viewName.contains(":")) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, new IllegalArgumentException("path"));
        }
        setBaseAttributes(request, model);
        setWebfolderInfo(request, model);
        // data reaches the view as the raw request string, "{}" when absent.
        model.addAttribute("data", data);
        return viewName;
    }

    /**
     * The tracker key is fixed to the PC one for every handler here, including the mobile branch
     * of indexForMobile.
     */
    private void setBaseAttributes(HttpServletRequest request, Model model) {
        setDefaultInfo(model, false);
        setColorStyle(model);
        setProfile(model);
        setBrandName(model);
        setDeviceType(model, request);
        setGoogleTrackerId(model, "google_pc_tracker_id");
    }

    /**
     * 웹폴더에서 사용하기 위한 정보를 설정한다.
     */
    private void setWebfolderInfo(HttpServletRequest request, Model model) {
        // Order only matters for the model contents; the three steps read no shared state from one
        // another.
        setWebfolderParam(request, model);
        setActiveXMake(model);
        setWebfolderSetting(model);
    }

    /**
     * Copies six query parameters unchanged into the model; a missing parameter gives a null
     * attribute.
     */
    private void setWebfolderParam(HttpServletRequest request, Model model) {
        model.addAttribute("searchFolder", request.getParameter("searchFolder"));
        model.addAttribute("sroot", request.getParameter("sroot"));
        model.addAttribute("userSeq", request.getParameter("userSeq"));
        model.addAttribute("fullPath", request.getParameter("fullPath"));
        model.addAttribute("type", request.getParameter("type"));
        model.addAttribute("path", request.getParameter("path"));
    }

    private void setWebfolderSetting(Model model) {
        // Loads the full User by session id only to reach its Company, because the side-top
        // setting is looked up per company.
        User user = userWebService.getUser(getSessionUserId());
        Company company = user.getCompany();
        model.addAttribute("sideTop", companyConfigManager.getConfig(company, DefinedCompanyConfig.WEBFOLDER_SIDE_TOP));
    }

    private void setActiveXMake(Model model) {
        model.addAttribute("activeXMake", configProvider.useActiveXUploader());
    }
}
