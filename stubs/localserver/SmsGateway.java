/*
 * Stand-in for the SMS gateway the real backend sends through: it records each message and
 * writes it to the server's log, so a person can read a verification code there.
 */
package localserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGateway {

	public static class Sms {
		public final String phone;
		public final String text;

		Sms(String phone, String text) {
			this.phone = phone;
			this.text = text;
		}
	}

	public final List<Sms> sent = new CopyOnWriteArrayList<Sms>();

	public void send(String phone, String text) {
		sent.add(new Sms(phone, text));
		System.out.println("[sms to " + phone + "] " + text);
	}

	/** The newest message sent to the phone, or null. */
	public String last(String phone) {
		for (int i = sent.size() - 1; i >= 0; i--)
			if (sent.get(i).phone.equals(phone))
				return sent.get(i).text;
		return null;
	}
}
