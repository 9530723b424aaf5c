/*
 * Marker type for keys that selectors test by instanceof before matching.
 */
package uk.ac.belveno.vazels.query.key;

public interface SelectorKey { }
