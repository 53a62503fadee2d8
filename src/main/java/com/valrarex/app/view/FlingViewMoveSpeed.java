package com.valrarex.app.view;

/**
 * Flings below 5500 px/s are Normal, faster ones Hard.
 */
public enum FlingViewMoveSpeed {
	Normal, Hard
}
