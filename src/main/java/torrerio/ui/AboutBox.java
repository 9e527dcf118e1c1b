/*
 * Builds a modal, fixed-size dialog with the version string on a white strip above a grid of
 * centered text lines, and disposes it when the user closes the window. The dialog listens to its
 * own window events, and only the closing event does anything.
 */
package torrerio.ui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import torrerio.main.Torrerio;

class AboutBox extends JDialog 
implements WindowListener, ActionListener
{
  public AboutBox(JFrame parent)
  {
    super(parent, "About Torrerio", true);
    setResizable(false);
    // Makes the dialog displayable, creating its native peer, before any content is added.
    addNotify();
    
    Box vbox = Box.createVerticalBox();
    
    JPanel top = new JPanel();    
    top.setBackground(Color.white);
    top.add(new JLabel(Torrerio.version(), JLabel.CENTER));
    
    JPanel bottom = new JPanel();
    bottom.setBackground(Color.white);
    // Twelve rows in one column with 10-pixel gaps. The twelve labels added below fill it exactly,
    // and three of them are empty spacer rows.
    bottom.setLayout(new GridLayout(12, 1, 10, 10));
    bottom.add(new JLabel("IBM *", JLabel.CENTER));
    bottom.add(new JLabel("Licensed Materials - Property of IBM", JLabel.CENTER));
    bottom.add(new JLabel("(C) Copyright IBM Corp. 1998-2008 All Rights Reserved.", JLabel.CENTER));
    bottom.add(new JLabel("* Trademark of International Business Machines", JLabel.CENTER));
    bottom.add(new JLabel());
    bottom.add(new JLabel("Alex Doe, Sam Roe, Pat Poe, Lee Moe, Kim Loe", JLabel.CENTER));
    bottom.add(new JLabel("Dana Koe, Rene Joe, Chris Voe, Jo Hoe", JLabel.CENTER));
    bottom.add(new JLabel("IBM Research", JLabel.CENTER));
    bottom.add(new JLabel());
    bottom.add(new JLabel("Dedicated to the memory of Chris Voe. 1961-2005", JLabel.CENTER));
    bottom.add(new JLabel("http://en.wikipedia.org/wiki/Chris_Voe", JLabel.CENTER));
    bottom.add(new JLabel());
    
    vbox.add(top);
    vbox.add(bottom);
    getContentPane().setBackground(Color.white);
    getContentPane().add(vbox);
    
    // The dialog is its own window listener so that windowClosing can dispose it. All the other
    // window callbacks are empty.
    addWindowListener(this);
    
    setLocation(300, 300);
    
    // Sizes the dialog to the preferred size of the finished content. setResizable(false) then
    // keeps that size.
    pack();
  }
  
  public void actionPerformed(ActionEvent e)
    { dispose(); }
  
  public void windowActivated(WindowEvent e)
    { }
  
  public void windowClosed(WindowEvent e)
    { }
  
  /**
   * Disposing here releases the dialog when its close box is used, instead of the JDialog default
   * of only hiding it.
   */
  public void windowClosing(WindowEvent e)
    { dispose(); }
  
  public void windowDeactivated(WindowEvent e)
    { }
  
  public void windowDeiconified(WindowEvent e)
    { }
  
  public void windowIconified(WindowEvent e)
    { }
  
  public void windowOpened(WindowEvent e)
    { } 
}
