package com.valvavia.model;

/**
 * Kinds of answer that ParseCloud can build.
 */
public enum ItemType {
	MESSAGESTATUS
}
