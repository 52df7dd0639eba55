/*
 * Stand-in for the phone network's SMS service, which a real phone provides and MicroEmulator
 * leaves out (its own "sms" connection is null). It serves "sms://" connections: a sent text
 * message is printed to standard output as "SMS to <number>: <text>", and an address that is not
 * a phone number (digits, an optional leading +) is refused with an IOException.
 * Its main registers it, then hands its arguments to MicroEmulator's org.microemu.app.Main.
 */
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.app.Main;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsService extends ConnectorAdapter {

	private static final String SCHEME="sms://";

	public static void main(String[] args) {
		ImplFactory.registerGCF("sms",new SmsService());
		Main.main(args);
	}

	public final Connection open(String name,int mode,boolean timeouts) {
		return new Link(name);
	}

	private static final class Link implements MessageConnection {

		private final String address;

		Link(String address) {
			this.address=address;
		}

		public final Message newMessage(String type) {
			return this.newMessage(type,this.address);
		}

		public final Message newMessage(String type,String address) {
			if(!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("only text messages: "+type);
			}
			Text message=new Text();
			message.setAddress(address);
			return message;
		}

		public final int numberOfSegments(Message message) {
			return 1;
		}

		public final Message receive() throws IOException {
			throw new IOException("this stand-in receives no messages");
		}

		public final void send(Message message) throws IOException {
			String address=message.getAddress();
			String number=address!=null&&address.startsWith(SCHEME)?address.substring(SCHEME.length()):"";
			int digits=number.startsWith("+")?1:0;
			if(digits==number.length()) {
				throw new IOException("not a phone number: "+address);
			}
			for(;digits<number.length();digits++) {
				if(!Character.isDigit(number.charAt(digits))) {
					throw new IOException("not a phone number: "+address);
				}
			}
			System.out.println("SMS to "+number+": "+((TextMessage)message).getPayloadText());
		}

		public final void setMessageListener(MessageListener listener) throws IOException {
			throw new IOException("this stand-in receives no messages");
		}

		public final void close() {
		}

	}

	private static final class Text implements TextMessage {

		private String address;

		private String text;

		public final String getAddress() {
			return this.address;
		}

		public final void setAddress(String address) {
			this.address=address;
		}

		public final Date getTimestamp() {
			return null;
		}

		public final String getPayloadText() {
			return this.text;
		}

		public final void setPayloadText(String text) {
			this.text=text;
		}

	}

}
