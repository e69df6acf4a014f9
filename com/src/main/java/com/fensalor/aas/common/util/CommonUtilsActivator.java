package com.fensalor.aas.common.util;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGi 環境で動く Bundle アクティベータクラスです。
 */
public class CommonUtilsActivator implements BundleActivator {

    /**
     * バンドルを起動します。
     * @param context CommonUtils の Bundle Context。
     */
    public void start(BundleContext context) throws Exception {
        // Swaps the non-OSGi default for an implementation bound to this bundle context; only
        // streams created after start use it.
        ObjectInputOutputStreamFactoryFactory.setFactory(new OSGiObjectInputOutputStreamFactoryImpl(context));
    }

    /**
     * バンドルを停止します。
     * @param context CommonUtils の Bundle Context。
     */
    public void stop(BundleContext context) throws Exception {
        // no-op
    }

}
