/*
 * Timer task that refreshes the dictionary cache through DictItem on each run while inUse is true.
 */
package com.dalratro.base.cache.dictitem;

import java.util.TimerTask;

/**
 * 数据字典定时加载器
 */
public class DictItemTimerTask extends TimerTask {

	private boolean inUse;

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public void run() {
		if (inUse) {
			DictItem.refresh();
		}
	}

}
