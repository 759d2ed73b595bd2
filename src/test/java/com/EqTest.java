package com;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;

/**
 * Each test class runs in its own JVM (see the pom) and each test in a home folder of its own, so
 * the program's ~/eqinv, its databases and its one EqGlobal start empty there.
 */
public abstract class EqTest {
	protected static Display display;
	protected static File home;
	protected static EqGlobal eg;

	@Before
	public void newHome() throws Exception {
		home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
		System.setProperty("user.home", home.getPath());
		display = Display.getDefault();
		restart();
	}

	/** Opens the main window as the start command does: it attaches or makes both databases. */
	protected static EqInv startProgram() {
		EqInv shell = new EqInv(display);
		eg = EqGlobal.getInstance();
		return shell;
	}

	/** A tab folder like the main window's, in a window of its own. */
	protected static CTabFolder tabs() {
		return new CTabFolder(new Shell(display), SWT.NONE);
	}

	/** Forgets the shared instance, so the next one reads ~/eqinv again, as a new start does. */
	protected static void restart() throws Exception {
		Field f = EqGlobal.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		eg = EqGlobal.getInstance();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	protected static void call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(o);
	}

	/** Clicks the button with this text: its mouse-up listener runs as it does for a user. */
	protected static boolean press(Composite c, String text) {
		for (Control child : c.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				child.notifyListeners(SWT.MouseUp, new Event());
				return true;
			}
			if (child instanceof Composite && press((Composite) child, text))
				return true;
		}
		return false;
	}

	/**
	 * Presses Enter in the native dialogs (file or message dialogs) that come up, every second and
	 * a half, until done.
	 */
	protected static void enterInDialogsUntil(BooleanSupplier done) {
		display.timerExec(1500, new Runnable() {
			public void run() {
				if (done.getAsBoolean())
					return;
				Event e = new Event();
				e.type = SWT.KeyDown;
				e.character = SWT.CR;
				e.keyCode = SWT.CR;
				display.post(e);
				e.type = SWT.KeyUp;
				display.post(e);
				display.timerExec(1500, this);
			}
		});
	}

	/**
	 * Answers Yes in the Yes/No message boxes that come up, every second and a half, until done.
	 * Enter there picks No, so this clicks the box's last button, Yes, the one on the right.
	 */
	protected static void yesInDialogsUntil(BooleanSupplier done) {
		display.timerExec(1500, new Runnable() {
			public void run() {
				if (done.getAsBoolean())
					return;
				long list = GTK.gtk_window_list_toplevels();
				for (long l = list; l != 0; l = OS.g_list_next(l)) {
					long w = OS.g_list_data(l);
					if (GTK.gtk_widget_get_visible(w)
							&& "GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false)))
						GTK.gtk_widget_activate(lastButton(w));
				}
				OS.g_list_free(list);
				display.timerExec(1500, this);
			}
		});
	}

	private static long lastButton(long widget) {
		if (GTK.GTK_IS_BUTTON(widget))
			return widget;
		long button = 0;
		if (GTK.GTK_IS_WINDOW(widget) || GTK.GTK_IS_BOX(widget)) {
			long list = GTK3.gtk_container_get_children(widget);
			for (long l = list; l != 0; l = OS.g_list_next(l)) {
				long b = lastButton(OS.g_list_data(l));
				if (b != 0)
					button = b;
			}
			OS.g_list_free(list);
		}
		return button;
	}

	/**
	 * Runs an action that opens a window of this kind, which blocks until it closes; once it shows,
	 * reads it and closes it. Returns what was read.
	 */
	protected static <S extends Shell> String whileOpen(Class<S> kind, Function<S, String> read, Runnable action) {
		final String[] got = new String[1];
		display.timerExec(3000, () -> {
			for (Shell s : display.getShells()) {
				if (kind.isInstance(s)) {
					got[0] = read.apply(kind.cast(s));
					s.close();
				}
			}
		});
		action.run();
		return got[0];
	}

	/** The address that the ItemShow window an action opens shows. */
	protected static String shownAddress(Runnable action) {
		return whileOpen(ItemShow.class, s -> ((Browser) s.getChildren()[0]).getUrl(), action);
	}

	protected static File write(String name, String text) throws IOException {
		File f = new File(home, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Adds an itemdb row, as the user's own Lucy database holds it. */
	protected static void itemdb(int eqid, String name, String cols, Object... values) throws SQLException {
		String marks = cols.isEmpty() ? "" : "," + cols.replaceAll("[^,]+", "?");
		PreparedStatement st = eg.lucy.prepareStatement("insert into itemdb (eqid,name" + (cols.isEmpty() ? "" : "," + cols)
				+ ") values (?,?" + marks + ")");
		st.setInt(1, eqid);
		st.setString(2, name);
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 3, values[i]);
		st.executeUpdate();
		st.close();
	}
}
