/*
 * Drives one HTTP request at a time for a NetworkThread and reports the outcome to that thread's
 * UI handler. Messages 3, 5, 7 and 8 build a request path for weather, registration, suggestion or
 * update check and open a NonBlockingHttpFetcher in worker.netState. Message 5000 then polls that
 * fetcher every 150 ms until it fails, receives a response or times out. Message 6 stops polling,
 * and message 4 closes the connection and quits the looper. Each report goes to worker.uiHandler
 * with what set to worker.failCount and arg2 giving the outcome: 1 received, 2 timeout, 4 failure.
 */
package com.dradenix.weather;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;

final class WorkerHandler extends Handler {
    private NetworkThread worker;
    
    WorkerHandler(NetworkThread s) {
        // super() binds this handler to the Looper of the constructing thread; case 4 quits that
        // same loop through Looper.myLooper().
        super();
        worker = s;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 4:
            Log.d("worker-----------", "CWorkerThread::handleMessage id = " + msg.what + ", msg.arg2 = "
                    + msg.arg2);
            if (worker.netState != null) {
                worker.netState.close();
                worker.netState = null;
            }
            Looper.myLooper().quit();
            break;
        case 3: {
            Log.d("worker-----------", "CWorkerThread::handleMessage id = " + msg.what + ", msg.arg2 = "
                    + msg.arg2);
            // Stored so later reports for this request carry it back in arg1. Cases 7 and 8 do not
            // refresh it, so their polled reports reuse the last stored value.
            worker.sentCount = msg.arg1;
            // CMWAP 接入时经由网关地址连接
            String host = worker.shareData.accessType == AccessType.AT_CMWAP ? "10.0.0.172" : "service.example";
            String url = "/weather/GetWeather?";
            // CityID comes from msg.arg2. Days=5 matches the five forecast slots that UserSettings
            // saves per city.
            url += "ID=" + worker.prefs.getUserRegisterCode() + "&CityID=" + msg.arg2
                    + "&Days=5&Version=" + worker.prefs.getProgramVersion() + "&imei=" + worker.shareData.deviceInfo.imei
                    + "&Platform=Android&Model=" + URLEncoder.encode(worker.shareData.deviceInfo.model)
                    + "&IMEI=" + worker.shareData.deviceInfo.imei;
            worker.netState = new NonBlockingHttpFetcher(worker, host, url);
            // failCount becomes the what code of every report for this request: 102 here, 104 for
            // registration, 112 for suggestions and 113 for update checks.
            worker.failCount = 102;
            // When connect() fails, no poll is scheduled and the UI gets arg2 = 4 at once.
            if (!worker.netState.connect()) {
                Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                newMsg.arg1 = worker.sentCount;
                newMsg.arg2 = 4;
                worker.uiHandler.sendMessage(newMsg);
            } else {
            	// Clearing started re-enables the 5000 poll loop, which an earlier message 6 may
            	// have stopped.
            	worker.started = false;
                Message newMsg2 = worker.handler.obtainMessage(5000);
                // The first poll runs 150 ms after connecting, and each poll that finds the fetch
                // still running schedules the next.
                worker.handler.sendMessageDelayed(newMsg2, 150);
            }
            break;
        }
        case 5: {
            Log.d("worker-----------", "CWorkerThread::handleMessage id = " + msg.what + ", msg.arg2 = "
                    + msg.arg2);
            String url = "/weather/RegisterUser?";
            url += "imei=" + worker.shareData.deviceInfo.imei + "&PartnerID=" + UserSettings.getPartnerId() + "&IMEI="
                    + worker.shareData.deviceInfo.imei + "&VerNo=" + worker.prefs.getProgramVersion()
                    + "&Platform=android&DBVerNo=1" + "&SdkVer="
                    + URLEncoder.encode(worker.shareData.deviceInfo.osVersion) + "&Model="
                    + URLEncoder.encode(worker.shareData.deviceInfo.model);
            String host = worker.shareData.accessType == AccessType.AT_CMWAP ? "10.0.0.172" : "service.example";
            worker.netState = new NonBlockingHttpFetcher(worker, host, url);
            worker.failCount = 104;
            if (!worker.netState.connect()) {
                Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                newMsg.arg1 = worker.sentCount;
                newMsg.arg2 = 4;
                worker.uiHandler.sendMessage(newMsg);
            } else {
            	worker.started = false;
                Message newMsg2 = worker.handler.obtainMessage(5000);
                worker.handler.sendMessageDelayed(newMsg2, 150);
            }
            break;
        }
        case 7: {
            Log.d("worker-----------", "CWorkerThread::handleMessage id = " + msg.what + ", msg.arg2 = "
                    + msg.arg2);
            String url = "/weather/SubmitSuggestion!submit.action?";
            // msg.obj must carry the suggestion text as a String; any other type throws a
            // ClassCastException at this cast.
            url += "UserID=" + worker.prefs.getUserRegisterCode()  
            + "&IMEI=" + worker.shareData.deviceInfo.imei
            + "&VerNo=" + worker.prefs.getProgramVersion()
            + "&Platform=android" + "&SdkVer=" + URLEncoder.encode(worker.shareData.deviceInfo.osVersion)
            + "&Model=" + URLEncoder.encode(worker.shareData.deviceInfo.model)
            + "&Content=" + URLEncoder.encode((String)msg.obj)
            ;
            String host = worker.shareData.accessType == AccessType.AT_CMWAP ? "10.0.0.172" : "service.example";
            worker.netState = new NonBlockingHttpFetcher(worker, host, url);
            worker.failCount = 112;
            if (!worker.netState.connect()) {
                Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                // In this case the failure code 4 goes in arg1. Cases 3 and 5 put sentCount in
                // arg1 and 4 in arg2 instead.
                newMsg.arg1 = 4;
                worker.uiHandler.sendMessage(newMsg);
            } else {
            	worker.started = false;
                Message newMsg2 = worker.handler.obtainMessage(5000);
                worker.handler.sendMessageDelayed(newMsg2, 150);
            }
            break;
        }
        case 8: {
            Log.d("worker-----------", "CWorkerThread::handleMessage id = " + msg.what + ", msg.arg2 = "
                    + msg.arg2);
            String url = "/weather/CheckUpdate.action?";
            url += "UserID=" + worker.prefs.getUserRegisterCode()  
            + "&IMEI=" + worker.shareData.deviceInfo.imei
            + "&Version=" + worker.prefs.getProgramVersion()
            + "&Platform=android" + "&SdkVer=" + URLEncoder.encode(worker.shareData.deviceInfo.osVersion)
            + "&Model=" + URLEncoder.encode(worker.shareData.deviceInfo.model)
            ;
            String host = worker.shareData.accessType == AccessType.AT_CMWAP ? "10.0.0.172" : "service.example";
            worker.netState = new NonBlockingHttpFetcher(worker, host, url);
            worker.failCount = 113;
            if (!worker.netState.connect()) {
                Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                newMsg.arg1 = 4;
                worker.uiHandler.sendMessage(newMsg);
            } else {
            	worker.started = false;
                Message newMsg2 = worker.handler.obtainMessage(5000);
                worker.handler.sendMessageDelayed(newMsg2, 150);
            }
            break;
        }
        case 6:
            Log.d("worker-----------", "CWorkerThread::handleMessage id = " + msg.what + ", msg.arg2 = "
                    + msg.arg2);
            // Setting started makes the next pending 5000 poll break without rescheduling, which
            // ends the loop.
            worker.started = true;
            if (worker.netState != null) {
                worker.netState.close();
                worker.netState = null;
            }
            break;
        case 5000:
            // 轮询当前连接的状态
            if (worker.started) {
                break;
            }
            // With no connection, nothing is rescheduled and no report is sent, so polling stops
            // silently.
            if (worker.netState != null) {
                // A false result from pollResponse() means the fetch broke; the connection is
                // closed and reported with arg2 = 4.
                if (!worker.netState.pollResponse()) {
                    worker.netState.close();
                    Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                    newMsg.arg1 = worker.sentCount;
                    newMsg.arg2 = 4;
                    worker.uiHandler.sendMessage(newMsg);
                    worker.netState = null;
                    break;
                }
                if (worker.netState.getState() == ConnectionState.HCS_RECEIVED) {
                    worker.netState.close();
                    Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                    newMsg.arg1 = worker.sentCount;
                    newMsg.arg2 = 1;
                    // The response is taken before netState is cleared below.
                    newMsg.obj = worker.netState.getResponse();
                    // Fast responses are held back. For example, 200 ms elapsed means delivery 500
                    // ms from now, while 800 ms elapsed means immediate delivery.
                    if (worker.netState.elapsedMillis() > 500) {
                        worker.uiHandler.sendMessage(newMsg);
                    } else {
                        worker.uiHandler.sendMessageDelayed(newMsg, 500);
                    }
                    worker.netState = null;
                    break;
                }
                if (worker.netState.getState() == ConnectionState.HCS_TIMEOUT) {
                    worker.netState.close();
                    Message newMsg = worker.uiHandler.obtainMessage(worker.failCount);
                    newMsg.arg1 = worker.sentCount;
                    // A timeout is reported with arg2 = 2 and ends polling.
                    newMsg.arg2 = 2;
                    worker.uiHandler.sendMessage(newMsg);
                    worker.netState = null;
                } else {
                    // The fetch is still in progress, so the next poll is scheduled 150 ms later.
                    Message newMsg2 = worker.handler.obtainMessage(5000);
                    worker.handler.sendMessageDelayed(newMsg2, 150);
                }
            }
            break;
        default:
            super.handleMessage(msg);
        }
    }
    
}
