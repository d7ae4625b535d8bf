package com.ralverio.connect_quick_setup.tuner;

import android.util.Log;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.model.CountryInfo;
import com.ralverio.connect.model.TunersBoardConfiguration;
import com.ralverio.connect.model.VBoxDeviceSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which tuner is preselected and writes the user's tuner and cable provider choices into
 * deviceSetup.
 */
public class TunerSetupPresenter implements TunerSetupContract.Presenter {
    private static final String TAG = TunerSetupPresenter.class.getSimpleName();
    private DeviceManager deviceManager;
    private TunerSetupContract.View view;
    private TunersBoardConfiguration boardConfiguration;
    private List<String> tunersDisplayList;
    private CountryInfo countryInfo;
    private VBoxDeviceSetup deviceSetup;

    public TunerSetupPresenter(VBoxDeviceSetup deviceSetupInfo, DeviceManager deviceManager, TunerSetupContract.View view) {
        this.deviceSetup = deviceSetupInfo;
        this.deviceManager = deviceManager;
        this.view = view;
        this.boardConfiguration = deviceSetupInfo.getTunersBoardConfiguration();
        this.countryInfo = deviceSetupInfo.getCountryInfo();
        // Built once. Its order matches getSupportedRFTypes(), so a display position is also an RF
        // type index.
        tunersDisplayList = createDisplayList();
    }

    @SuppressWarnings("ConstantConditions")
    private ArrayList<String> createDisplayList() {
        List<String> supportedRfTypes = boardConfiguration.getSupportedRFTypes();
        ArrayList<String> displayList = new ArrayList<>();
        for (String supportedRfType : supportedRfTypes) {
            int tuner;
            // Raw types map to labels such as "DVBT2" to "DVB-T2 (Antenna)" and "DVBC" to "DVB-C
            // (Cable)". Other types keep their raw name plus " (Antenna)".
            if (supportedRfType.startsWith("DVBC")) {
                tuner = 2;
            } else if (supportedRfType.startsWith("DVBT")) {
                tuner = 1;
            } else {
                tuner = 0;
            }

            String displayName;
            switch (tuner) {
                case 2:
                    displayName = supportedRfType.substring(0, 3).concat(
                            "-" + supportedRfType.substring(3) + " (Cable)");
                    break;
                case 1:
                    displayName = supportedRfType.substring(0, 3).concat(
                            "-" + supportedRfType.substring(3) + " (Antenna)");
                    break;
                default:
                    displayName = supportedRfType.concat(" (Antenna)");
            }

            displayList.add(displayName);
        }

        return displayList;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void start() {
        // set current tuner
        setCurrentTuner();
        // show cable providers
        showCableProviders();
    }

    /**
     * First-time setup or a new country starts from the country default. Otherwise the box's
     * current type is shown.
     */
    private void setCurrentTuner() {
        // si es un equipo nuevo o cambió el país
        if (deviceSetup.isFirstTimeSetup() || deviceSetup.isCountryChanged()) {
            // configurar tuner por default según el país
            setCountryDefaultSupportedTuner();
        } else {
            // mostrar tuner actual de la VBox
            view.setCurrentTunerIndex(getIndexOfCurrentBoardType());
        }
    }

    private void setCountryDefaultSupportedTuner() {
        // si no se ha obtenido la información del país previamente o cambió el país
        if (countryInfo == null || deviceSetup.isCountryChanged()) {
            retrieveCountryInfo();
        } else {
            view.setCurrentTunerIndex(getCountryDefaultTunerIndex());
        }
    }

    private void retrieveCountryInfo() {
        // obtener la info del país
        deviceManager.getCountryInfo(deviceSetup.getDeviceCountry(), (status, countryInfo) -> {
            if (status == null) {
                // actualizar el setup según la info del país
                countryInfoUpdated(countryInfo);
            } else {
                // mostrarle al usuario el tuner actualmente en uso
                view.setCurrentTunerIndex(getIndexOfCurrentBoardType());
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void countryInfoUpdated(CountryInfo country) {
        // guardar info del país
        this.countryInfo = country;
        // actualizar info en el setup
        deviceSetup.setCountryInfo(country);
        // si el tuner terrestre del país es soportado, preseleccionarlo
        if (boardConfiguration.hasSupportedType(countryInfo.terrestrialType)) {
            setDefaultTunerForCountry();
        }

        showCableProviders();
    }

    @SuppressWarnings("ConstantConditions")
    private void setDefaultTunerForCountry() {
        // Falls back to the box's current type when no supported type matches the country.
        int indexOfDefaultTuner = getCountryDefaultTunerIndex();
        // mostrarle al usuario el tuner apropiado para el país
        view.setCurrentTunerIndex(indexOfDefaultTuner);
        // guardar el tuner preseleccionado
        String preselectedTuner = boardConfiguration.getSupportedRFTypes().get(indexOfDefaultTuner);
        deviceSetup.setSelectedTunerType(preselectedTuner);
    }

    @SuppressWarnings("ConstantConditions")
    private void showCableProviders() {
        // mostrar providers de cable si es supportado y tenemos la info correspondiente
        if (boardConfiguration.hasSupportedType("DVBC") && countryInfo != null) {
            // añadir lista de providers debajo del tuner de cable
            int indexOfTypeCable = getIndexOfCableTunerType();
            view.addSubListForItem(indexOfTypeCable, countryInfo.getCableProviders(),
                    deviceSetup.getSelectedCableProvider());
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void userChoseTuner(int index) {
        Log.d(TAG, "userChoseTuner: " + index);
        // guardar el tuner
        String selectedTuner = boardConfiguration.getSupportedRFTypes().get(index);

        // Cable types are stored at once. A terrestrial type is stored only if it matches the
        // country, the country is unknown, or the user confirms it in the dialog.
        if (selectedTuner.startsWith("DVBC")) {
            deviceSetup.setSelectedTunerType(selectedTuner);
            // si no hay providers, focus en Continue
            if (countryInfo == null || countryInfo.getCableProviders().isEmpty()) {
                view.focusOnContinue();
            }
        } else {
            // Si el tuner seleccionado es terrestre
            if (countryInfo == null || selectedTuner.startsWith(countryInfo.getTerrestrialType())) {
                deviceSetup.setSelectedTunerType(selectedTuner);
                // focus en Continue
                view.focusOnContinue();
            } else {
                // Especificarle al usuario que el país no es soportado con el tuner seleccionado
                view.showTunerUnsupportedDialog(selectedTuner);
            }
        }
    }

    @Override
    public void userChoseContinue() {
        // seguir con el siguiente paso del wizard
        view.showNextStep(deviceSetup);
    }

    @Override
    public void userNavigateBack() {
        // regresar al paso anterior del wizard
        view.showPreviousSetupStep();
    }

    @Override
    public List<String> getAvailableTuners() {
        return tunersDisplayList;
    }

    /**
     * Receives the raw RF type that was passed to the dialog.
     */
    @Override
    public void userChoseUnsupportedTuner(String unsupportedTuner) {
        // guardar el tuner seleccionado
        deviceSetup.setSelectedTunerType(unsupportedTuner);
        // poner focus en Continue
        view.focusOnContinue();
    }

    @SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls"})
    @Override
    public void userChoseStayWithSupportedTuner() {
        // determinar el indice del tuner del país
        int indexOfCountryTuner = getCountryDefaultTunerIndex();
        // determinar tuner terrestre apropiado
        String terrestrialTuner = boardConfiguration.getSupportedRFTypes().get(indexOfCountryTuner);
        // guardar tuner por default del país
        deviceSetup.setSelectedTunerType(terrestrialTuner);
        // mostrar el tuner del país preseleccionado
        view.setCurrentTunerIndex(indexOfCountryTuner);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void userChoseCableProvider(String provider) {
        deviceSetup.setSelectedCableProvider(provider);
        // poner focus en continue
        view.focusOnContinue();
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    private int getIndexOfCurrentBoardType() {
        // Returns -1 when the board's current type is not in the supported list.
        return boardConfiguration.getSupportedRFTypes().indexOf(boardConfiguration.getCurrentBoardRFType());
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    private int getIndexOfCableTunerType() {
        List<String> supportedRFTypes = boardConfiguration.getSupportedRFTypes();
        // The first DVBC type wins. The method returns 0 when there is none.
        for (String type : supportedRFTypes) {
            if (type.startsWith("DVBC")) {
                return boardConfiguration.getSupportedRFTypes().indexOf(type);
            }
        }
        return 0;
    }

    @SuppressWarnings({"ConstantConditions", "SuspiciousMethodCalls"})
    private int getCountryDefaultTunerIndex() {
        // Returns the first supported type starting with the country's terrestrial type, or else
        // the board's current type.
        List<String> supportedRFTypes = boardConfiguration.getSupportedRFTypes();
        for (String type : supportedRFTypes) {
            if (type.startsWith(countryInfo.getTerrestrialType())) {
                return boardConfiguration.getSupportedRFTypes().indexOf(type);
            }
        }
        return getIndexOfCurrentBoardType();
    }
}
