/*
 * Collects what quick setup needs from the device into the shared VBoxDeviceSetup by chaining
 * asynchronous calls, each callback starting the next: wake-on-LAN support, channel backup, device
 * name, country list, device location with IP geolocation as fallback, tuner board configuration,
 * country info and cable provider. Only a failed device name, or a failed or empty country list,
 * stops the chain with the connection error dialog. Other failures are passed over, and the chain
 * still ends in the view's device name step with the filled setup.
 */
package com.ralverio.connect_quick_setup.info;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.model.Country;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect.tasks.FetchGeoLocationTask;

public class GatheringDeviceInfoPresenter implements GatheringDeviceInfoContract.Presenter {

    private VBoxDeviceSetup deviceSetup;
    private DeviceManager deviceManager;
    private GatheringDeviceInfoContract.View view;

    public GatheringDeviceInfoPresenter(DeviceManager deviceManager,
                                        VBoxDeviceSetup deviceSetup,
                                        GatheringDeviceInfoContract.View view) {
        this.deviceManager = deviceManager;
        this.deviceSetup = deviceSetup;
        this.view = view;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showLoading();
        checkWakeOnLanSupport();
    }

    @Override
    public void userChoseRetry() {
        start();
    }

    private void checkWakeOnLanSupport() {
        deviceManager.queryWakeOnLanSupport((networkError, wakeOnLanSupport) -> {
            // Only a network error discards the result; a non-network error still stores whatever
            // support value came back.
            if(networkError == null || !networkError.isNetworkError())
                deviceSetup.setWakeOnLanConfig(wakeOnLanSupport);

            checkChannelsBackup();
        });
    }

    private void checkChannelsBackup() {
        if(deviceSetup.isChannelBackupSupported()) {
            deviceManager.getChannelsBackupFiles((error, channelsBackupFiles) -> {
                // Only the first backup file is kept; an error or an empty list leaves the backup
                // unset.
                if(error == null && !channelsBackupFiles.isEmpty())
                    deviceSetup.setChannelsBackup(channelsBackupFiles.get(0));

                fetchDeviceName();
            });
        } else {
            fetchDeviceName();
        }
    }

    private void fetchDeviceName() {
        deviceManager.getDeviceName((networkError, deviceName) -> {
            if (networkError == null) {
                deviceSetup.setDeviceName(deviceName);
                fetchCountryList();
            } else {
                showDeviceConnectionError();
            }
        });
    }

    private void fetchCountryList() {
        deviceManager.getCountriesList((networkError, countryList) -> {
            if (networkError == null && !countryList.isEmpty()) {
                deviceSetup.setCountryList(countryList);
                fetchDeviceLocation();
            } else {
                showDeviceConnectionError();
            }
        });
    }

    private void fetchDeviceLocation() {
        deviceManager.getDeviceLocation((networkError, country) -> {
            if (networkError == null) {
                onDeviceLocationResult(country);
            } else {
                // When the device cannot report its location, the country comes from geolocation
                // instead, and no time zone is set.
                fetchDeviceGeoLocation();
            }
        });
    }

    private void onDeviceLocationResult(Country country) {
        deviceSetup.setDeviceCountry(country.name);
        // The country's first time zone becomes the default; for example, a country listing three
        // zones gets the one at index 0.
        if (country.hasTimeZones()) {
            deviceSetup.setDeviceTimeZone(country.timeZones.get(0));
        }
        fetchTunersBoardConfiguration();
    }

    private void fetchDeviceGeoLocation() {
        new FetchGeoLocationTask(location -> {
            if (location != null) {
                deviceSetup.setDeviceCountry(location.getCountryName());
                // A geolocated country is flagged as changed, unlike one read from the device.
                deviceSetup.setCountryChanged(true);
            }
            fetchTunersBoardConfiguration();
        }).execute();
    }

    private void fetchTunersBoardConfiguration() {
        deviceManager.queryTunersBoardConfiguration((networkError, tunersBoardConfiguration) -> {
            if (networkError == null) {
                deviceSetup.setTunersBoardConfiguration(tunersBoardConfiguration);
                // Without a country from either the device or geolocation, the country info and
                // cable provider lookups are skipped.
                if(deviceSetup.getDeviceCountry() != null) {
                    optionalFetchCountryInfo();
                } else {
                    view.showDeviceNameSetup(deviceSetup);
                }
            } else {
                // A failed tuner query leaves the configuration unset, which later sends the
                // location step to channel scan instead of tuner selection.
                view.showDeviceNameSetup(deviceSetup);
            }
        });
    }

    private void optionalFetchCountryInfo() {
        deviceManager.getCountryInfo(deviceSetup.getDeviceCountry(), (status, countryInfo) -> {
            // A null status means success.
            if(status == null)
                deviceSetup.setCountryInfo(countryInfo);

            optionalFetchCurrentCableProvider();
        });
    }

    private void optionalFetchCurrentCableProvider() {
        deviceManager.getCableProvider((error, providerName) -> {
            if(error == null) {
                deviceSetup.setSelectedCableProvider(providerName);
            }

            view.showDeviceNameSetup(deviceSetup);
        });
    }

    private void showDeviceConnectionError() {
        view.stopLoading();
        view.showDeviceConnectionError();
    }
}
