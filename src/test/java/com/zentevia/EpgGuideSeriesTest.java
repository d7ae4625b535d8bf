package com.zentevia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.R;
import com.zentevia.fragments.guide.CustomLinearLayout;

import org.junit.Test;

/** Series from the guide: the cell is marked only when the device accepts the series. */
public class EpgGuideSeriesTest extends EpgGuideSchedule {

    @Test
    public void onlyASeriesTheDeviceAcceptsMarksTheCell() throws Exception {
        device.setEpisodeCrids(true);
        CustomLinearLayout cell = openGuideOnTheCurrentProgramme();
        press(KeyEvent.KEYCODE_DPAD_CENTER);

        // no programme of that title starts then, so the device refuses the series
        recordSeries("Film");
        assertNull(((ImageView) cell.findViewById(MARK)).getDrawable());

        recordSeries("Evening Film");
        assertMark(cell, R.drawable.record_indication);
    }

    /** Series in the programme menu, the name, then Record until the device has the request. */
    private void recordSeries(String name) {
        activity.findViewById(R.id.epg_program_menu_btn_series_record).performClick();
        system.run(500);
        ((TextView) activity.findViewById(R.id.recording_name)).setText(name);
        device.getLog().clear();
        activity.findViewById(R.id.advance_recording_btn_record).performClick();
        for (int i = 0; i < 30 && indexOf(device.getLog(), "Method=ScheduleProgramRecord") < 0; i++) {
            system.run(100);
        }
        system.run(500);
        assertTrue(indexOf(device.getLog(), "&ProgramTitle=" + Uri.encode(name) + "&") >= 0);
    }

}
