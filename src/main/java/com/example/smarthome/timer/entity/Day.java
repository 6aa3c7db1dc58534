package com.example.smarthome.timer.entity;

/**
 * One choosable entry (a month or a day of month) with its selected flag. New entries start
 * unselected.
 */
public class Day {
	private String name;
	private boolean select;

	public Day(String name) {
		this.name = name;
		this.select = false;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * Only the flag changes; the name is fixed at construction.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}
}
