/*
 * Stand-in for the Windows look and feel, which only the JDK's Windows builds ship.
 * torrerio.ui.Workspace loads it by name to size its frame when it is the look and feel
 * in use; here it is a plain Metal look and feel under that name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
