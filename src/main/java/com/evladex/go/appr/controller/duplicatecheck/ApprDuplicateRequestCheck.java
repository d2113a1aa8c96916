/*
 * Duplicate-request guard for approval actions. The key is built from the document id alone, and
 * the action type appears only in the text from getMessage.
 */
package com.evladex.go.appr.controller.duplicatecheck;

import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;

public class ApprDuplicateRequestCheck extends DuplicateRequestCheck {
	
	private static final long serialVersionUID = -3024591841154017599L;

	protected ApprDuplicateActionType type = null;
	protected Long id = null;

	public ApprDuplicateRequestCheck(Long id, ApprDuplicateActionType type){
		this.id = id;
		this.type = type;
		// The fields are set before super.init(), so the overridden makeKey and getMessage see
		// them if init calls them.
		super.init();
	}
	
	@Override
	protected String makeKey() {
		// Only id forms the key, so a DRAFT and a DELETE on document 42 both get the key
		// APPROVAL/42.
		return "APPROVAL/"+id;
	}

	@Override
	protected String getMessage() {
		return "[ID : " + id + " Action : " + type.name() + " ]";
	}

	@Override
	public String toString() {
		return "ApprovalDuplicateRequestCheckModel [type=" + type + ", id=" + id + ", toString()="
				+ super.toString() + "]";
	}

	public ApprDuplicateActionType getType() {
		return type;
	}

	public Long getId() {
		return id;
	}

	public static enum ApprDuplicateActionType {
		MODIFY, TEMPSAVE, DRAFT, REAPPLY, APPROVAL, DELETE, METAINFO, FORCE_RETURN,
		// 접수 처리 관련
		RECEPTION, BULK_RECEPTION, RERECEPTION, RECEPTION_CANCLE, BULK_RECEPTION_CANCEL, RECEPTION_RETURN,
		RECEPTION_CANCLE_AND_RETURN, BULK_COMPLETE, BULK_DELETE, MOVE_FOLDER, RECEIVER, BULK_RECEIVER, RECEPTION_DEPT,
		FORM_UPDATE, BULK_RECEIVED_DRAFT
	}


}
