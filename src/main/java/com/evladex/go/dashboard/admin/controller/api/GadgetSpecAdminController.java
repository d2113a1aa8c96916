package com.evladex.go.dashboard.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.dashboard.domain.model.GadgetSpecModel;
import com.evladex.go.dashboard.exception.InvalidDataException;
import com.evladex.go.dashboard.exception.NotFoundGadgetSpecException;
import com.evladex.go.dashboard.service.GadgetSpecWebService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class GadgetSpecAdminController extends ApiController {

    @Autowired
    private GadgetSpecWebService webService;

    /**
     * 업로드된 파일을 검증하고 새로운 gadget spec 을 추가한다.
     * <p>
     * <strong>인증된 관리자만 사용가능</strong>
     *
     * @param file gadget spec으로 만들 파일.
     * @return 새로 추가된 gadget spec.
     */
    @ResponseBody
    @RequestMapping(value = "/gadgetspec", method = RequestMethod.POST)
    public ResponseWrapper<GadgetSpecModel> create(
            @RequestPart(value = "file", required = true) MultipartFile file) {
        GadgetSpecModel created;
        try {
            created = webService.createByFile(file);
        } catch (IOException e) {
            throw new BadRequestException(e);
        } catch (InvalidDataException e) {
            throw new BadRequestException(e);
        }
        return buildResponse(created);
    }

    /**
     * 업로드된 파일로 gadget spec 을 업데이트한 후 반환한다.
     * <p>
     * 등록된 gadget spec 을 찾지 못하면 NotFoundException, 파일을 읽지 못하면 BadRequestException 이 발생한다.
     * <p>
     * <strong>인증된 관리자만 사용가능</strong>
     *
     * @param file 스펙 변경을 위한 업로드 파일
     * @return spec 업데이트된 GadgetSpec
     */
    @ResponseBody
    @RequestMapping(value = "/gadgetspec/{id}", method = RequestMethod.PUT)
    public ResponseWrapper<GadgetSpecModel> update(
            @PathVariable("id") Long specId,
            @RequestPart(value = "file", required = true) MultipartFile file) {
        GadgetSpecModel updated;

        try {
            updated = webService.updateByFile(file);
        } catch (NotFoundGadgetSpecException e) {
            throw new NotFoundException(e);
        } catch (IOException e) {
            throw new BadRequestException(e);
        }

        return buildResponse(updated);
    }

    /**
     * 등록된 gadget spec 과 파일을 대조하여 등록정보를 갱신한다.
     * <strong>인증된 관리자만 사용가능</strong>
     * @return spec 업데이트된 GadgetSpec 리스트
     */

    @ResponseBody
    @RequestMapping(value = "/gadgetspec/private/filesync", method = RequestMethod.GET)
    public ResponseWrapper<List<GadgetSpecModel>> updateGadgetSpecsWithFiles() {
        List<GadgetSpecModel> updated;
        try {
            updated = webService.syncSpecsWithFiles();
        } catch (IOException e) {
            throw new BadRequestException(e);
        }

        return buildResponse(updated);
    }

    /**
     * 전체 GadgetSpec 리스트를 반환한다.
     * <strong>인증된 관리자만 사용가능</strong>
     * @return 전체 GadgetSpec 리스트
     */
    @ResponseBody
    @RequestMapping(value = "/gadgetspec", method = RequestMethod.GET)
    public ResponseWrapper<List<GadgetSpecModel>> list() {
        List<GadgetSpecModel> list = webService.getAllList();
        return buildResponse(list);
    }

    /**
     * gadget spec 을 삭제 한다.
     * <p/>
     * <strong>인증된 관리자만 사용가능</strong>
     *
     * @param specId GadgetSpec ID
     * @return 삭제된 GadgetSpec
     */
    @ResponseBody
    @RequestMapping(value = "/gadgetspec/{id}", method = RequestMethod.DELETE)
    public ResponseWrapper<GadgetSpecModel> update(
        @PathVariable("id") Long specId) {
        GadgetSpecModel deleted = webService.delete(specId);
        return buildResponse(deleted);
    }

}
