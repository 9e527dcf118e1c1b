/*
 * Translates between lowercase color names and java.awt.Color values through four shared static
 * Hashtables that setup() fills. color() lowercases a name, reads its red, green and blue Integers
 * from the three channel tables and builds a new opaque Color from them. name() goes the other
 * way: it formats a Color's channels as a key such as "255 250 250", reads the reverse table, and
 * falls back to Color.toString() on a miss. No other code in this class fills the tables, so
 * setup() must run before the first lookup; on empty tables color() throws and name() can only
 * fall back. The two directions are not inverses, because the reverse table keeps one name per RGB
 * key while many names share a key.
 */
package torrerio.util;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Maps X11 color names to {@link Color}s and colors back to names.
 */
public class ColorNamer
{
    /**
     * These four tables are filled only by setup(). final fixes the references, not the contents,
     * and package access lets other classes in torrerio.util add or replace entries. The three
     * channel tables are parallel: they are keyed by the same lowercase names, and each value is
     * an Integer from 0 to 255. A name present in one must be present in all three. Hashtable
     * synchronizes each call, but setup() fills the tables one put at a time. A lookup running
     * alongside setup() can find a name in nameToRed that is not yet in nameToGreen, so setup()
     * must finish before any thread calls color().
     */
    static final Hashtable nameToRed = new Hashtable();
    static final Hashtable nameToGreen = new Hashtable();
    static final Hashtable nameToBlue = new Hashtable();
    static final Hashtable RGBtoname = new Hashtable();

    /**
     * Resolves a name with three independent lookups in the channel tables, each keyed by the
     * lowercased name, and unboxes the results into a new Color. The name must be non-null and
     * registered. A null name fails at toLowerCase(). An unknown name leaves red null, so
     * red.intValue() throws a NullPointerException rather than returning null. Example:
     * color("SteelBlue") lowercases to "steelblue", finds 70, 130 and 180, and returns Color(70,
     * 130, 180) with alpha 255. Each call builds a fresh Color, so compare results with equals(),
     * not ==.
     */
    public static Color color(String name)
    {
	// Declared as Integer rather than int so that a missing table entry arrives as null. Unboxing
	// happens only on the return statement, after all three lookups have run.
	Integer red, green, blue;

	// Keys in all four tables are stored lowercase, so lowercasing here makes the match
	// case-insensitive: "NavyBlue", "NAVYBLUE" and "navyblue" all reach the same entry. Only case
	// is folded; spaces and other separators are kept. So "navy blue" finds nothing, since no name
	// registered by setup() contains a space.
	red = (Integer) nameToRed.get(name.toLowerCase());
	// toLowerCase() runs again for each table, but it returns an equal string every time, so the
	// green and blue lookups use the same key as the red one.
	green = (Integer) nameToGreen.get(name.toLowerCase());
	// Names that share channel values are separate keys here. "navy" and "navyblue" each hold
	// their own Integers, 0, 0 and 128, so color() accepts either name even though name() only
	// ever reports one of them.
	blue = (Integer) nameToBlue.get(name.toLowerCase());

        // A failed lookup surfaces here: if any of the three Integers is null, intValue() throws a
        // NullPointerException. The three-argument Color constructor rejects channels outside 0 to
        // 255 with an IllegalArgumentException, but it accepts every value setup() stores. It sets
        // alpha to 255, so every Color returned from this method is opaque.
        return new Color(red.intValue(), green.intValue(), blue.intValue());
    }

    /**
     * Names a color by an exact match on its red, green and blue channels; alpha is never read. So
     * a translucent Color(255, 0, 0, 128) gets the same name as opaque red. No nearest-color
     * search takes place: a color one step away from every registered triple falls back to its
     * toString() text. Passing null throws a NullPointerException at c.getRed(). Which of several
     * equal names comes back depends only on the put order in setup(), not on which name the Color
     * was built from.
     */
    public static String name(Color c)
    {
	String key;
	// Typed Object because the raw Hashtable's get() returns Object. The cast to String happens
	// only after the value is known to be present.
	Object colorName;

	// Builds the key in exactly the form of setup()'s literals: red, green and blue in decimal,
	// with no padding, separated by single spaces. Color(0, 0, 128) gives "0 0 128" and Color(25,
	// 25, 112) gives "25 25 112". Padding to three digits or using commas would make every lookup
	// miss and every call fall back. The format here and the literals in setup() must therefore
	// change together.
	key = (new StringBuffer()).append(c.getRed()).append(" ").append(c.getGreen()).append(" ").append(c.getBlue()).toString();
	// Hashtable.get() compares keys with String.equals(), so this is an exact text match. For "0 0
	// 128" it returns the name stored last under that key, "navyblue", not "navy".
	colorName = RGBtoname.get(key);

	// A Hashtable cannot hold null values, so null here always means the key is absent. Example:
	// Color(238, 220, 131) misses, even though "238 220 130" is registered one blue step away.
	if (colorName == null) {
	    // Falls back to Color.toString(), whose text gives the class name and the r, g and b
	    // values, not a color name. That text is never a key of the channel tables, so passing a
	    // fallback result to color() throws. A round trip through color() works only for colors
	    // whose exact triple is registered.
	    return c.toString();
	} else {
	    // The cast holds for every value setup() stores. The tables are package-accessible,
	    // though, so a non-String value put there by other code in torrerio.util would make this
	    // cast throw a ClassCastException.
	    return (String)colorName;
	}
    }

    /**
     * Fills the lookup tables. Where several names share an RGB value,
     * the name registered last is the one returned by {@link #name(Color)}.
     */
    public static void setup()
    {
	// Every block in this method follows the same four-put pattern: the red, green and blue
	// Integers keyed by the lowercase name, then the reverse entry keyed by the decimal triple.
	// The triple literal must repeat the three numbers above it in red, green, blue order, or
	// color() and name() disagree; here 255, 250 and 250 become "255 250 250". Calling setup() a
	// second time leaves the contents as they were, since each put replaces an equal value under
	// the same key and the last writer of each triple stays the same.
	nameToRed.put("snow", new Integer(255));
	nameToGreen.put("snow", new Integer(250));
	nameToBlue.put("snow", new Integer(250));
	// snow1 writes this key again further down with the same three values. After setup() finishes,
	// name(color("snow")) therefore returns "snow1"; the entry stored here can only be seen while
	// setup() is still running.
	RGBtoname.put("255 250 250", "snow");

	// ghostwhite is 248 248 255, with blue above red and green. No later block writes "248 248
	// 255", so name() keeps returning "ghostwhite" for that triple.
	nameToRed.put("ghostwhite", new Integer(248));
	nameToGreen.put("ghostwhite", new Integer(248));
	nameToBlue.put("ghostwhite", new Integer(255));
	RGBtoname.put("248 248 255", "ghostwhite");

	nameToRed.put("whitesmoke", new Integer(245));
	nameToGreen.put("whitesmoke", new Integer(245));
	nameToBlue.put("whitesmoke", new Integer(245));
	// whitesmoke's 245, 245, 245 is stored again by gray96 and then grey96 in the gray ramp near
	// the end. Those puts run later, so name(color("whitesmoke")) yields "grey96".
	// color("whitesmoke") is unaffected, because each name keeps its own entries in the channel
	// tables.
	RGBtoname.put("245 245 245", "whitesmoke");

	// gainsboro's 220 220 220 lies between two ramp levels, 219 for gray86 and 222 for gray87.
	// Nothing overwrites its key, so name(color("gainsboro")) stays "gainsboro".
	nameToRed.put("gainsboro", new Integer(220));
	nameToGreen.put("gainsboro", new Integer(220));
	nameToBlue.put("gainsboro", new Integer(220));
	RGBtoname.put("220 220 220", "gainsboro");

	// floralwhite differs from snow only in blue, 240 against 250. Keys are compared as whole
	// strings, so "255 250 240" and "255 250 250" are unrelated entries, and this one is never
	// overwritten.
	nameToRed.put("floralwhite", new Integer(255));
	nameToGreen.put("floralwhite", new Integer(250));
	nameToBlue.put("floralwhite", new Integer(240));
	RGBtoname.put("255 250 240", "floralwhite");

	nameToRed.put("oldlace", new Integer(253));
	nameToGreen.put("oldlace", new Integer(245));
	nameToBlue.put("oldlace", new Integer(230));
	RGBtoname.put("253 245 230", "oldlace");

	nameToRed.put("linen", new Integer(250));
	nameToGreen.put("linen", new Integer(240));
	nameToBlue.put("linen", new Integer(230));
	RGBtoname.put("250 240 230", "linen");

	// antiquewhite is 250 235 215 and the later antiquewhite1 is 255 239 219; the two differ in
	// all three channels. Unlike snow and snow1, the plain name therefore keeps its own reverse
	// entry.
	nameToRed.put("antiquewhite", new Integer(250));
	nameToGreen.put("antiquewhite", new Integer(235));
	nameToBlue.put("antiquewhite", new Integer(215));
	RGBtoname.put("250 235 215", "antiquewhite");

	// papayawhip, 255 239 213, and antiquewhite1, 255 239 219, differ only by six in blue. That is
	// enough for separate keys, so name() of either triple returns its own name.
	nameToRed.put("papayawhip", new Integer(255));
	nameToGreen.put("papayawhip", new Integer(239));
	nameToBlue.put("papayawhip", new Integer(213));
	RGBtoname.put("255 239 213", "papayawhip");

	nameToRed.put("blanchedalmond", new Integer(255));
	nameToGreen.put("blanchedalmond", new Integer(235));
	nameToBlue.put("blanchedalmond", new Integer(205));
	RGBtoname.put("255 235 205", "blanchedalmond");

	nameToRed.put("bisque", new Integer(255));
	nameToGreen.put("bisque", new Integer(228));
	nameToBlue.put("bisque", new Integer(196));
	// bisque1 later stores the same 255 228 196, so after setup() this reverse entry reads
	// "bisque1". The same takeover by the suffix-1 variant happens for peachpuff, navajowhite,
	// cornsilk, ivory, lemonchiffon, seashell, honeydew, lavenderblush, mistyrose and azure, whose
	// suffix-1 blocks carry identical channels.
	RGBtoname.put("255 228 196", "bisque");

	nameToRed.put("peachpuff", new Integer(255));
	nameToGreen.put("peachpuff", new Integer(218));
	nameToBlue.put("peachpuff", new Integer(185));
	RGBtoname.put("255 218 185", "peachpuff");

	nameToRed.put("navajowhite", new Integer(255));
	nameToGreen.put("navajowhite", new Integer(222));
	nameToBlue.put("navajowhite", new Integer(173));
	RGBtoname.put("255 222 173", "navajowhite");

	// moccasin, 255 228 181, sits next to bisque's 255 228 196, with only blue different. Matching
	// is never approximate, so Color(255, 228, 190) matches neither key and falls back to
	// toString().
	nameToRed.put("moccasin", new Integer(255));
	nameToGreen.put("moccasin", new Integer(228));
	nameToBlue.put("moccasin", new Integer(181));
	RGBtoname.put("255 228 181", "moccasin");

	nameToRed.put("cornsilk", new Integer(255));
	nameToGreen.put("cornsilk", new Integer(248));
	nameToBlue.put("cornsilk", new Integer(220));
	RGBtoname.put("255 248 220", "cornsilk");

	nameToRed.put("ivory", new Integer(255));
	nameToGreen.put("ivory", new Integer(255));
	nameToBlue.put("ivory", new Integer(240));
	RGBtoname.put("255 255 240", "ivory");

	nameToRed.put("lemonchiffon", new Integer(255));
	nameToGreen.put("lemonchiffon", new Integer(250));
	nameToBlue.put("lemonchiffon", new Integer(205));
	RGBtoname.put("255 250 205", "lemonchiffon");

	nameToRed.put("seashell", new Integer(255));
	nameToGreen.put("seashell", new Integer(245));
	nameToBlue.put("seashell", new Integer(238));
	RGBtoname.put("255 245 238", "seashell");

	// honeydew and mintcream, the next block, both have green 255, with reds of 240 and 245. Their
	// blue channels, 240 and 250, keep the keys apart. honeydew's own key is later taken over by
	// honeydew1.
	nameToRed.put("honeydew", new Integer(240));
	nameToGreen.put("honeydew", new Integer(255));
	nameToBlue.put("honeydew", new Integer(240));
	RGBtoname.put("240 255 240", "honeydew");

	// mintcream's 245 255 250 is never written again, so this name survives unchanged in the
	// reverse table.
	nameToRed.put("mintcream", new Integer(245));
	nameToGreen.put("mintcream", new Integer(255));
	nameToBlue.put("mintcream", new Integer(250));
	RGBtoname.put("245 255 250", "mintcream");

	// azure, 240 255 255, and aliceblue, 240 248 255, share red and blue; green alone separates
	// them. azure's reverse entry later passes to azure1, while aliceblue keeps its entry.
	nameToRed.put("azure", new Integer(240));
	nameToGreen.put("azure", new Integer(255));
	nameToBlue.put("azure", new Integer(255));
	RGBtoname.put("240 255 255", "azure");

	nameToRed.put("aliceblue", new Integer(240));
	nameToGreen.put("aliceblue", new Integer(248));
	nameToBlue.put("aliceblue", new Integer(255));
	RGBtoname.put("240 248 255", "aliceblue");

	// lavender, 230 230 250, is written only here, so name() returns "lavender" for it.
	// lavenderblush, next, is a different triple and is later taken over by lavenderblush1.
	nameToRed.put("lavender", new Integer(230));
	nameToGreen.put("lavender", new Integer(230));
	nameToBlue.put("lavender", new Integer(250));
	RGBtoname.put("230 230 250", "lavender");

	nameToRed.put("lavenderblush", new Integer(255));
	nameToGreen.put("lavenderblush", new Integer(240));
	nameToBlue.put("lavenderblush", new Integer(245));
	RGBtoname.put("255 240 245", "lavenderblush");

	nameToRed.put("mistyrose", new Integer(255));
	nameToGreen.put("mistyrose", new Integer(228));
	nameToBlue.put("mistyrose", new Integer(225));
	RGBtoname.put("255 228 225", "mistyrose");

	// white's key, "255 255 255", is written three times in all: here, by gray100 and then by
	// grey100 near the end of setup(). name(Color.WHITE) therefore returns "grey100".
	// color("white"), color("gray100") and color("grey100") all give an equal opaque Color(255,
	// 255, 255).
	nameToRed.put("white", new Integer(255));
	nameToGreen.put("white", new Integer(255));
	nameToBlue.put("white", new Integer(255));
	RGBtoname.put("255 255 255", "white");

	// Like white, "0 0 0" is later overwritten, by gray0 and then grey0, so name(Color.BLACK)
	// returns "grey0". A Color with zero channels and alpha 0 is named "grey0" as well, since
	// alpha plays no part in the key.
	nameToRed.put("black", new Integer(0));
	nameToGreen.put("black", new Integer(0));
	nameToBlue.put("black", new Integer(0));
	RGBtoname.put("0 0 0", "black");

	// darkslategray and darkslategrey form the first spelling pair. Both names get 47, 79 and 79,
	// so color() accepts either spelling. The grey spelling is registered second and so owns the
	// reverse entry: name(color("darkslategray")) returns "darkslategrey".
	nameToRed.put("darkslategray", new Integer(47));
	nameToGreen.put("darkslategray", new Integer(79));
	nameToBlue.put("darkslategray", new Integer(79));
	RGBtoname.put("47 79 79", "darkslategray");

	nameToRed.put("darkslategrey", new Integer(47));
	nameToGreen.put("darkslategrey", new Integer(79));
	nameToBlue.put("darkslategrey", new Integer(79));
	RGBtoname.put("47 79 79", "darkslategrey");

	// dimgray and dimgrey both store 105, 105, 105, but neither keeps the reverse entry. gray41
	// and grey41 store the same level later in the ramp, so name(new Color(105, 105, 105)) returns
	// "grey41".
	nameToRed.put("dimgray", new Integer(105));
	nameToGreen.put("dimgray", new Integer(105));
	nameToBlue.put("dimgray", new Integer(105));
	RGBtoname.put("105 105 105", "dimgray");

	nameToRed.put("dimgrey", new Integer(105));
	nameToGreen.put("dimgrey", new Integer(105));
	nameToBlue.put("dimgrey", new Integer(105));
	RGBtoname.put("105 105 105", "dimgrey");

	// slategray and slategrey repeat the pair pattern with 112, 128, 144. slategrey is put second,
	// so it is the name name() returns for that triple.
	nameToRed.put("slategray", new Integer(112));
	nameToGreen.put("slategray", new Integer(128));
	nameToBlue.put("slategray", new Integer(144));
	RGBtoname.put("112 128 144", "slategray");

	nameToRed.put("slategrey", new Integer(112));
	nameToGreen.put("slategrey", new Integer(128));
	nameToBlue.put("slategrey", new Integer(144));
	RGBtoname.put("112 128 144", "slategrey");

	// Again the grey spelling follows the gray one, so "119 136 153" maps back to
	// "lightslategrey". The order of the two blocks in each pair decides which spelling name()
	// reports; swapping them changes name() output but not color().
	nameToRed.put("lightslategray", new Integer(119));
	nameToGreen.put("lightslategray", new Integer(136));
	nameToBlue.put("lightslategray", new Integer(153));
	RGBtoname.put("119 136 153", "lightslategray");

	nameToRed.put("lightslategrey", new Integer(119));
	nameToGreen.put("lightslategrey", new Integer(136));
	nameToBlue.put("lightslategrey", new Integer(153));
	RGBtoname.put("119 136 153", "lightslategrey");

	// The plain gray level is 190, which is not one of the numbered ramp levels: gray74 is 189 and
	// gray75 is 191. So color("gray") and color("gray75") give different Colors, and name(new
	// Color(190, 190, 190)) returns "grey", the second block of this pair.
	nameToRed.put("gray", new Integer(190));
	nameToGreen.put("gray", new Integer(190));
	nameToBlue.put("gray", new Integer(190));
	RGBtoname.put("190 190 190", "gray");

	nameToRed.put("grey", new Integer(190));
	nameToGreen.put("grey", new Integer(190));
	nameToBlue.put("grey", new Integer(190));
	RGBtoname.put("190 190 190", "grey");

	// This pair is listed in the opposite order to the others, grey first and gray second. "211
	// 211 211" therefore maps back to "lightgray", while the pairs above map back to the grey
	// spelling.
	nameToRed.put("lightgrey", new Integer(211));
	nameToGreen.put("lightgrey", new Integer(211));
	nameToBlue.put("lightgrey", new Integer(211));
	RGBtoname.put("211 211 211", "lightgrey");

	nameToRed.put("lightgray", new Integer(211));
	nameToGreen.put("lightgray", new Integer(211));
	nameToBlue.put("lightgray", new Integer(211));
	RGBtoname.put("211 211 211", "lightgray");

	// midnightblue, 25 25 112, has no numbered family and is not written again, so it keeps its
	// key.
	nameToRed.put("midnightblue", new Integer(25));
	nameToGreen.put("midnightblue", new Integer(25));
	nameToBlue.put("midnightblue", new Integer(112));
	RGBtoname.put("25 25 112", "midnightblue");

	// navy and navyblue are two names for 0 0 128. navyblue is put second, so name(color("navy"))
	// returns "navyblue", while color() still accepts both names.
	nameToRed.put("navy", new Integer(0));
	nameToGreen.put("navy", new Integer(0));
	nameToBlue.put("navy", new Integer(128));
	RGBtoname.put("0 0 128", "navy");

	nameToRed.put("navyblue", new Integer(0));
	nameToGreen.put("navyblue", new Integer(0));
	nameToBlue.put("navyblue", new Integer(128));
	RGBtoname.put("0 0 128", "navyblue");

	// cornflowerblue, 100 149 237, is written once, so name() returns it unchanged.
	nameToRed.put("cornflowerblue", new Integer(100));
	nameToGreen.put("cornflowerblue", new Integer(149));
	nameToBlue.put("cornflowerblue", new Integer(237));
	RGBtoname.put("100 149 237", "cornflowerblue");

	// darkslateblue, slateblue and mediumslateblue keep their own keys. The numbered slateblue1 to
	// slateblue4 use different triples: slateblue3 is 105 89 205 against slateblue's 106 90 205,
	// and slateblue4 is 71 60 139 against darkslateblue's 72 61 139.
	nameToRed.put("darkslateblue", new Integer(72));
	nameToGreen.put("darkslateblue", new Integer(61));
	nameToBlue.put("darkslateblue", new Integer(139));
	RGBtoname.put("72 61 139", "darkslateblue");

	nameToRed.put("slateblue", new Integer(106));
	nameToGreen.put("slateblue", new Integer(90));
	nameToBlue.put("slateblue", new Integer(205));
	RGBtoname.put("106 90 205", "slateblue");

	nameToRed.put("mediumslateblue", new Integer(123));
	nameToGreen.put("mediumslateblue", new Integer(104));
	nameToBlue.put("mediumslateblue", new Integer(238));
	RGBtoname.put("123 104 238", "mediumslateblue");

	// lightslateblue, 132 112 255, has no numbered family. slateblue1, at 131 111 255, is one step
	// off in red and in green, so it is a separate key and both names survive.
	nameToRed.put("lightslateblue", new Integer(132));
	nameToGreen.put("lightslateblue", new Integer(112));
	nameToBlue.put("lightslateblue", new Integer(255));
	RGBtoname.put("132 112 255", "lightslateblue");

	// mediumblue's key, "0 0 205", is rewritten later by blue3, which stores the same channels.
	// name(color("mediumblue")) therefore reports "blue3".
	nameToRed.put("mediumblue", new Integer(0));
	nameToGreen.put("mediumblue", new Integer(0));
	nameToBlue.put("mediumblue", new Integer(205));
	RGBtoname.put("0 0 205", "mediumblue");

	// royalblue, 65 105 225, differs from royalblue1, 72 118 255, so the plain name survives in
	// the reverse table. A suffix-1 variant is not always a copy of its base color.
	nameToRed.put("royalblue", new Integer(65));
	nameToGreen.put("royalblue", new Integer(105));
	nameToBlue.put("royalblue", new Integer(225));
	RGBtoname.put("65 105 225", "royalblue");

	// Color.BLUE, 0 0 255, matches this key, but blue1 rewrites it later with the same channels,
	// so name(Color.BLUE) returns "blue1".
	nameToRed.put("blue", new Integer(0));
	nameToGreen.put("blue", new Integer(0));
	nameToBlue.put("blue", new Integer(255));
	RGBtoname.put("0 0 255", "blue");

	// dodgerblue and deepskyblue, the next block, are both taken over by their suffix-1 variants,
	// which repeat 30 144 255 and 0 191 255 exactly.
	nameToRed.put("dodgerblue", new Integer(30));
	nameToGreen.put("dodgerblue", new Integer(144));
	nameToBlue.put("dodgerblue", new Integer(255));
	RGBtoname.put("30 144 255", "dodgerblue");

	nameToRed.put("deepskyblue", new Integer(0));
	nameToGreen.put("deepskyblue", new Integer(191));
	nameToBlue.put("deepskyblue", new Integer(255));
	RGBtoname.put("0 191 255", "deepskyblue");

	// skyblue and lightskyblue differ only in blue, 235 against 250, and both keep their keys.
	// skyblue1, 135 206 255, is a third distinct key, so in this family the suffix-1 name does not
	// replace the base.
	nameToRed.put("skyblue", new Integer(135));
	nameToGreen.put("skyblue", new Integer(206));
	nameToBlue.put("skyblue", new Integer(235));
	RGBtoname.put("135 206 235", "skyblue");

	nameToRed.put("lightskyblue", new Integer(135));
	nameToGreen.put("lightskyblue", new Integer(206));
	nameToBlue.put("lightskyblue", new Integer(250));
	RGBtoname.put("135 206 250", "lightskyblue");

	// steelblue and lightsteelblue keep their keys; steelblue1 to steelblue4 and lightsteelblue1
	// to lightsteelblue4 all use different triples.
	nameToRed.put("steelblue", new Integer(70));
	nameToGreen.put("steelblue", new Integer(130));
	nameToBlue.put("steelblue", new Integer(180));
	RGBtoname.put("70 130 180", "steelblue");

	nameToRed.put("lightsteelblue", new Integer(176));
	nameToGreen.put("lightsteelblue", new Integer(196));
	nameToBlue.put("lightsteelblue", new Integer(222));
	RGBtoname.put("176 196 222", "lightsteelblue");

	// lightblue, 173 216 230, and powderblue, 176 224 230, share only blue. Each triple is written
	// once, so each name survives.
	nameToRed.put("lightblue", new Integer(173));
	nameToGreen.put("lightblue", new Integer(216));
	nameToBlue.put("lightblue", new Integer(230));
	RGBtoname.put("173 216 230", "lightblue");

	nameToRed.put("powderblue", new Integer(176));
	nameToGreen.put("powderblue", new Integer(224));
	nameToBlue.put("powderblue", new Integer(230));
	RGBtoname.put("176 224 230", "powderblue");

	// paleturquoise is 175 238 238 while paleturquoise2 is 174 238 238. One step in red keeps them
	// apart, so name() returns the exact name for each.
	nameToRed.put("paleturquoise", new Integer(175));
	nameToGreen.put("paleturquoise", new Integer(238));
	nameToBlue.put("paleturquoise", new Integer(238));
	RGBtoname.put("175 238 238", "paleturquoise");

	// darkturquoise and mediumturquoise, next, are each written once and keep their keys.
	nameToRed.put("darkturquoise", new Integer(0));
	nameToGreen.put("darkturquoise", new Integer(206));
	nameToBlue.put("darkturquoise", new Integer(209));
	RGBtoname.put("0 206 209", "darkturquoise");

	nameToRed.put("mediumturquoise", new Integer(72));
	nameToGreen.put("mediumturquoise", new Integer(209));
	nameToBlue.put("mediumturquoise", new Integer(204));
	RGBtoname.put("72 209 204", "mediumturquoise");

	// turquoise, 64 224 208, keeps its key. turquoise1 to turquoise4 all have red 0 and are
	// separate keys.
	nameToRed.put("turquoise", new Integer(64));
	nameToGreen.put("turquoise", new Integer(224));
	nameToBlue.put("turquoise", new Integer(208));
	RGBtoname.put("64 224 208", "turquoise");

	// Color.CYAN, 0 255 255, matches here, and cyan1 rewrites the key later, so name(Color.CYAN)
	// gives "cyan1". cyan4, 0 139 139, is in turn taken over by darkcyan near the end of setup().
	nameToRed.put("cyan", new Integer(0));
	nameToGreen.put("cyan", new Integer(255));
	nameToBlue.put("cyan", new Integer(255));
	RGBtoname.put("0 255 255", "cyan");

	// lightcyan, 224 255 255, is repeated exactly by lightcyan1, so name(color("lightcyan"))
	// returns "lightcyan1".
	nameToRed.put("lightcyan", new Integer(224));
	nameToGreen.put("lightcyan", new Integer(255));
	nameToBlue.put("lightcyan", new Integer(255));
	RGBtoname.put("224 255 255", "lightcyan");

	// cadetblue, 95 158 160, keeps its key, since cadetblue1 to cadetblue4 use different triples.
	nameToRed.put("cadetblue", new Integer(95));
	nameToGreen.put("cadetblue", new Integer(158));
	nameToBlue.put("cadetblue", new Integer(160));
	RGBtoname.put("95 158 160", "cadetblue");

	// mediumaquamarine's key, "102 205 170", is later rewritten by aquamarine3 with the same
	// values. It therefore maps back to "aquamarine3", while aquamarine, the next block, maps back
	// to "aquamarine1".
	nameToRed.put("mediumaquamarine", new Integer(102));
	nameToGreen.put("mediumaquamarine", new Integer(205));
	nameToBlue.put("mediumaquamarine", new Integer(170));
	RGBtoname.put("102 205 170", "mediumaquamarine");

	nameToRed.put("aquamarine", new Integer(127));
	nameToGreen.put("aquamarine", new Integer(255));
	nameToBlue.put("aquamarine", new Integer(212));
	RGBtoname.put("127 255 212", "aquamarine");

	// darkgreen, 0 100 0, is not on the green1 to green4 scale, whose green channels are 255, 238,
	// 205 and 139, so it keeps its own entry.
	nameToRed.put("darkgreen", new Integer(0));
	nameToGreen.put("darkgreen", new Integer(100));
	nameToBlue.put("darkgreen", new Integer(0));
	RGBtoname.put("0 100 0", "darkgreen");

	// darkolivegreen and darkseagreen, next, keep their keys; their numbered variants all bring
	// new triples.
	nameToRed.put("darkolivegreen", new Integer(85));
	nameToGreen.put("darkolivegreen", new Integer(107));
	nameToBlue.put("darkolivegreen", new Integer(47));
	RGBtoname.put("85 107 47", "darkolivegreen");

	nameToRed.put("darkseagreen", new Integer(143));
	nameToGreen.put("darkseagreen", new Integer(188));
	nameToBlue.put("darkseagreen", new Integer(143));
	RGBtoname.put("143 188 143", "darkseagreen");

	// seagreen's 46 139 87 reappears as seagreen4, not seagreen1, so the fourth variant takes over
	// this reverse entry. seagreen1, 84 255 159, is an unrelated key.
	nameToRed.put("seagreen", new Integer(46));
	nameToGreen.put("seagreen", new Integer(139));
	nameToBlue.put("seagreen", new Integer(87));
	RGBtoname.put("46 139 87", "seagreen");

	// mediumseagreen and lightseagreen, next, are each written once and keep their keys.
	nameToRed.put("mediumseagreen", new Integer(60));
	nameToGreen.put("mediumseagreen", new Integer(179));
	nameToBlue.put("mediumseagreen", new Integer(113));
	RGBtoname.put("60 179 113", "mediumseagreen");

	nameToRed.put("lightseagreen", new Integer(32));
	nameToGreen.put("lightseagreen", new Integer(178));
	nameToBlue.put("lightseagreen", new Integer(170));
	RGBtoname.put("32 178 170", "lightseagreen");

	// palegreen, 152 251 152, keeps its key; palegreen1 is 154 255 154. palegreen2, 144 238 144,
	// is the family member that loses its key later, to lightgreen in the final block.
	nameToRed.put("palegreen", new Integer(152));
	nameToGreen.put("palegreen", new Integer(251));
	nameToBlue.put("palegreen", new Integer(152));
	RGBtoname.put("152 251 152", "palegreen");

	// springgreen, 0 255 127, is repeated by springgreen1, which takes over the key. lawngreen,
	// next, is written once.
	nameToRed.put("springgreen", new Integer(0));
	nameToGreen.put("springgreen", new Integer(255));
	nameToBlue.put("springgreen", new Integer(127));
	RGBtoname.put("0 255 127", "springgreen");

	nameToRed.put("lawngreen", new Integer(124));
	nameToGreen.put("lawngreen", new Integer(252));
	nameToBlue.put("lawngreen", new Integer(0));
	RGBtoname.put("124 252 0", "lawngreen");

	// green here is 0 255 0, the same as Color.GREEN. green1 rewrites the key, so
	// name(Color.GREEN) returns "green1". darkgreen, 0 100 0, is a separate key.
	nameToRed.put("green", new Integer(0));
	nameToGreen.put("green", new Integer(255));
	nameToBlue.put("green", new Integer(0));
	RGBtoname.put("0 255 0", "green");

	// chartreuse, 127 255 0, passes its key to chartreuse1. mediumspringgreen and greenyellow,
	// which follow, are written once.
	nameToRed.put("chartreuse", new Integer(127));
	nameToGreen.put("chartreuse", new Integer(255));
	nameToBlue.put("chartreuse", new Integer(0));
	RGBtoname.put("127 255 0", "chartreuse");

	nameToRed.put("mediumspringgreen", new Integer(0));
	nameToGreen.put("mediumspringgreen", new Integer(250));
	nameToBlue.put("mediumspringgreen", new Integer(154));
	RGBtoname.put("0 250 154", "mediumspringgreen");

	nameToRed.put("greenyellow", new Integer(173));
	nameToGreen.put("greenyellow", new Integer(255));
	nameToBlue.put("greenyellow", new Integer(47));
	RGBtoname.put("173 255 47", "greenyellow");

	nameToRed.put("limegreen", new Integer(50));
	nameToGreen.put("limegreen", new Integer(205));
	nameToBlue.put("limegreen", new Integer(50));
	RGBtoname.put("50 205 50", "limegreen");

	// yellowgreen's key, "154 205 50", is rewritten later by olivedrab3, so
	// name(color("yellowgreen")) reports "olivedrab3". limegreen, 50 205 50, in the block before,
	// is a separate key.
	nameToRed.put("yellowgreen", new Integer(154));
	nameToGreen.put("yellowgreen", new Integer(205));
	nameToBlue.put("yellowgreen", new Integer(50));
	RGBtoname.put("154 205 50", "yellowgreen");

	nameToRed.put("forestgreen", new Integer(34));
	nameToGreen.put("forestgreen", new Integer(139));
	nameToBlue.put("forestgreen", new Integer(34));
	RGBtoname.put("34 139 34", "forestgreen");

	// olivedrab, 107 142 35, matches none of olivedrab1 to olivedrab4, so it survives, even though
	// one of those variants takes over yellowgreen's key.
	nameToRed.put("olivedrab", new Integer(107));
	nameToGreen.put("olivedrab", new Integer(142));
	nameToBlue.put("olivedrab", new Integer(35));
	RGBtoname.put("107 142 35", "olivedrab");

	// darkkhaki and khaki keep their keys. khaki2, 238 230 133, is close to khaki's 240 230 140
	// but not equal.
	nameToRed.put("darkkhaki", new Integer(189));
	nameToGreen.put("darkkhaki", new Integer(183));
	nameToBlue.put("darkkhaki", new Integer(107));
	RGBtoname.put("189 183 107", "darkkhaki");

	nameToRed.put("khaki", new Integer(240));
	nameToGreen.put("khaki", new Integer(230));
	nameToBlue.put("khaki", new Integer(140));
	RGBtoname.put("240 230 140", "khaki");

	nameToRed.put("palegoldenrod", new Integer(238));
	nameToGreen.put("palegoldenrod", new Integer(232));
	nameToBlue.put("palegoldenrod", new Integer(170));
	RGBtoname.put("238 232 170", "palegoldenrod");

	// lightgoldenrodyellow, 250 250 210, is written once. Its red and green are equal, as in the
	// grays, but blue differs, so it never collides with a ramp level.
	nameToRed.put("lightgoldenrodyellow", new Integer(250));
	nameToGreen.put("lightgoldenrodyellow", new Integer(250));
	nameToBlue.put("lightgoldenrodyellow", new Integer(210));
	RGBtoname.put("250 250 210", "lightgoldenrodyellow");

	// lightyellow, 255 255 224, is repeated exactly by lightyellow1, which takes over the key.
	nameToRed.put("lightyellow", new Integer(255));
	nameToGreen.put("lightyellow", new Integer(255));
	nameToBlue.put("lightyellow", new Integer(224));
	RGBtoname.put("255 255 224", "lightyellow");

	// Color.YELLOW, 255 255 0, matches this key, which yellow1 rewrites, so name(Color.YELLOW)
	// returns "yellow1".
	nameToRed.put("yellow", new Integer(255));
	nameToGreen.put("yellow", new Integer(255));
	nameToBlue.put("yellow", new Integer(0));
	RGBtoname.put("255 255 0", "yellow");

	// gold, 255 215 0, is repeated by gold1, so name(color("gold")) returns "gold1".
	nameToRed.put("gold", new Integer(255));
	nameToGreen.put("gold", new Integer(215));
	nameToBlue.put("gold", new Integer(0));
	RGBtoname.put("255 215 0", "gold");

	// lightgoldenrod is 238 221 130 and lightgoldenrod2, further down, is 238 220 130. One step in
	// green keeps the keys apart, so each name survives, while Color(238, 222, 130) matches
	// neither and falls back.
	nameToRed.put("lightgoldenrod", new Integer(238));
	nameToGreen.put("lightgoldenrod", new Integer(221));
	nameToBlue.put("lightgoldenrod", new Integer(130));
	RGBtoname.put("238 221 130", "lightgoldenrod");

	// goldenrod and darkgoldenrod keep their keys; their numbered variants use new triples such as
	// goldenrod1's 255 193 37.
	nameToRed.put("goldenrod", new Integer(218));
	nameToGreen.put("goldenrod", new Integer(165));
	nameToBlue.put("goldenrod", new Integer(32));
	RGBtoname.put("218 165 32", "goldenrod");

	nameToRed.put("darkgoldenrod", new Integer(184));
	nameToGreen.put("darkgoldenrod", new Integer(134));
	nameToBlue.put("darkgoldenrod", new Integer(11));
	RGBtoname.put("184 134 11", "darkgoldenrod");

	// rosybrown and indianred, next, keep their keys, since their numbered variants all differ.
	nameToRed.put("rosybrown", new Integer(188));
	nameToGreen.put("rosybrown", new Integer(143));
	nameToBlue.put("rosybrown", new Integer(143));
	RGBtoname.put("188 143 143", "rosybrown");

	nameToRed.put("indianred", new Integer(205));
	nameToGreen.put("indianred", new Integer(92));
	nameToBlue.put("indianred", new Integer(92));
	RGBtoname.put("205 92 92", "indianred");

	// saddlebrown, 139 69 19, is stored again as chocolate4 later, so name(color("saddlebrown"))
	// returns "chocolate4". chocolate itself, 210 105 30, keeps its own key.
	nameToRed.put("saddlebrown", new Integer(139));
	nameToGreen.put("saddlebrown", new Integer(69));
	nameToBlue.put("saddlebrown", new Integer(19));
	RGBtoname.put("139 69 19", "saddlebrown");

	nameToRed.put("sienna", new Integer(160));
	nameToGreen.put("sienna", new Integer(82));
	nameToBlue.put("sienna", new Integer(45));
	RGBtoname.put("160 82 45", "sienna");

	// peru's 205 133 63 is repeated by tan3, so name(color("peru")) returns "tan3".
	nameToRed.put("peru", new Integer(205));
	nameToGreen.put("peru", new Integer(133));
	nameToBlue.put("peru", new Integer(63));
	RGBtoname.put("205 133 63", "peru");

	nameToRed.put("burlywood", new Integer(222));
	nameToGreen.put("burlywood", new Integer(184));
	nameToBlue.put("burlywood", new Integer(135));
	RGBtoname.put("222 184 135", "burlywood");

	// beige, 245 245 220, shares red and green with whitesmoke's 245 245 245; the blue channel
	// alone separates the two keys.
	nameToRed.put("beige", new Integer(245));
	nameToGreen.put("beige", new Integer(245));
	nameToBlue.put("beige", new Integer(220));
	RGBtoname.put("245 245 220", "beige");

	nameToRed.put("wheat", new Integer(245));
	nameToGreen.put("wheat", new Integer(222));
	nameToBlue.put("wheat", new Integer(179));
	RGBtoname.put("245 222 179", "wheat");

	nameToRed.put("sandybrown", new Integer(244));
	nameToGreen.put("sandybrown", new Integer(164));
	nameToBlue.put("sandybrown", new Integer(96));
	RGBtoname.put("244 164 96", "sandybrown");

	// tan is 210 180 140, while tan3 takes over peru's key. Here the base name and its variant 3
	// are unrelated triples.
	nameToRed.put("tan", new Integer(210));
	nameToGreen.put("tan", new Integer(180));
	nameToBlue.put("tan", new Integer(140));
	RGBtoname.put("210 180 140", "tan");

	nameToRed.put("chocolate", new Integer(210));
	nameToGreen.put("chocolate", new Integer(105));
	nameToBlue.put("chocolate", new Integer(30));
	RGBtoname.put("210 105 30", "chocolate");

	nameToRed.put("firebrick", new Integer(178));
	nameToGreen.put("firebrick", new Integer(34));
	nameToBlue.put("firebrick", new Integer(34));
	RGBtoname.put("178 34 34", "firebrick");

	// brown, 165 42 42, and firebrick, 178 34 34, keep their keys. brown1 to brown4 use 64, 59, 51
	// and 35 in green and blue.
	nameToRed.put("brown", new Integer(165));
	nameToGreen.put("brown", new Integer(42));
	nameToBlue.put("brown", new Integer(42));
	RGBtoname.put("165 42 42", "brown");

	// darksalmon and salmon keep their own names, while lightsalmon, two blocks on, maps back to
	// "lightsalmon1".
	nameToRed.put("darksalmon", new Integer(233));
	nameToGreen.put("darksalmon", new Integer(150));
	nameToBlue.put("darksalmon", new Integer(122));
	RGBtoname.put("233 150 122", "darksalmon");

	nameToRed.put("salmon", new Integer(250));
	nameToGreen.put("salmon", new Integer(128));
	nameToBlue.put("salmon", new Integer(114));
	RGBtoname.put("250 128 114", "salmon");

	nameToRed.put("lightsalmon", new Integer(255));
	nameToGreen.put("lightsalmon", new Integer(160));
	nameToBlue.put("lightsalmon", new Integer(122));
	RGBtoname.put("255 160 122", "lightsalmon");

	// orange, 255 165 0, is rewritten by orange1. Color.ORANGE in java.awt is 255 200 0, which no
	// block registers, so name(Color.ORANGE) falls back to its toString() text.
	nameToRed.put("orange", new Integer(255));
	nameToGreen.put("orange", new Integer(165));
	nameToBlue.put("orange", new Integer(0));
	RGBtoname.put("255 165 0", "orange");

	// darkorange, 255 140 0, keeps its key. darkorange1 is 255 127 0, and salmon1's 255 140 105
	// differs in blue.
	nameToRed.put("darkorange", new Integer(255));
	nameToGreen.put("darkorange", new Integer(140));
	nameToBlue.put("darkorange", new Integer(0));
	RGBtoname.put("255 140 0", "darkorange");

	// coral, 255 127 80, keeps its key, since coral1 is 255 114 86. lightcoral, next, is written
	// once.
	nameToRed.put("coral", new Integer(255));
	nameToGreen.put("coral", new Integer(127));
	nameToBlue.put("coral", new Integer(80));
	RGBtoname.put("255 127 80", "coral");

	nameToRed.put("lightcoral", new Integer(240));
	nameToGreen.put("lightcoral", new Integer(128));
	nameToBlue.put("lightcoral", new Integer(128));
	RGBtoname.put("240 128 128", "lightcoral");

	// tomato and orangered, next, both pass their keys to their suffix-1 variants, which repeat
	// 255 99 71 and 255 69 0.
	nameToRed.put("tomato", new Integer(255));
	nameToGreen.put("tomato", new Integer(99));
	nameToBlue.put("tomato", new Integer(71));
	RGBtoname.put("255 99 71", "tomato");

	nameToRed.put("orangered", new Integer(255));
	nameToGreen.put("orangered", new Integer(69));
	nameToBlue.put("orangered", new Integer(0));
	RGBtoname.put("255 69 0", "orangered");

	// Color.RED, 255 0 0, matches this key. red1 rewrites it, so name(Color.RED) is "red1". red4,
	// 139 0 0, is later taken over by darkred.
	nameToRed.put("red", new Integer(255));
	nameToGreen.put("red", new Integer(0));
	nameToBlue.put("red", new Integer(0));
	RGBtoname.put("255 0 0", "red");

	// hotpink, 255 105 180, keeps its key because hotpink1 is 255 110 180. deeppink, next, passes
	// its key to deeppink1.
	nameToRed.put("hotpink", new Integer(255));
	nameToGreen.put("hotpink", new Integer(105));
	nameToBlue.put("hotpink", new Integer(180));
	RGBtoname.put("255 105 180", "hotpink");

	nameToRed.put("deeppink", new Integer(255));
	nameToGreen.put("deeppink", new Integer(20));
	nameToBlue.put("deeppink", new Integer(147));
	RGBtoname.put("255 20 147", "deeppink");

	// pink, 255 192 203, keeps its key. Color.PINK in java.awt is 255 175 175, which no block
	// registers, so name(Color.PINK) falls back.
	nameToRed.put("pink", new Integer(255));
	nameToGreen.put("pink", new Integer(192));
	nameToBlue.put("pink", new Integer(203));
	RGBtoname.put("255 192 203", "pink");

	nameToRed.put("lightpink", new Integer(255));
	nameToGreen.put("lightpink", new Integer(182));
	nameToBlue.put("lightpink", new Integer(193));
	RGBtoname.put("255 182 193", "lightpink");

	nameToRed.put("palevioletred", new Integer(219));
	nameToGreen.put("palevioletred", new Integer(112));
	nameToBlue.put("palevioletred", new Integer(147));
	RGBtoname.put("219 112 147", "palevioletred");

	// maroon here is 176 48 96; maroon1 to maroon4 use different triples, so name() returns
	// "maroon" for it.
	nameToRed.put("maroon", new Integer(176));
	nameToGreen.put("maroon", new Integer(48));
	nameToBlue.put("maroon", new Integer(96));
	RGBtoname.put("176 48 96", "maroon");

	nameToRed.put("mediumvioletred", new Integer(199));
	nameToGreen.put("mediumvioletred", new Integer(21));
	nameToBlue.put("mediumvioletred", new Integer(133));
	RGBtoname.put("199 21 133", "mediumvioletred");

	nameToRed.put("violetred", new Integer(208));
	nameToGreen.put("violetred", new Integer(32));
	nameToBlue.put("violetred", new Integer(144));
	RGBtoname.put("208 32 144", "violetred");

	// Color.MAGENTA, 255 0 255, matches this key. magenta1 rewrites it, and magenta4, 139 0 139,
	// is later taken over by darkmagenta.
	nameToRed.put("magenta", new Integer(255));
	nameToGreen.put("magenta", new Integer(0));
	nameToBlue.put("magenta", new Integer(255));
	RGBtoname.put("255 0 255", "magenta");

	// violet, plum and orchid keep their keys; none of their triples is written again.
	nameToRed.put("violet", new Integer(238));
	nameToGreen.put("violet", new Integer(130));
	nameToBlue.put("violet", new Integer(238));
	RGBtoname.put("238 130 238", "violet");

	nameToRed.put("plum", new Integer(221));
	nameToGreen.put("plum", new Integer(160));
	nameToBlue.put("plum", new Integer(221));
	RGBtoname.put("221 160 221", "plum");

	nameToRed.put("orchid", new Integer(218));
	nameToGreen.put("orchid", new Integer(112));
	nameToBlue.put("orchid", new Integer(214));
	RGBtoname.put("218 112 214", "orchid");

	nameToRed.put("mediumorchid", new Integer(186));
	nameToGreen.put("mediumorchid", new Integer(85));
	nameToBlue.put("mediumorchid", new Integer(211));
	RGBtoname.put("186 85 211", "mediumorchid");

	nameToRed.put("darkorchid", new Integer(153));
	nameToGreen.put("darkorchid", new Integer(50));
	nameToBlue.put("darkorchid", new Integer(204));
	RGBtoname.put("153 50 204", "darkorchid");

	// darkviolet, blueviolet and purple keep their keys. purple1 to purple4 start at 155 48 255,
	// not at purple's 160 32 240.
	nameToRed.put("darkviolet", new Integer(148));
	nameToGreen.put("darkviolet", new Integer(0));
	nameToBlue.put("darkviolet", new Integer(211));
	RGBtoname.put("148 0 211", "darkviolet");

	nameToRed.put("blueviolet", new Integer(138));
	nameToGreen.put("blueviolet", new Integer(43));
	nameToBlue.put("blueviolet", new Integer(226));
	RGBtoname.put("138 43 226", "blueviolet");

	nameToRed.put("purple", new Integer(160));
	nameToGreen.put("purple", new Integer(32));
	nameToBlue.put("purple", new Integer(240));
	RGBtoname.put("160 32 240", "purple");

	nameToRed.put("mediumpurple", new Integer(147));
	nameToGreen.put("mediumpurple", new Integer(112));
	nameToBlue.put("mediumpurple", new Integer(219));
	RGBtoname.put("147 112 219", "mediumpurple");

	// thistle, 216 191 216, is the last unnumbered name before the numbered families, and its
	// variants thistle1 to thistle4 differ from it.
	nameToRed.put("thistle", new Integer(216));
	nameToGreen.put("thistle", new Integer(191));
	nameToBlue.put("thistle", new Integer(216));
	RGBtoname.put("216 191 216", "thistle");

	// The numbered families start here, four variants per base name. For many bases the first
	// variant repeats the base triple and takes over its reverse entry, as snow1 does with "255
	// 250 250". Variants 2 to 4 mostly bring new triples, such as snow2's 238 233 233.
	nameToRed.put("snow1", new Integer(255));
	nameToGreen.put("snow1", new Integer(250));
	nameToBlue.put("snow1", new Integer(250));
	RGBtoname.put("255 250 250", "snow1");

	// Within a family the strongest channel usually steps down 255, 238, 205, 139 across variants
	// 1 to 4; here snow's red goes 255, 238, 205 and 139.
	nameToRed.put("snow2", new Integer(238));
	nameToGreen.put("snow2", new Integer(233));
	nameToBlue.put("snow2", new Integer(233));
	RGBtoname.put("238 233 233", "snow2");

	nameToRed.put("snow3", new Integer(205));
	nameToGreen.put("snow3", new Integer(201));
	nameToBlue.put("snow3", new Integer(201));
	RGBtoname.put("205 201 201", "snow3");

	nameToRed.put("snow4", new Integer(139));
	nameToGreen.put("snow4", new Integer(137));
	nameToBlue.put("snow4", new Integer(137));
	RGBtoname.put("139 137 137", "snow4");

	nameToRed.put("seashell1", new Integer(255));
	nameToGreen.put("seashell1", new Integer(245));
	nameToBlue.put("seashell1", new Integer(238));
	RGBtoname.put("255 245 238", "seashell1");

	nameToRed.put("seashell2", new Integer(238));
	nameToGreen.put("seashell2", new Integer(229));
	nameToBlue.put("seashell2", new Integer(222));
	RGBtoname.put("238 229 222", "seashell2");

	nameToRed.put("seashell3", new Integer(205));
	nameToGreen.put("seashell3", new Integer(197));
	nameToBlue.put("seashell3", new Integer(191));
	RGBtoname.put("205 197 191", "seashell3");

	nameToRed.put("seashell4", new Integer(139));
	nameToGreen.put("seashell4", new Integer(134));
	nameToBlue.put("seashell4", new Integer(130));
	RGBtoname.put("139 134 130", "seashell4");

	// antiquewhite1, 255 239 219, is a new triple, unlike most suffix-1 entries, so "250 235 215"
	// still maps back to "antiquewhite".
	nameToRed.put("antiquewhite1", new Integer(255));
	nameToGreen.put("antiquewhite1", new Integer(239));
	nameToBlue.put("antiquewhite1", new Integer(219));
	RGBtoname.put("255 239 219", "antiquewhite1");

	nameToRed.put("antiquewhite2", new Integer(238));
	nameToGreen.put("antiquewhite2", new Integer(223));
	nameToBlue.put("antiquewhite2", new Integer(204));
	RGBtoname.put("238 223 204", "antiquewhite2");

	nameToRed.put("antiquewhite3", new Integer(205));
	nameToGreen.put("antiquewhite3", new Integer(192));
	nameToBlue.put("antiquewhite3", new Integer(176));
	RGBtoname.put("205 192 176", "antiquewhite3");

	nameToRed.put("antiquewhite4", new Integer(139));
	nameToGreen.put("antiquewhite4", new Integer(131));
	nameToBlue.put("antiquewhite4", new Integer(120));
	RGBtoname.put("139 131 120", "antiquewhite4");

	nameToRed.put("bisque1", new Integer(255));
	nameToGreen.put("bisque1", new Integer(228));
	nameToBlue.put("bisque1", new Integer(196));
	RGBtoname.put("255 228 196", "bisque1");

	nameToRed.put("bisque2", new Integer(238));
	nameToGreen.put("bisque2", new Integer(213));
	nameToBlue.put("bisque2", new Integer(183));
	RGBtoname.put("238 213 183", "bisque2");

	nameToRed.put("bisque3", new Integer(205));
	nameToGreen.put("bisque3", new Integer(183));
	nameToBlue.put("bisque3", new Integer(158));
	RGBtoname.put("205 183 158", "bisque3");

	nameToRed.put("bisque4", new Integer(139));
	nameToGreen.put("bisque4", new Integer(125));
	nameToBlue.put("bisque4", new Integer(107));
	RGBtoname.put("139 125 107", "bisque4");

	nameToRed.put("peachpuff1", new Integer(255));
	nameToGreen.put("peachpuff1", new Integer(218));
	nameToBlue.put("peachpuff1", new Integer(185));
	RGBtoname.put("255 218 185", "peachpuff1");

	nameToRed.put("peachpuff2", new Integer(238));
	nameToGreen.put("peachpuff2", new Integer(203));
	nameToBlue.put("peachpuff2", new Integer(173));
	RGBtoname.put("238 203 173", "peachpuff2");

	nameToRed.put("peachpuff3", new Integer(205));
	nameToGreen.put("peachpuff3", new Integer(175));
	nameToBlue.put("peachpuff3", new Integer(149));
	RGBtoname.put("205 175 149", "peachpuff3");

	nameToRed.put("peachpuff4", new Integer(139));
	nameToGreen.put("peachpuff4", new Integer(119));
	nameToBlue.put("peachpuff4", new Integer(101));
	RGBtoname.put("139 119 101", "peachpuff4");

	// navajowhite1 repeats navajowhite's 255 222 173 exactly, so from here on name() reports the
	// suffixed name for that color.
	nameToRed.put("navajowhite1", new Integer(255));
	nameToGreen.put("navajowhite1", new Integer(222));
	nameToBlue.put("navajowhite1", new Integer(173));
	RGBtoname.put("255 222 173", "navajowhite1");

	nameToRed.put("navajowhite2", new Integer(238));
	nameToGreen.put("navajowhite2", new Integer(207));
	nameToBlue.put("navajowhite2", new Integer(161));
	RGBtoname.put("238 207 161", "navajowhite2");

	nameToRed.put("navajowhite3", new Integer(205));
	nameToGreen.put("navajowhite3", new Integer(179));
	nameToBlue.put("navajowhite3", new Integer(139));
	RGBtoname.put("205 179 139", "navajowhite3");

	nameToRed.put("navajowhite4", new Integer(139));
	nameToGreen.put("navajowhite4", new Integer(121));
	nameToBlue.put("navajowhite4", new Integer(94));
	RGBtoname.put("139 121 94", "navajowhite4");

	nameToRed.put("lemonchiffon1", new Integer(255));
	nameToGreen.put("lemonchiffon1", new Integer(250));
	nameToBlue.put("lemonchiffon1", new Integer(205));
	RGBtoname.put("255 250 205", "lemonchiffon1");

	nameToRed.put("lemonchiffon2", new Integer(238));
	nameToGreen.put("lemonchiffon2", new Integer(233));
	nameToBlue.put("lemonchiffon2", new Integer(191));
	RGBtoname.put("238 233 191", "lemonchiffon2");

	nameToRed.put("lemonchiffon3", new Integer(205));
	nameToGreen.put("lemonchiffon3", new Integer(201));
	nameToBlue.put("lemonchiffon3", new Integer(165));
	RGBtoname.put("205 201 165", "lemonchiffon3");

	nameToRed.put("lemonchiffon4", new Integer(139));
	nameToGreen.put("lemonchiffon4", new Integer(137));
	nameToBlue.put("lemonchiffon4", new Integer(112));
	RGBtoname.put("139 137 112", "lemonchiffon4");

	nameToRed.put("cornsilk1", new Integer(255));
	nameToGreen.put("cornsilk1", new Integer(248));
	nameToBlue.put("cornsilk1", new Integer(220));
	RGBtoname.put("255 248 220", "cornsilk1");

	nameToRed.put("cornsilk2", new Integer(238));
	nameToGreen.put("cornsilk2", new Integer(232));
	nameToBlue.put("cornsilk2", new Integer(205));
	RGBtoname.put("238 232 205", "cornsilk2");

	nameToRed.put("cornsilk3", new Integer(205));
	nameToGreen.put("cornsilk3", new Integer(200));
	nameToBlue.put("cornsilk3", new Integer(177));
	RGBtoname.put("205 200 177", "cornsilk3");

	nameToRed.put("cornsilk4", new Integer(139));
	nameToGreen.put("cornsilk4", new Integer(136));
	nameToBlue.put("cornsilk4", new Integer(120));
	RGBtoname.put("139 136 120", "cornsilk4");

	nameToRed.put("ivory1", new Integer(255));
	nameToGreen.put("ivory1", new Integer(255));
	nameToBlue.put("ivory1", new Integer(240));
	RGBtoname.put("255 255 240", "ivory1");

	nameToRed.put("ivory2", new Integer(238));
	nameToGreen.put("ivory2", new Integer(238));
	nameToBlue.put("ivory2", new Integer(224));
	RGBtoname.put("238 238 224", "ivory2");

	nameToRed.put("ivory3", new Integer(205));
	nameToGreen.put("ivory3", new Integer(205));
	nameToBlue.put("ivory3", new Integer(193));
	RGBtoname.put("205 205 193", "ivory3");

	nameToRed.put("ivory4", new Integer(139));
	nameToGreen.put("ivory4", new Integer(139));
	nameToBlue.put("ivory4", new Integer(131));
	RGBtoname.put("139 139 131", "ivory4");

	nameToRed.put("honeydew1", new Integer(240));
	nameToGreen.put("honeydew1", new Integer(255));
	nameToBlue.put("honeydew1", new Integer(240));
	RGBtoname.put("240 255 240", "honeydew1");

	nameToRed.put("honeydew2", new Integer(224));
	nameToGreen.put("honeydew2", new Integer(238));
	nameToBlue.put("honeydew2", new Integer(224));
	RGBtoname.put("224 238 224", "honeydew2");

	nameToRed.put("honeydew3", new Integer(193));
	nameToGreen.put("honeydew3", new Integer(205));
	nameToBlue.put("honeydew3", new Integer(193));
	RGBtoname.put("193 205 193", "honeydew3");

	nameToRed.put("honeydew4", new Integer(131));
	nameToGreen.put("honeydew4", new Integer(139));
	nameToBlue.put("honeydew4", new Integer(131));
	RGBtoname.put("131 139 131", "honeydew4");

	nameToRed.put("lavenderblush1", new Integer(255));
	nameToGreen.put("lavenderblush1", new Integer(240));
	nameToBlue.put("lavenderblush1", new Integer(245));
	RGBtoname.put("255 240 245", "lavenderblush1");

	nameToRed.put("lavenderblush2", new Integer(238));
	nameToGreen.put("lavenderblush2", new Integer(224));
	nameToBlue.put("lavenderblush2", new Integer(229));
	RGBtoname.put("238 224 229", "lavenderblush2");

	nameToRed.put("lavenderblush3", new Integer(205));
	nameToGreen.put("lavenderblush3", new Integer(193));
	nameToBlue.put("lavenderblush3", new Integer(197));
	RGBtoname.put("205 193 197", "lavenderblush3");

	nameToRed.put("lavenderblush4", new Integer(139));
	nameToGreen.put("lavenderblush4", new Integer(131));
	nameToBlue.put("lavenderblush4", new Integer(134));
	RGBtoname.put("139 131 134", "lavenderblush4");

	nameToRed.put("mistyrose1", new Integer(255));
	nameToGreen.put("mistyrose1", new Integer(228));
	nameToBlue.put("mistyrose1", new Integer(225));
	RGBtoname.put("255 228 225", "mistyrose1");

	nameToRed.put("mistyrose2", new Integer(238));
	nameToGreen.put("mistyrose2", new Integer(213));
	nameToBlue.put("mistyrose2", new Integer(210));
	RGBtoname.put("238 213 210", "mistyrose2");

	nameToRed.put("mistyrose3", new Integer(205));
	nameToGreen.put("mistyrose3", new Integer(183));
	nameToBlue.put("mistyrose3", new Integer(181));
	RGBtoname.put("205 183 181", "mistyrose3");

	nameToRed.put("mistyrose4", new Integer(139));
	nameToGreen.put("mistyrose4", new Integer(125));
	nameToBlue.put("mistyrose4", new Integer(123));
	RGBtoname.put("139 125 123", "mistyrose4");

	nameToRed.put("azure1", new Integer(240));
	nameToGreen.put("azure1", new Integer(255));
	nameToBlue.put("azure1", new Integer(255));
	RGBtoname.put("240 255 255", "azure1");

	nameToRed.put("azure2", new Integer(224));
	nameToGreen.put("azure2", new Integer(238));
	nameToBlue.put("azure2", new Integer(238));
	RGBtoname.put("224 238 238", "azure2");

	nameToRed.put("azure3", new Integer(193));
	nameToGreen.put("azure3", new Integer(205));
	nameToBlue.put("azure3", new Integer(205));
	RGBtoname.put("193 205 205", "azure3");

	nameToRed.put("azure4", new Integer(131));
	nameToGreen.put("azure4", new Integer(139));
	nameToBlue.put("azure4", new Integer(139));
	RGBtoname.put("131 139 139", "azure4");

	// slateblue1 is 131 111 255, next to lightslateblue's 132 112 255. Both keys stay distinct, so
	// each is named exactly.
	nameToRed.put("slateblue1", new Integer(131));
	nameToGreen.put("slateblue1", new Integer(111));
	nameToBlue.put("slateblue1", new Integer(255));
	RGBtoname.put("131 111 255", "slateblue1");

	nameToRed.put("slateblue2", new Integer(122));
	nameToGreen.put("slateblue2", new Integer(103));
	nameToBlue.put("slateblue2", new Integer(238));
	RGBtoname.put("122 103 238", "slateblue2");

	nameToRed.put("slateblue3", new Integer(105));
	nameToGreen.put("slateblue3", new Integer(89));
	nameToBlue.put("slateblue3", new Integer(205));
	RGBtoname.put("105 89 205", "slateblue3");

	nameToRed.put("slateblue4", new Integer(71));
	nameToGreen.put("slateblue4", new Integer(60));
	nameToBlue.put("slateblue4", new Integer(139));
	RGBtoname.put("71 60 139", "slateblue4");

	// royalblue1 to royalblue4 all differ from royalblue's 65 105 225, so none of them displaces
	// it.
	nameToRed.put("royalblue1", new Integer(72));
	nameToGreen.put("royalblue1", new Integer(118));
	nameToBlue.put("royalblue1", new Integer(255));
	RGBtoname.put("72 118 255", "royalblue1");

	nameToRed.put("royalblue2", new Integer(67));
	nameToGreen.put("royalblue2", new Integer(110));
	nameToBlue.put("royalblue2", new Integer(238));
	RGBtoname.put("67 110 238", "royalblue2");

	nameToRed.put("royalblue3", new Integer(58));
	nameToGreen.put("royalblue3", new Integer(95));
	nameToBlue.put("royalblue3", new Integer(205));
	RGBtoname.put("58 95 205", "royalblue3");

	nameToRed.put("royalblue4", new Integer(39));
	nameToGreen.put("royalblue4", new Integer(64));
	nameToBlue.put("royalblue4", new Integer(139));
	RGBtoname.put("39 64 139", "royalblue4");

	// blue1 repeats 0 0 255 and becomes the name for Color.BLUE; nothing later writes that key
	// again.
	nameToRed.put("blue1", new Integer(0));
	nameToGreen.put("blue1", new Integer(0));
	nameToBlue.put("blue1", new Integer(255));
	RGBtoname.put("0 0 255", "blue1");

	nameToRed.put("blue2", new Integer(0));
	nameToGreen.put("blue2", new Integer(0));
	nameToBlue.put("blue2", new Integer(238));
	RGBtoname.put("0 0 238", "blue2");

	// blue3 stores 0 0 205, the same as mediumblue, and takes over that reverse entry, so name()
	// reports "blue3" for both names' Color.
	nameToRed.put("blue3", new Integer(0));
	nameToGreen.put("blue3", new Integer(0));
	nameToBlue.put("blue3", new Integer(205));
	RGBtoname.put("0 0 205", "blue3");

	// blue4's key, "0 0 139", is written again by darkblue at the end of setup(), so
	// name(color("blue4")) returns "darkblue".
	nameToRed.put("blue4", new Integer(0));
	nameToGreen.put("blue4", new Integer(0));
	nameToBlue.put("blue4", new Integer(139));
	RGBtoname.put("0 0 139", "blue4");

	nameToRed.put("dodgerblue1", new Integer(30));
	nameToGreen.put("dodgerblue1", new Integer(144));
	nameToBlue.put("dodgerblue1", new Integer(255));
	RGBtoname.put("30 144 255", "dodgerblue1");

	nameToRed.put("dodgerblue2", new Integer(28));
	nameToGreen.put("dodgerblue2", new Integer(134));
	nameToBlue.put("dodgerblue2", new Integer(238));
	RGBtoname.put("28 134 238", "dodgerblue2");

	nameToRed.put("dodgerblue3", new Integer(24));
	nameToGreen.put("dodgerblue3", new Integer(116));
	nameToBlue.put("dodgerblue3", new Integer(205));
	RGBtoname.put("24 116 205", "dodgerblue3");

	nameToRed.put("dodgerblue4", new Integer(16));
	nameToGreen.put("dodgerblue4", new Integer(78));
	nameToBlue.put("dodgerblue4", new Integer(139));
	RGBtoname.put("16 78 139", "dodgerblue4");

	nameToRed.put("steelblue1", new Integer(99));
	nameToGreen.put("steelblue1", new Integer(184));
	nameToBlue.put("steelblue1", new Integer(255));
	RGBtoname.put("99 184 255", "steelblue1");

	nameToRed.put("steelblue2", new Integer(92));
	nameToGreen.put("steelblue2", new Integer(172));
	nameToBlue.put("steelblue2", new Integer(238));
	RGBtoname.put("92 172 238", "steelblue2");

	nameToRed.put("steelblue3", new Integer(79));
	nameToGreen.put("steelblue3", new Integer(148));
	nameToBlue.put("steelblue3", new Integer(205));
	RGBtoname.put("79 148 205", "steelblue3");

	nameToRed.put("steelblue4", new Integer(54));
	nameToGreen.put("steelblue4", new Integer(100));
	nameToBlue.put("steelblue4", new Integer(139));
	RGBtoname.put("54 100 139", "steelblue4");

	// deepskyblue1 repeats 0 191 255 and takes over deepskyblue's key. deepskyblue2 to
	// deepskyblue4 keep red 0 and lower green and blue.
	nameToRed.put("deepskyblue1", new Integer(0));
	nameToGreen.put("deepskyblue1", new Integer(191));
	nameToBlue.put("deepskyblue1", new Integer(255));
	RGBtoname.put("0 191 255", "deepskyblue1");

	nameToRed.put("deepskyblue2", new Integer(0));
	nameToGreen.put("deepskyblue2", new Integer(178));
	nameToBlue.put("deepskyblue2", new Integer(238));
	RGBtoname.put("0 178 238", "deepskyblue2");

	nameToRed.put("deepskyblue3", new Integer(0));
	nameToGreen.put("deepskyblue3", new Integer(154));
	nameToBlue.put("deepskyblue3", new Integer(205));
	RGBtoname.put("0 154 205", "deepskyblue3");

	nameToRed.put("deepskyblue4", new Integer(0));
	nameToGreen.put("deepskyblue4", new Integer(104));
	nameToBlue.put("deepskyblue4", new Integer(139));
	RGBtoname.put("0 104 139", "deepskyblue4");

	// skyblue1, 135 206 255, differs from both skyblue and lightskyblue, so this family adds a
	// third sky-blue key instead of replacing one.
	nameToRed.put("skyblue1", new Integer(135));
	nameToGreen.put("skyblue1", new Integer(206));
	nameToBlue.put("skyblue1", new Integer(255));
	RGBtoname.put("135 206 255", "skyblue1");

	nameToRed.put("skyblue2", new Integer(126));
	nameToGreen.put("skyblue2", new Integer(192));
	nameToBlue.put("skyblue2", new Integer(238));
	RGBtoname.put("126 192 238", "skyblue2");

	nameToRed.put("skyblue3", new Integer(108));
	nameToGreen.put("skyblue3", new Integer(166));
	nameToBlue.put("skyblue3", new Integer(205));
	RGBtoname.put("108 166 205", "skyblue3");

	nameToRed.put("skyblue4", new Integer(74));
	nameToGreen.put("skyblue4", new Integer(112));
	nameToBlue.put("skyblue4", new Integer(139));
	RGBtoname.put("74 112 139", "skyblue4");

	nameToRed.put("lightskyblue1", new Integer(176));
	nameToGreen.put("lightskyblue1", new Integer(226));
	nameToBlue.put("lightskyblue1", new Integer(255));
	RGBtoname.put("176 226 255", "lightskyblue1");

	nameToRed.put("lightskyblue2", new Integer(164));
	nameToGreen.put("lightskyblue2", new Integer(211));
	nameToBlue.put("lightskyblue2", new Integer(238));
	RGBtoname.put("164 211 238", "lightskyblue2");

	nameToRed.put("lightskyblue3", new Integer(141));
	nameToGreen.put("lightskyblue3", new Integer(182));
	nameToBlue.put("lightskyblue3", new Integer(205));
	RGBtoname.put("141 182 205", "lightskyblue3");

	nameToRed.put("lightskyblue4", new Integer(96));
	nameToGreen.put("lightskyblue4", new Integer(123));
	nameToBlue.put("lightskyblue4", new Integer(139));
	RGBtoname.put("96 123 139", "lightskyblue4");

	// slategray1 to slategray4 have no grey-spelled twins, unlike slategray itself, so
	// color("slategrey1") finds no entry and throws.
	nameToRed.put("slategray1", new Integer(198));
	nameToGreen.put("slategray1", new Integer(226));
	nameToBlue.put("slategray1", new Integer(255));
	RGBtoname.put("198 226 255", "slategray1");

	nameToRed.put("slategray2", new Integer(185));
	nameToGreen.put("slategray2", new Integer(211));
	nameToBlue.put("slategray2", new Integer(238));
	RGBtoname.put("185 211 238", "slategray2");

	nameToRed.put("slategray3", new Integer(159));
	nameToGreen.put("slategray3", new Integer(182));
	nameToBlue.put("slategray3", new Integer(205));
	RGBtoname.put("159 182 205", "slategray3");

	nameToRed.put("slategray4", new Integer(108));
	nameToGreen.put("slategray4", new Integer(123));
	nameToBlue.put("slategray4", new Integer(139));
	RGBtoname.put("108 123 139", "slategray4");

	nameToRed.put("lightsteelblue1", new Integer(202));
	nameToGreen.put("lightsteelblue1", new Integer(225));
	nameToBlue.put("lightsteelblue1", new Integer(255));
	RGBtoname.put("202 225 255", "lightsteelblue1");

	nameToRed.put("lightsteelblue2", new Integer(188));
	nameToGreen.put("lightsteelblue2", new Integer(210));
	nameToBlue.put("lightsteelblue2", new Integer(238));
	RGBtoname.put("188 210 238", "lightsteelblue2");

	nameToRed.put("lightsteelblue3", new Integer(162));
	nameToGreen.put("lightsteelblue3", new Integer(181));
	nameToBlue.put("lightsteelblue3", new Integer(205));
	RGBtoname.put("162 181 205", "lightsteelblue3");

	nameToRed.put("lightsteelblue4", new Integer(110));
	nameToGreen.put("lightsteelblue4", new Integer(123));
	nameToBlue.put("lightsteelblue4", new Integer(139));
	RGBtoname.put("110 123 139", "lightsteelblue4");

	nameToRed.put("lightblue1", new Integer(191));
	nameToGreen.put("lightblue1", new Integer(239));
	nameToBlue.put("lightblue1", new Integer(255));
	RGBtoname.put("191 239 255", "lightblue1");

	nameToRed.put("lightblue2", new Integer(178));
	nameToGreen.put("lightblue2", new Integer(223));
	nameToBlue.put("lightblue2", new Integer(238));
	RGBtoname.put("178 223 238", "lightblue2");

	nameToRed.put("lightblue3", new Integer(154));
	nameToGreen.put("lightblue3", new Integer(192));
	nameToBlue.put("lightblue3", new Integer(205));
	RGBtoname.put("154 192 205", "lightblue3");

	nameToRed.put("lightblue4", new Integer(104));
	nameToGreen.put("lightblue4", new Integer(131));
	nameToBlue.put("lightblue4", new Integer(139));
	RGBtoname.put("104 131 139", "lightblue4");

	nameToRed.put("lightcyan1", new Integer(224));
	nameToGreen.put("lightcyan1", new Integer(255));
	nameToBlue.put("lightcyan1", new Integer(255));
	RGBtoname.put("224 255 255", "lightcyan1");

	nameToRed.put("lightcyan2", new Integer(209));
	nameToGreen.put("lightcyan2", new Integer(238));
	nameToBlue.put("lightcyan2", new Integer(238));
	RGBtoname.put("209 238 238", "lightcyan2");

	nameToRed.put("lightcyan3", new Integer(180));
	nameToGreen.put("lightcyan3", new Integer(205));
	nameToBlue.put("lightcyan3", new Integer(205));
	RGBtoname.put("180 205 205", "lightcyan3");

	nameToRed.put("lightcyan4", new Integer(122));
	nameToGreen.put("lightcyan4", new Integer(139));
	nameToBlue.put("lightcyan4", new Integer(139));
	RGBtoname.put("122 139 139", "lightcyan4");

	// paleturquoise1 is 187 255 255 and paleturquoise2 is 174 238 238; the latter sits one red
	// step from paleturquoise's 175 238 238.
	nameToRed.put("paleturquoise1", new Integer(187));
	nameToGreen.put("paleturquoise1", new Integer(255));
	nameToBlue.put("paleturquoise1", new Integer(255));
	RGBtoname.put("187 255 255", "paleturquoise1");

	nameToRed.put("paleturquoise2", new Integer(174));
	nameToGreen.put("paleturquoise2", new Integer(238));
	nameToBlue.put("paleturquoise2", new Integer(238));
	RGBtoname.put("174 238 238", "paleturquoise2");

	nameToRed.put("paleturquoise3", new Integer(150));
	nameToGreen.put("paleturquoise3", new Integer(205));
	nameToBlue.put("paleturquoise3", new Integer(205));
	RGBtoname.put("150 205 205", "paleturquoise3");

	nameToRed.put("paleturquoise4", new Integer(102));
	nameToGreen.put("paleturquoise4", new Integer(139));
	nameToBlue.put("paleturquoise4", new Integer(139));
	RGBtoname.put("102 139 139", "paleturquoise4");

	nameToRed.put("cadetblue1", new Integer(152));
	nameToGreen.put("cadetblue1", new Integer(245));
	nameToBlue.put("cadetblue1", new Integer(255));
	RGBtoname.put("152 245 255", "cadetblue1");

	nameToRed.put("cadetblue2", new Integer(142));
	nameToGreen.put("cadetblue2", new Integer(229));
	nameToBlue.put("cadetblue2", new Integer(238));
	RGBtoname.put("142 229 238", "cadetblue2");

	nameToRed.put("cadetblue3", new Integer(122));
	nameToGreen.put("cadetblue3", new Integer(197));
	nameToBlue.put("cadetblue3", new Integer(205));
	RGBtoname.put("122 197 205", "cadetblue3");

	nameToRed.put("cadetblue4", new Integer(83));
	nameToGreen.put("cadetblue4", new Integer(134));
	nameToBlue.put("cadetblue4", new Integer(139));
	RGBtoname.put("83 134 139", "cadetblue4");

	nameToRed.put("turquoise1", new Integer(0));
	nameToGreen.put("turquoise1", new Integer(245));
	nameToBlue.put("turquoise1", new Integer(255));
	RGBtoname.put("0 245 255", "turquoise1");

	nameToRed.put("turquoise2", new Integer(0));
	nameToGreen.put("turquoise2", new Integer(229));
	nameToBlue.put("turquoise2", new Integer(238));
	RGBtoname.put("0 229 238", "turquoise2");

	nameToRed.put("turquoise3", new Integer(0));
	nameToGreen.put("turquoise3", new Integer(197));
	nameToBlue.put("turquoise3", new Integer(205));
	RGBtoname.put("0 197 205", "turquoise3");

	nameToRed.put("turquoise4", new Integer(0));
	nameToGreen.put("turquoise4", new Integer(134));
	nameToBlue.put("turquoise4", new Integer(139));
	RGBtoname.put("0 134 139", "turquoise4");

	// cyan1 repeats 0 255 255 and keeps it to the end of setup(), so name(Color.CYAN) returns
	// "cyan1".
	nameToRed.put("cyan1", new Integer(0));
	nameToGreen.put("cyan1", new Integer(255));
	nameToBlue.put("cyan1", new Integer(255));
	RGBtoname.put("0 255 255", "cyan1");

	nameToRed.put("cyan2", new Integer(0));
	nameToGreen.put("cyan2", new Integer(238));
	nameToBlue.put("cyan2", new Integer(238));
	RGBtoname.put("0 238 238", "cyan2");

	nameToRed.put("cyan3", new Integer(0));
	nameToGreen.put("cyan3", new Integer(205));
	nameToBlue.put("cyan3", new Integer(205));
	RGBtoname.put("0 205 205", "cyan3");

	// cyan4, 0 139 139, is written again by darkcyan near the end, so this name is never reported
	// by name().
	nameToRed.put("cyan4", new Integer(0));
	nameToGreen.put("cyan4", new Integer(139));
	nameToBlue.put("cyan4", new Integer(139));
	RGBtoname.put("0 139 139", "cyan4");

	// darkslategray1 to darkslategray4 have no grey-spelled twins either, so
	// color("darkslategrey1") finds nothing, even though color("darkslategrey") works.
	nameToRed.put("darkslategray1", new Integer(151));
	nameToGreen.put("darkslategray1", new Integer(255));
	nameToBlue.put("darkslategray1", new Integer(255));
	RGBtoname.put("151 255 255", "darkslategray1");

	nameToRed.put("darkslategray2", new Integer(141));
	nameToGreen.put("darkslategray2", new Integer(238));
	nameToBlue.put("darkslategray2", new Integer(238));
	RGBtoname.put("141 238 238", "darkslategray2");

	nameToRed.put("darkslategray3", new Integer(121));
	nameToGreen.put("darkslategray3", new Integer(205));
	nameToBlue.put("darkslategray3", new Integer(205));
	RGBtoname.put("121 205 205", "darkslategray3");

	nameToRed.put("darkslategray4", new Integer(82));
	nameToGreen.put("darkslategray4", new Integer(139));
	nameToBlue.put("darkslategray4", new Integer(139));
	RGBtoname.put("82 139 139", "darkslategray4");

	nameToRed.put("aquamarine1", new Integer(127));
	nameToGreen.put("aquamarine1", new Integer(255));
	nameToBlue.put("aquamarine1", new Integer(212));
	RGBtoname.put("127 255 212", "aquamarine1");

	nameToRed.put("aquamarine2", new Integer(118));
	nameToGreen.put("aquamarine2", new Integer(238));
	nameToBlue.put("aquamarine2", new Integer(198));
	RGBtoname.put("118 238 198", "aquamarine2");

	// aquamarine3 stores 102 205 170, the same as mediumaquamarine, and becomes the name name()
	// reports for that triple.
	nameToRed.put("aquamarine3", new Integer(102));
	nameToGreen.put("aquamarine3", new Integer(205));
	nameToBlue.put("aquamarine3", new Integer(170));
	RGBtoname.put("102 205 170", "aquamarine3");

	nameToRed.put("aquamarine4", new Integer(69));
	nameToGreen.put("aquamarine4", new Integer(139));
	nameToBlue.put("aquamarine4", new Integer(116));
	RGBtoname.put("69 139 116", "aquamarine4");

	nameToRed.put("darkseagreen1", new Integer(193));
	nameToGreen.put("darkseagreen1", new Integer(255));
	nameToBlue.put("darkseagreen1", new Integer(193));
	RGBtoname.put("193 255 193", "darkseagreen1");

	nameToRed.put("darkseagreen2", new Integer(180));
	nameToGreen.put("darkseagreen2", new Integer(238));
	nameToBlue.put("darkseagreen2", new Integer(180));
	RGBtoname.put("180 238 180", "darkseagreen2");

	nameToRed.put("darkseagreen3", new Integer(155));
	nameToGreen.put("darkseagreen3", new Integer(205));
	nameToBlue.put("darkseagreen3", new Integer(155));
	RGBtoname.put("155 205 155", "darkseagreen3");

	nameToRed.put("darkseagreen4", new Integer(105));
	nameToGreen.put("darkseagreen4", new Integer(139));
	nameToBlue.put("darkseagreen4", new Integer(105));
	RGBtoname.put("105 139 105", "darkseagreen4");

	nameToRed.put("seagreen1", new Integer(84));
	nameToGreen.put("seagreen1", new Integer(255));
	nameToBlue.put("seagreen1", new Integer(159));
	RGBtoname.put("84 255 159", "seagreen1");

	nameToRed.put("seagreen2", new Integer(78));
	nameToGreen.put("seagreen2", new Integer(238));
	nameToBlue.put("seagreen2", new Integer(148));
	RGBtoname.put("78 238 148", "seagreen2");

	nameToRed.put("seagreen3", new Integer(67));
	nameToGreen.put("seagreen3", new Integer(205));
	nameToBlue.put("seagreen3", new Integer(128));
	RGBtoname.put("67 205 128", "seagreen3");

	// seagreen4 repeats seagreen's 46 139 87, so in this family it is the fourth variant, not the
	// first, that takes over the base key.
	nameToRed.put("seagreen4", new Integer(46));
	nameToGreen.put("seagreen4", new Integer(139));
	nameToBlue.put("seagreen4", new Integer(87));
	RGBtoname.put("46 139 87", "seagreen4");

	nameToRed.put("palegreen1", new Integer(154));
	nameToGreen.put("palegreen1", new Integer(255));
	nameToBlue.put("palegreen1", new Integer(154));
	RGBtoname.put("154 255 154", "palegreen1");

	// palegreen2, 144 238 144, owns its key only until lightgreen, the final block of setup(),
	// writes the same triple.
	nameToRed.put("palegreen2", new Integer(144));
	nameToGreen.put("palegreen2", new Integer(238));
	nameToBlue.put("palegreen2", new Integer(144));
	RGBtoname.put("144 238 144", "palegreen2");

	nameToRed.put("palegreen3", new Integer(124));
	nameToGreen.put("palegreen3", new Integer(205));
	nameToBlue.put("palegreen3", new Integer(124));
	RGBtoname.put("124 205 124", "palegreen3");

	nameToRed.put("palegreen4", new Integer(84));
	nameToGreen.put("palegreen4", new Integer(139));
	nameToBlue.put("palegreen4", new Integer(84));
	RGBtoname.put("84 139 84", "palegreen4");

	nameToRed.put("springgreen1", new Integer(0));
	nameToGreen.put("springgreen1", new Integer(255));
	nameToBlue.put("springgreen1", new Integer(127));
	RGBtoname.put("0 255 127", "springgreen1");

	nameToRed.put("springgreen2", new Integer(0));
	nameToGreen.put("springgreen2", new Integer(238));
	nameToBlue.put("springgreen2", new Integer(118));
	RGBtoname.put("0 238 118", "springgreen2");

	nameToRed.put("springgreen3", new Integer(0));
	nameToGreen.put("springgreen3", new Integer(205));
	nameToBlue.put("springgreen3", new Integer(102));
	RGBtoname.put("0 205 102", "springgreen3");

	nameToRed.put("springgreen4", new Integer(0));
	nameToGreen.put("springgreen4", new Integer(139));
	nameToBlue.put("springgreen4", new Integer(69));
	RGBtoname.put("0 139 69", "springgreen4");

	// green1 repeats 0 255 0 and keeps it, so name(Color.GREEN) returns "green1".
	nameToRed.put("green1", new Integer(0));
	nameToGreen.put("green1", new Integer(255));
	nameToBlue.put("green1", new Integer(0));
	RGBtoname.put("0 255 0", "green1");

	nameToRed.put("green2", new Integer(0));
	nameToGreen.put("green2", new Integer(238));
	nameToBlue.put("green2", new Integer(0));
	RGBtoname.put("0 238 0", "green2");

	nameToRed.put("green3", new Integer(0));
	nameToGreen.put("green3", new Integer(205));
	nameToBlue.put("green3", new Integer(0));
	RGBtoname.put("0 205 0", "green3");

	nameToRed.put("green4", new Integer(0));
	nameToGreen.put("green4", new Integer(139));
	nameToBlue.put("green4", new Integer(0));
	RGBtoname.put("0 139 0", "green4");

	nameToRed.put("chartreuse1", new Integer(127));
	nameToGreen.put("chartreuse1", new Integer(255));
	nameToBlue.put("chartreuse1", new Integer(0));
	RGBtoname.put("127 255 0", "chartreuse1");

	nameToRed.put("chartreuse2", new Integer(118));
	nameToGreen.put("chartreuse2", new Integer(238));
	nameToBlue.put("chartreuse2", new Integer(0));
	RGBtoname.put("118 238 0", "chartreuse2");

	nameToRed.put("chartreuse3", new Integer(102));
	nameToGreen.put("chartreuse3", new Integer(205));
	nameToBlue.put("chartreuse3", new Integer(0));
	RGBtoname.put("102 205 0", "chartreuse3");

	nameToRed.put("chartreuse4", new Integer(69));
	nameToGreen.put("chartreuse4", new Integer(139));
	nameToBlue.put("chartreuse4", new Integer(0));
	RGBtoname.put("69 139 0", "chartreuse4");

	nameToRed.put("olivedrab1", new Integer(192));
	nameToGreen.put("olivedrab1", new Integer(255));
	nameToBlue.put("olivedrab1", new Integer(62));
	RGBtoname.put("192 255 62", "olivedrab1");

	nameToRed.put("olivedrab2", new Integer(179));
	nameToGreen.put("olivedrab2", new Integer(238));
	nameToBlue.put("olivedrab2", new Integer(58));
	RGBtoname.put("179 238 58", "olivedrab2");

	// olivedrab3 stores 154 205 50, the same as yellowgreen, and takes over that key.
	nameToRed.put("olivedrab3", new Integer(154));
	nameToGreen.put("olivedrab3", new Integer(205));
	nameToBlue.put("olivedrab3", new Integer(50));
	RGBtoname.put("154 205 50", "olivedrab3");

	nameToRed.put("olivedrab4", new Integer(105));
	nameToGreen.put("olivedrab4", new Integer(139));
	nameToBlue.put("olivedrab4", new Integer(34));
	RGBtoname.put("105 139 34", "olivedrab4");

	nameToRed.put("darkolivegreen1", new Integer(202));
	nameToGreen.put("darkolivegreen1", new Integer(255));
	nameToBlue.put("darkolivegreen1", new Integer(112));
	RGBtoname.put("202 255 112", "darkolivegreen1");

	nameToRed.put("darkolivegreen2", new Integer(188));
	nameToGreen.put("darkolivegreen2", new Integer(238));
	nameToBlue.put("darkolivegreen2", new Integer(104));
	RGBtoname.put("188 238 104", "darkolivegreen2");

	nameToRed.put("darkolivegreen3", new Integer(162));
	nameToGreen.put("darkolivegreen3", new Integer(205));
	nameToBlue.put("darkolivegreen3", new Integer(90));
	RGBtoname.put("162 205 90", "darkolivegreen3");

	nameToRed.put("darkolivegreen4", new Integer(110));
	nameToGreen.put("darkolivegreen4", new Integer(139));
	nameToBlue.put("darkolivegreen4", new Integer(61));
	RGBtoname.put("110 139 61", "darkolivegreen4");

	nameToRed.put("khaki1", new Integer(255));
	nameToGreen.put("khaki1", new Integer(246));
	nameToBlue.put("khaki1", new Integer(143));
	RGBtoname.put("255 246 143", "khaki1");

	nameToRed.put("khaki2", new Integer(238));
	nameToGreen.put("khaki2", new Integer(230));
	nameToBlue.put("khaki2", new Integer(133));
	RGBtoname.put("238 230 133", "khaki2");

	nameToRed.put("khaki3", new Integer(205));
	nameToGreen.put("khaki3", new Integer(198));
	nameToBlue.put("khaki3", new Integer(115));
	RGBtoname.put("205 198 115", "khaki3");

	nameToRed.put("khaki4", new Integer(139));
	nameToGreen.put("khaki4", new Integer(134));
	nameToBlue.put("khaki4", new Integer(78));
	RGBtoname.put("139 134 78", "khaki4");

	nameToRed.put("lightgoldenrod1", new Integer(255));
	nameToGreen.put("lightgoldenrod1", new Integer(236));
	nameToBlue.put("lightgoldenrod1", new Integer(139));
	RGBtoname.put("255 236 139", "lightgoldenrod1");

	// lightgoldenrod2 is 238 220 130, one green step from lightgoldenrod's 238 221 130, so both
	// keys exist side by side.
	nameToRed.put("lightgoldenrod2", new Integer(238));
	nameToGreen.put("lightgoldenrod2", new Integer(220));
	nameToBlue.put("lightgoldenrod2", new Integer(130));
	RGBtoname.put("238 220 130", "lightgoldenrod2");

	nameToRed.put("lightgoldenrod3", new Integer(205));
	nameToGreen.put("lightgoldenrod3", new Integer(190));
	nameToBlue.put("lightgoldenrod3", new Integer(112));
	RGBtoname.put("205 190 112", "lightgoldenrod3");

	nameToRed.put("lightgoldenrod4", new Integer(139));
	nameToGreen.put("lightgoldenrod4", new Integer(129));
	nameToBlue.put("lightgoldenrod4", new Integer(76));
	RGBtoname.put("139 129 76", "lightgoldenrod4");

	nameToRed.put("lightyellow1", new Integer(255));
	nameToGreen.put("lightyellow1", new Integer(255));
	nameToBlue.put("lightyellow1", new Integer(224));
	RGBtoname.put("255 255 224", "lightyellow1");

	nameToRed.put("lightyellow2", new Integer(238));
	nameToGreen.put("lightyellow2", new Integer(238));
	nameToBlue.put("lightyellow2", new Integer(209));
	RGBtoname.put("238 238 209", "lightyellow2");

	nameToRed.put("lightyellow3", new Integer(205));
	nameToGreen.put("lightyellow3", new Integer(205));
	nameToBlue.put("lightyellow3", new Integer(180));
	RGBtoname.put("205 205 180", "lightyellow3");

	nameToRed.put("lightyellow4", new Integer(139));
	nameToGreen.put("lightyellow4", new Integer(139));
	nameToBlue.put("lightyellow4", new Integer(122));
	RGBtoname.put("139 139 122", "lightyellow4");

	// yellow1 repeats 255 255 0 and keeps it, so name(Color.YELLOW) returns "yellow1".
	nameToRed.put("yellow1", new Integer(255));
	nameToGreen.put("yellow1", new Integer(255));
	nameToBlue.put("yellow1", new Integer(0));
	RGBtoname.put("255 255 0", "yellow1");

	nameToRed.put("yellow2", new Integer(238));
	nameToGreen.put("yellow2", new Integer(238));
	nameToBlue.put("yellow2", new Integer(0));
	RGBtoname.put("238 238 0", "yellow2");

	nameToRed.put("yellow3", new Integer(205));
	nameToGreen.put("yellow3", new Integer(205));
	nameToBlue.put("yellow3", new Integer(0));
	RGBtoname.put("205 205 0", "yellow3");

	nameToRed.put("yellow4", new Integer(139));
	nameToGreen.put("yellow4", new Integer(139));
	nameToBlue.put("yellow4", new Integer(0));
	RGBtoname.put("139 139 0", "yellow4");

	nameToRed.put("gold1", new Integer(255));
	nameToGreen.put("gold1", new Integer(215));
	nameToBlue.put("gold1", new Integer(0));
	RGBtoname.put("255 215 0", "gold1");

	nameToRed.put("gold2", new Integer(238));
	nameToGreen.put("gold2", new Integer(201));
	nameToBlue.put("gold2", new Integer(0));
	RGBtoname.put("238 201 0", "gold2");

	nameToRed.put("gold3", new Integer(205));
	nameToGreen.put("gold3", new Integer(173));
	nameToBlue.put("gold3", new Integer(0));
	RGBtoname.put("205 173 0", "gold3");

	nameToRed.put("gold4", new Integer(139));
	nameToGreen.put("gold4", new Integer(117));
	nameToBlue.put("gold4", new Integer(0));
	RGBtoname.put("139 117 0", "gold4");

	nameToRed.put("goldenrod1", new Integer(255));
	nameToGreen.put("goldenrod1", new Integer(193));
	nameToBlue.put("goldenrod1", new Integer(37));
	RGBtoname.put("255 193 37", "goldenrod1");

	nameToRed.put("goldenrod2", new Integer(238));
	nameToGreen.put("goldenrod2", new Integer(180));
	nameToBlue.put("goldenrod2", new Integer(34));
	RGBtoname.put("238 180 34", "goldenrod2");

	nameToRed.put("goldenrod3", new Integer(205));
	nameToGreen.put("goldenrod3", new Integer(155));
	nameToBlue.put("goldenrod3", new Integer(29));
	RGBtoname.put("205 155 29", "goldenrod3");

	nameToRed.put("goldenrod4", new Integer(139));
	nameToGreen.put("goldenrod4", new Integer(105));
	nameToBlue.put("goldenrod4", new Integer(20));
	RGBtoname.put("139 105 20", "goldenrod4");

	nameToRed.put("darkgoldenrod1", new Integer(255));
	nameToGreen.put("darkgoldenrod1", new Integer(185));
	nameToBlue.put("darkgoldenrod1", new Integer(15));
	RGBtoname.put("255 185 15", "darkgoldenrod1");

	nameToRed.put("darkgoldenrod2", new Integer(238));
	nameToGreen.put("darkgoldenrod2", new Integer(173));
	nameToBlue.put("darkgoldenrod2", new Integer(14));
	RGBtoname.put("238 173 14", "darkgoldenrod2");

	nameToRed.put("darkgoldenrod3", new Integer(205));
	nameToGreen.put("darkgoldenrod3", new Integer(149));
	nameToBlue.put("darkgoldenrod3", new Integer(12));
	RGBtoname.put("205 149 12", "darkgoldenrod3");

	nameToRed.put("darkgoldenrod4", new Integer(139));
	nameToGreen.put("darkgoldenrod4", new Integer(101));
	nameToBlue.put("darkgoldenrod4", new Integer(8));
	RGBtoname.put("139 101 8", "darkgoldenrod4");

	nameToRed.put("rosybrown1", new Integer(255));
	nameToGreen.put("rosybrown1", new Integer(193));
	nameToBlue.put("rosybrown1", new Integer(193));
	RGBtoname.put("255 193 193", "rosybrown1");

	nameToRed.put("rosybrown2", new Integer(238));
	nameToGreen.put("rosybrown2", new Integer(180));
	nameToBlue.put("rosybrown2", new Integer(180));
	RGBtoname.put("238 180 180", "rosybrown2");

	nameToRed.put("rosybrown3", new Integer(205));
	nameToGreen.put("rosybrown3", new Integer(155));
	nameToBlue.put("rosybrown3", new Integer(155));
	RGBtoname.put("205 155 155", "rosybrown3");

	nameToRed.put("rosybrown4", new Integer(139));
	nameToGreen.put("rosybrown4", new Integer(105));
	nameToBlue.put("rosybrown4", new Integer(105));
	RGBtoname.put("139 105 105", "rosybrown4");

	nameToRed.put("indianred1", new Integer(255));
	nameToGreen.put("indianred1", new Integer(106));
	nameToBlue.put("indianred1", new Integer(106));
	RGBtoname.put("255 106 106", "indianred1");

	nameToRed.put("indianred2", new Integer(238));
	nameToGreen.put("indianred2", new Integer(99));
	nameToBlue.put("indianred2", new Integer(99));
	RGBtoname.put("238 99 99", "indianred2");

	nameToRed.put("indianred3", new Integer(205));
	nameToGreen.put("indianred3", new Integer(85));
	nameToBlue.put("indianred3", new Integer(85));
	RGBtoname.put("205 85 85", "indianred3");

	nameToRed.put("indianred4", new Integer(139));
	nameToGreen.put("indianred4", new Integer(58));
	nameToBlue.put("indianred4", new Integer(58));
	RGBtoname.put("139 58 58", "indianred4");

	nameToRed.put("sienna1", new Integer(255));
	nameToGreen.put("sienna1", new Integer(130));
	nameToBlue.put("sienna1", new Integer(71));
	RGBtoname.put("255 130 71", "sienna1");

	nameToRed.put("sienna2", new Integer(238));
	nameToGreen.put("sienna2", new Integer(121));
	nameToBlue.put("sienna2", new Integer(66));
	RGBtoname.put("238 121 66", "sienna2");

	nameToRed.put("sienna3", new Integer(205));
	nameToGreen.put("sienna3", new Integer(104));
	nameToBlue.put("sienna3", new Integer(57));
	RGBtoname.put("205 104 57", "sienna3");

	nameToRed.put("sienna4", new Integer(139));
	nameToGreen.put("sienna4", new Integer(71));
	nameToBlue.put("sienna4", new Integer(38));
	RGBtoname.put("139 71 38", "sienna4");

	nameToRed.put("burlywood1", new Integer(255));
	nameToGreen.put("burlywood1", new Integer(211));
	nameToBlue.put("burlywood1", new Integer(155));
	RGBtoname.put("255 211 155", "burlywood1");

	nameToRed.put("burlywood2", new Integer(238));
	nameToGreen.put("burlywood2", new Integer(197));
	nameToBlue.put("burlywood2", new Integer(145));
	RGBtoname.put("238 197 145", "burlywood2");

	nameToRed.put("burlywood3", new Integer(205));
	nameToGreen.put("burlywood3", new Integer(170));
	nameToBlue.put("burlywood3", new Integer(125));
	RGBtoname.put("205 170 125", "burlywood3");

	nameToRed.put("burlywood4", new Integer(139));
	nameToGreen.put("burlywood4", new Integer(115));
	nameToBlue.put("burlywood4", new Integer(85));
	RGBtoname.put("139 115 85", "burlywood4");

	nameToRed.put("wheat1", new Integer(255));
	nameToGreen.put("wheat1", new Integer(231));
	nameToBlue.put("wheat1", new Integer(186));
	RGBtoname.put("255 231 186", "wheat1");

	nameToRed.put("wheat2", new Integer(238));
	nameToGreen.put("wheat2", new Integer(216));
	nameToBlue.put("wheat2", new Integer(174));
	RGBtoname.put("238 216 174", "wheat2");

	nameToRed.put("wheat3", new Integer(205));
	nameToGreen.put("wheat3", new Integer(186));
	nameToBlue.put("wheat3", new Integer(150));
	RGBtoname.put("205 186 150", "wheat3");

	nameToRed.put("wheat4", new Integer(139));
	nameToGreen.put("wheat4", new Integer(126));
	nameToBlue.put("wheat4", new Integer(102));
	RGBtoname.put("139 126 102", "wheat4");

	nameToRed.put("tan1", new Integer(255));
	nameToGreen.put("tan1", new Integer(165));
	nameToBlue.put("tan1", new Integer(79));
	RGBtoname.put("255 165 79", "tan1");

	nameToRed.put("tan2", new Integer(238));
	nameToGreen.put("tan2", new Integer(154));
	nameToBlue.put("tan2", new Integer(73));
	RGBtoname.put("238 154 73", "tan2");

	// tan3 stores 205 133 63, peru's triple, and takes over that key, so name(color("peru"))
	// reports "tan3".
	nameToRed.put("tan3", new Integer(205));
	nameToGreen.put("tan3", new Integer(133));
	nameToBlue.put("tan3", new Integer(63));
	RGBtoname.put("205 133 63", "tan3");

	nameToRed.put("tan4", new Integer(139));
	nameToGreen.put("tan4", new Integer(90));
	nameToBlue.put("tan4", new Integer(43));
	RGBtoname.put("139 90 43", "tan4");

	nameToRed.put("chocolate1", new Integer(255));
	nameToGreen.put("chocolate1", new Integer(127));
	nameToBlue.put("chocolate1", new Integer(36));
	RGBtoname.put("255 127 36", "chocolate1");

	nameToRed.put("chocolate2", new Integer(238));
	nameToGreen.put("chocolate2", new Integer(118));
	nameToBlue.put("chocolate2", new Integer(33));
	RGBtoname.put("238 118 33", "chocolate2");

	nameToRed.put("chocolate3", new Integer(205));
	nameToGreen.put("chocolate3", new Integer(102));
	nameToBlue.put("chocolate3", new Integer(29));
	RGBtoname.put("205 102 29", "chocolate3");

	// chocolate4 stores 139 69 19, saddlebrown's triple, and takes over that key.
	nameToRed.put("chocolate4", new Integer(139));
	nameToGreen.put("chocolate4", new Integer(69));
	nameToBlue.put("chocolate4", new Integer(19));
	RGBtoname.put("139 69 19", "chocolate4");

	nameToRed.put("firebrick1", new Integer(255));
	nameToGreen.put("firebrick1", new Integer(48));
	nameToBlue.put("firebrick1", new Integer(48));
	RGBtoname.put("255 48 48", "firebrick1");

	nameToRed.put("firebrick2", new Integer(238));
	nameToGreen.put("firebrick2", new Integer(44));
	nameToBlue.put("firebrick2", new Integer(44));
	RGBtoname.put("238 44 44", "firebrick2");

	nameToRed.put("firebrick3", new Integer(205));
	nameToGreen.put("firebrick3", new Integer(38));
	nameToBlue.put("firebrick3", new Integer(38));
	RGBtoname.put("205 38 38", "firebrick3");

	nameToRed.put("firebrick4", new Integer(139));
	nameToGreen.put("firebrick4", new Integer(26));
	nameToBlue.put("firebrick4", new Integer(26));
	RGBtoname.put("139 26 26", "firebrick4");

	nameToRed.put("brown1", new Integer(255));
	nameToGreen.put("brown1", new Integer(64));
	nameToBlue.put("brown1", new Integer(64));
	RGBtoname.put("255 64 64", "brown1");

	nameToRed.put("brown2", new Integer(238));
	nameToGreen.put("brown2", new Integer(59));
	nameToBlue.put("brown2", new Integer(59));
	RGBtoname.put("238 59 59", "brown2");

	nameToRed.put("brown3", new Integer(205));
	nameToGreen.put("brown3", new Integer(51));
	nameToBlue.put("brown3", new Integer(51));
	RGBtoname.put("205 51 51", "brown3");

	nameToRed.put("brown4", new Integer(139));
	nameToGreen.put("brown4", new Integer(35));
	nameToBlue.put("brown4", new Integer(35));
	RGBtoname.put("139 35 35", "brown4");

	nameToRed.put("salmon1", new Integer(255));
	nameToGreen.put("salmon1", new Integer(140));
	nameToBlue.put("salmon1", new Integer(105));
	RGBtoname.put("255 140 105", "salmon1");

	nameToRed.put("salmon2", new Integer(238));
	nameToGreen.put("salmon2", new Integer(130));
	nameToBlue.put("salmon2", new Integer(98));
	RGBtoname.put("238 130 98", "salmon2");

	nameToRed.put("salmon3", new Integer(205));
	nameToGreen.put("salmon3", new Integer(112));
	nameToBlue.put("salmon3", new Integer(84));
	RGBtoname.put("205 112 84", "salmon3");

	nameToRed.put("salmon4", new Integer(139));
	nameToGreen.put("salmon4", new Integer(76));
	nameToBlue.put("salmon4", new Integer(57));
	RGBtoname.put("139 76 57", "salmon4");

	nameToRed.put("lightsalmon1", new Integer(255));
	nameToGreen.put("lightsalmon1", new Integer(160));
	nameToBlue.put("lightsalmon1", new Integer(122));
	RGBtoname.put("255 160 122", "lightsalmon1");

	nameToRed.put("lightsalmon2", new Integer(238));
	nameToGreen.put("lightsalmon2", new Integer(149));
	nameToBlue.put("lightsalmon2", new Integer(114));
	RGBtoname.put("238 149 114", "lightsalmon2");

	nameToRed.put("lightsalmon3", new Integer(205));
	nameToGreen.put("lightsalmon3", new Integer(129));
	nameToBlue.put("lightsalmon3", new Integer(98));
	RGBtoname.put("205 129 98", "lightsalmon3");

	nameToRed.put("lightsalmon4", new Integer(139));
	nameToGreen.put("lightsalmon4", new Integer(87));
	nameToBlue.put("lightsalmon4", new Integer(66));
	RGBtoname.put("139 87 66", "lightsalmon4");

	// orange1 repeats 255 165 0; orange2 to orange4 keep blue at 0 while red and green step down.
	nameToRed.put("orange1", new Integer(255));
	nameToGreen.put("orange1", new Integer(165));
	nameToBlue.put("orange1", new Integer(0));
	RGBtoname.put("255 165 0", "orange1");

	nameToRed.put("orange2", new Integer(238));
	nameToGreen.put("orange2", new Integer(154));
	nameToBlue.put("orange2", new Integer(0));
	RGBtoname.put("238 154 0", "orange2");

	nameToRed.put("orange3", new Integer(205));
	nameToGreen.put("orange3", new Integer(133));
	nameToBlue.put("orange3", new Integer(0));
	RGBtoname.put("205 133 0", "orange3");

	nameToRed.put("orange4", new Integer(139));
	nameToGreen.put("orange4", new Integer(90));
	nameToBlue.put("orange4", new Integer(0));
	RGBtoname.put("139 90 0", "orange4");

	nameToRed.put("darkorange1", new Integer(255));
	nameToGreen.put("darkorange1", new Integer(127));
	nameToBlue.put("darkorange1", new Integer(0));
	RGBtoname.put("255 127 0", "darkorange1");

	nameToRed.put("darkorange2", new Integer(238));
	nameToGreen.put("darkorange2", new Integer(118));
	nameToBlue.put("darkorange2", new Integer(0));
	RGBtoname.put("238 118 0", "darkorange2");

	nameToRed.put("darkorange3", new Integer(205));
	nameToGreen.put("darkorange3", new Integer(102));
	nameToBlue.put("darkorange3", new Integer(0));
	RGBtoname.put("205 102 0", "darkorange3");

	nameToRed.put("darkorange4", new Integer(139));
	nameToGreen.put("darkorange4", new Integer(69));
	nameToBlue.put("darkorange4", new Integer(0));
	RGBtoname.put("139 69 0", "darkorange4");

	nameToRed.put("coral1", new Integer(255));
	nameToGreen.put("coral1", new Integer(114));
	nameToBlue.put("coral1", new Integer(86));
	RGBtoname.put("255 114 86", "coral1");

	nameToRed.put("coral2", new Integer(238));
	nameToGreen.put("coral2", new Integer(106));
	nameToBlue.put("coral2", new Integer(80));
	RGBtoname.put("238 106 80", "coral2");

	nameToRed.put("coral3", new Integer(205));
	nameToGreen.put("coral3", new Integer(91));
	nameToBlue.put("coral3", new Integer(69));
	RGBtoname.put("205 91 69", "coral3");

	nameToRed.put("coral4", new Integer(139));
	nameToGreen.put("coral4", new Integer(62));
	nameToBlue.put("coral4", new Integer(47));
	RGBtoname.put("139 62 47", "coral4");

	nameToRed.put("tomato1", new Integer(255));
	nameToGreen.put("tomato1", new Integer(99));
	nameToBlue.put("tomato1", new Integer(71));
	RGBtoname.put("255 99 71", "tomato1");

	nameToRed.put("tomato2", new Integer(238));
	nameToGreen.put("tomato2", new Integer(92));
	nameToBlue.put("tomato2", new Integer(66));
	RGBtoname.put("238 92 66", "tomato2");

	nameToRed.put("tomato3", new Integer(205));
	nameToGreen.put("tomato3", new Integer(79));
	nameToBlue.put("tomato3", new Integer(57));
	RGBtoname.put("205 79 57", "tomato3");

	nameToRed.put("tomato4", new Integer(139));
	nameToGreen.put("tomato4", new Integer(54));
	nameToBlue.put("tomato4", new Integer(38));
	RGBtoname.put("139 54 38", "tomato4");

	nameToRed.put("orangered1", new Integer(255));
	nameToGreen.put("orangered1", new Integer(69));
	nameToBlue.put("orangered1", new Integer(0));
	RGBtoname.put("255 69 0", "orangered1");

	nameToRed.put("orangered2", new Integer(238));
	nameToGreen.put("orangered2", new Integer(64));
	nameToBlue.put("orangered2", new Integer(0));
	RGBtoname.put("238 64 0", "orangered2");

	nameToRed.put("orangered3", new Integer(205));
	nameToGreen.put("orangered3", new Integer(55));
	nameToBlue.put("orangered3", new Integer(0));
	RGBtoname.put("205 55 0", "orangered3");

	nameToRed.put("orangered4", new Integer(139));
	nameToGreen.put("orangered4", new Integer(37));
	nameToBlue.put("orangered4", new Integer(0));
	RGBtoname.put("139 37 0", "orangered4");

	// red1 repeats 255 0 0 and keeps it, so name(Color.RED) is "red1".
	nameToRed.put("red1", new Integer(255));
	nameToGreen.put("red1", new Integer(0));
	nameToBlue.put("red1", new Integer(0));
	RGBtoname.put("255 0 0", "red1");

	nameToRed.put("red2", new Integer(238));
	nameToGreen.put("red2", new Integer(0));
	nameToBlue.put("red2", new Integer(0));
	RGBtoname.put("238 0 0", "red2");

	nameToRed.put("red3", new Integer(205));
	nameToGreen.put("red3", new Integer(0));
	nameToBlue.put("red3", new Integer(0));
	RGBtoname.put("205 0 0", "red3");

	// red4's key, "139 0 0", is written again by darkred near the end of setup(), so name() never
	// reports "red4".
	nameToRed.put("red4", new Integer(139));
	nameToGreen.put("red4", new Integer(0));
	nameToBlue.put("red4", new Integer(0));
	RGBtoname.put("139 0 0", "red4");

	nameToRed.put("deeppink1", new Integer(255));
	nameToGreen.put("deeppink1", new Integer(20));
	nameToBlue.put("deeppink1", new Integer(147));
	RGBtoname.put("255 20 147", "deeppink1");

	nameToRed.put("deeppink2", new Integer(238));
	nameToGreen.put("deeppink2", new Integer(18));
	nameToBlue.put("deeppink2", new Integer(137));
	RGBtoname.put("238 18 137", "deeppink2");

	nameToRed.put("deeppink3", new Integer(205));
	nameToGreen.put("deeppink3", new Integer(16));
	nameToBlue.put("deeppink3", new Integer(118));
	RGBtoname.put("205 16 118", "deeppink3");

	nameToRed.put("deeppink4", new Integer(139));
	nameToGreen.put("deeppink4", new Integer(10));
	nameToBlue.put("deeppink4", new Integer(80));
	RGBtoname.put("139 10 80", "deeppink4");

	nameToRed.put("hotpink1", new Integer(255));
	nameToGreen.put("hotpink1", new Integer(110));
	nameToBlue.put("hotpink1", new Integer(180));
	RGBtoname.put("255 110 180", "hotpink1");

	nameToRed.put("hotpink2", new Integer(238));
	nameToGreen.put("hotpink2", new Integer(106));
	nameToBlue.put("hotpink2", new Integer(167));
	RGBtoname.put("238 106 167", "hotpink2");

	nameToRed.put("hotpink3", new Integer(205));
	nameToGreen.put("hotpink3", new Integer(96));
	nameToBlue.put("hotpink3", new Integer(144));
	RGBtoname.put("205 96 144", "hotpink3");

	nameToRed.put("hotpink4", new Integer(139));
	nameToGreen.put("hotpink4", new Integer(58));
	nameToBlue.put("hotpink4", new Integer(98));
	RGBtoname.put("139 58 98", "hotpink4");

	// In the pink and purple families from deeppink onward, every suffix-1 variant except
	// deeppink1 brings a new triple. For example, pink1 is 255 181 197 against pink's 255 192 203,
	// so the base names keep their keys.
	nameToRed.put("pink1", new Integer(255));
	nameToGreen.put("pink1", new Integer(181));
	nameToBlue.put("pink1", new Integer(197));
	RGBtoname.put("255 181 197", "pink1");

	nameToRed.put("pink2", new Integer(238));
	nameToGreen.put("pink2", new Integer(169));
	nameToBlue.put("pink2", new Integer(184));
	RGBtoname.put("238 169 184", "pink2");

	nameToRed.put("pink3", new Integer(205));
	nameToGreen.put("pink3", new Integer(145));
	nameToBlue.put("pink3", new Integer(158));
	RGBtoname.put("205 145 158", "pink3");

	nameToRed.put("pink4", new Integer(139));
	nameToGreen.put("pink4", new Integer(99));
	nameToBlue.put("pink4", new Integer(108));
	RGBtoname.put("139 99 108", "pink4");

	nameToRed.put("lightpink1", new Integer(255));
	nameToGreen.put("lightpink1", new Integer(174));
	nameToBlue.put("lightpink1", new Integer(185));
	RGBtoname.put("255 174 185", "lightpink1");

	nameToRed.put("lightpink2", new Integer(238));
	nameToGreen.put("lightpink2", new Integer(162));
	nameToBlue.put("lightpink2", new Integer(173));
	RGBtoname.put("238 162 173", "lightpink2");

	nameToRed.put("lightpink3", new Integer(205));
	nameToGreen.put("lightpink3", new Integer(140));
	nameToBlue.put("lightpink3", new Integer(149));
	RGBtoname.put("205 140 149", "lightpink3");

	nameToRed.put("lightpink4", new Integer(139));
	nameToGreen.put("lightpink4", new Integer(95));
	nameToBlue.put("lightpink4", new Integer(101));
	RGBtoname.put("139 95 101", "lightpink4");

	nameToRed.put("palevioletred1", new Integer(255));
	nameToGreen.put("palevioletred1", new Integer(130));
	nameToBlue.put("palevioletred1", new Integer(171));
	RGBtoname.put("255 130 171", "palevioletred1");

	nameToRed.put("palevioletred2", new Integer(238));
	nameToGreen.put("palevioletred2", new Integer(121));
	nameToBlue.put("palevioletred2", new Integer(159));
	RGBtoname.put("238 121 159", "palevioletred2");

	nameToRed.put("palevioletred3", new Integer(205));
	nameToGreen.put("palevioletred3", new Integer(104));
	nameToBlue.put("palevioletred3", new Integer(137));
	RGBtoname.put("205 104 137", "palevioletred3");

	nameToRed.put("palevioletred4", new Integer(139));
	nameToGreen.put("palevioletred4", new Integer(71));
	nameToBlue.put("palevioletred4", new Integer(93));
	RGBtoname.put("139 71 93", "palevioletred4");

	nameToRed.put("maroon1", new Integer(255));
	nameToGreen.put("maroon1", new Integer(52));
	nameToBlue.put("maroon1", new Integer(179));
	RGBtoname.put("255 52 179", "maroon1");

	nameToRed.put("maroon2", new Integer(238));
	nameToGreen.put("maroon2", new Integer(48));
	nameToBlue.put("maroon2", new Integer(167));
	RGBtoname.put("238 48 167", "maroon2");

	nameToRed.put("maroon3", new Integer(205));
	nameToGreen.put("maroon3", new Integer(41));
	nameToBlue.put("maroon3", new Integer(144));
	RGBtoname.put("205 41 144", "maroon3");

	nameToRed.put("maroon4", new Integer(139));
	nameToGreen.put("maroon4", new Integer(28));
	nameToBlue.put("maroon4", new Integer(98));
	RGBtoname.put("139 28 98", "maroon4");

	nameToRed.put("violetred1", new Integer(255));
	nameToGreen.put("violetred1", new Integer(62));
	nameToBlue.put("violetred1", new Integer(150));
	RGBtoname.put("255 62 150", "violetred1");

	nameToRed.put("violetred2", new Integer(238));
	nameToGreen.put("violetred2", new Integer(58));
	nameToBlue.put("violetred2", new Integer(140));
	RGBtoname.put("238 58 140", "violetred2");

	nameToRed.put("violetred3", new Integer(205));
	nameToGreen.put("violetred3", new Integer(50));
	nameToBlue.put("violetred3", new Integer(120));
	RGBtoname.put("205 50 120", "violetred3");

	nameToRed.put("violetred4", new Integer(139));
	nameToGreen.put("violetred4", new Integer(34));
	nameToBlue.put("violetred4", new Integer(82));
	RGBtoname.put("139 34 82", "violetred4");

	// magenta1 repeats 255 0 255 and keeps that key to the end.
	nameToRed.put("magenta1", new Integer(255));
	nameToGreen.put("magenta1", new Integer(0));
	nameToBlue.put("magenta1", new Integer(255));
	RGBtoname.put("255 0 255", "magenta1");

	nameToRed.put("magenta2", new Integer(238));
	nameToGreen.put("magenta2", new Integer(0));
	nameToBlue.put("magenta2", new Integer(238));
	RGBtoname.put("238 0 238", "magenta2");

	nameToRed.put("magenta3", new Integer(205));
	nameToGreen.put("magenta3", new Integer(0));
	nameToBlue.put("magenta3", new Integer(205));
	RGBtoname.put("205 0 205", "magenta3");

	// magenta4's 139 0 139 is written again by darkmagenta near the end, so name() reports
	// "darkmagenta" for it.
	nameToRed.put("magenta4", new Integer(139));
	nameToGreen.put("magenta4", new Integer(0));
	nameToBlue.put("magenta4", new Integer(139));
	RGBtoname.put("139 0 139", "magenta4");

	nameToRed.put("orchid1", new Integer(255));
	nameToGreen.put("orchid1", new Integer(131));
	nameToBlue.put("orchid1", new Integer(250));
	RGBtoname.put("255 131 250", "orchid1");

	nameToRed.put("orchid2", new Integer(238));
	nameToGreen.put("orchid2", new Integer(122));
	nameToBlue.put("orchid2", new Integer(233));
	RGBtoname.put("238 122 233", "orchid2");

	nameToRed.put("orchid3", new Integer(205));
	nameToGreen.put("orchid3", new Integer(105));
	nameToBlue.put("orchid3", new Integer(201));
	RGBtoname.put("205 105 201", "orchid3");

	nameToRed.put("orchid4", new Integer(139));
	nameToGreen.put("orchid4", new Integer(71));
	nameToBlue.put("orchid4", new Integer(137));
	RGBtoname.put("139 71 137", "orchid4");

	nameToRed.put("plum1", new Integer(255));
	nameToGreen.put("plum1", new Integer(187));
	nameToBlue.put("plum1", new Integer(255));
	RGBtoname.put("255 187 255", "plum1");

	nameToRed.put("plum2", new Integer(238));
	nameToGreen.put("plum2", new Integer(174));
	nameToBlue.put("plum2", new Integer(238));
	RGBtoname.put("238 174 238", "plum2");

	nameToRed.put("plum3", new Integer(205));
	nameToGreen.put("plum3", new Integer(150));
	nameToBlue.put("plum3", new Integer(205));
	RGBtoname.put("205 150 205", "plum3");

	nameToRed.put("plum4", new Integer(139));
	nameToGreen.put("plum4", new Integer(102));
	nameToBlue.put("plum4", new Integer(139));
	RGBtoname.put("139 102 139", "plum4");

	nameToRed.put("mediumorchid1", new Integer(224));
	nameToGreen.put("mediumorchid1", new Integer(102));
	nameToBlue.put("mediumorchid1", new Integer(255));
	RGBtoname.put("224 102 255", "mediumorchid1");

	nameToRed.put("mediumorchid2", new Integer(209));
	nameToGreen.put("mediumorchid2", new Integer(95));
	nameToBlue.put("mediumorchid2", new Integer(238));
	RGBtoname.put("209 95 238", "mediumorchid2");

	nameToRed.put("mediumorchid3", new Integer(180));
	nameToGreen.put("mediumorchid3", new Integer(82));
	nameToBlue.put("mediumorchid3", new Integer(205));
	RGBtoname.put("180 82 205", "mediumorchid3");

	nameToRed.put("mediumorchid4", new Integer(122));
	nameToGreen.put("mediumorchid4", new Integer(55));
	nameToBlue.put("mediumorchid4", new Integer(139));
	RGBtoname.put("122 55 139", "mediumorchid4");

	nameToRed.put("darkorchid1", new Integer(191));
	nameToGreen.put("darkorchid1", new Integer(62));
	nameToBlue.put("darkorchid1", new Integer(255));
	RGBtoname.put("191 62 255", "darkorchid1");

	nameToRed.put("darkorchid2", new Integer(178));
	nameToGreen.put("darkorchid2", new Integer(58));
	nameToBlue.put("darkorchid2", new Integer(238));
	RGBtoname.put("178 58 238", "darkorchid2");

	nameToRed.put("darkorchid3", new Integer(154));
	nameToGreen.put("darkorchid3", new Integer(50));
	nameToBlue.put("darkorchid3", new Integer(205));
	RGBtoname.put("154 50 205", "darkorchid3");

	nameToRed.put("darkorchid4", new Integer(104));
	nameToGreen.put("darkorchid4", new Integer(34));
	nameToBlue.put("darkorchid4", new Integer(139));
	RGBtoname.put("104 34 139", "darkorchid4");

	nameToRed.put("purple1", new Integer(155));
	nameToGreen.put("purple1", new Integer(48));
	nameToBlue.put("purple1", new Integer(255));
	RGBtoname.put("155 48 255", "purple1");

	nameToRed.put("purple2", new Integer(145));
	nameToGreen.put("purple2", new Integer(44));
	nameToBlue.put("purple2", new Integer(238));
	RGBtoname.put("145 44 238", "purple2");

	nameToRed.put("purple3", new Integer(125));
	nameToGreen.put("purple3", new Integer(38));
	nameToBlue.put("purple3", new Integer(205));
	RGBtoname.put("125 38 205", "purple3");

	nameToRed.put("purple4", new Integer(85));
	nameToGreen.put("purple4", new Integer(26));
	nameToBlue.put("purple4", new Integer(139));
	RGBtoname.put("85 26 139", "purple4");

	nameToRed.put("mediumpurple1", new Integer(171));
	nameToGreen.put("mediumpurple1", new Integer(130));
	nameToBlue.put("mediumpurple1", new Integer(255));
	RGBtoname.put("171 130 255", "mediumpurple1");

	nameToRed.put("mediumpurple2", new Integer(159));
	nameToGreen.put("mediumpurple2", new Integer(121));
	nameToBlue.put("mediumpurple2", new Integer(238));
	RGBtoname.put("159 121 238", "mediumpurple2");

	nameToRed.put("mediumpurple3", new Integer(137));
	nameToGreen.put("mediumpurple3", new Integer(104));
	nameToBlue.put("mediumpurple3", new Integer(205));
	RGBtoname.put("137 104 205", "mediumpurple3");

	nameToRed.put("mediumpurple4", new Integer(93));
	nameToGreen.put("mediumpurple4", new Integer(71));
	nameToBlue.put("mediumpurple4", new Integer(139));
	RGBtoname.put("93 71 139", "mediumpurple4");

	nameToRed.put("thistle1", new Integer(255));
	nameToGreen.put("thistle1", new Integer(225));
	nameToBlue.put("thistle1", new Integer(255));
	RGBtoname.put("255 225 255", "thistle1");

	nameToRed.put("thistle2", new Integer(238));
	nameToGreen.put("thistle2", new Integer(210));
	nameToBlue.put("thistle2", new Integer(238));
	RGBtoname.put("238 210 238", "thistle2");

	nameToRed.put("thistle3", new Integer(205));
	nameToGreen.put("thistle3", new Integer(181));
	nameToBlue.put("thistle3", new Integer(205));
	RGBtoname.put("205 181 205", "thistle3");

	nameToRed.put("thistle4", new Integer(139));
	nameToGreen.put("thistle4", new Integer(123));
	nameToBlue.put("thistle4", new Integer(139));
	RGBtoname.put("139 123 139", "thistle4");

	// The numbered ramp runs from 0 to 100 in both spellings, gray first and grey second at each
	// level, so name() reports the grey spelling for every level. Levels rise by 2 or 3 per step,
	// from 0 at gray0 to 255 at gray100.
	nameToRed.put("gray0", new Integer(0));
	nameToGreen.put("gray0", new Integer(0));
	nameToBlue.put("gray0", new Integer(0));
	// gray0 takes over "0 0 0" from black, and grey0 in the next block takes it over in turn.
	RGBtoname.put("0 0 0", "gray0");

	nameToRed.put("grey0", new Integer(0));
	nameToGreen.put("grey0", new Integer(0));
	nameToBlue.put("grey0", new Integer(0));
	// grey0 is the last writer of "0 0 0", so name(Color.BLACK) returns "grey0".
	RGBtoname.put("0 0 0", "grey0");

	nameToRed.put("gray1", new Integer(3));
	nameToGreen.put("gray1", new Integer(3));
	nameToBlue.put("gray1", new Integer(3));
	RGBtoname.put("3 3 3", "gray1");

	nameToRed.put("grey1", new Integer(3));
	nameToGreen.put("grey1", new Integer(3));
	nameToBlue.put("grey1", new Integer(3));
	RGBtoname.put("3 3 3", "grey1");

	nameToRed.put("gray2", new Integer(5));
	nameToGreen.put("gray2", new Integer(5));
	nameToBlue.put("gray2", new Integer(5));
	RGBtoname.put("5 5 5", "gray2");

	nameToRed.put("grey2", new Integer(5));
	nameToGreen.put("grey2", new Integer(5));
	nameToBlue.put("grey2", new Integer(5));
	RGBtoname.put("5 5 5", "grey2");

	nameToRed.put("gray3", new Integer(8));
	nameToGreen.put("gray3", new Integer(8));
	nameToBlue.put("gray3", new Integer(8));
	RGBtoname.put("8 8 8", "gray3");

	nameToRed.put("grey3", new Integer(8));
	nameToGreen.put("grey3", new Integer(8));
	nameToBlue.put("grey3", new Integer(8));
	RGBtoname.put("8 8 8", "grey3");

	nameToRed.put("gray4", new Integer(10));
	nameToGreen.put("gray4", new Integer(10));
	nameToBlue.put("gray4", new Integer(10));
	RGBtoname.put("10 10 10", "gray4");

	nameToRed.put("grey4", new Integer(10));
	nameToGreen.put("grey4", new Integer(10));
	nameToBlue.put("grey4", new Integer(10));
	RGBtoname.put("10 10 10", "grey4");

	nameToRed.put("gray5", new Integer(13));
	nameToGreen.put("gray5", new Integer(13));
	nameToBlue.put("gray5", new Integer(13));
	RGBtoname.put("13 13 13", "gray5");

	nameToRed.put("grey5", new Integer(13));
	nameToGreen.put("grey5", new Integer(13));
	nameToBlue.put("grey5", new Integer(13));
	RGBtoname.put("13 13 13", "grey5");

	nameToRed.put("gray6", new Integer(15));
	nameToGreen.put("gray6", new Integer(15));
	nameToBlue.put("gray6", new Integer(15));
	RGBtoname.put("15 15 15", "gray6");

	nameToRed.put("grey6", new Integer(15));
	nameToGreen.put("grey6", new Integer(15));
	nameToBlue.put("grey6", new Integer(15));
	RGBtoname.put("15 15 15", "grey6");

	nameToRed.put("gray7", new Integer(18));
	nameToGreen.put("gray7", new Integer(18));
	nameToBlue.put("gray7", new Integer(18));
	RGBtoname.put("18 18 18", "gray7");

	nameToRed.put("grey7", new Integer(18));
	nameToGreen.put("grey7", new Integer(18));
	nameToBlue.put("grey7", new Integer(18));
	RGBtoname.put("18 18 18", "grey7");

	nameToRed.put("gray8", new Integer(20));
	nameToGreen.put("gray8", new Integer(20));
	nameToBlue.put("gray8", new Integer(20));
	RGBtoname.put("20 20 20", "gray8");

	nameToRed.put("grey8", new Integer(20));
	nameToGreen.put("grey8", new Integer(20));
	nameToBlue.put("grey8", new Integer(20));
	RGBtoname.put("20 20 20", "grey8");

	nameToRed.put("gray9", new Integer(23));
	nameToGreen.put("gray9", new Integer(23));
	nameToBlue.put("gray9", new Integer(23));
	RGBtoname.put("23 23 23", "gray9");

	nameToRed.put("grey9", new Integer(23));
	nameToGreen.put("grey9", new Integer(23));
	nameToBlue.put("grey9", new Integer(23));
	RGBtoname.put("23 23 23", "grey9");

	// gray10 is 26 26 26. color("GRAY10") and color("grey10") both resolve to that Color, and
	// name() returns "grey10" for it.
	nameToRed.put("gray10", new Integer(26));
	nameToGreen.put("gray10", new Integer(26));
	nameToBlue.put("gray10", new Integer(26));
	RGBtoname.put("26 26 26", "gray10");

	nameToRed.put("grey10", new Integer(26));
	nameToGreen.put("grey10", new Integer(26));
	nameToBlue.put("grey10", new Integer(26));
	RGBtoname.put("26 26 26", "grey10");

	nameToRed.put("gray11", new Integer(28));
	nameToGreen.put("gray11", new Integer(28));
	nameToBlue.put("gray11", new Integer(28));
	RGBtoname.put("28 28 28", "gray11");

	nameToRed.put("grey11", new Integer(28));
	nameToGreen.put("grey11", new Integer(28));
	nameToBlue.put("grey11", new Integer(28));
	RGBtoname.put("28 28 28", "grey11");

	nameToRed.put("gray12", new Integer(31));
	nameToGreen.put("gray12", new Integer(31));
	nameToBlue.put("gray12", new Integer(31));
	RGBtoname.put("31 31 31", "gray12");

	nameToRed.put("grey12", new Integer(31));
	nameToGreen.put("grey12", new Integer(31));
	nameToBlue.put("grey12", new Integer(31));
	RGBtoname.put("31 31 31", "grey12");

	nameToRed.put("gray13", new Integer(33));
	nameToGreen.put("gray13", new Integer(33));
	nameToBlue.put("gray13", new Integer(33));
	RGBtoname.put("33 33 33", "gray13");

	nameToRed.put("grey13", new Integer(33));
	nameToGreen.put("grey13", new Integer(33));
	nameToBlue.put("grey13", new Integer(33));
	RGBtoname.put("33 33 33", "grey13");

	nameToRed.put("gray14", new Integer(36));
	nameToGreen.put("gray14", new Integer(36));
	nameToBlue.put("gray14", new Integer(36));
	RGBtoname.put("36 36 36", "gray14");

	nameToRed.put("grey14", new Integer(36));
	nameToGreen.put("grey14", new Integer(36));
	nameToBlue.put("grey14", new Integer(36));
	RGBtoname.put("36 36 36", "grey14");

	nameToRed.put("gray15", new Integer(38));
	nameToGreen.put("gray15", new Integer(38));
	nameToBlue.put("gray15", new Integer(38));
	RGBtoname.put("38 38 38", "gray15");

	nameToRed.put("grey15", new Integer(38));
	nameToGreen.put("grey15", new Integer(38));
	nameToBlue.put("grey15", new Integer(38));
	RGBtoname.put("38 38 38", "grey15");

	nameToRed.put("gray16", new Integer(41));
	nameToGreen.put("gray16", new Integer(41));
	nameToBlue.put("gray16", new Integer(41));
	RGBtoname.put("41 41 41", "gray16");

	nameToRed.put("grey16", new Integer(41));
	nameToGreen.put("grey16", new Integer(41));
	nameToBlue.put("grey16", new Integer(41));
	RGBtoname.put("41 41 41", "grey16");

	nameToRed.put("gray17", new Integer(43));
	nameToGreen.put("gray17", new Integer(43));
	nameToBlue.put("gray17", new Integer(43));
	RGBtoname.put("43 43 43", "gray17");

	nameToRed.put("grey17", new Integer(43));
	nameToGreen.put("grey17", new Integer(43));
	nameToBlue.put("grey17", new Integer(43));
	RGBtoname.put("43 43 43", "grey17");

	nameToRed.put("gray18", new Integer(46));
	nameToGreen.put("gray18", new Integer(46));
	nameToBlue.put("gray18", new Integer(46));
	RGBtoname.put("46 46 46", "gray18");

	nameToRed.put("grey18", new Integer(46));
	nameToGreen.put("grey18", new Integer(46));
	nameToBlue.put("grey18", new Integer(46));
	RGBtoname.put("46 46 46", "grey18");

	nameToRed.put("gray19", new Integer(48));
	nameToGreen.put("gray19", new Integer(48));
	nameToBlue.put("gray19", new Integer(48));
	RGBtoname.put("48 48 48", "gray19");

	nameToRed.put("grey19", new Integer(48));
	nameToGreen.put("grey19", new Integer(48));
	nameToBlue.put("grey19", new Integer(48));
	RGBtoname.put("48 48 48", "grey19");

	nameToRed.put("gray20", new Integer(51));
	nameToGreen.put("gray20", new Integer(51));
	nameToBlue.put("gray20", new Integer(51));
	RGBtoname.put("51 51 51", "gray20");

	nameToRed.put("grey20", new Integer(51));
	nameToGreen.put("grey20", new Integer(51));
	nameToBlue.put("grey20", new Integer(51));
	RGBtoname.put("51 51 51", "grey20");

	nameToRed.put("gray21", new Integer(54));
	nameToGreen.put("gray21", new Integer(54));
	nameToBlue.put("gray21", new Integer(54));
	RGBtoname.put("54 54 54", "gray21");

	nameToRed.put("grey21", new Integer(54));
	nameToGreen.put("grey21", new Integer(54));
	nameToBlue.put("grey21", new Integer(54));
	RGBtoname.put("54 54 54", "grey21");

	nameToRed.put("gray22", new Integer(56));
	nameToGreen.put("gray22", new Integer(56));
	nameToBlue.put("gray22", new Integer(56));
	RGBtoname.put("56 56 56", "gray22");

	nameToRed.put("grey22", new Integer(56));
	nameToGreen.put("grey22", new Integer(56));
	nameToBlue.put("grey22", new Integer(56));
	RGBtoname.put("56 56 56", "grey22");

	nameToRed.put("gray23", new Integer(59));
	nameToGreen.put("gray23", new Integer(59));
	nameToBlue.put("gray23", new Integer(59));
	RGBtoname.put("59 59 59", "gray23");

	nameToRed.put("grey23", new Integer(59));
	nameToGreen.put("grey23", new Integer(59));
	nameToBlue.put("grey23", new Integer(59));
	RGBtoname.put("59 59 59", "grey23");

	nameToRed.put("gray24", new Integer(61));
	nameToGreen.put("gray24", new Integer(61));
	nameToBlue.put("gray24", new Integer(61));
	RGBtoname.put("61 61 61", "gray24");

	nameToRed.put("grey24", new Integer(61));
	nameToGreen.put("grey24", new Integer(61));
	nameToBlue.put("grey24", new Integer(61));
	RGBtoname.put("61 61 61", "grey24");

	// gray25 is 64 64 64, the same triple as Color.DARK_GRAY, so name(Color.DARK_GRAY) returns
	// "grey25".
	nameToRed.put("gray25", new Integer(64));
	nameToGreen.put("gray25", new Integer(64));
	nameToBlue.put("gray25", new Integer(64));
	RGBtoname.put("64 64 64", "gray25");

	nameToRed.put("grey25", new Integer(64));
	nameToGreen.put("grey25", new Integer(64));
	nameToBlue.put("grey25", new Integer(64));
	RGBtoname.put("64 64 64", "grey25");

	nameToRed.put("gray26", new Integer(66));
	nameToGreen.put("gray26", new Integer(66));
	nameToBlue.put("gray26", new Integer(66));
	RGBtoname.put("66 66 66", "gray26");

	nameToRed.put("grey26", new Integer(66));
	nameToGreen.put("grey26", new Integer(66));
	nameToBlue.put("grey26", new Integer(66));
	RGBtoname.put("66 66 66", "grey26");

	nameToRed.put("gray27", new Integer(69));
	nameToGreen.put("gray27", new Integer(69));
	nameToBlue.put("gray27", new Integer(69));
	RGBtoname.put("69 69 69", "gray27");

	nameToRed.put("grey27", new Integer(69));
	nameToGreen.put("grey27", new Integer(69));
	nameToBlue.put("grey27", new Integer(69));
	RGBtoname.put("69 69 69", "grey27");

	nameToRed.put("gray28", new Integer(71));
	nameToGreen.put("gray28", new Integer(71));
	nameToBlue.put("gray28", new Integer(71));
	RGBtoname.put("71 71 71", "gray28");

	nameToRed.put("grey28", new Integer(71));
	nameToGreen.put("grey28", new Integer(71));
	nameToBlue.put("grey28", new Integer(71));
	RGBtoname.put("71 71 71", "grey28");

	nameToRed.put("gray29", new Integer(74));
	nameToGreen.put("gray29", new Integer(74));
	nameToBlue.put("gray29", new Integer(74));
	RGBtoname.put("74 74 74", "gray29");

	nameToRed.put("grey29", new Integer(74));
	nameToGreen.put("grey29", new Integer(74));
	nameToBlue.put("grey29", new Integer(74));
	RGBtoname.put("74 74 74", "grey29");

	nameToRed.put("gray30", new Integer(77));
	nameToGreen.put("gray30", new Integer(77));
	nameToBlue.put("gray30", new Integer(77));
	RGBtoname.put("77 77 77", "gray30");

	nameToRed.put("grey30", new Integer(77));
	nameToGreen.put("grey30", new Integer(77));
	nameToBlue.put("grey30", new Integer(77));
	RGBtoname.put("77 77 77", "grey30");

	nameToRed.put("gray31", new Integer(79));
	nameToGreen.put("gray31", new Integer(79));
	nameToBlue.put("gray31", new Integer(79));
	RGBtoname.put("79 79 79", "gray31");

	nameToRed.put("grey31", new Integer(79));
	nameToGreen.put("grey31", new Integer(79));
	nameToBlue.put("grey31", new Integer(79));
	RGBtoname.put("79 79 79", "grey31");

	nameToRed.put("gray32", new Integer(82));
	nameToGreen.put("gray32", new Integer(82));
	nameToBlue.put("gray32", new Integer(82));
	RGBtoname.put("82 82 82", "gray32");

	nameToRed.put("grey32", new Integer(82));
	nameToGreen.put("grey32", new Integer(82));
	nameToBlue.put("grey32", new Integer(82));
	RGBtoname.put("82 82 82", "grey32");

	nameToRed.put("gray33", new Integer(84));
	nameToGreen.put("gray33", new Integer(84));
	nameToBlue.put("gray33", new Integer(84));
	RGBtoname.put("84 84 84", "gray33");

	nameToRed.put("grey33", new Integer(84));
	nameToGreen.put("grey33", new Integer(84));
	nameToBlue.put("grey33", new Integer(84));
	RGBtoname.put("84 84 84", "grey33");

	nameToRed.put("gray34", new Integer(87));
	nameToGreen.put("gray34", new Integer(87));
	nameToBlue.put("gray34", new Integer(87));
	RGBtoname.put("87 87 87", "gray34");

	nameToRed.put("grey34", new Integer(87));
	nameToGreen.put("grey34", new Integer(87));
	nameToBlue.put("grey34", new Integer(87));
	RGBtoname.put("87 87 87", "grey34");

	nameToRed.put("gray35", new Integer(89));
	nameToGreen.put("gray35", new Integer(89));
	nameToBlue.put("gray35", new Integer(89));
	RGBtoname.put("89 89 89", "gray35");

	nameToRed.put("grey35", new Integer(89));
	nameToGreen.put("grey35", new Integer(89));
	nameToBlue.put("grey35", new Integer(89));
	RGBtoname.put("89 89 89", "grey35");

	nameToRed.put("gray36", new Integer(92));
	nameToGreen.put("gray36", new Integer(92));
	nameToBlue.put("gray36", new Integer(92));
	RGBtoname.put("92 92 92", "gray36");

	nameToRed.put("grey36", new Integer(92));
	nameToGreen.put("grey36", new Integer(92));
	nameToBlue.put("grey36", new Integer(92));
	RGBtoname.put("92 92 92", "grey36");

	nameToRed.put("gray37", new Integer(94));
	nameToGreen.put("gray37", new Integer(94));
	nameToBlue.put("gray37", new Integer(94));
	RGBtoname.put("94 94 94", "gray37");

	nameToRed.put("grey37", new Integer(94));
	nameToGreen.put("grey37", new Integer(94));
	nameToBlue.put("grey37", new Integer(94));
	RGBtoname.put("94 94 94", "grey37");

	nameToRed.put("gray38", new Integer(97));
	nameToGreen.put("gray38", new Integer(97));
	nameToBlue.put("gray38", new Integer(97));
	RGBtoname.put("97 97 97", "gray38");

	nameToRed.put("grey38", new Integer(97));
	nameToGreen.put("grey38", new Integer(97));
	nameToBlue.put("grey38", new Integer(97));
	RGBtoname.put("97 97 97", "grey38");

	nameToRed.put("gray39", new Integer(99));
	nameToGreen.put("gray39", new Integer(99));
	nameToBlue.put("gray39", new Integer(99));
	RGBtoname.put("99 99 99", "gray39");

	nameToRed.put("grey39", new Integer(99));
	nameToGreen.put("grey39", new Integer(99));
	nameToBlue.put("grey39", new Integer(99));
	RGBtoname.put("99 99 99", "grey39");

	nameToRed.put("gray40", new Integer(102));
	nameToGreen.put("gray40", new Integer(102));
	nameToBlue.put("gray40", new Integer(102));
	RGBtoname.put("102 102 102", "gray40");

	nameToRed.put("grey40", new Integer(102));
	nameToGreen.put("grey40", new Integer(102));
	nameToBlue.put("grey40", new Integer(102));
	RGBtoname.put("102 102 102", "grey40");

	// gray41 is 105 105 105, dimgray's triple, and takes over its key; grey41 then takes it from
	// gray41.
	nameToRed.put("gray41", new Integer(105));
	nameToGreen.put("gray41", new Integer(105));
	nameToBlue.put("gray41", new Integer(105));
	RGBtoname.put("105 105 105", "gray41");

	nameToRed.put("grey41", new Integer(105));
	nameToGreen.put("grey41", new Integer(105));
	nameToBlue.put("grey41", new Integer(105));
	RGBtoname.put("105 105 105", "grey41");

	nameToRed.put("gray42", new Integer(107));
	nameToGreen.put("gray42", new Integer(107));
	nameToBlue.put("gray42", new Integer(107));
	RGBtoname.put("107 107 107", "gray42");

	nameToRed.put("grey42", new Integer(107));
	nameToGreen.put("grey42", new Integer(107));
	nameToBlue.put("grey42", new Integer(107));
	RGBtoname.put("107 107 107", "grey42");

	nameToRed.put("gray43", new Integer(110));
	nameToGreen.put("gray43", new Integer(110));
	nameToBlue.put("gray43", new Integer(110));
	RGBtoname.put("110 110 110", "gray43");

	nameToRed.put("grey43", new Integer(110));
	nameToGreen.put("grey43", new Integer(110));
	nameToBlue.put("grey43", new Integer(110));
	RGBtoname.put("110 110 110", "grey43");

	nameToRed.put("gray44", new Integer(112));
	nameToGreen.put("gray44", new Integer(112));
	nameToBlue.put("gray44", new Integer(112));
	RGBtoname.put("112 112 112", "gray44");

	nameToRed.put("grey44", new Integer(112));
	nameToGreen.put("grey44", new Integer(112));
	nameToBlue.put("grey44", new Integer(112));
	RGBtoname.put("112 112 112", "grey44");

	nameToRed.put("gray45", new Integer(115));
	nameToGreen.put("gray45", new Integer(115));
	nameToBlue.put("gray45", new Integer(115));
	RGBtoname.put("115 115 115", "gray45");

	nameToRed.put("grey45", new Integer(115));
	nameToGreen.put("grey45", new Integer(115));
	nameToBlue.put("grey45", new Integer(115));
	RGBtoname.put("115 115 115", "grey45");

	nameToRed.put("gray46", new Integer(117));
	nameToGreen.put("gray46", new Integer(117));
	nameToBlue.put("gray46", new Integer(117));
	RGBtoname.put("117 117 117", "gray46");

	nameToRed.put("grey46", new Integer(117));
	nameToGreen.put("grey46", new Integer(117));
	nameToBlue.put("grey46", new Integer(117));
	RGBtoname.put("117 117 117", "grey46");

	nameToRed.put("gray47", new Integer(120));
	nameToGreen.put("gray47", new Integer(120));
	nameToBlue.put("gray47", new Integer(120));
	RGBtoname.put("120 120 120", "gray47");

	nameToRed.put("grey47", new Integer(120));
	nameToGreen.put("grey47", new Integer(120));
	nameToBlue.put("grey47", new Integer(120));
	RGBtoname.put("120 120 120", "grey47");

	nameToRed.put("gray48", new Integer(122));
	nameToGreen.put("gray48", new Integer(122));
	nameToBlue.put("gray48", new Integer(122));
	RGBtoname.put("122 122 122", "gray48");

	nameToRed.put("grey48", new Integer(122));
	nameToGreen.put("grey48", new Integer(122));
	nameToBlue.put("grey48", new Integer(122));
	RGBtoname.put("122 122 122", "grey48");

	nameToRed.put("gray49", new Integer(125));
	nameToGreen.put("gray49", new Integer(125));
	nameToBlue.put("gray49", new Integer(125));
	RGBtoname.put("125 125 125", "gray49");

	nameToRed.put("grey49", new Integer(125));
	nameToGreen.put("grey49", new Integer(125));
	nameToBlue.put("grey49", new Integer(125));
	RGBtoname.put("125 125 125", "grey49");

	// gray50 is 127 and gray51 is 130. Color.GRAY, 128 128 128, lies between them and is not
	// registered, so name(Color.GRAY) falls back to toString().
	nameToRed.put("gray50", new Integer(127));
	nameToGreen.put("gray50", new Integer(127));
	nameToBlue.put("gray50", new Integer(127));
	RGBtoname.put("127 127 127", "gray50");

	nameToRed.put("grey50", new Integer(127));
	nameToGreen.put("grey50", new Integer(127));
	nameToBlue.put("grey50", new Integer(127));
	RGBtoname.put("127 127 127", "grey50");

	nameToRed.put("gray51", new Integer(130));
	nameToGreen.put("gray51", new Integer(130));
	nameToBlue.put("gray51", new Integer(130));
	RGBtoname.put("130 130 130", "gray51");

	nameToRed.put("grey51", new Integer(130));
	nameToGreen.put("grey51", new Integer(130));
	nameToBlue.put("grey51", new Integer(130));
	RGBtoname.put("130 130 130", "grey51");

	nameToRed.put("gray52", new Integer(133));
	nameToGreen.put("gray52", new Integer(133));
	nameToBlue.put("gray52", new Integer(133));
	RGBtoname.put("133 133 133", "gray52");

	nameToRed.put("grey52", new Integer(133));
	nameToGreen.put("grey52", new Integer(133));
	nameToBlue.put("grey52", new Integer(133));
	RGBtoname.put("133 133 133", "grey52");

	nameToRed.put("gray53", new Integer(135));
	nameToGreen.put("gray53", new Integer(135));
	nameToBlue.put("gray53", new Integer(135));
	RGBtoname.put("135 135 135", "gray53");

	nameToRed.put("grey53", new Integer(135));
	nameToGreen.put("grey53", new Integer(135));
	nameToBlue.put("grey53", new Integer(135));
	RGBtoname.put("135 135 135", "grey53");

	nameToRed.put("gray54", new Integer(138));
	nameToGreen.put("gray54", new Integer(138));
	nameToBlue.put("gray54", new Integer(138));
	RGBtoname.put("138 138 138", "gray54");

	nameToRed.put("grey54", new Integer(138));
	nameToGreen.put("grey54", new Integer(138));
	nameToBlue.put("grey54", new Integer(138));
	RGBtoname.put("138 138 138", "grey54");

	nameToRed.put("gray55", new Integer(140));
	nameToGreen.put("gray55", new Integer(140));
	nameToBlue.put("gray55", new Integer(140));
	RGBtoname.put("140 140 140", "gray55");

	nameToRed.put("grey55", new Integer(140));
	nameToGreen.put("grey55", new Integer(140));
	nameToBlue.put("grey55", new Integer(140));
	RGBtoname.put("140 140 140", "grey55");

	nameToRed.put("gray56", new Integer(143));
	nameToGreen.put("gray56", new Integer(143));
	nameToBlue.put("gray56", new Integer(143));
	RGBtoname.put("143 143 143", "gray56");

	nameToRed.put("grey56", new Integer(143));
	nameToGreen.put("grey56", new Integer(143));
	nameToBlue.put("grey56", new Integer(143));
	RGBtoname.put("143 143 143", "grey56");

	nameToRed.put("gray57", new Integer(145));
	nameToGreen.put("gray57", new Integer(145));
	nameToBlue.put("gray57", new Integer(145));
	RGBtoname.put("145 145 145", "gray57");

	nameToRed.put("grey57", new Integer(145));
	nameToGreen.put("grey57", new Integer(145));
	nameToBlue.put("grey57", new Integer(145));
	RGBtoname.put("145 145 145", "grey57");

	nameToRed.put("gray58", new Integer(148));
	nameToGreen.put("gray58", new Integer(148));
	nameToBlue.put("gray58", new Integer(148));
	RGBtoname.put("148 148 148", "gray58");

	nameToRed.put("grey58", new Integer(148));
	nameToGreen.put("grey58", new Integer(148));
	nameToBlue.put("grey58", new Integer(148));
	RGBtoname.put("148 148 148", "grey58");

	nameToRed.put("gray59", new Integer(150));
	nameToGreen.put("gray59", new Integer(150));
	nameToBlue.put("gray59", new Integer(150));
	RGBtoname.put("150 150 150", "gray59");

	nameToRed.put("grey59", new Integer(150));
	nameToGreen.put("grey59", new Integer(150));
	nameToBlue.put("grey59", new Integer(150));
	RGBtoname.put("150 150 150", "grey59");

	nameToRed.put("gray60", new Integer(153));
	nameToGreen.put("gray60", new Integer(153));
	nameToBlue.put("gray60", new Integer(153));
	RGBtoname.put("153 153 153", "gray60");

	nameToRed.put("grey60", new Integer(153));
	nameToGreen.put("grey60", new Integer(153));
	nameToBlue.put("grey60", new Integer(153));
	RGBtoname.put("153 153 153", "grey60");

	nameToRed.put("gray61", new Integer(156));
	nameToGreen.put("gray61", new Integer(156));
	nameToBlue.put("gray61", new Integer(156));
	RGBtoname.put("156 156 156", "gray61");

	nameToRed.put("grey61", new Integer(156));
	nameToGreen.put("grey61", new Integer(156));
	nameToBlue.put("grey61", new Integer(156));
	RGBtoname.put("156 156 156", "grey61");

	nameToRed.put("gray62", new Integer(158));
	nameToGreen.put("gray62", new Integer(158));
	nameToBlue.put("gray62", new Integer(158));
	RGBtoname.put("158 158 158", "gray62");

	nameToRed.put("grey62", new Integer(158));
	nameToGreen.put("grey62", new Integer(158));
	nameToBlue.put("grey62", new Integer(158));
	RGBtoname.put("158 158 158", "grey62");

	nameToRed.put("gray63", new Integer(161));
	nameToGreen.put("gray63", new Integer(161));
	nameToBlue.put("gray63", new Integer(161));
	RGBtoname.put("161 161 161", "gray63");

	nameToRed.put("grey63", new Integer(161));
	nameToGreen.put("grey63", new Integer(161));
	nameToBlue.put("grey63", new Integer(161));
	RGBtoname.put("161 161 161", "grey63");

	nameToRed.put("gray64", new Integer(163));
	nameToGreen.put("gray64", new Integer(163));
	nameToBlue.put("gray64", new Integer(163));
	RGBtoname.put("163 163 163", "gray64");

	nameToRed.put("grey64", new Integer(163));
	nameToGreen.put("grey64", new Integer(163));
	nameToBlue.put("grey64", new Integer(163));
	RGBtoname.put("163 163 163", "grey64");

	nameToRed.put("gray65", new Integer(166));
	nameToGreen.put("gray65", new Integer(166));
	nameToBlue.put("gray65", new Integer(166));
	RGBtoname.put("166 166 166", "gray65");

	nameToRed.put("grey65", new Integer(166));
	nameToGreen.put("grey65", new Integer(166));
	nameToBlue.put("grey65", new Integer(166));
	RGBtoname.put("166 166 166", "grey65");

	nameToRed.put("gray66", new Integer(168));
	nameToGreen.put("gray66", new Integer(168));
	nameToBlue.put("gray66", new Integer(168));
	RGBtoname.put("168 168 168", "gray66");

	nameToRed.put("grey66", new Integer(168));
	nameToGreen.put("grey66", new Integer(168));
	nameToBlue.put("grey66", new Integer(168));
	RGBtoname.put("168 168 168", "grey66");

	nameToRed.put("gray67", new Integer(171));
	nameToGreen.put("gray67", new Integer(171));
	nameToBlue.put("gray67", new Integer(171));
	RGBtoname.put("171 171 171", "gray67");

	nameToRed.put("grey67", new Integer(171));
	nameToGreen.put("grey67", new Integer(171));
	nameToBlue.put("grey67", new Integer(171));
	RGBtoname.put("171 171 171", "grey67");

	nameToRed.put("gray68", new Integer(173));
	nameToGreen.put("gray68", new Integer(173));
	nameToBlue.put("gray68", new Integer(173));
	RGBtoname.put("173 173 173", "gray68");

	nameToRed.put("grey68", new Integer(173));
	nameToGreen.put("grey68", new Integer(173));
	nameToBlue.put("grey68", new Integer(173));
	RGBtoname.put("173 173 173", "grey68");

	nameToRed.put("gray69", new Integer(176));
	nameToGreen.put("gray69", new Integer(176));
	nameToBlue.put("gray69", new Integer(176));
	RGBtoname.put("176 176 176", "gray69");

	nameToRed.put("grey69", new Integer(176));
	nameToGreen.put("grey69", new Integer(176));
	nameToBlue.put("grey69", new Integer(176));
	RGBtoname.put("176 176 176", "grey69");

	nameToRed.put("gray70", new Integer(179));
	nameToGreen.put("gray70", new Integer(179));
	nameToBlue.put("gray70", new Integer(179));
	RGBtoname.put("179 179 179", "gray70");

	nameToRed.put("grey70", new Integer(179));
	nameToGreen.put("grey70", new Integer(179));
	nameToBlue.put("grey70", new Integer(179));
	RGBtoname.put("179 179 179", "grey70");

	nameToRed.put("gray71", new Integer(181));
	nameToGreen.put("gray71", new Integer(181));
	nameToBlue.put("gray71", new Integer(181));
	RGBtoname.put("181 181 181", "gray71");

	nameToRed.put("grey71", new Integer(181));
	nameToGreen.put("grey71", new Integer(181));
	nameToBlue.put("grey71", new Integer(181));
	RGBtoname.put("181 181 181", "grey71");

	nameToRed.put("gray72", new Integer(184));
	nameToGreen.put("gray72", new Integer(184));
	nameToBlue.put("gray72", new Integer(184));
	RGBtoname.put("184 184 184", "gray72");

	nameToRed.put("grey72", new Integer(184));
	nameToGreen.put("grey72", new Integer(184));
	nameToBlue.put("grey72", new Integer(184));
	RGBtoname.put("184 184 184", "grey72");

	nameToRed.put("gray73", new Integer(186));
	nameToGreen.put("gray73", new Integer(186));
	nameToBlue.put("gray73", new Integer(186));
	RGBtoname.put("186 186 186", "gray73");

	nameToRed.put("grey73", new Integer(186));
	nameToGreen.put("grey73", new Integer(186));
	nameToBlue.put("grey73", new Integer(186));
	RGBtoname.put("186 186 186", "grey73");

	nameToRed.put("gray74", new Integer(189));
	nameToGreen.put("gray74", new Integer(189));
	nameToBlue.put("gray74", new Integer(189));
	RGBtoname.put("189 189 189", "gray74");

	nameToRed.put("grey74", new Integer(189));
	nameToGreen.put("grey74", new Integer(189));
	nameToBlue.put("grey74", new Integer(189));
	RGBtoname.put("189 189 189", "grey74");

	// gray75 is 191 and gray76 is 194. Color.LIGHT_GRAY, 192 192 192, falls between them and is
	// not named.
	nameToRed.put("gray75", new Integer(191));
	nameToGreen.put("gray75", new Integer(191));
	nameToBlue.put("gray75", new Integer(191));
	RGBtoname.put("191 191 191", "gray75");

	nameToRed.put("grey75", new Integer(191));
	nameToGreen.put("grey75", new Integer(191));
	nameToBlue.put("grey75", new Integer(191));
	RGBtoname.put("191 191 191", "grey75");

	nameToRed.put("gray76", new Integer(194));
	nameToGreen.put("gray76", new Integer(194));
	nameToBlue.put("gray76", new Integer(194));
	RGBtoname.put("194 194 194", "gray76");

	nameToRed.put("grey76", new Integer(194));
	nameToGreen.put("grey76", new Integer(194));
	nameToBlue.put("grey76", new Integer(194));
	RGBtoname.put("194 194 194", "grey76");

	nameToRed.put("gray77", new Integer(196));
	nameToGreen.put("gray77", new Integer(196));
	nameToBlue.put("gray77", new Integer(196));
	RGBtoname.put("196 196 196", "gray77");

	nameToRed.put("grey77", new Integer(196));
	nameToGreen.put("grey77", new Integer(196));
	nameToBlue.put("grey77", new Integer(196));
	RGBtoname.put("196 196 196", "grey77");

	nameToRed.put("gray78", new Integer(199));
	nameToGreen.put("gray78", new Integer(199));
	nameToBlue.put("gray78", new Integer(199));
	RGBtoname.put("199 199 199", "gray78");

	nameToRed.put("grey78", new Integer(199));
	nameToGreen.put("grey78", new Integer(199));
	nameToBlue.put("grey78", new Integer(199));
	RGBtoname.put("199 199 199", "grey78");

	nameToRed.put("gray79", new Integer(201));
	nameToGreen.put("gray79", new Integer(201));
	nameToBlue.put("gray79", new Integer(201));
	RGBtoname.put("201 201 201", "gray79");

	nameToRed.put("grey79", new Integer(201));
	nameToGreen.put("grey79", new Integer(201));
	nameToBlue.put("grey79", new Integer(201));
	RGBtoname.put("201 201 201", "grey79");

	nameToRed.put("gray80", new Integer(204));
	nameToGreen.put("gray80", new Integer(204));
	nameToBlue.put("gray80", new Integer(204));
	RGBtoname.put("204 204 204", "gray80");

	nameToRed.put("grey80", new Integer(204));
	nameToGreen.put("grey80", new Integer(204));
	nameToBlue.put("grey80", new Integer(204));
	RGBtoname.put("204 204 204", "grey80");

	nameToRed.put("gray81", new Integer(207));
	nameToGreen.put("gray81", new Integer(207));
	nameToBlue.put("gray81", new Integer(207));
	RGBtoname.put("207 207 207", "gray81");

	nameToRed.put("grey81", new Integer(207));
	nameToGreen.put("grey81", new Integer(207));
	nameToBlue.put("grey81", new Integer(207));
	RGBtoname.put("207 207 207", "grey81");

	nameToRed.put("gray82", new Integer(209));
	nameToGreen.put("gray82", new Integer(209));
	nameToBlue.put("gray82", new Integer(209));
	RGBtoname.put("209 209 209", "gray82");

	nameToRed.put("grey82", new Integer(209));
	nameToGreen.put("grey82", new Integer(209));
	nameToBlue.put("grey82", new Integer(209));
	RGBtoname.put("209 209 209", "grey82");

	nameToRed.put("gray83", new Integer(212));
	nameToGreen.put("gray83", new Integer(212));
	nameToBlue.put("gray83", new Integer(212));
	RGBtoname.put("212 212 212", "gray83");

	nameToRed.put("grey83", new Integer(212));
	nameToGreen.put("grey83", new Integer(212));
	nameToBlue.put("grey83", new Integer(212));
	RGBtoname.put("212 212 212", "grey83");

	nameToRed.put("gray84", new Integer(214));
	nameToGreen.put("gray84", new Integer(214));
	nameToBlue.put("gray84", new Integer(214));
	RGBtoname.put("214 214 214", "gray84");

	nameToRed.put("grey84", new Integer(214));
	nameToGreen.put("grey84", new Integer(214));
	nameToBlue.put("grey84", new Integer(214));
	RGBtoname.put("214 214 214", "grey84");

	nameToRed.put("gray85", new Integer(217));
	nameToGreen.put("gray85", new Integer(217));
	nameToBlue.put("gray85", new Integer(217));
	RGBtoname.put("217 217 217", "gray85");

	nameToRed.put("grey85", new Integer(217));
	nameToGreen.put("grey85", new Integer(217));
	nameToBlue.put("grey85", new Integer(217));
	RGBtoname.put("217 217 217", "grey85");

	nameToRed.put("gray86", new Integer(219));
	nameToGreen.put("gray86", new Integer(219));
	nameToBlue.put("gray86", new Integer(219));
	RGBtoname.put("219 219 219", "gray86");

	nameToRed.put("grey86", new Integer(219));
	nameToGreen.put("grey86", new Integer(219));
	nameToBlue.put("grey86", new Integer(219));
	RGBtoname.put("219 219 219", "grey86");

	nameToRed.put("gray87", new Integer(222));
	nameToGreen.put("gray87", new Integer(222));
	nameToBlue.put("gray87", new Integer(222));
	RGBtoname.put("222 222 222", "gray87");

	nameToRed.put("grey87", new Integer(222));
	nameToGreen.put("grey87", new Integer(222));
	nameToBlue.put("grey87", new Integer(222));
	RGBtoname.put("222 222 222", "grey87");

	nameToRed.put("gray88", new Integer(224));
	nameToGreen.put("gray88", new Integer(224));
	nameToBlue.put("gray88", new Integer(224));
	RGBtoname.put("224 224 224", "gray88");

	nameToRed.put("grey88", new Integer(224));
	nameToGreen.put("grey88", new Integer(224));
	nameToBlue.put("grey88", new Integer(224));
	RGBtoname.put("224 224 224", "grey88");

	nameToRed.put("gray89", new Integer(227));
	nameToGreen.put("gray89", new Integer(227));
	nameToBlue.put("gray89", new Integer(227));
	RGBtoname.put("227 227 227", "gray89");

	nameToRed.put("grey89", new Integer(227));
	nameToGreen.put("grey89", new Integer(227));
	nameToBlue.put("grey89", new Integer(227));
	RGBtoname.put("227 227 227", "grey89");

	nameToRed.put("gray90", new Integer(229));
	nameToGreen.put("gray90", new Integer(229));
	nameToBlue.put("gray90", new Integer(229));
	RGBtoname.put("229 229 229", "gray90");

	nameToRed.put("grey90", new Integer(229));
	nameToGreen.put("grey90", new Integer(229));
	nameToBlue.put("grey90", new Integer(229));
	RGBtoname.put("229 229 229", "grey90");

	nameToRed.put("gray91", new Integer(232));
	nameToGreen.put("gray91", new Integer(232));
	nameToBlue.put("gray91", new Integer(232));
	RGBtoname.put("232 232 232", "gray91");

	nameToRed.put("grey91", new Integer(232));
	nameToGreen.put("grey91", new Integer(232));
	nameToBlue.put("grey91", new Integer(232));
	RGBtoname.put("232 232 232", "grey91");

	nameToRed.put("gray92", new Integer(235));
	nameToGreen.put("gray92", new Integer(235));
	nameToBlue.put("gray92", new Integer(235));
	RGBtoname.put("235 235 235", "gray92");

	nameToRed.put("grey92", new Integer(235));
	nameToGreen.put("grey92", new Integer(235));
	nameToBlue.put("grey92", new Integer(235));
	RGBtoname.put("235 235 235", "grey92");

	nameToRed.put("gray93", new Integer(237));
	nameToGreen.put("gray93", new Integer(237));
	nameToBlue.put("gray93", new Integer(237));
	RGBtoname.put("237 237 237", "gray93");

	nameToRed.put("grey93", new Integer(237));
	nameToGreen.put("grey93", new Integer(237));
	nameToBlue.put("grey93", new Integer(237));
	RGBtoname.put("237 237 237", "grey93");

	nameToRed.put("gray94", new Integer(240));
	nameToGreen.put("gray94", new Integer(240));
	nameToBlue.put("gray94", new Integer(240));
	RGBtoname.put("240 240 240", "gray94");

	nameToRed.put("grey94", new Integer(240));
	nameToGreen.put("grey94", new Integer(240));
	nameToBlue.put("grey94", new Integer(240));
	RGBtoname.put("240 240 240", "grey94");

	nameToRed.put("gray95", new Integer(242));
	nameToGreen.put("gray95", new Integer(242));
	nameToBlue.put("gray95", new Integer(242));
	RGBtoname.put("242 242 242", "gray95");

	nameToRed.put("grey95", new Integer(242));
	nameToGreen.put("grey95", new Integer(242));
	nameToBlue.put("grey95", new Integer(242));
	RGBtoname.put("242 242 242", "grey95");

	// gray96 is 245 245 245, whitesmoke's triple; with grey96 after it, "grey96" ends up as the
	// name for that color.
	nameToRed.put("gray96", new Integer(245));
	nameToGreen.put("gray96", new Integer(245));
	nameToBlue.put("gray96", new Integer(245));
	RGBtoname.put("245 245 245", "gray96");

	nameToRed.put("grey96", new Integer(245));
	nameToGreen.put("grey96", new Integer(245));
	nameToBlue.put("grey96", new Integer(245));
	RGBtoname.put("245 245 245", "grey96");

	nameToRed.put("gray97", new Integer(247));
	nameToGreen.put("gray97", new Integer(247));
	nameToBlue.put("gray97", new Integer(247));
	RGBtoname.put("247 247 247", "gray97");

	nameToRed.put("grey97", new Integer(247));
	nameToGreen.put("grey97", new Integer(247));
	nameToBlue.put("grey97", new Integer(247));
	RGBtoname.put("247 247 247", "grey97");

	nameToRed.put("gray98", new Integer(250));
	nameToGreen.put("gray98", new Integer(250));
	nameToBlue.put("gray98", new Integer(250));
	RGBtoname.put("250 250 250", "gray98");

	nameToRed.put("grey98", new Integer(250));
	nameToGreen.put("grey98", new Integer(250));
	nameToBlue.put("grey98", new Integer(250));
	RGBtoname.put("250 250 250", "grey98");

	nameToRed.put("gray99", new Integer(252));
	nameToGreen.put("gray99", new Integer(252));
	nameToBlue.put("gray99", new Integer(252));
	RGBtoname.put("252 252 252", "gray99");

	nameToRed.put("grey99", new Integer(252));
	nameToGreen.put("grey99", new Integer(252));
	nameToBlue.put("grey99", new Integer(252));
	RGBtoname.put("252 252 252", "grey99");

	// gray100 and grey100 take over "255 255 255" from white, leaving "grey100" as the name for
	// Color.WHITE.
	nameToRed.put("gray100", new Integer(255));
	nameToGreen.put("gray100", new Integer(255));
	nameToBlue.put("gray100", new Integer(255));
	RGBtoname.put("255 255 255", "gray100");

	nameToRed.put("grey100", new Integer(255));
	nameToGreen.put("grey100", new Integer(255));
	nameToBlue.put("grey100", new Integer(255));
	RGBtoname.put("255 255 255", "grey100");

	// darkgrey and darkgray share 169, a level the numbered ramp skips: gray66 is 168 and gray67
	// is 171. Here the gray spelling comes second and owns the key, so name() returns "darkgray".
	nameToRed.put("darkgrey", new Integer(169));
	nameToGreen.put("darkgrey", new Integer(169));
	nameToBlue.put("darkgrey", new Integer(169));
	RGBtoname.put("169 169 169", "darkgrey");

	nameToRed.put("darkgray", new Integer(169));
	nameToGreen.put("darkgray", new Integer(169));
	nameToBlue.put("darkgray", new Integer(169));
	RGBtoname.put("169 169 169", "darkgray");

	// darkblue, 0 0 139, rewrites blue4's key, so name(color("blue4")) returns "darkblue".
	// darkcyan, darkmagenta and darkred, which follow, do the same to cyan4, magenta4 and red4.
	nameToRed.put("darkblue", new Integer(0));
	nameToGreen.put("darkblue", new Integer(0));
	nameToBlue.put("darkblue", new Integer(139));
	RGBtoname.put("0 0 139", "darkblue");

	nameToRed.put("darkcyan", new Integer(0));
	nameToGreen.put("darkcyan", new Integer(139));
	nameToBlue.put("darkcyan", new Integer(139));
	RGBtoname.put("0 139 139", "darkcyan");

	nameToRed.put("darkmagenta", new Integer(139));
	nameToGreen.put("darkmagenta", new Integer(0));
	nameToBlue.put("darkmagenta", new Integer(139));
	RGBtoname.put("139 0 139", "darkmagenta");

	nameToRed.put("darkred", new Integer(139));
	nameToGreen.put("darkred", new Integer(0));
	nameToBlue.put("darkred", new Integer(0));
	RGBtoname.put("139 0 0", "darkred");

	// This is the last block, so nothing after it replaces its key: lightgreen takes "144 238 144"
	// from palegreen2. A block appended after this one would in turn take over every triple it
	// shares with earlier entries.
	nameToRed.put("lightgreen", new Integer(144));
	nameToGreen.put("lightgreen", new Integer(238));
	nameToBlue.put("lightgreen", new Integer(144));
	RGBtoname.put("144 238 144", "lightgreen");
    }
}
