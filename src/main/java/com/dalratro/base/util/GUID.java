/*
 * Each instance draws one random UUID when built, with dashes removed and letters upper-cased, so
 * every toString call on it gives the same 32-character ID.
 */
package com.dalratro.base.util;

import java.util.UUID;

/**
 * 全局唯一标识，toString返回新的唯一ID
 */
public class GUID {

	private final String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	public String toString() {
		return id;
	}
}
