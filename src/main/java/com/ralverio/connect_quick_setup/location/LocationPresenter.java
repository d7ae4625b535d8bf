/*
 * Keeps the location step's choices in the shared VBoxDeviceSetup and tells the view what to do
 * after each one; the fragment reads the country list and current selections only through it.
 * Continue leads to tuner selection when a tuner configuration exists, and to channel scan
 * otherwise.
 */
package com.ralverio.connect_quick_setup.location;

import com.ralverio.connect.model.Country;
import com.ralverio.connect.model.VBoxDeviceSetup;

import java.util.List;

public class LocationPresenter implements LocationContract.Presenter {

    private VBoxDeviceSetup deviceSetup;
    private LocationContract.View view;

    public LocationPresenter(VBoxDeviceSetup deviceSetup, LocationContract.View view) {
        this.deviceSetup = deviceSetup;
        this.view = view;
    }

    @Override
    public void start() {
        // With no country yet, nothing is preselected and Continue stays disabled.
        if (deviceSetup.getDeviceCountry() != null) {
            view.setCurrentCountryWithTimeZone(deviceSetup.getDeviceCountry(), deviceSetup.getDeviceTimeZone());
        }
    }

    @Override
    public void userSelectedCountry(int id) {
        Country selectedCountry = deviceSetup.getCountryList().get(id);
        // The changed flag is set only for a new or different country; picking the current one
        // again leaves it as it was.
        if (deviceSetup.getDeviceCountry() == null) {
            deviceSetup.setDeviceCountry(selectedCountry.name);
            deviceSetup.setCountryChanged(true);
        } else if (!selectedCountry.name.equals(deviceSetup.getDeviceCountry())) {
            deviceSetup.setDeviceCountry(selectedCountry.name);
            deviceSetup.setCountryChanged(true);
        }
        // Countries with time zones wait for a zone choice before Continue gets focus.
        if (!selectedCountry.hasTimeZones()) {
            view.focusOnContinue();
        }
    }

    @Override
    public void userSelectedTimeZone(String title) {
        deviceSetup.setDeviceTimeZone(title);
        // Any zone choice marks the country changed, even the zone already stored.
        deviceSetup.setCountryChanged(true);
        view.focusOnContinue();
    }

    @Override
    public void userChoseContinue() {
        if(deviceSetup.getTunersBoardConfiguration() == null)
            view.showChannelScanStep(deviceSetup);
        else
            view.showSelectTunerStep(deviceSetup);
    }

    @Override
    public void userNavigateBack() {
        view.showPreviousSetupStep();
    }

    @Override
    public List<Country> getCountryList() {
        return deviceSetup.getCountryList();
    }

    @Override
    public String getCurrentCountry() {
        return deviceSetup.getDeviceCountry();
    }

    @Override
    public String getCurrentTimeZone() {
        return deviceSetup.getDeviceTimeZone();
    }
}
