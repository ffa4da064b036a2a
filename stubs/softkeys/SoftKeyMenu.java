/*
 * Stand-in for the phone's soft-key menu over a full-screen Canvas. Phones put the commands of a
 * full-screen Canvas on the soft keys; MicroEmulator gives them no way to be reached. Registered
 * with MicroEmulator by "--impl softkeys.SoftKeyMenu": while a full-screen Canvas with commands is
 * shown, a soft key (F1, F2) runs its one command, or shows its commands in a menu to pick from.
 */
package softkeys;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplementationInitialization;

public final class SoftKeyMenu implements ImplementationInitialization, KeyEventDispatcher {

	public void registerImplementation(Map parameters) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	/** the commands MicroEmulator keeps for a displayable */
	private static Vector commandsOf(Displayable displayable) {
		try {
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			return (Vector) commands.invoke(displayable);
		} catch (Exception e) {
			return new Vector();
		}
	}

	/** runs the command on the MIDlet's event thread, in turn with its paints, as a phone does */
	private static void run(final DisplayAccess display, final Command command, final Displayable current) {
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				display.commandAction(command, current);
			}
		});
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.VK_F1 && event.getKeyCode() != KeyEvent.VK_F2) {
			return false;
		}
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		final DisplayAccess display = access == null ? null : access.getDisplayAccess();
		final Displayable current = display == null ? null : display.getCurrent();
		if (!(current instanceof Canvas) || !display.isFullScreenMode()) {
			return false;
		}
		Vector commands = commandsOf(current);
		if (commands.isEmpty()) {
			return false;
		}
		if (event.getID() != KeyEvent.KEY_PRESSED) {
			return true;
		}
		if (commands.size() == 1) {
			run(display, (Command) commands.elementAt(0), current);
			return true;
		}
		JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < commands.size(); i++) {
			final Command command = (Command) commands.elementAt(i);
			JMenuItem item = new JMenuItem(command.getLabel());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					run(display, command, current);
				}
			});
			menu.add(item);
		}
		Component window = event.getComponent();
		int x = event.getKeyCode() == KeyEvent.VK_F1 ? 0 : window.getWidth() - menu.getPreferredSize().width;
		menu.show(window, Math.max(0, x), Math.max(0, window.getHeight() - menu.getPreferredSize().height));
		return true;
	}
}
