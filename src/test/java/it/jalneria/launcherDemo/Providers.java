package it.jalneria.launcherDemo;

import android.app.Application;

import it.jalneria.stubs.CallLogProviderStub;
import it.jalneria.stubs.ContactsProviderStub;
import it.jalneria.stubs.SmsProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests: the stand-ins of stubs/ for the phone's providers, and the permissions. */
public class Providers {
	/** Registers the contacts, SMS and call-log stand-ins under their real authorities. */
	public static void register() {
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsProviderStub.class, "sms");
		Robolectric.setupContentProvider(CallLogProviderStub.class, "call_log");
	}

	/** Grants every permission the manifest asks for, then registers the stand-ins. */
	public static void grantAll() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions);
		register();
	}
}
