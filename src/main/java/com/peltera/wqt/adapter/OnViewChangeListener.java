/*
 * Single-method callback interface whose OnViewChange takes one int named view.
 */
package com.peltera.wqt.adapter;

/**
 * 自定义View监听
 */
public interface OnViewChangeListener {
	
    public void OnViewChange(int view);
}
