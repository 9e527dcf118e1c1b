/*
 * Keeps an ordered list of colors and maps bucket numbers onto it by spreading the buckets evenly
 * over the colors, with bucket -1 returning the inherited unknown color. Colors can be appended,
 * read from a text file, replaced or removed by position.
 */
package torrerio.mapping;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class DiscreteColorScheme extends ColorScheme {
	private Vector _colors = new Vector();

	public void add(Color c) {
		_colors.addElement(c);
	}
	
	public Color color(int bucket,int numBuckets) {
		if (bucket == -1) {
			return _unknown;
		}
		// For example, 3 colors and 6 buckets send bucket 4 to (4*3)/6 = 2, while the modulo wraps
		// bucket 6 back to color 0.
		int index = ((bucket * _colors.size()) / numBuckets) % _colors.size();
		return (Color)_colors.elementAt(index);
	}

	public void importColors(String filename) throws IOException,NumberFormatException {
		FileInputStream stream = new FileInputStream(filename);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringTokenizer tokenizer;
		String line = null;
		int red,green,blue;

		while ((line = reader.readLine()) != null) {
			tokenizer = new StringTokenizer(line);
			red = Integer.parseInt(tokenizer.nextToken());
			green = Integer.parseInt(tokenizer.nextToken());
			blue = Integer.parseInt(tokenizer.nextToken());
			// Each line holds three integers, and each is divided by 256, so 128 becomes 0.5.
			add(new Color((float)red/256.0f,(float)green/256.0f,(float)blue/256.0f));
		}
		reader.close();
	}

	public void remove(int index) {
		_colors.removeElementAt(index);
	}
	
	public void setColor(int i,Color color) {
		_colors.setElementAt(color,i);
	}
}
