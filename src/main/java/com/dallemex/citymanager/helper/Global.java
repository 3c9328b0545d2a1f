/*
 * Shared constants: one key string and 25 integer IDs.
 */
package com.dallemex.citymanager.helper;

public class Global {
    /**
     * Reading and writing code that both use this constant agree on the same key text.
     */
    public static final String TASK_ID = "task_id";

    /**
     * Each ID_n equals 1000 + n, so ID_1 to ID_25 are distinct and consecutive from 1001 to 1025;
     * following that pattern keeps new IDs from clashing.
     */
    public static final int ID_1 = 1001;
    public static final int ID_2 = 1002;
    public static final int ID_3 = 1003;
    public static final int ID_4 = 1004;
    public static final int ID_5 = 1005;
    public static final int ID_6 = 1006;
    public static final int ID_7 = 1007;
    public static final int ID_8 = 1008;
    public static final int ID_9 = 1009;
    public static final int ID_10 = 1010;
    public static final int ID_11 = 1011;
    public static final int ID_12 = 1012;
    public static final int ID_13 = 1013;
    public static final int ID_14 = 1014;
    public static final int ID_15 = 1015;
    public static final int ID_16 = 1016;
    public static final int ID_17 = 1017;
    public static final int ID_18 = 1018;
    public static final int ID_19 = 1019;
    public static final int ID_20 = 1020;
    public static final int ID_21 = 1021;
    public static final int ID_22 = 1022;
    public static final int ID_23 = 1023;
    public static final int ID_24 = 1024;
    public static final int ID_25 = 1025;
}
