package com.quanoto.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.quanoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SynopsisBindingTest {

    @Test
    public void inflateMapsTaggedRootIdsAndIncludedNavigation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SynopsisBinding binding = SynopsisBinding.inflate(activity.getLayoutInflater());
        View root = binding.getRoot();

        // The mapper accepted the root tag, and the binding now sits on the root in its place.
        assertSame(binding, DataBindingUtil.getBinding(root));
        assertSame(root.findViewById(R.id.synopsis_time_seconds), binding.synopsisTimeSeconds);
        assertSame(root.findViewById(R.id.synopsis_progress_bar), binding.synopsisProgressBar);
        assertSame(root.findViewById(R.id.synopsis_txt_next_program_end), binding.synopsisTxtNextProgramEnd);

        // The <include> became a binding of its own, holding the navigation buttons.
        LayoutProgramNavigationBinding navigation = binding.synopsisNavigation;
        assertSame(root.findViewById(R.id.synopsis_navigation), navigation.getRoot());
        assertSame(navigation, DataBindingUtil.getBinding(navigation.getRoot()));
        assertSame(root.findViewById(R.id.btn_nav_select), navigation.btnNavSelect);
        assertEquals(R.id.btn_nav_left, navigation.btnNavLeft.getId());

        // Once attached, the rebind the runtime schedules runs on the main looper, the include's
        // pass with it.
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(binding.hasPendingBindings());
    }
}
