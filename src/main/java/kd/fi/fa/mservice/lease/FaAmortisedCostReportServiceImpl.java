/*
 * Answers an amortised cost query for lease contracts as a list of flat maps. The incoming map is
 * checked and turned into a parameter object. Contracts of the chosen organisations are then read
 * up to the period's end date and split into three id sets: all contracts, those needing lease
 * liability data and those needing right-of-use asset data. The number of contracts is capped
 * before the cost data is read. The result is loaded into a row collection, post-processed by the
 * helper and copied field by field into one map per row.
 */
package kd.fi.fa.mservice.lease;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.fi.fa.business.lease.rpt.FaAmortisedCostParam;
import kd.fi.fa.business.lease.rpt.FaAmortisedCostRptHelper;
import kd.fi.fa.business.utils.FaBillParamUtils;
import kd.fi.fa.common.util.Fa;
import kd.fi.fa.service.FaAmortisedCostReportService;

/**
 * 租赁摊余成本报告接口
 */
public class FaAmortisedCostReportServiceImpl implements FaAmortisedCostReportService {

    @Override
    public List<Map<String, Object>> queryFaAmortisedCostReport(Map<String, Object> queryParam) {
        // 1. 校验参数
        FaAmortisedCostParam param = FaAmortisedCostRptHelper.checkParam(queryParam);
        // 2. 取值，构造页面上参数对象
        DynamicObject queryPeriod = param.getQueryPeriod();
        // The period end date is the cutoff for both the contract query and the filtering that
        // follows, so contracts are judged as of the last day of the queried period.
        Date monthEndDate = queryPeriod.getDate("enddate");
        List<Object> orgIds = param.getOrgIds();
        // 需要查询的契约id集合
        Set<Long> allContractIds = new HashSet<>(32);
        // 需要查询租赁负债的契约
        Set<Long> contractId4LeaseLiab = new HashSet<>(32);
        // 需要查询使用权资产的契约
        Set<Long> contractId4UseRight = new HashSet<>(32);
        // 根据筛选条件，查询租赁合同。
        DataSet leaseContracts = FaAmortisedCostRptHelper.queryLeaseContract(orgIds, param.getCommFilter(), monthEndDate);
        // The contract DataSet is read only by the filter, and the finally block closes it even
        // when filtering throws. The three id sets keep their contents after it is closed.
        try {
            // 以下参数用于筛选契约范围。
            boolean includeTermination = param.isIncludeTermination();
            boolean includeExpiration = param.isIncludeExpiration();
            long periodId = queryPeriod.getLong("id");
            // 过滤出必须查询的契约范围、查询租赁负债的契约、查询使用权资产的契约。
            FaAmortisedCostRptHelper.filterLeaseContract(allContractIds, contractId4LeaseLiab, contractId4UseRight,
                leaseContracts, periodId, includeTermination, monthEndDate, includeExpiration);
        } finally {
            if (leaseContracts != null) {
                leaseContracts.close();
            }
        }

        // 取契约数量限制参数
        Integer maxContractSize = FaBillParamUtils.getIntegerValue(null, null,
            "fa_amortised_cost_report", "fa_amortised_cost_maxcontract");
        // Without a configured value the cap is 500. For example, 501 selected contracts with no
        // parameter set make the check below throw, while exactly 500 pass.
        int limit = maxContractSize == null ? 500 : maxContractSize;
        // Only the total set is checked, after filtering. A query that matches many contracts
        // still passes if termination or expiration rules drop enough of them.
        if (allContractIds.size() > limit) {
            throw new KDBizException("Too many leaseContract !");
        }

        // 根据筛选出的契约查询摊余成本数据
        DataSet dataSet = FaAmortisedCostRptHelper.queryCostListData(new ArrayList<>(0), allContractIds,
            contractId4LeaseLiab, queryPeriod, orgIds);

        // This set starts empty and is given to the conversion call. The same instance is then
        // handed to processRowData, so both calls work on one shared set.
        Set<Long> leaseContractMasterIds =  new HashSet<>(32);
        DynamicObjectCollection collection = FaAmortisedCostRptHelper.dataSetToDynamicObjectCollection(dataSet, param, leaseContractMasterIds);
        
        // 组织串
        List<Long> orgList = new ArrayList<>(orgIds.size());
        // Each organisation id goes through toString and Long.valueOf. Long, Integer or numeric
        // string ids all work, and a non-numeric value throws NumberFormatException.
        for (Object orgId : orgIds) {
            orgList.add(Long.valueOf(orgId.toString()));
        }
        // 逾期区间
        List<String> overdueRange = param.getOverdueRange();
        
        // The return value is not used. This call works on the same collection that buildResult
        // reads next, so the two must stay in this order.
        FaAmortisedCostRptHelper.processRowData(collection, orgList, leaseContractMasterIds, queryPeriod, overdueRange);

        return buildResult(collection, param.getOtherContractFields(), overdueRange);
    }

    private List<Map<String, Object>> buildResult(DynamicObjectCollection collection,
        List<String> otherContractFields, List<String> overdueRange) {
        List<Map<String, Object>> result = new ArrayList<>(collection.size());
        // The row type's property count sets the initial capacity, and a load factor of 1.0 lets
        // that many keys fit before the map grows.
        int size = collection.getDynamicObjectType().getProperties().size();
        for (DynamicObject rowData : collection) {
            Map<String, Object> map = new HashMap<>(size, 1.0f);
            // 核算组织
            map.put("org", rowData.getDynamicObject("q_org").getLong("id"));
            // 租赁合同
            DynamicObject leaseContract = rowData.getDynamicObject("leasecontract");
            // 合同id
            map.put("leaseContractId", leaseContract.getLong("id"));
            // 合同编码
            map.put("leaseContractNumber", leaseContract.getString("number"));
            // 合同名称
            map.put("leaseContractName", leaseContract.getString("name"));
            // 借出方
            map.put("leaser", leaseContract.getString("leaser.name"));
            // 标的物-资产类别
            map.put("assetCatName", leaseContract.getString("assetcat.name"));
            // 标的物名称
            map.put("assetName", leaseContract.getString("assetname"));
            // 标的物-存放地点
            map.put("storePlace", leaseContract.getString("storeplace.name"));
            // 记账日期
            map.put("accountDate", leaseContract.getDate("accountdate"));
            // 初始确认日期
            map.put("initConfirmDate", leaseContract.getDate("initconfirmdate"));
            // 折旧月份
            map.put("depreMonths", leaseContract.getInt("depremonths"));
            // 是否终止
            map.put("isTermination", rowData.getBoolean("istermination"));

            // 租赁负债期初
            map.put("startleaseliab", rowData.getBigDecimal("startleaseliab"));
            // 租赁负债变更
            map.put("leaseamountchg", rowData.getBigDecimal("leaseamountchg"));
            // 租金支付金额
            map.put("rent", rowData.getBigDecimal("rent"));
            // 本年累计租金
            map.put("rptaddupyearrent", rowData.getBigDecimal("rptaddupyearrent"));
            // 累计支付租金
            map.put("rptaccumrent", rowData.getBigDecimal("rptaccumrent"));
            // 利息
            map.put("interest", rowData.getBigDecimal("interest"));
            // 累计利息
            map.put("rptaccuminterest", rowData.getBigDecimal("rptaccuminterest"));
            // 本年累计利息
            map.put("rptaddupyearinterest", rowData.getBigDecimal("rptaddupyearinterest"));
            // 租赁负债期末
            map.put("endleaseliab", rowData.getBigDecimal("endleaseliab"));
            // 计息天数
            map.put("finterestdays", rowData.getInt("finterestdays"));

            // 使用权资产期初净额
            map.put("startnetamount", rowData.getBigDecimal("startnetamount"));
            // 当期摊销的使用权资产
            map.put("monthdepre", rowData.getBigDecimal("monthdepre"));
            // 使用权资产期末净额
            map.put("endnetamount", rowData.getBigDecimal("endnetamount"));
            // 本年累计摊销的使用权资产
            map.put("addupyeardepre", rowData.getBigDecimal("addupyeardepre"));
            // 累计摊销的使用权资产
            map.put("accumdepre", rowData.getBigDecimal("accumdepre"));
            // 各逾期区间金额
            for (String range : overdueRange) {
                // Each overdue range string is used twice: as the row property name to read and as
                // the key in the output map.
                map.put(range, rowData.getBigDecimal(range));
            }
            for (String otherContractField : otherContractFields) {
                // A field whose value is a referenced object is read again through the name built
                // by Fa.id, so the map holds that value rather than the whole object. Plain values
                // are copied as they are.
                if (leaseContract.get(otherContractField) instanceof DynamicObject) {
                    map.put(otherContractField, leaseContract.get(Fa.id(otherContractField)));
                } else {
                    map.put(otherContractField, leaseContract.get(otherContractField));
                }
            }
            // Output rows keep the order of the collection, one map per row.
            result.add(map);
        }
        return result;
    }

}
