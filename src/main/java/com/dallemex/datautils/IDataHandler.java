/*
 * Callback contract for DataManager results, with a list or single success form and a failure
 * code.
 */
package com.dallemex.datautils;

import java.util.List;

public interface IDataHandler {
    public static final String NETWORK_ERROR = "network is error";
    public static final String NORMAL_ERROR = "error";

    void onSuccess(List<IResult> results);
    void onSuccess(IResult result);
    void onFailure(String errorCode);
}
