/*
 * A named ArrayList of SourceEntry texture entries that adds no behaviour.
 */
package ia.pack;

import java.util.ArrayList;

public class SourceEntryList extends ArrayList<SourceEntry> {
}
