package com.evladex.go.board.domain.model.base;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.board.domain.model.OwnerModel;
import com.evladex.go.board.domain.model.PostHeaderModel;
import com.evladex.go.core.domain.model.CsvDatable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board: as a request what a new or changed board is (name, type, description, headers, owners,
 * and for a new one its department or community and folder); as a reply also its counts.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardModel extends SimpleBoardModel implements CsvDatable {

	private Long companyId;

	private Long deptId;

	private String deptName;

	private Long communityId;

	/** The folder of a new board. */
	private Long parentId;

	private String description;

	private List<PostHeaderModel> headers = new ArrayList<>();

	private List<OwnerModel> owners = new ArrayList<>();

	private long postCount;

	private Date createdAt;

	private Date updatedAt;

	@Override
	public String[] getCsvData() {
		return new String[] { getName(), String.valueOf(getType()), getStatus(), String.valueOf(postCount), format(createdAt) };
	}

	/** A date as the downloads write it. */
	public static String format(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
