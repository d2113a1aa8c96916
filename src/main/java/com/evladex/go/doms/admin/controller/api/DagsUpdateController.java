/*
 * Handles update events under /event/update that replace the DAGS public key and set or remove the
 * DAGS host, each passed to DagsUpdateService.
 */
package com.evladex.go.doms.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.dags.models.HostUpdateModel;
import com.evladex.go.dags.models.PublicKeyUpdateModel;
import com.evladex.go.dags.service.DagsUpdateService;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/event/update")
@RequiredArgsConstructor
public class DagsUpdateController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(DagsUpdateController.class);

    private final DagsUpdateService dagsUpdateService;

    @PutMapping("/public-key")
    public String updatePublicKey(@RequestBody PublicKeyUpdateModel publicKeyUpdateModel) {

        final String publicKey = publicKeyUpdateModel.getPublicKey();

        // Validity is judged on the whole model, but only the key string is stored.
        if (dagsUpdateService.checkPublicKeyIsValid(publicKeyUpdateModel)) {

            dagsUpdateService.updatePublicKey(publicKeyUpdateModel.getPublicKey());
            // The reply is plain text that echoes the new key.
            return "Success to change DAGS public key : " + publicKey;
        }

        // An invalid key stores nothing; it is logged and rejected with a BadRequestException that
        // has no message.
        log.warn("Fail to update dags public key : invalid public key");
        throw new BadRequestException();
    }

    @PutMapping("/dags-host")
    public void updateDagsHost(@RequestBody HostUpdateModel hostUpdateModel){

        // With a void return, Spring answers a successful call with an empty body.
        dagsUpdateService.hostUpdate(hostUpdateModel);
    }

    @DeleteMapping("/dags-host")
    public void deleteDagsHost(){

        dagsUpdateService.hostDelete();
    }
}
