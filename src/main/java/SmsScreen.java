/*
 * Runs a static state machine for sending a text message by SMS. The caller calls processState
 * repeatedly with the latest key; it returns 0 while running, 1 after the sent or failed notice is
 * dismissed, and 2 on cancel. State 0 shows an intro box, and going on from it opens a Form with a
 * phone-number field. The Form's commands then set state 2 or -1 through commandAction. A state's
 * box appears on the call after the state changes, so the sending notice shows before the next
 * call does the blocking send. Each exit calls reset.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsScreen implements CommandListener, Runnable {

	/**
	 * One message box per state 0–5. State 1 shows the Form instead of its box.
	 */
	private static MessageBox[] screens;

	/**
	 * Null while the Form is up, which stops later calls in state 1 from rebuilding the Form.
	 */
	private static MessageBox currentScreen;

	private static String phoneNumber;

	private static String messageText;

	private static String title;

	// -1 cancelled, 0 intro, 1 number entry, 2 sending, 3 sent, 4 failed, 5 empty number
	private static int state=0;

	private static Form form;

	private static TextField numberField;

	private static Command sendCommand;

	private static Command backCommand;

	private static SmsScreen instance;

	public static void setTitle(String titleText) {
		title=titleText;
	}

	public static void setMessage(String text) {
		messageText=text;
	}

	public static int processState(int key) {
		int exitCode=0;
		if(state==-1) {
			reset();
			return 2;
		}
		if(screens==null) {
			createScreens();
		}
		// A state whose box is not yet showing gets it shown now. State 1 builds the Form instead,
		// but only when leaving a box.
		if(currentScreen==null||currentScreen!=screens[state]) {
			if(state==1) {
				if(currentScreen!=null) {
					currentScreen=null;
					MainCanvas.resetState();
					MainCanvas.setVisible(false);
					// At most 15 characters.
					numberField=new TextField(MainCanvas.getText(89),"",15,TextField.PHONENUMBER);
					form=new Form(MainCanvas.getText(90));
					form.append(numberField);
					form.append(messageText);
					sendCommand=new Command(MainCanvas.getText(77),Command.SCREEN,0);
					form.addCommand(sendCommand);
					backCommand=new Command(MainCanvas.getText(76),Command.BACK,0);
					form.addCommand(backCommand);

					if(instance==null) {
						instance=new SmsScreen();
					}
					form.setCommandListener(instance);
					DisplayManager.setCurrent(form);
				}
			} else {
				currentScreen=screens[state];
				currentScreen.show();
			}
		} else if(state==2) {
			MessageConnection connection=null;
			try {
				phoneNumber=numberField.getString();
				// An empty number moves to state 5, whose notice leads back to state 1 and so
				// rebuilds the Form.
				if(phoneNumber==null||phoneNumber.equals("")) {
					state=5;
				} else {
					MainCanvas.prepareSend();
					connection=(MessageConnection)Connector.open("sms://"+phoneNumber);
					TextMessage message=(TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
					message.setAddress("sms://"+phoneNumber);
					message.setPayloadText(messageText);
					connection.send(message);
					connection.close();
					state=3;
				}
			} catch(Exception exception) {
				// On failure the connection is closed as well. A close error is ignored, and state
				// 4 follows either way.
				if(connection!=null) {
					try {
						connection.close();
					} catch(Exception closeException) {
					}
				}
				state=4;
			}
		} else {
			int[] result=currentScreen.handleKey(key);
			if(result!=null) {
				// Soft key 5 on the intro exits with code 2. Any other action moves on to number
				// entry.
				if(state==0) {
					if(result[1]==5) {
						exitCode=2;
					} else {
						state=1;
					}
				}
				if(state==3||state==4) {
					exitCode=1;
				}
				if(state==5) {
					state=1;
				}
			}
		}
		if(exitCode!=0) {
			reset();
		}
		return exitCode;
	}

	/**
	 * Builds all six boxes at once. Text 88 becomes the intro body when no title was set. The
	 * sending box (index 2) gets no soft keys.
	 */
	private static void createScreens() {
		if(title==null) {
			title=MainCanvas.getText(88);
		}
		screens=new MessageBox[6];
		for(int i=0;i<6;i++) {
			String body=null;
			int leftCommand=-1;
			int rightCommand=-1;
			if(i==0) {
				body=title;
				leftCommand=1;
				rightCommand=5;
			}
			if(i==2) {
				body=MainCanvas.getText(91);
			}
			if(i==3) {
				body=MainCanvas.getText(92);
				leftCommand=1;
			}
			if(i==4) {
				body=MainCanvas.getText(94);
				leftCommand=1;
			}
			if(i==5) {
				body=MainCanvas.getText(93);
				leftCommand=1;
			}
			screens[i]=DisplayManager.getInstance().createMessageBox();
			screens[i].setStyle(1,1,0);
			screens[i].setTitle(MainCanvas.getText(90),null,1);
			screens[i].addText(0,1,body,null,0);
			screens[i].setSize(MainCanvas.getScreenWidth(),MainCanvas.getScreenHeight());
			if(leftCommand!=-1) {
				screens[i].setSoftKey(leftCommand,0);
			}
			if(rightCommand!=-1) {
				screens[i].setSoftKey(rightCommand,1);
			}
		}
	}

	public static void paint(Graphics graphics) {
		if(currentScreen!=null) {
			currentScreen.paint(graphics,0,0);
		}
	}

	public static void pointerEvent(int x,int y) {
		if(currentScreen!=null) {
			currentScreen.handlePointer(x,y);
		}
	}

	/**
	 * Clears every static, title and message included, so setTitle and setMessage must be called
	 * again before the next run.
	 */
	private static void reset() {
		MainCanvas.resetState();
		state=0;
		screens=null;
		currentScreen=null;
		messageText=null;
		title=null;
		sendCommand=null;
		backCommand=null;
		form=null;
		numberField=null;
		instance=null;
	}

	public final void run() {
	}

	/**
	 * Acts only in state 1. The send command moves to state 2 and any other command cancels with
	 * -1. The canvas is made visible again so the next processState call can show the outcome.
	 */
	public final void commandAction(Command command,Displayable screen) {
		if(state==1) {
			if(command==sendCommand) {
				state=2;
			} else {
				state=-1;
			}
			MainCanvas.setVisible(true);
		}
	}

}
