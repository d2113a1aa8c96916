/*
 * Reads reservations for overlap checks, calendar views and cleanups. In findInRange a reservation
 * counts when it starts before to and ends after from, and a null end never ends. So ends that
 * only touch do not overlap: one ending at 10:00 and the next starting at 10:00 are both allowed.
 */
package com.evladex.go.asset.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.asset.domain.AssetReservation;

public interface AssetReservationRepository extends JpaRepository<AssetReservation, Long> {

	/** The reservations of the items that take place within from and to (an open rental lasts on), by start. */
	@Query("select r from AssetReservation r where r.itemId in ?1 and r.startTime < ?3 and (r.endTime is null or r.endTime > ?2)"
			+ " order by r.startTime, r.id")
	List<AssetReservation> findInRange(Collection<Long> itemIds, Date from, Date to);

	List<AssetReservation> findByUserIdOrderByStartTimeAsc(Long userId);

	List<AssetReservation> findByUserIdAndEventIdOrderByStartTimeAsc(Long userId, String eventId);

	List<AssetReservation> findByGroupIdOrderByStartTimeAsc(Long groupId);

	List<AssetReservation> findByEventId(String eventId);

	/**
	 * The item's open rentals are those of type RENTAL with no return recorded; returnRent takes
	 * the first one found.
	 */
	List<AssetReservation> findByItemIdAndTypeAndReturnedAtIsNull(Long itemId, AssetReservation.Type type);

	List<AssetReservation> findByItemId(Long itemId);

	List<AssetReservation> findByAssetId(Long assetId);
}
