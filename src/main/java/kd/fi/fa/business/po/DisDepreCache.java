/*
 * Holds, as given, the settings a depreciation batch message carries: a set of real card ids, the
 * enabledisdepre flag and the needLock flag. The set is kept by reference and not copied, so a
 * change to the caller's set shows here.
 */
package kd.fi.fa.business.po;

import java.util.Set;

public class DisDepreCache {

	private final Set<Long> noEnterWkRealSet;
	private final boolean enabledisdepre;
	private final boolean needLock;

	public DisDepreCache(Set<Long> noEnterWkRealSet, boolean enabledisdepre, boolean needLock) {
		this.noEnterWkRealSet = noEnterWkRealSet;
		this.enabledisdepre = enabledisdepre;
		this.needLock = needLock;
	}

	public Set<Long> getNoEnterWkRealSet() {
		return noEnterWkRealSet;
	}

	public boolean isEnabledisdepre() {
		return enabledisdepre;
	}

	public boolean isNeedLock() {
		return needLock;
	}
}
