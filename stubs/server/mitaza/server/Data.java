// The small working replacement for the app's server: its data files, one record a line, fields split by tabs, the kind first.
package mitaza.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Data {
	private final List<String[]> rows = new ArrayList<>();

	Data(String dir) throws IOException {
		try (Stream<Path> files = Files.list(Paths.get(dir))) {
			for (Path file : files.sorted().collect(Collectors.toList())) {
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					if (!line.isBlank() && !line.startsWith("#")) {
						rows.add(line.split("\t"));
					}
				}
			}
		}
	}

	public List<String[]> all(String kind) {
		List<String[]> found = new ArrayList<>();
		for (String[] row : rows) {
			if (row[0].equals(kind)) {
				found.add(row);
			}
		}
		return found;
	}

	public String[] first(String kind) {
		return all(kind).get(0);
	}

	public String[] city(String id) {
		for (String[] row : all("city")) {
			if (row[2].equals(id)) {
				return new String[] {row[1], row[2], row[3], row[4]};
			}
		}
		return null;
	}
}
