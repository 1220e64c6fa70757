package com.gallevel.esms.bean;

/**
 * A spinner choice: the name shown and the value sent.
 */
public class StatusTimeBean {
	/**
	 * Immutable: both values are set once in the constructor.
	 */
	private final String name;
	private final String value;

	public StatusTimeBean(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
