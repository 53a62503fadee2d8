/*
 * Direction passed with fling events to ScrollListener and OZScrollListener.
 */
package com.valrarex.app.view;

public enum FlingViewMoveDirection {
	ToStart, ToEnd
}
