/*
 * Carries paging values and a time window counted backward from now for view requests. The window
 * is either given directly as a count and unit, or derived from a date string as a number of whole
 * days with the unit set to DAY.
 */
package com.sylavex.common.client.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Basic filtering info to pass to request Sylavex : filter a view on a custom
 * time period
 *
 */
public class RequestFilter {
	private int        periodCount; ///< The number of elements of the time period, backward from now

	private TimePeriod timePeriod;
	private int page;
	private int perPage;

	public RequestFilter(int periodCount, TimePeriod timePeriod,int page, int perPage) {
		this.periodCount = periodCount;
		this.timePeriod = timePeriod;
		this.page = page;
		this.perPage = perPage;
	}

	/**
	 * Expects a "yyyy-MM-dd ..." string with a space after the date; without a space, substring
	 * throws.
	 */
	public RequestFilter(String date, int page, int perPage){
		this.page = page;
		this.perPage = perPage;

		Date today = new Date();
		Date dateToCompare;
		/*Format : 2021-11-04 13:10:00 */

		String trimDate = date.substring(0, date.indexOf(" "));

		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			dateToCompare = df.parse(trimDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the window measures from now, so the count below becomes 0 and
			// then 1.
			dateToCompare = today;
		}
		// Integer division truncates: a date at midnight 3.4 days ago gives 3.
		this.periodCount = (int) ((today.getTime() - dateToCompare.getTime())/(1000 * 60 * 60 * 24));

		// Today's date or a future date gives 0 or less, raised to one day.
		if(this.periodCount <= 0){
			this.periodCount = 1;
		}
		this.timePeriod = TimePeriod.DAY;

	}

	public int getPage() {
		return page;
	}

	public int getPerPage() {
		return perPage;
	}

	public int getPeriodCount() {
		return periodCount;
	}

	public TimePeriod getTimePeriod() {
		return timePeriod;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public void setPeriodCount(int periodCount) {
		this.periodCount = periodCount;
	}

	public void setTimePeriod(TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
	}
}
