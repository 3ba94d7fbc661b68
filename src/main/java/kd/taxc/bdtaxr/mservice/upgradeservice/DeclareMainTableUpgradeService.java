/*
 * An upgrade hook that runs DeclareMainTableSyncBusiness.upgradeModel3Data after the upgrade SQL
 * has executed. It reports success with a fixed message when that call completes.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.taxdeclare.update.DeclareMainTableSyncBusiness;

public class DeclareMainTableUpgradeService implements IUpgradeService {

    private static final String SUCCESS_INFO = "DeclareMainTableUpgrade Data Upgrade SUCCESS!";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;

        try {
            doUpgrade();
        } catch (Exception e) {
            success = false;
            log = ExceptionUtils.getExceptionStackTraceMessage(e);
            info = log;
            throw e;
        }

        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    private void doUpgrade() {
        DeclareMainTableSyncBusiness.upgradeModel3Data();
    }
}
