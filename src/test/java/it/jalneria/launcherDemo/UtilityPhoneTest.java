/*
 * Checks two utilities under Robolectric: reading every inbox and sent SMS into SmsBean rows, with
 * the number resolved to a contact name where one is stored, and matching plain e-mail addresses.
 */
package it.jalneria.launcherDemo;

import it.jalneria.utility.Utility;
import it.jalneria.utility.UtilityPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilityPhoneTest {

	@Test
	public void getAllSmsBeanGivesEveryInboxAndSentMessageNewestFirstWithItsFields() {
		// Permissions and providers must be set up before any row is seeded or read.
		Providers.grantAll();
		SmsTest.contact("Anna", "3331112222");
		long in = SmsTest.sms("inbox", "3331112222", SmsTest.T, 0, "Ciao");
		long out = SmsTest.sms("sent", "5550001", SmsTest.T + 60000, null, "Arrivo");
		List<SmsBean> all = UtilityPhone.getAllSmsBean(RuntimeEnvironment.getApplication());
		assertEquals(2, all.size());
		// The sent message is 60000 ms newer, so it comes first, and its contact is expected to be
		// the bare number because no contact holds 5550001.
		String[][] want = { { "5550001", "5550001", String.valueOf(SmsTest.T + 60000), "1", "sent", "" + out, "Arrivo" },
				{ "3331112222", "Anna", String.valueOf(SmsTest.T), "0", "inbox", "" + in, "Ciao" } };
		for (int i = 0; i < 2; i++) {
			SmsBean b = all.get(i);
			assertArrayEquals(want[i], new String[] { b.getNumber(), b.getContact(), b.getTime(), b.getReadState(),
					b.getFolderName(), b.getId(), b.getMsg() });
		}
	}

	@Test
	public void matchMailAddressTakesPlainAddressesAndRejectsOthers() {
		assertTrue(Utility.matchMailAddress("anna.rossi@example.com"));
		assertTrue(Utility.matchMailAddress("mario+casa@posta.example.it"));
		// A space after the @ must fail the match.
		assertFalse(Utility.matchMailAddress("anna.rossi@ example.com"));
		assertFalse(Utility.matchMailAddress("anna.rossi.example.com"));
	}
}
