/*
 * Robolectric test that saves a sign-in password and then registration info. It checks that the
 * registration info gives back the MD5 and SMS code it was given, and that the sign-in password is
 * still returned unchanged.
 */
package cn.ac.ia.iot.healthlibrary.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** The registration info read back as saved, beside the remembered sign-in password. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void registerInfoGivesBackTheSavedMd5() {
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.savePassword("secret1");
        sp.saveRegisterInfo("13812345678", "13812345678", "1234", MD5Utils.md5("secret2"));
        HashMap<String, Object> info = sp.getRegisterInfo();
        assertEquals(MD5Utils.md5("secret2"), info.get("password"));
        assertEquals("1234", info.get("smsCode"));
        assertEquals("secret1", sp.getPassword());
    }
}
