package com.ixnezo.clib;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PeriodTimerTest {

	private static PeriodTimer timer(int hour, int minute, int duration, int week) {
		PeriodTimer t = new PeriodTimer();
		t.hour = hour;
		t.minute = minute;
		t.duration = duration;
		t.week = week;
		t.onoff = true;
		return t;
	}

	@Test
	public void conflictsOnTheSameDayAndAcrossMidnight() {
		int mon = 2, tue = 4, sat = 64, sun = 1;
		assertEquals(PeriodTimer.CONFLICT_SAME, timer(8, 0, 30, mon).checkConflict(timer(8, 0, 30, mon)));
		assertEquals(PeriodTimer.CONFLICT_OVERLAP, timer(8, 0, 30, mon).checkConflict(timer(8, 20, 30, mon)));
		assertEquals(PeriodTimer.CONFLICT_NONE, timer(8, 0, 30, mon).checkConflict(timer(8, 20, 30, tue)));
		// Monday 23:30 for an hour runs into a Tuesday 00:10 timer, both ways round
		assertEquals(PeriodTimer.CONFLICT_OVERLAP, timer(23, 30, 60, mon).checkConflict(timer(0, 10, 10, tue)));
		assertEquals(PeriodTimer.CONFLICT_OVERLAP, timer(0, 10, 10, tue).checkConflict(timer(23, 30, 60, mon)));
		assertEquals(PeriodTimer.CONFLICT_NONE, timer(23, 30, 60, mon).checkConflict(timer(1, 0, 10, tue)));
		// Saturday spills into Sunday
		assertEquals(PeriodTimer.CONFLICT_OVERLAP, timer(23, 0, 120, sat).checkConflict(timer(0, 30, 10, sun)));
		assertEquals(PeriodTimer.CONFLICT_SELFT, timer(8, 0, 0, mon).check());
	}

	@Test
	public void offTimeWrapsPastMidnight() {
		PeriodTimer t = timer(23, 50, 20, 2);
		assertTrue(t.isCrossDay());
		assertEquals("23:50 - 00:10", t.getTimerDesc(null));
	}
}
