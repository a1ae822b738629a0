package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import a.PinchMIDlet;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The address book upload after each login; one MIDlet for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start(true, new String[] { "bo@ex.co", "bear" });
	}

	private static String addressBook(int count) {
		StringBuffer text = new StringBuffer("# test address book\n");
		for (int i = 1; i <= count; i++) {
			text.append("Name" + i + ";Family;+1555" + i + ";n" + i + "@ex.co\n");
		}
		return text.toString();
	}

	private static void waitForUploads() throws Exception {
		waitFor(() -> PinchMIDlet.splashScreen.loggedIn && ApiRequest.pending.isEmpty() && ApiRequest.workerCount == 0);
	}

	/** Starts the MIDlet again: with the saved login it signs in at once. */
	private static void startAgain() throws Exception {
		PinchMIDlet.instance.startApp();
		PinchMIDlet.stopTimer(PinchMIDlet.instance);
		waitForUploads();
	}

	@Test
	public void a_firstLoginSendsEveryContactTwentyToARequest() throws Exception {
		write(contacts, addressBook(25));
		logInFromMenu("bo@ex.co", "bear");
		waitFor(() -> PinchMIDlet.splashScreen.loggedIn);
		PinchMIDlet.stopTimer(PinchMIDlet.instance);
		waitForUploads();
		assertEquals(2, server.updateRequests());
		Vector received = server.contactsOf("1001");
		assertEquals(25, received.size());
		assertEquals("Name25 Family|+155525|n25@ex.co", received.elementAt(24));
		Vector saved = Session.readSaved();
		assertEquals(25, saved.size());
		Contact last = (Contact) saved.elementAt(24);
		assertEquals("Name25/Family/[+155525]/[n25@ex.co]", last.firstName + "/" + last.lastName + "/" + last.phones + "/" + last.emails);
	}

	@Test
	public void b_aLaterLoginSendsOnlyTheNewAndTheChangedContacts() throws Exception {
		write(contacts, addressBook(26).replace("+15553;", "+15553,+15559999;"));
		startAgain();
		assertEquals(4, server.updateRequests());
		Vector received = server.contactsOf("1001");
		assertEquals(26, received.size());
		assertEquals("Name3 Family|+15553,+15559999|n3@ex.co", received.elementAt(2));
		assertEquals("Name26 Family|+155526|n26@ex.co", received.elementAt(25));
	}

	@Test
	public void c_withNothingNewOrChangedNothingIsSent() throws Exception {
		startAgain();
		assertEquals(4, server.updateRequests());
	}

	@Test
	public void d_aRefusedSessionChangesNothingOnTheServer() throws Exception {
		write(contacts, addressBook(27));
		ApiRequest.sessionId = "stale";
		Session.current.load();
		waitForUploads();
		assertEquals(4, server.updateRequests());
		assertEquals(26, server.contactsOf("1001").size());
		assertTrue(server.contactsOf("1001").elementAt(2).toString().indexOf("+15559999") > 0);
	}

	@Test
	public void e_aRefusedUploadIsSentAgainOnTheNextLoginAndNamesArriveAsWritten() throws Exception {
		write(contacts, addressBook(27) + "Tom & \"Jo\";O\\Neil;+15550;t@ex.co\n");
		startAgain();
		assertEquals(6, server.updateRequests());
		Vector received = server.contactsOf("1001");
		assertEquals(28, received.size());
		assertEquals("Name27 Family|+155527|n27@ex.co", received.elementAt(26));
		assertEquals("Tom & \"Jo\" O\\Neil|+15550|t@ex.co", received.elementAt(27));
	}

	@Test
	public void f_aRefusedBatchEndsTheSync() throws Exception {
		Vector list = new Vector();
		for (int i = 0; i < 25; i++) {
			Contact contact = new Contact();
			contact.firstName = "Late" + i;
			list.addElement(contact);
		}
		final Vector results = new Vector();
		ResponseCallback callback = (success, result, arg) -> results.addElement(Boolean.valueOf(success));
		// the answer to the first batch of 20 was a refusal
		new ContactSyncRequest(new int[] { 0, 20 }, callback, null, list, 20, null).onResult(false, new ApiException(), null);
		waitFor(() -> results.size() == 1);
		assertFalse(((Boolean) results.elementAt(0)).booleanValue());
		waitForUploads();
		assertEquals(6, server.updateRequests());
	}

	@Test
	public void g_storesAreReadBackInTheOrderWritten() throws Exception {
		assertNull(RecordStoreQueue.openReader("_none"));
		RecordStore first = RecordStore.openRecordStore("_two.0", true);
		first.addRecord("ab".getBytes(), 0, 2);
		first.addRecord("cd".getBytes(), 0, 2);
		first.closeRecordStore();
		RecordStore second = RecordStore.openRecordStore("_two.1", true);
		second.addRecord("ef".getBytes(), 0, 2);
		second.closeRecordStore();
		ChunkedInputStream input = RecordStoreQueue.openReader("_two");
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[2];
		for (int n; (n = input.read(buffer, 0, 2)) > 0;) {
			read.write(buffer, 0, n);
		}
		input.close();
		assertEquals("abcdef", read.toString());
	}
}
