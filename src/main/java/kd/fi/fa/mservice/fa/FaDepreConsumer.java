/*
 * Processes one batch of a distributed depreciation run. A consumer first claims the batch's log
 * entry. It then reads the batch's card ids through queryIds2Set and, in its own transaction,
 * recalculates depreciation for the fin cards and splits the real cards, marking the entry SUC or
 * FAI. Afterwards, the consumer that finds no init or doing entries left and wins the sub-status
 * update finalizes the whole run. On failure it only releases the book locks; otherwise it closes
 * the split task, marks the log head successful, acks and releases the locks when the cached flag
 * asks for it.
 */
package kd.fi.fa.mservice.fa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.instance.Instance;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fa.business.depreciation.DepreBook;
import kd.fi.fa.business.depretask.DepreSplitTask;
import kd.fi.fa.business.depretask.DepreStatusEnum2;
import kd.fi.fa.business.enums.SplitMode;
import kd.fi.fa.business.pclock.enums.PcUsePurpose;
import kd.fi.fa.business.po.DisDepreMessage;
import kd.fi.fa.business.po.FaDisDepreLogEntryUpdatePo;
import kd.fi.fa.business.utils.FaDisDepreLogUtils;
import kd.fi.fa.business.utils.FunctionMutexHelper;
import kd.fi.fa.common.util.ThrowableHelper;

public class FaDepreConsumer implements MessageConsumer {

    /**
     * Reads the id tag of one task row; the two placeholders take the log id and batch number, in
     * that order.
     */
    private static String selectIds = "select fids_tag from t_fa_disdepre_task where fid = ? and fbatchno = ?";

    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {

        if (message == null) {
            return;
        }
        DisDepreMessage msBody = (DisDepreMessage) message;
        DepreSplitTask splitTask = null;
        DynamicObject bookObj = null;
        try {
            //判断是否可以开始事务 1:可以 非1:不可以
            int updateCount = FaDisDepreLogUtils.updateDisDepreLogEntryInit2Doing(msBody.getDisLogId(),msBody.getDisBatchNo(),Instance.getInstanceId(),true);
            // Only the instance whose claim updates exactly one row continues; others return
            // without touching the acker, so a batch is never processed twice.
            if (updateCount != 1)
            {
                return;
            }

            //真实变更卡片id集合
            Map<String, Set<Long>> rMap = queryIds2Set(msBody);
            Set<Long> realCardIdSet = rMap.get("realSet");
            Set<Long> finCardIdSet = rMap.get("finSet");

            //单独资产账簿事务
            try(TXHandle tx = TX.requiresNew()){
                try {
                    bookObj = BusinessDataServiceHelper.loadSingle(msBody.getAssetBookId(), "fa_assetbook");
                    DepreBook bookBox = new DepreBook(bookObj);
                    bookBox.setNoEnterWkRealSet(msBody.getCache().getNoEnterWkRealSet());
                    //1.原值变更/计提变更重算类卡片折旧
                    bookBox.depreFinCards(finCardIdSet,true,true,false);

                    long bookOrgId = bookObj.getLong("org_id");
                    long bookDepreuseId = bookObj.getLong("depreuse_id");
                    long bookCurperiodId = bookObj.getLong("curperiod_id");
                    //3.新增/删除类卡片拆分
                    splitTask = new DepreSplitTask(bookOrgId,bookDepreuseId,bookCurperiodId,true,true, SplitMode.DETAILADDREVERSE);
                    splitTask.setEnabledisdepre(msBody.getCache().isEnabledisdepre());//设置是否处置生成卡片
                    splitTask.execute(realCardIdSet);

                    //更新数据
                    FaDisDepreLogEntryUpdatePo logEntryUpdatePo = new FaDisDepreLogEntryUpdatePo(msBody.getDisLogId(),msBody.getDisBatchNo(),
                            DepreStatusEnum2.SUC,realCardIdSet.size());

                    //此处是一个批次处理完成以后的更新 false 不操作失败表头
                    FaDisDepreLogUtils.updateDisDepreLog4SubTask(logEntryUpdatePo,false);
                }catch (Throwable e1)
                {
                    tx.markRollback();
                    throw e1;
                }
            }
        }catch (Throwable e)
        {
            // Any Throwable, including one from the claim step, ends here; per the comment above,
            // true asks the update to also mark the log head failed.
            String detailResult = "FaDepreError:" + ThrowableHelper.toString(e);
            FaDisDepreLogEntryUpdatePo logEntryUpdatePo = new FaDisDepreLogEntryUpdatePo(msBody.getDisLogId(),msBody.getDisBatchNo(),
                    DepreStatusEnum2.FAI,0);
            logEntryUpdatePo.setErrorLog(detailResult);
            FaDisDepreLogUtils.updateDisDepreLog4SubTask(logEntryUpdatePo,true);
        }

        // splitTask stays null when the claim failed or an error hit
        // before its construction; none of these may finalize the run.
        if(splitTask == null)
        {
            return;
        }

        boolean isInitOrDoing = FaDisDepreLogUtils.haveInitOrDoingTask(msBody.getDisLogId());
        if(isInitOrDoing)
        {
            return;
        }

        // Several consumers can reach this point; the update succeeds for only one, which makes it
        // the single finalizer.
        int updateSubStatusCount = FaDisDepreLogUtils.updateDisDepreLog4SubStatus(msBody.getDisLogId());
        if (updateSubStatusCount != 1)
        {
            return;
        }

        boolean isFail = FaDisDepreLogUtils.haveFailedTask(msBody.getDisLogId());
        if(isFail)
        {
            // On a failed run the finalizer only releases the book locks; it neither closes
            // splitTask nor calls the acker.
            if(msBody.getCache().isNeedLock())
            {
                FunctionMutexHelper.releaseLockWithBook("fa_new_depre", bookObj);
                FunctionMutexHelper.releaseLockWithBook("fa_new_depre", bookObj,PcUsePurpose.DEPRESPLIT);
            }
            return;
        }

        try{

            // Close runs before the head update, so a close failure leaves the head marked with
            // the error instead of SUC.
            splitTask.close();

            //更新表头全部内容
            FaDisDepreLogUtils.updateDisDepreLog4BillHead(msBody.getDisLogId(),DepreStatusEnum2.SUC,null,false,true);
        }
        catch (Exception e)
        {
            FaDisDepreLogUtils.updateDisDepreLog4BillHeadOnError(msBody.getDisLogId(),e,false,true);
            return;
        }finally {
            // The finally block also runs after the error return above, so the message is acked
            // and the locks released either way.
            acker.ack(messageId);
            //释放资产账簿锁
            if(msBody.getCache().isNeedLock())
            {
                FunctionMutexHelper.releaseLockWithBook("fa_new_depre", bookObj);
                FunctionMutexHelper.releaseLockWithBook("fa_new_depre", bookObj,PcUsePurpose.DEPRESPLIT);
            }
        }
    }

    /**
     * Parses a tag of the form "real;fin", each side holding comma-separated card ids: "11,12;13"
     * gives real {11,12} and fin {13}. A later row replaces the sets of an earlier one. A
     * non-numeric id throws NumberFormatException, which onMessage records as FAI.
     */
    private Map<String, Set<Long>> queryIds2Set(DisDepreMessage msBody) {
        Object[] params = new Object[2];
        params[0] = msBody.getDisLogId();
        params[1] = msBody.getDisBatchNo();

        // Capacity 2 with load factor 1.0 holds both keys without a resize.
        Map<String, Set<Long>> rMap = new HashMap<>(2,1.0f);
        Set<Long> realCardIdSet = new HashSet<>(1);
        Set<Long> finCardIdSet = new HashSet<>(1);

        try (DataSet idsDs = DB.queryDataSet("FaDepreConsumer_selectIds", DBRoute.of("fa"), selectIds, params))
        {
            for (Row row : idsDs) {

                String idsStr = row.getString("fids_tag");
                String[] idsStrArr = idsStr.split(";");
                // split never returns null, so only the length counts; "11,12;" loses its trailing
                // empty part, has length 1, and stops the loop.
                if (idsStrArr == null || (idsStrArr != null && idsStrArr.length != 2))
                {
                    break;
                }
                // 0:real 1:fin
                String realIdsStr = idsStrArr[0];
                String finIdsStr = idsStrArr[1];

                String[] realIdsStrArr = realIdsStr.split(",");
                String[] finIdsStrArr = finIdsStr.split(",");

                realCardIdSet = new HashSet<>(realIdsStrArr.length, 1.0f);
                finCardIdSet = new HashSet<>(finIdsStrArr.length, 1.0f);

                for (String realId : realIdsStrArr) {
                    realCardIdSet.add(Long.parseLong(realId));
                }

                for (String finId : finIdsStrArr) {
                    finCardIdSet.add(Long.parseLong(finId));
                }
            }
        }
        rMap.put("realSet",realCardIdSet);
        rMap.put("finSet",finCardIdSet);

        return rMap;
    }
}
