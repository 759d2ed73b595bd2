package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini-style list: "[section]" lines, then "key=value" lines; '#' lines are comments. Sections
 * and keys keep the order they were read or added in. A null file keeps the list in memory only.
 */
public class IniFile {
	private File file;
	private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	public IniFile(File file) {
		this.file = file;
		if (file == null || !file.exists())
			return;
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String str;
			Map<String, String> sec = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (str.length() == 0 || str.charAt(0) == '#')
					continue;
				if (str.startsWith("[") && str.endsWith("]")) {
					String name = str.substring(1, str.length() - 1);
					addSection(name);
					sec = sections.get(name);
				} else if (sec != null && str.indexOf('=') > 0) {
					int eq = str.indexOf('=');
					sec.put(str.substring(0, eq), str.substring(eq + 1));
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the value, or null when the section or key is missing.
	 */
	public String getString(String section, String key) {
		Map<String, String> sec = sections.get(section);
		return sec == null ? null : sec.get(key);
	}

	public Object[] getSectionNames() {
		return sections.keySet().toArray();
	}

	public Object[] getSectionKeys(Object section) {
		Map<String, String> sec = sections.get(section);
		return sec == null ? new Object[0] : sec.keySet().toArray();
	}

	public boolean sectionExists(String section) {
		return sections.containsKey(section);
	}

	public boolean keyExists(String section, String key) {
		return getString(section, key) != null;
	}

	public void addSection(String section) {
		if (!sections.containsKey(section))
			sections.put(section, new LinkedHashMap<String, String>());
	}

	/**
	 * Adds the pair, or replaces the value of a key already in the section.
	 */
	public void addValuePair(String section, String key, String value) {
		addSection(section);
		sections.get(section).put(key, value);
	}

	public void removeValuePair(String section, String key) {
		Map<String, String> sec = sections.get(section);
		if (sec != null)
			sec.remove(key);
	}

	public void removeSection(String section) {
		sections.remove(section);
	}

	/**
	 * Replaces the file with the header comment followed by every section.
	 */
	public void writeFile(String header) {
		try {
			FileWriter out = new FileWriter(file);
			out.write(header);
			for (Map.Entry<String, Map<String, String>> sec : sections.entrySet()) {
				out.write("[" + sec.getKey() + "]\n");
				for (Map.Entry<String, String> pair : sec.getValue().entrySet())
					out.write(pair.getKey() + "=" + pair.getValue() + "\n");
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
