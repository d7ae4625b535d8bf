/*
 * Sets and cancels a reminder for the programme after the current one, with the setup and helpers
 * in EpgGuideSchedule, checking the reminder table, the menu label and the cell's mark.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.quanoto.R;
import com.zentevia.fragments.guide.CustomLinearLayout;

import org.junit.Test;

/** Remind from the guide: the reminder is stored and the cell marked; cancelling removes both. */
public class EpgGuideReminderTest extends EpgGuideSchedule {

    @Test
    public void remindSetsAndCancelsTheReminderAndItsMark() throws Exception {
        openGuideOnTheCurrentProgramme();
        // Right moves from Evening Film to Morning News, which starts at 20:00, after device time
        // 19:10.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        system.run(200);
        CustomLinearLayout cell = (CustomLinearLayout) guide.getView().findFocus();
        assertEquals("Morning News", cell.getProgram().getTitle());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        View remind = activity.findViewById(R.id.epg_program_menu_btn_remind);
        remind.performClick();
        system.run(300);

        // Counts the reminders stored in the app's database.
        assertEquals(1, reminderCount());
        assertEquals("Cancel reminder", text(R.id.program_menu_text_remind));
        assertMark(cell, R.drawable.reminder_button);

        // A second click on the same button cancels the reminder.
        remind.performClick();
        system.run(300);

        assertEquals(0, reminderCount());
        // Once cancelled, the mark is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, cell.findViewById(MARK).getVisibility());
    }

}
