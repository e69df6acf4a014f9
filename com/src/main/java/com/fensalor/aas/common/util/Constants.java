package com.fensalor.aas.common.util;

/**
 * 共通定数を格納します。
 */
public class Constants {

    /**
     * 重要なサービスの Runlevel を指定します。
     */
    public static final int IMPORTANT_RUN_LEVEL_SERVICE = 50;

    /**
     * デフォルト実装の優先度を指定します。
     */
    public static final int DEFAULT_IMPLEMENTATION_RANK = 50;

}
