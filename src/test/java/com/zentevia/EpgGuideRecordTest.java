package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.quanoto.R;
import com.zentevia.fragments.guide.CustomLinearLayout;

import org.junit.Test;

import java.util.List;

/** Record from the guide: the storage check, then ScheduleProgramRecord; the cell gets the record mark. */
public class EpgGuideRecordTest extends EpgGuideSchedule {

    @Test
    public void recordChecksStorageSchedulesOnTheDeviceAndMarksTheCell() throws Exception {
        CustomLinearLayout cell = openGuideOnTheCurrentProgramme();

        // DPAD_CENTER on the focused Evening Film cell opens its menu; the log is cleared
        // afterwards so the indices below count only the requests caused by Record.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        device.getLog().clear();
        activity.findViewById(R.id.epg_program_menu_btn_record).performClick();
        // Polls up to five seconds until the record label turns to "Stop recording".
        for (int i = 0; i < 50 && !text(R.id.program_menu_text_record).equals("Stop recording"); i++) {
            system.run(100);
        }

        List<String> log = device.getLog();
        // A record index above 0 also means at least one request came before it.
        int record = indexOf(log, "Method=ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Evening%20Film");
        // the storage check comes first
        assertTrue(record > 0 && indexOf(log.subList(0, record), "Method=QueryExternalMediaStatus") >= 0);
        assertEquals("Stop recording", text(R.id.program_menu_text_record));
        assertMark(cell, R.drawable.record_indication);
    }

}
