/*
 * Checks that profiles saved as files under files/profiles are read back once the statics are
 * cleared, as in a new process. It also checks that an empty file is skipped during loading, and
 * that delete removes a profile from the list and its file from disk.
 */
package com.velvanix.screencolorfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AppTest {
    @Test
    public void savedProfilesLoadInANewProcessAndDeleteRemovesTheFile() throws Exception {
        Profile.loadAll(app);
        // From the assertions below, the three flags are, in order, start on boot, show in
        // lockscreen and notification.
        new Profile("Night", 70, Color.RED, true, false, true).save(app);
        new Profile("Day", 30, Color.BLUE, false, true, false).save(app);

        // an unreadable file does not keep the others from loading
        new FileOutputStream(new File(app.getFilesDir(), "profiles/broken.profile")).close();

        resetStatics();
        Profile.loadAll(app);
        assertEquals(2, Profile.getAll().size());
        // the first one loaded has the lowest id
        assertSame(Profile.getAll().get(0), Profile.getLatest());
        // The order in which the files load is not fixed, so Night is found by name.
        Profile night = Profile.getAll().get(Profile.getAll().get(0).getName().equals("Night") ? 0 : 1);
        assertEquals(70, night.getOpacity());
        assertEquals(Color.RED, night.getColor());
        assertTrue(night.isStartBoot() && night.isNotification() && !night.isShowInLockscreen());

        night.delete(app);
        assertEquals(1, Profile.getAll().size());
        // Two files remain: Day's and the empty broken.profile, which loading skipped but did not
        // remove.
        assertEquals(2, new File(app.getFilesDir(), "profiles").list().length);
        assertFalse(Profile.getAll().contains(night));
    }
}
