package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the WindowBuilder designer's resource helper, which no package registry serves.
 * Only the calls this program makes: images from the class path and colours, each kept and reused.
 */
public class SWTResourceManager {
	private static Map<String, Image> images = new HashMap<String, Image>();
	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public static Image getImage(Class<?> clazz, String path) {
		Image image = images.get(path);
		if (image == null) {
			InputStream in = clazz.getResourceAsStream(path);
			if (in == null)
				return null;
			image = new Image(Display.getCurrent(), in);
			images.put(path, image);
		}
		return image;
	}

	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
