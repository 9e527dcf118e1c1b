package torrerio.statistics;

/*
 * The interface for a class that can be represented in a Table in the UI. 
 * 
 */
 
public interface Tableable {
public String defaultPrintHeaderName();
/**
 * The value shown in the table column named by defaultPrintHeaderName.
 */
public double defaultValue();

}
