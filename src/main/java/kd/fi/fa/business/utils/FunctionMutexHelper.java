/*
 * Releases locks on an asset book by deleting the fa_pc_lock_n rows that lock that book's id for
 * one use purpose and one holder entity.
 */
package kd.fi.fa.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.fa.business.pclock.enums.PcUsePurpose;

public class FunctionMutexHelper {

	public static void releaseLockWithBook(String holdLockEntityName, DynamicObject book) {
		releaseLockWithBook(holdLockEntityName, book, PcUsePurpose.DEFAULT);
	}

	/**
	 * All four filters must match, so locks on the book held by other entities or taken for other
	 * purposes are kept.
	 */
	public static void releaseLockWithBook(String holdLockEntityName, DynamicObject book, PcUsePurpose purpose) {
		DeleteServiceHelper.delete("fa_pc_lock_n", new QFilter[] { new QFilter("lockeddatamasterid", "=", book.getLong("id")),
				new QFilter("lockedentityname", "=", "fa_assetbook"), new QFilter("usepurpose", "=", purpose.getValue()),
				new QFilter("holdlockentityname", "=", holdLockEntityName) });
	}
}
