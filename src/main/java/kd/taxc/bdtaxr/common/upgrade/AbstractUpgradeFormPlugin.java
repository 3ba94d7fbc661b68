/*
 * Base class for upgrade services. Subclasses supply the service and the logger, and they inherit
 * a metadata-existence check and a stack-trace text helper.
 */
package kd.taxc.bdtaxr.common.upgrade;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.util.ExceptionUtils;

/**
 * 升级服务基类
 */
public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {

    protected static final String TAXC = "taxc";

    /**
     * 元数据是否存在
     */
    protected boolean metaIsExist(String entityName) {
        // Any exception from the metadata lookup is taken to mean the entity is missing: it is
        // logged at info level with the entity name, and the method returns false.
        try {
            return EntityMetadataCache.getDataEntityType(entityName) != null;
        } catch (Exception e) {
            getLogger().info(ResManager.loadKDString("{} 元数据不存在", "AbstractUpgradeFormPlugin_0", "taxc-bdtaxr-mservice", new Object[0]), entityName);
            return false;
        }
    }

    /**
     * Delegates to ExceptionUtils to get the exception's full stack trace as text.
     */
    protected String getStackTraceMessage(Exception e) {
        return ExceptionUtils.getExceptionStackTraceMessage(e);
    }

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();
}
