package com.jalberia.calendarcardview;

/**
 * A calendar day (month 1-based) with the amount due on it and whether it is the selected one.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	private String amount;
	private boolean select;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * @param date "yyyy-MM-dd HH:mm:ss"; only the day part is kept
	 */
	public CustomDate(String date) {
		String[] parts = date.substring(0, 10).split("-");
		this.year = Integer.parseInt(parts[0]);
		this.month = Integer.parseInt(parts[1]);
		this.day = Integer.parseInt(parts[2]);
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Whether date falls on the same calendar day.
	 */
	public boolean equalToDate(CustomDate date) {
		return year == date.year && month == date.month && day == date.day;
	}
}
