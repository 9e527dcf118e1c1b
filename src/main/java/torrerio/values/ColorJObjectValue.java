/*
 * Pairs a JObject with a java.awt.Color detail and prints the color through ColorNamer instead of
 * its default text.
 */
package torrerio.values;

import java.awt.Color;

import torrerio.entities.JObject;
import torrerio.util.ColorNamer;

public class ColorJObjectValue extends DetailedJObjectValue {

  public ColorJObjectValue(JObject object, Color detail) {
    super(object, detail);
  }

  public Color color() {
    return (Color) value();
  }

  public String toString() {
    return ColorNamer.name(this.color());
  }
}
