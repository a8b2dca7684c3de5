/*
 * Receives a tapped list row's position and item.
 */
package com.alnora.bjbj.total.model;

/**
 * The object argument carries the row's item; MainActivity ignores it and looks the item up by
 * position instead.
 */
public interface OnRecyclerOnClickListener {
	void onRecyclerOnClick(int position, Object object);
}
