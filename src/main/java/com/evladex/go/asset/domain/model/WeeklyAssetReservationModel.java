package com.evladex.go.asset.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The seven days from a date with an item's reservations.
 */
@Getter
@Setter
@NoArgsConstructor
public class WeeklyAssetReservationModel {

	private Long itemId;

	private List<DailyAssetReservationModel> days = new ArrayList<>();
}
