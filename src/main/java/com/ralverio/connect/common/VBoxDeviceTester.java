/*
 * Checks that a device answers by querying its board info and, for external devices, its remote
 * streaming port, and collects both into a TestResult. If the board info query fails, the device's
 * HTTPS setting is flipped once, a new DeviceManager is fetched for the changed device and the
 * test starts again. test must run first, because it stores the callback that the private steps
 * report to.
 */
package com.ralverio.connect.common;

import android.util.Log;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.BoardInfo;
import com.ralverio.connect.model.RemoteAccessStatus;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.response.Callback;

public class VBoxDeviceTester {

    /**
     * Holds the device under test, which the HTTPS retry and the streaming-port update can
     * replace, plus the replies of both queries.
     */
    public class TestResult {
        private VBoxDevice device;
        private BoardInfo boardInfo;
        private RemoteAccessStatus remoteAccessStatus;

        private boolean allowHttpsRetry = true;

        TestResult(VBoxDevice device) {
            this.device = device;
        }

        boolean isAllowHttpsRetry() {
            return allowHttpsRetry;
        }

        void prepareDeviceHttpsRetry() {
            // Flips the scheme: an HTTPS device is retried over HTTP and an HTTP device over
            // HTTPS.
            boolean useHttps = !device.isHttpsEnabled();

            Log.d(TAG, "prepareDeviceHttpsRetry, useHttps: " + useHttps);

            device = VBoxDevice.updateForceDeviceHttps(device, useHttps);
            allowHttpsRetry = false;
        }

        void setBoardInfo(BoardInfo info) {
            boardInfo = info;
        }

        void setRemoteAccessStatus(RemoteAccessStatus status) {
            remoteAccessStatus = status;

            // Example: portNum 55555 becomes the string "55555", and the device is replaced by the
            // one returned for that streaming port.
            String port = String.valueOf(remoteAccessStatus.portNum);
            device = VBoxDevice.updateDeviceStreamingPort(device, port);
        }

        public VBoxDevice getDevice() {
            return device;
        }

        public boolean isXlv() {
            return boardInfo.isXlv();
        }

        public BoardInfo getBoardInfo() {
            return boardInfo;
        }

        public RemoteAccessStatus getRemoteAccessStatus() {
            return remoteAccessStatus;
        }
    }

    public VBoxDeviceTester(VBoxDevice device) {
        testResult = new TestResult(device);
        deviceManager = VBoxConnect.getManagerForDevice(device);
    }

    public void test(final Callback.Get<TestResult> resultCallback) {
        callback = resultCallback;

        deviceManager.queryBoardInfo((status, result) -> {
            if (status == null) {
                onBoardInfoResult(result);
            } else {
                // Only one flip is allowed; a second failure reports its status with a null
                // result.
                if (testResult.isAllowHttpsRetry()) {
                    testResult.prepareDeviceHttpsRetry();
                    deviceManager = VBoxConnect.getManagerForDevice(testResult.getDevice());
                    test(resultCallback);
                } else {
                    resultCallback.onResult(status, null);
                }
            }
        });
    }

    private void onBoardInfoResult(BoardInfo result) {
        testResult.setBoardInfo(result);

        // Only external devices need the streaming port; local ones finish with the board info
        // alone.
        if (testResult.getDevice().isExternalDevice()) {
            testStreamingPort();
        } else {
            callback.onResult(null, testResult);
        }
    }

    private void testStreamingPort() {
        deviceManager.queryRemoteAccessStreamingStatus((status, result) -> {
            // A failed streaming query is ignored: the test still reports success, with the remote
            // access status left null and the device's port unchanged.
            if (status == null) {
                testResult.setRemoteAccessStatus(result.remoteAccessStatus);
            }

            callback.onResult(null, testResult);
        });
    }

    private TestResult testResult;
    private Callback.Get<TestResult> callback;
    private DeviceManager deviceManager;

    private static final String TAG = VBoxDeviceTester.class.getSimpleName();
}
