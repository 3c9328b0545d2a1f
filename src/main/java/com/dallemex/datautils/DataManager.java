/*
 * Acts as a single shared entry point that sends each request (an IMerge) to the server, the local
 * store or the media file stream, and reports the outcome through an IDataHandler. Private helpers
 * define the routes: server only, server then a local save of the returned results, local read,
 * and local save. Public methods pick one route, and some chain a file read before it or a file
 * write after it. The helpers first drop the call silently when merge or handler is null. For
 * server routes, they then fail at once with "network is error" when the caller reports being
 * offline.
 */
package com.dallemex.datautils;

import android.content.Context;

import com.dallemex.datautils.entity.GetMedia;
import com.dallemex.datautils.entity.GetMediaResult;
import com.dallemex.datautils.entity.ServerOrder;
import com.dallemex.datautils.entity.StatusInfo;

import java.util.List;

import okhttp3.Callback;

public class DataManager {
    private static final String TAG = "DataManager";

    /**
     * Shared instance built lazily by getInstance; the constructor is private, so no other code
     * creates one.
     */
    private static DataManager mDataManager;
    private ServerData mServerData;
    private LocalData mLocalData;
    private MediaFileStream mMediaFileStream;

    /**
     * Builds all three collaborators up front, so the fields are non-null for the life of the
     * instance.
     */
    private DataManager() {
        mServerData = new ServerData();
        mLocalData = new LocalData();
        mMediaFileStream = new MediaFileStream();
    }

    /**
     * The first call creates the instance and its collaborators; every later call returns that
     * same object.
     */
    public static DataManager getInstance() {
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    /**
     * Nothing is stored here; the address goes straight to mServerData.
     */
    public void setUrl(String url) {
        mServerData.setUrl(url);
    }

    /**
     * Hands path and context to the local store and returns its success flag unchanged.
     */
    public boolean init(String path, Context context) {
        return mLocalData.initDataManager(path, context);
    }

    public boolean isInitDatabase() {
        return mLocalData.isInitDatabase();
    }

    public void destroy() {
        if (mLocalData != null) {
            mLocalData.destroy();
        }
    }

    /**
     * Both order accessors delegate to mLocalData with no checks here.
     */
    public List<ServerOrder> getServerOrders() {
       return mLocalData.getServerOrders();
    }

     public void setServerOrders(List<ServerOrder> serverOrders){
         mLocalData.setServerOrders(serverOrders);
     }

    /**
     * Returns false only when merge or handler is null, and then no callback fires. Otherwise it
     * returns true, even when offline, because the failure goes to the handler instead.
     */
    public boolean login(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        return getDataOnlyFromServer(isNetworkConnected, merge, handler);
    }

    /**
     * Passes true as the connectivity flag, so the request is posted without any offline check.
     */
    public boolean leave(IMerge merge, final IDataHandler handler) {
        return getDataOnlyFromServer(true, merge, handler);
    }

    public boolean getGrid(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        return getDataOnlyFromServer(isNetworkConnected, merge, handler);
    }

    /**
     * Uses the send-only route but discards its boolean, so a null merge or handler ends silently.
     */
    public void registerOnOffDuty(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        sendDataOnlyToServer(isNetworkConnected, merge, handler);
    }

    public boolean adjustTime(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        return getDataOnlyFromServer(isNetworkConnected, merge, handler);
    }

    public void updateVersion(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        getDataOnlyFromServer(isNetworkConnected, merge, handler);
    }

    /**
     * Server fetch whose results are saved locally before the handler hears success. Offline is
     * reported as "error" here, not "network is error". The wrapper forwards each callback
     * unchanged.
     */
    public void getAllTasks(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        if (isNetworkConnected) {
            getDataFromServerAndSave2Local(isNetworkConnected, merge, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    handler.onSuccess(results);
                }

                @Override
                public void onSuccess(IResult result) {
                    handler.onSuccess(result);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("error");
        }
    }

    /**
     * Same steps as getDataOnlyFromServer, written inline and without a return value.
     */
    public void getCase(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        if (isNetworkConnected) {
            mServerData.postData(merge, new ServerData.ServerHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    handler.onSuccess(results);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }
    }

    /**
     * Same local read as the other query methods; only the merge passed in distinguishes them.
     */
    public void getTasksByType(IMerge merge, final IDataHandler handler) {
        getDataFromLocal(merge, handler);
    }

    public void getTaskCount(IMerge merge, final IDataHandler handler) {
        getDataFromLocal(merge, handler);
    }

    /**
     * Local delete; each LocalHandler callback is forwarded one-to-one.
     */
    public void deleteTask(IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        mLocalData.deleteTask(merge, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    /**
     * Posts, then saves the server's results locally, so handler success means both steps passed.
     */
    public void verifyTask(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        sendData2ServerAndSave2Local(isNetworkConnected, merge, handler);
    }

    public void verifyPDATask(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        sendData2ServerAndSave2Local(isNetworkConnected, merge, handler);
    }

    /**
     * Any failure of the post-and-save route falls back to saving the merge locally on its own.
     * The handler then gets that save's outcome instead of the original error. Example: offline,
     * the helper calls onFailure("network is error"), which runs saveData2Local(merge, handler),
     * so the caller may still see success. merge is final because the anonymous handler captures
     * it.
     */
    public void uploadTask(boolean isNetworkConnected, final IMerge merge, final IDataHandler handler) {
        sendData2ServerAndSave2Local(isNetworkConnected, merge, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                saveData2Local(merge, handler);
            }
        });
    }

    /**
     * The wrapper forwards all three callbacks unchanged, so this behaves like passing handler to
     * sendDataOnlyToServer directly.
     */
    public void commitTask(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        sendDataOnlyToServer(isNetworkConnected, merge, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    public void keepAlive(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        sendDataOnlyToServer(isNetworkConnected, merge, handler);
    }

    public void getHistories(IMerge merge, final IDataHandler handler) {
        getDataFromLocal(merge, handler);
    }

    public void getUploadTaskList(IMerge merge, final IDataHandler handler) {
        getDataFromLocal(merge, handler);
    }

    public void getUploadMultimedias(IMerge merge, final IDataHandler handler) {
        getDataFromLocal(merge, handler);
    }

    /**
     * Reads the file named in merge into Base64 content, then posts the filled merge and saves the
     * results locally. Connectivity is checked once, before the read. The captured flag, true at
     * that point, is reused after the read. A read failure or an unsupported merge type reports
     * "error".
     */
    public void uploadMultiMedia(final boolean isNetworkConnected, final IMerge merge, final IDataHandler handler) {
        if (isNetworkConnected) {
            mMediaFileStream.readFile(merge, new MediaFileStream.MediaFileHandler() {
                @Override
                public void onSuccess(IMerge iMerge) {
                    sendData2ServerAndSave2Local(isNetworkConnected, iMerge, handler);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }
    }

    /**
     * Saves merge locally and passes the caller's LocalHandler straight through, without the null
     * checks the helpers apply.
     */
    public void addMediaUploadNumber(IMerge merge, LocalData.LocalHandler handler) {
        mLocalData.saveData(merge, handler);
    }

    /**
     * Updates a batch of records locally in one call, forwarding each callback.
     */
    public void updateMultiMedia(List<? extends IMerge> merges, final IDataHandler handler) {
        mLocalData.updateData(merges, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    public void saveMultiMedia(IMerge merge, IDataHandler handler) {
        saveData2Local(merge, handler);
    }

    public void getMultiMediaRecords(IMerge merge, final IDataHandler handler) {
        getDataFromLocal(merge, handler);
    }

    /**
     * Server-backed overload: it fetches and stores the results locally, while the two-argument
     * overload only reads the local copy.
     */
    public void getMultiMediaRecords(boolean isNetworkConnected, IMerge merge, IDataHandler handler) {
        getDataFromServerAndSave2Local(isNetworkConnected, merge, handler);
    }

    /**
     * Same read step as uploadMultiMedia, but the filled merge is only posted, not saved locally.
     */
    public void uploadLog(final boolean isNetworkConnected, final IMerge merge, final IDataHandler handler) {
        if (isNetworkConnected) {
            mMediaFileStream.readFile(merge, new MediaFileStream.MediaFileHandler() {
                @Override
                public void onSuccess(IMerge iMerge) {
                    sendDataOnlyToServer(isNetworkConnected, iMerge, handler);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }
    }

    public void saveInterestPoint(final IMerge merge, final IDataHandler handler){
        saveData2Local(merge, handler);
    }

    public void getInterestPointList(final IMerge merge, final IDataHandler handler){
        getDataFromLocal(merge, handler);
    }

    /**
     * Core server route. A null merge or handler returns false with no callback. Offline reports
     * "network is error" synchronously; otherwise it posts and forwards the result list or the
     * error code. Returns true whenever the call was accepted, not whether it succeeded.
     */
    private boolean getDataOnlyFromServer(boolean isNetworkConnected, final IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return false;
        }

        if (isNetworkConnected) {
            mServerData.postData(merge, new ServerData.ServerHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    handler.onSuccess(results);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }

        return true;
    }

    /**
     * Posts, then passes the server's list and the original merge to saveData2Local, so the
     * handler sees the local save's outcome, not the raw reply. A null list from the server ends
     * the call with no callback, because the save helper returns on null results.
     */
    private void getDataFromServerAndSave2Local(boolean isNetworkConnected, final IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }

        if (isNetworkConnected) {
            mServerData.postData(merge, new ServerData.ServerHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                   saveData2Local(merge, results, handler);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }
    }

    /**
     * Same steps and return rule as getDataOnlyFromServer.
     */
    private boolean sendDataOnlyToServer(boolean isNetworkConnected, IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return false;
        }

        if (isNetworkConnected) {
            mServerData.postData(merge, new ServerData.ServerHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    handler.onSuccess(results);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }

        return true;
    }

    /**
     * Same steps as getDataFromServerAndSave2Local; success implies the server replied and the
     * local store saved that reply.
     */
    private void sendData2ServerAndSave2Local(boolean isNetworkConnected, final IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }

        if (isNetworkConnected) {
            mServerData.postData(merge, new ServerData.ServerHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    saveData2Local(merge, results, handler);
                }

                @Override
                public void onFailure(String errorCode) {
                    handler.onFailure(errorCode);
                }
            });
        } else {
            handler.onFailure("network is error");
        }
    }

    /**
     * Local read; both success forms and the failure pass through unchanged.
     */
    private void getDataFromLocal(IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        mLocalData.getData(merge, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    /**
     * Stores the server results together with the request merge; null results end the call with no
     * callback.
     */
    private void saveData2Local(IMerge merge, List<IResult> results, final IDataHandler handler) {
        if (merge == null || results == null || handler == null) {
            return;
        }
        mLocalData.saveData(merge, results, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    /**
     * Stores only the request merge, without server results; uploadTask also uses this as its
     * fallback.
     */
    private void saveData2Local(IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        mLocalData.saveData(merge, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    /**
     * Local delete through mLocalData.deleteDate, forwarding each callback.
     */
    public void deleteDate2Local(IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        mLocalData.deleteDate(merge, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    /**
     * Requests a media file from the server and saves it to the given path.
     *
     * @param path               download path
     */
    public void downloadMultiMediaFile(boolean isNetworkConnected, final IMerge merge, final IDataHandler handler,
                                       final String path) {
        // A null path is rejected up front as well, since the write step needs it.
        if (merge == null || handler == null || path == null) {
            return;
        }
        // Three steps: post the request, write the first returned result's content to path, then
        // report. Success is delivered as a single GetMediaResult carrying only
        // getMedia.getMediaFile() from the request, not the file content.
        getDataOnlyFromServer(isNetworkConnected, merge, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                // saveFile returns without calling back when the list is empty or its first item
                // is not a GetMediaResult, so the handler hears nothing in those cases.
                mMediaFileStream.saveFile(merge, results, path, new MediaFileStream.MediaFileHandler() {
                    @Override
                    public void onSuccess(IMerge iMerge) {
                        // The file stream hands back the same merge it was given, so this checks
                        // the request's type; any other IMerge yields "error" even though the file
                        // was written.
                        if (iMerge instanceof GetMedia) {
                            GetMedia getMedia = (GetMedia) iMerge;
                            GetMediaResult getMediaResult = new GetMediaResult();
                            getMediaResult.setMediaFile(getMedia.getMediaFile());
                            handler.onSuccess(getMediaResult);
                        } else {
                            handler.onFailure("error");
                        }
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        handler.onFailure(errorCode);
                    }
                });
            }

            // A single-result success is forwarded as is, and no file is written.
            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure(errorCode);
            }
        });
    }

    /**
     * Same local read as getDataFromLocal, except that failures reach the handler as an empty
     * string instead of the local error code.
     */
    public void getData(IMerge merge, final IDataHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        mLocalData.getData(merge, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                handler.onSuccess(results);
            }

            @Override
            public void onSuccess(IResult result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode) {
                handler.onFailure("");
            }
        });
    }

    /**
     * Saves the merge locally; no server call is made.
     */
    public void readTask(IMerge merge, final IDataHandler handler) {
        saveData2Local(merge, handler);
    }

    /**
     * Sends GPS data to the server.
     */
    public  void sendGps(IMerge merge, final ServerData.ServerHandler serverHandler ){
        // There is no connectivity flag here; the caller's ServerHandler receives postGpsData's
        // callbacks directly.
        if (merge == null || serverHandler == null ) {
            return;
        }
        mServerData.postGpsData(merge,serverHandler);
    }

    /**
     * Raw OkHttp route with no null checks; the Callback receives the HTTP response itself.
     */
    public void post(IMerge merge, Callback handler) {
        mServerData.post(merge, handler);
    }


    /**
     * Posts without any connectivity check and passes the caller's handler straight to
     * mServerData.
     */
    public void updatePwd(IMerge merge, final ServerData.ServerHandler handler) {
        if (merge == null || handler == null) {
            return;
        }
        mServerData.postData(merge, handler);


    }

    /**
     * A null status is ignored; otherwise it goes to mServerData.addGpsData.
     */
    public void addGpsDeque(StatusInfo statusInfo) {
        if (statusInfo == null) {
            return;
        }
        mServerData.addGpsData(statusInfo);
    }
}
