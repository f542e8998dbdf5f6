package jpos.config;

/** Stand-in for a JavaPOS configuration entry (a logical device name and its properties). */
public interface JposEntry {

    String getLogicalName();
}
