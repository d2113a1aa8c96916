package com.evladex.go.asset.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One day (yyyy-MM-dd) with the reservations that take place on it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DailyAssetReservationModel {

	private String date;

	private List<AssetReservationModel> reservations = new ArrayList<>();
}
