/*
 * Refreshes the change records of one asset book (org, depreciation use, period) named by a queued
 * map message, and records each run in an async log row. onMessage picks bill or card records by
 * type. If there are none, it writes a finished success row and acks. Otherwise it inserts a log
 * row and polls isDoingRefreshCnt until no depreciation-split lock is held on the book, then runs
 * the refresh. The outcome updates that same row and picks the acker call: ack on success, discard
 * on a business exception, deny on timeout or any other failure.
 */
package kd.fi.fa.mservice.fa;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.business.mq.FaMqAsynLogPo;
import kd.fi.fa.business.mq.FaMqBusyEnum;
import kd.fi.fa.business.mq.utils.FaDepreSplitLogUtils;
import kd.fi.fa.business.mq.utils.FaMqAsynUtils;
import kd.fi.fa.business.pclock.enums.PcUsePurpose;
import kd.fi.fa.common.util.ThrowableHelper;

public class FaDepreBookConsumer implements MessageConsumer {

    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {

        if (message == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> msParameter = (Map<String, Object>) message;

        Long orgId = (Long) msParameter.get("org");
        Long depreuseId = (Long) msParameter.get("depreuse");
        Long periodId = (Long) msParameter.get("period");
        // The message must carry a non-null type; the equals call below dereferences it before any
        // log row exists.
        String type = (String) msParameter.get("type");
        DynamicObject[] chgRecords = null;
        // BILL selects business records; every other type value is passed through as the card
        // record kind.
        if (type.equals(FaMqBusyEnum.BILL.name())) {
            chgRecords = FaMqAsynUtils.getBusyRecords(orgId, depreuseId, periodId);
        } else {
            chgRecords = FaMqAsynUtils.getCardRecords(orgId, depreuseId, periodId, type);
        }
        // Nothing to refresh still leaves an audit trail: a success row with an end time and a
        // localized remark, then ack.
        if (chgRecords.length == 0) {
            FaMqAsynLogPo logPo = new FaMqAsynLogPo(orgId, depreuseId, periodId, type);
            logPo.setFromType("1");
            logPo.setStatus("S");
            logPo.setEndtime(new Date());
            String msgCaption = ResManager.loadKDString("不存在需要后台刷新的数据。", "FaDepreBookConsumer_0", "fi-fa-mservice");
            logPo.setRemark(msgCaption);
            FaDepreSplitLogUtils.insertMqAsynLog(logPo);
            acker.ack(messageId);
            return;

        }

        FaMqAsynLogPo logPo = new FaMqAsynLogPo(orgId, depreuseId, periodId, type);
        logPo.setFromType("1");
        // The returned id is kept so every later update targets this same log row rather than
        // inserting a new one.
        Long splitLogId = FaDepreSplitLogUtils.insertMqAsynLog(logPo);

        try {
            QFilter qfOrg = new QFilter("org", "=", orgId);
            QFilter qfDepreuse = new QFilter("depreuse", "=", depreuseId);
            DynamicObject assetBook = BusinessDataServiceHelper.loadSingleFromCache("fa_assetbook", "id,curperiod.id,basecurrency",
                    new QFilter[] { qfOrg, qfDepreuse });
            int isDoingRefreshCnt = 0;
            // Each busy check is followed by a 3000 ms sleep, so ten busy checks wait 10 × 3 s =
            // 30 s before the timeout branch below sees a nonzero count.
            for (int countNum = 0; countNum < 10; countNum++) {
                isDoingRefreshCnt = isDoingRefreshCnt(assetBook);
                if (isDoingRefreshCnt == 0) {
                    break;
                }
                Thread.sleep(3000);
            }
            if (isDoingRefreshCnt != 0) {
                String msgCaption = ResManager.loadKDString("等待30秒超时。", "FaDepreBookConsumer_1", "fi-fa-mservice");
                FaMqAsynLogPo updatePo = new FaMqAsynLogPo(splitLogId, "F",msgCaption, null);
                FaDepreSplitLogUtils.updateMqAsynLog(updatePo, true);
                // A timeout is marked failed and denied, the same acker call as an unexpected
                // exception, not discarded like a business error.
                acker.deny(messageId);
                return;
            }
            FaMqAsynUtils.executeRefreshData(orgId, depreuseId, periodId, type, chgRecords, splitLogId, assetBook);
            FaMqAsynLogPo updatePo = new FaMqAsynLogPo(splitLogId, "S", null, null);
            FaDepreSplitLogUtils.updateMqAsynLog(updatePo, true);
            acker.ack(messageId);
        } catch (KDBizException e) {
            String detailResult = "FaSplitonMessageError:" + ThrowableHelper.toString(e);
            FaMqAsynLogPo updatePo = new FaMqAsynLogPo(splitLogId, "F", null, detailResult);
            FaDepreSplitLogUtils.updateMqAsynLog(updatePo, true);
            acker.discard(messageId);
        } catch (Exception e) {
            String detailResult = "FaSplitonMessageError:" + ThrowableHelper.toString(e);
            FaMqAsynLogPo updatePo = new FaMqAsynLogPo(splitLogId, "F", null, detailResult);
            FaDepreSplitLogUtils.updateMqAsynLog(updatePo, true);
            acker.deny(messageId);
        }
    }

    /**
     * Counts lock rows on this asset book held for the depreciation-split purpose, ignoring
     * holders whose entity is fa_noentityname; any nonzero count means another split refresh is
     * still running.
     */
    private int isDoingRefreshCnt(DynamicObject assetBook) {
        QFilter[] filters = new QFilter[] { new QFilter("lockeddatamasterid", "=", assetBook.getLong("id")),
                new QFilter("lockedentityname", "=", "fa_assetbook"), new QFilter("usepurpose", "=", PcUsePurpose.DEPRESPLIT.getValue()),
                new QFilter("holdlockentityname", "!=", "fa_noentityname") };
        DynamicObjectCollection pclockData = QueryServiceHelper.query("fa_pc_lock_n", "id", filters);
        return pclockData.size();
    }


}
